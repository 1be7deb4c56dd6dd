/*
 * Routes incoming module messages to the handler registered under their module id, either inline
 * through dispatchMessage or queued onto SendThread through postMessage.
 */
package app.message

import com.selmetix.wework.nativeapi.WeworkNative
import cosmos.util.SendThread
import java.nio.charset.Charset

object MessageRouter {
    @JvmField val handlers = LinkedHashMap<Int, MessageHandler>()
    val requests = PendingRequests()

    @JvmStatic
    fun dispatchMessage(moduleId: Int, msgSn: String, bytes: ByteArray, extension: String) {
        try {
            WeworkNative.log(
                "onMessage ::: moduleId=$moduleId, msgSn =$msgSn msg=${String(bytes, Charset.forName("UTF-8"))}",
            )
            // An id with no registered handler drops the message.
            val handler = handlers[moduleId]
            if (handler != null) {
                // A false from handleMessage falls through to onModuleMessage for
                // ModuleMessageHandler subclasses; other handlers get no second call.
                if (!handler.handleMessage(msgSn, bytes, extension)) {
                    if (handler is ModuleMessageHandler<*>) {
                        handler.onModuleMessage(moduleId, msgSn, bytes, extension)
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception, including one thrown by a handler, is printed and not rethrown to the
            // caller.
            e.printStackTrace()
        }
    }

    fun postMessage(moduleId: Int, msgSn: String, bytes: ByteArray, extension: String) {
        execute(Runnable { dispatchMessage(moduleId, msgSn, bytes, extension) })
    }

    fun execute(task: Runnable) {
        SendThread.postTask(task)
    }
}
