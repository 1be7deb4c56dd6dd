/*
 * Forwards each login and code request unchanged to LoginDataSource and records used accounts in
 * the local database.
 */
package app.login.remote

import com.selmetix.wfc.enterprise.db.AccountEntity
import com.selmetix.wfc.enterprise.db.AppDatabase

class LoginRepository(private val dataSource: LoginDataSource) {

    fun loginWithAccount(
        username: String, password: String, callback: LoginCallback
    ) {
        dataSource.loginWithAccount(username, password, callback)
    }

    fun loginWithPhone(
        phoneNum: String, verificationCode: String, callback: LoginCallback
    ) {
        dataSource.loginWithPhone(phoneNum, verificationCode, callback)
    }

    fun requestVerificationCode(phone: String, callback: LoginCallback) {
        dataSource.requestVerificationCode(phone, callback)
    }

    fun saveAccount(account: String?, accountType: String) {
        // Null or empty accounts are skipped; otherwise the entity is stamped with the current
        // time in milliseconds.
        if (account.isNullOrEmpty()) return
        val entity = AccountEntity().apply {
            this.account = account
            this.accountType = accountType
            this.updateTime = System.currentTimeMillis()
        }
        // Database errors are caught and printed, so a failed save never reaches the caller.
        try {
            AppDatabase.getInstance().accountDao.insertAccounts(entity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
