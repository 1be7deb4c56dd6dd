/*
 * Wraps a fixed value and returns that same value from every get call.
 */
package app.jump.value

class ValueHolder<T>(val value: T) : Provider<T> {
    override fun get(): T = value
}
