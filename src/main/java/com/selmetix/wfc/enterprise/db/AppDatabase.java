package com.selmetix.wfc.enterprise.db;

import app.account.db.AccountDao;
import com.selmetix.db.CommDao;

/**
 * 应用的账号库：账号表存在应用的 SQLite 库里（CommDao），同一账号再次写入时替换旧记录
 */
public final class AppDatabase {

    private static final AppDatabase INSTANCE = new AppDatabase();

    private final AccountDao accountDao = new AccountDao() {
        @Override
        public void insertAccounts(AccountEntity... accountEntities) {
            for (AccountEntity entity : accountEntities) {
                CommDao.getInstance().createOrUpdateByKey(entity, AccountEntity.class);
            }
        }
    };

    private AppDatabase() {
    }

    public static AppDatabase getInstance() {
        return INSTANCE;
    }

    public AccountDao getAccountDao() {
        return accountDao;
    }
}
