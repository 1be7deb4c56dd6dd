/*
 * Copies a SiteCallback's scheduling fields at construction and runs its initialize at most once,
 * logging how long it took.
 */
package app.startup

import android.os.SystemClock
import com.selmetix.log.log1.Logger

class WorkerState(worker: SiteCallback) {
    @JvmField
    val worker: SiteCallback
    val level: Int
    val tag: String
    val delay: Long
    val mainThread: Boolean
    var initialized = false

    /**
     * 只执行一次初始化
     */
    fun initialize() {
        // Concurrent callers queue on this lock and skip the work once it is done; if initialize
        // throws, the flag stays false and a later call retries.
        synchronized(this) {
            if (!initialized) {
                val startTime = SystemClock.elapsedRealtime()
                worker.initialize()
                initialized = true
                Logger.getInstance().logInfo("appLauncher", " lazyInt $tag ${SystemClock.elapsedRealtime() - startTime}ms")
            }
        }
    }

    init {
        this.worker = worker
        level = worker.level
        tag = worker.tag
        delay = worker.delay
        mainThread = worker.mainThread()
    }
}
