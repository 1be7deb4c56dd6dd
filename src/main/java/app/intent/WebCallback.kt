/*
 * Contract through which native code talks back to one web page.
 */
package app.intent

interface WebCallback {
    val key: String
    fun rememberPending(value: String?)
    fun evaluateScript(script: String)
    fun release()
}
