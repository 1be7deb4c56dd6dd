/*
 * Contract a service implements to supply the session token, cache key, user identity and login
 * state.
 */
package app.webview.ids

interface IWebShellInterface {

    fun getToken(): String?

    fun getCacheKey(): String?

    fun getUserId(): String?

    fun getAccountName(): String?

    fun isLoggedIn(): Boolean
}
