/*
 * Receives a request's result code and message once it completes.
 */
package app.message

interface RequestCallback {
    fun onResult(code: Int, message: String)
}
