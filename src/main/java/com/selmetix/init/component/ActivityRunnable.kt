package com.selmetix.init.component

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

// Runs the wrapped runnable once, unless the owning lifecycle is destroyed first
class ActivityRunnable : Runnable , LifecycleObserver {
    /**
     * Must be assigned before run or release, since both call removeObserver on it.
     */
    lateinit var lifecycle:Lifecycle
    var runnable: Runnable? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun release(){
        runnable = null
        lifecycle.removeObserver(this)
    }
    override fun run() {
        lifecycle.removeObserver(this)
        runnable?.run()
        // Cleared so that a second run does nothing.
        runnable = null
    }
}
