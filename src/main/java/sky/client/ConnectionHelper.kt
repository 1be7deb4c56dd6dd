package sky.client

internal interface ConnectionHelper {
    fun isLoggedIn(): Boolean
    fun isConnected(): Boolean
    fun disconnect()
    fun reconnect()
    fun terminate()
}
