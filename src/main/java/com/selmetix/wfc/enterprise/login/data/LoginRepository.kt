package com.selmetix.wfc.enterprise.login.data

/**
 * Class that requests authentication from the remote data source.
 */
class LoginRepository(val dataSource: LoginDataSource) {

    /**
     * Pure pass-through; no state is kept between calls.
     */
    fun login(username: String, password: String, callback: ILoginCallback) {
        dataSource.login(username, password, callback)
    }
}
