package com.selmetix.init.component

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

// Holds a value only while the given lifecycle is alive; it is dropped on destroy
open class LifecycleHolder<T>(cycle: Lifecycle?, t: T) : LifecycleObserver {

    var value: T? = t
        private set

    init {
        cycle?.apply {
            // Every state but DESTROYED passes, so a destroyed lifecycle drops the value at once;
            // a null cycle keeps it.
            if (currentState.isAtLeast(Lifecycle.State.INITIALIZED)) {
                addObserver(this@LifecycleHolder)
            } else value = null
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onRelease() {
        value = null
    }

}
