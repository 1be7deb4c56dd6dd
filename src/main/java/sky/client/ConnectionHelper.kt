/*
 * Connection state checks and lifecycle actions that KeepAliveManager invokes on its connection.
 */
package sky.client

internal interface ConnectionHelper {
    fun isLoggedIn(): Boolean
    fun isConnected(): Boolean
    fun keepAlive()
    fun reconnect()
    fun terminate()
}
