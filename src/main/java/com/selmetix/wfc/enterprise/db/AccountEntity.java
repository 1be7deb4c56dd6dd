package com.selmetix.wfc.enterprise.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.selmetix.db.orm.model.BaseOrmModel;

/**
 * 登录过的账号（表 account_table）：账号、账号类型（phone/account）、更新时间；按账号唯一
 */
@DatabaseTable(tableName = "account_table")
public class AccountEntity extends BaseOrmModel {

    @DatabaseField
    private String account;

    @DatabaseField
    private String accountType;

    @DatabaseField
    private long updateTime;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String getKey() {
        return "account";
    }

    @Override
    public String getValue() {
        return account;
    }
}
