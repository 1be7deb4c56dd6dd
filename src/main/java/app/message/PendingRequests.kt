/*
 * Keeps requests by serial number; scheduleFailure queues completion on the send thread, which
 * removes the entry and reports the error code.
 */
package app.message

class PendingRequests {
    private val pending = LinkedHashMap<String, PendingRequest>()

    private fun completeRequest(requestSn: String, code: Int) {
        val request = pending.remove(requestSn)
        request?.callback?.run { onResult(code, "") }
    }

    fun scheduleFailure(destTerminalType: String, status: Int, requestSn: String, errorCode: Int) {
        MessageRouter.execute(Runnable {
            completeRequest(requestSn, errorCode)
        })
    }
}
