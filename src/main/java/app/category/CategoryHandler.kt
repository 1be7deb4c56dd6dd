/*
 * Runs category requests one at a time. requestNext takes work from pendingTasks, sets requesting
 * and schedules a 2-second reset message. After handleSuccess, every waiting task is merged into
 * one request. After a reset, only the head task is sent. The requesting flag and the queue are
 * plain fields with no locking.
 */
package app.category

import android.os.Message
import app.handler.WeakHandler
import com.selmetix.log.log1.Logger

class CategoryHandler {

    /**
     * 请求中
     */
    var requesting = false

    /**
     * 待处理任务队列
     */
    val pendingTasks = ArrayList<CategoryTask>()

    /**
     * 消息处理
     */
    val messageHandler = WeakHandler.MessageListener { msg ->
        handleReset(msg)
    }

    /**
     * 请求超时重置
     */
    private fun handleReset(msg: Message?) {
        Logger.getInstance().logInfo(TAG, "[info] task reset")
        requesting = false
        // 如果待处理队列存在数据，重新请求；
        if (pendingTasks.isNotEmpty()) {
            requestNext()
        }
    }

    /**
     * 请求成功
     */
    fun handleSuccess(query: Int) {
        WeakHandler.getInstance().removeMessages(MSG_TASK_RESET)
        Logger.getInstance().logInfo(TAG, "[info] task success")
        requesting = false
        // 存在待处理任务
        if (pendingTasks.isNotEmpty()) {
            requestNext(true)
        }
    }

    /**
     * 合并任务
     */
    fun mergeTasks(tasks: ArrayList<CategoryTask>?): CategoryTask {
        // listeners starts as a fresh list and listener as null, so CategoryTask.query notifies
        // every collected listener. Example: tasks with codes [A,B] and [B,C] merge to [A,B,C].
        // When a map key appears in both tasks, the later task's value wins.
        val mergeTask = CategoryTask(
            ArrayList(),
            HashMap(),
            HashMap(),
            null,
            ArrayList()
        )
        try {
            tasks?.forEach { task ->
                // 合并品种
                task.windCodes.forEach { code ->
                    if (!mergeTask.windCodes.contains(code)) {
                        mergeTask.windCodes.add(code)
                    }
                }
                // 合并有效产品类型
                task.existCategory.forEach { entry ->
                    mergeTask.existCategory[entry.key] = entry.value
                }
                // 合并过期产品类型
                task.expiredCategory.forEach { entry ->
                    mergeTask.expiredCategory[entry.key] = entry.value
                }
                // 合并Listener
                task.listener?.let { mergeTask.listeners?.add(it) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A failure partway through is only logged, and the partly merged task is still
            // returned and requested.
            Logger.getInstance().logStackTrace(e)
        }
        return mergeTask
    }

    /**
     * 请求下一条
     */
    fun requestNext(merge: Boolean = false) {
        if (pendingTasks.isNotEmpty()) {
            // While a request is in flight the queue is left as it is, so tasks wait for the next
            // success or reset.
            if (requesting) return
            // 请求中
            this.requesting = true
            // 请求成功后合并剩余任务
            val task = if (merge) {
                val mergeTask = mergeTasks(pendingTasks)
                pendingTasks.clear()
                mergeTask
            } else {
                // Without merge only the oldest task is sent; for example, [A,B,C] sends A and
                // leaves [B,C].
                pendingTasks.removeAt(0)
            }
            Logger.getInstance().logInfo(TAG, "[info] task request")
            // 2s 无响应则重置请求状态
            WeakHandler.create(messageHandler).sendEmpty(MSG_TASK_RESET, 2000L)
            task.query(CategoryCallback(this))
        } else {
            this.requesting = false
        }
    }

    companion object {
        const val TAG = "CategoryHandler"
        private const val MSG_TASK_RESET = 1000
    }
}
