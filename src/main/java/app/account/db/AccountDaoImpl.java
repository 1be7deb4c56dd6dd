/*
 * Writes account rows into account_table through an anonymous statement adapter built once in the
 * constructor, whose d supplies the SQL and g binds one entity. insertAccounts calls the
 * database's b and c, hands all entities to the adapter's h, then calls r, with g in a finally
 * block so it runs even when insertion throws.
 */
package app.account.db;

import androidx.room.RoomDatabase;

import com.selmetix.wfc.enterprise.db.AccountEntity;

import g.u.b;
import g.u.c;
import g.w.a.f_2;

public final class AccountDaoImpl implements AccountDao {
    public final RoomDatabase __db;

    public final c<AccountEntity> __insertionAdapterOfAccountEntity;

    public AccountDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAccountEntity = new c<AccountEntity>(__db) {
            @Override
            public String d() {
                // INSERT OR REPLACE makes SQLite replace a row that conflicts on a unique key
                // instead of failing the insert.
                return "INSERT OR REPLACE INTO `account_table` (`account`,`accountType`,`updateTime`) VALUES (?,?,?)";
            }

            @Override
            public void g(f_2 statement,
                                 AccountEntity value) {
                // Placeholders are 1-based; a null account or type is bound as SQL NULL, while
                // updateTime is a primitive long and always bound.
                if (value.getAccount() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getAccount());
                }
                if (value.getAccountType() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getAccountType());
                }
                statement.bindLong(3, value.getUpdateTime());
            }
        };
        new b<AccountEntity>(__db) {
            @Override
            public String d() {
                return "DELETE FROM `account_table` WHERE `account` = ?";
            }
        };
    }

    @Override
    public void insertAccounts(AccountEntity... accountEntities) {
        __db.b();
        __db.c();
        try {
            __insertionAdapterOfAccountEntity.h(accountEntities);
            __db.r();
        } finally {
            __db.g();
        }
    }
}
