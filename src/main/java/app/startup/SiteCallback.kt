package app.startup

/**
 * A lazy start-up task submitted to StartupScheduler: it runs once, when the scheduler reaches its level
 * (priority).
 */
interface SiteCallback {
    val name: String

    val priority: Int

    fun onReady()

    val tag: String
        get() = name

    val level: Int
        get() = priority

    val delay: Long
        get() = 0L

    fun mainThread(): Boolean = false

    fun initialize() = onReady()

    fun attach(state: WorkerState) {}
}
