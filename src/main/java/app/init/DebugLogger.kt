package app.init

/** Debug switch checked while initializers are set up; log output is a no-op. */
object DebugLogger {
    /**
     * Set from the config in doInit before any initializer is resolved.
     */
    var enabled: Boolean = false

    fun log(s: String) {}
}
