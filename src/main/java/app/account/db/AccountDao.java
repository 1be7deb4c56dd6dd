/*
 * Contract for storing one or more account records in a single call.
 */
package app.account.db;

import com.selmetix.wfc.enterprise.db.AccountEntity;

public interface AccountDao {

    void insertAccounts(AccountEntity... accountEntities);
}
