package app.login.callback

import viewmodel.p
import viewmodel.x
import viewmodel.y
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 每个观察者都被包装为 [PendingObserver]：设置新值时先缓存到包装对象中，
 * 包装对象收到回调时再把缓存的值逐个投递给原观察者并清空
 */
class SingleLiveData<T> : x<T>() {

    /**
     * 包装原观察者，记录是否有待投递的值
     */
    protected class PendingObserver<T : Any?>(
        internal val observer: y<in T>
    ) : y<T> {
        private val pending = AtomicBoolean(false)
        private val pendingValues = mutableListOf<T?>()

        override fun a(t: T) {
            if (pending.compareAndSet(true, false)) {
                pendingValues.forEach { observer.a(it) }
                pendingValues.clear()
            }
        }

        fun addPendingValue(t: T?) {
            pending.set(true)
            t?.also { pendingValues.add(it) }
        }
    }

    private val observers = HashSet<PendingObserver<T>>()

    override fun h(owner: p, observer: y<in T>) {
        if (observers.firstOrNull { it.observer === observer } == null) {
            PendingObserver(observer).also { o ->
                observers.add(o)
                super.h(owner, o)
            }
        }
    }

    override fun i(observer: y<in T>) {
        if (observers.firstOrNull { it.observer === observer } == null) {
            PendingObserver(observer).also { o ->
                observers.add(o)
                super.i(o)
            }
        }
    }

    override fun m(observer: y<in T>) {
        if (observer is PendingObserver<*> && observers.remove(observer as PendingObserver<T>)) {
            super.m(observer)
        } else {
            observers.iterator().apply {
                while (hasNext()) {
                    val pendingObserver = next()
                    if (pendingObserver.observer == observer) {
                        remove()
                        super.m(pendingObserver)
                        return@apply
                    }
                }
            }
        }
    }

    override fun n(t: T) {
        observers.forEach { it.addPendingValue(t) }
        super.n(t)
    }
}
