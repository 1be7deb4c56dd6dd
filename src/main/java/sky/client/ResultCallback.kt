/*
 * Receives a result as string key-value message fields plus a string payload.
 */
package sky.client

interface ResultCallback {
    fun onResult(message: Map<String, String>, payload: String)
}
