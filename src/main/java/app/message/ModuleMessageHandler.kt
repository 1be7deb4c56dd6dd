/*
 * Handler base whose handleMessage returns false, so MessageRouter always continues to
 * onModuleMessage.
 */
package app.message

abstract class ModuleMessageHandler<T> : MessageHandler() {
    abstract fun onModuleMessage(
        moduleId: Int, message: String, attachBytes: ByteArray, callbackTag: String
    ): Boolean

    override fun handleMessage(msgSn: String, bytes: ByteArray, extension: String): Boolean {
        return false
    }
}
