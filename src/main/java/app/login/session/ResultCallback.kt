/*
 * A generic result callback that delivers either a payload or an error code with an optional
 * message.
 */
package app.login.session

interface ResultCallback<T> {
    fun onSuccess(data: T)
    fun onFailure(code: Int, message: String?)
}
