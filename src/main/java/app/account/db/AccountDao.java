package app.account.db;

public interface AccountDao {

    void insertAccounts(AccountEntity... accountEntities);
}
