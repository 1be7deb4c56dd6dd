package app.startup

/**
 * The implementations of a service interface registered under META-INF/services.
 */
object ServiceLoader {
    @JvmStatic
    fun <T> loadServiceList(cls: Class<T>): MutableList<T> = java.util.ServiceLoader.load(cls, cls.classLoader).toMutableList()
}
