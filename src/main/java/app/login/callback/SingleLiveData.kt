/*
 * Makes LiveData deliver each set value once to each observer, without replaying the current value
 * to an observer added later. The observers set holds a wrapper for every registered observer.
 * setValue queues the value in every wrapper before the base class dispatches. On its next
 * callback, a wrapper forwards everything queued, in order, so values set while it was inactive
 * all arrive together.
 */
package app.login.callback

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 每个观察者都被包装为 [PendingObserver]：设置新值时先缓存到包装对象中，
 * 包装对象收到回调时再把缓存的值逐个投递给原观察者并清空
 */
class SingleLiveData<T> : MutableLiveData<T>() {

    /**
     * 包装原观察者，记录是否有待投递的值
     */
    protected class PendingObserver<T : Any?>(
        internal val observer: Observer<in T>
    ) : Observer<T> {
        private val pending = AtomicBoolean(false)
        private val pendingValues = mutableListOf<T?>()

        override fun onChanged(t: T) {
            // The argument is ignored and only queued values are forwarded. The base class's first
            // dispatch to a new observer finds pending still false, so that dispatch is dropped.
            if (pending.compareAndSet(true, false)) {
                pendingValues.forEach { observer.onChanged(it) }
                pendingValues.clear()
            }
        }

        fun addPendingValue(t: T?) {
            pending.set(true)
            // A null value marks the wrapper pending but is not queued, so on its own it causes no
            // call on the observer.
            t?.also { pendingValues.add(it) }
        }
    }

    private val observers = HashSet<PendingObserver<T>>()

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        if (observers.firstOrNull { it.observer === observer } == null) {
            PendingObserver(observer).also { o ->
                observers.add(o)
                super.observe(owner, o)
            }
        }
    }

    override fun observeForever(observer: Observer<in T>) {
        if (observers.firstOrNull { it.observer === observer } == null) {
            PendingObserver(observer).also { o ->
                observers.add(o)
                super.observeForever(o)
            }
        }
    }

    override fun removeObserver(observer: Observer<in T>) {
        // LiveData passes the wrapper itself here when a lifecycle owner is destroyed, which this
        // branch handles. Otherwise only the first wrapper whose observer equals the argument is
        // removed.
        if (observer is PendingObserver<*> && observers.remove(observer as PendingObserver<T>)) {
            super.removeObserver(observer)
        } else {
            observers.iterator().apply {
                while (hasNext()) {
                    val pendingObserver = next()
                    if (pendingObserver.observer == observer) {
                        remove()
                        super.removeObserver(pendingObserver)
                        return@apply
                    }
                }
            }
        }
    }

    override fun setValue(t: T) {
        observers.forEach { it.addPendingValue(t) }
        super.setValue(t)
    }
}
