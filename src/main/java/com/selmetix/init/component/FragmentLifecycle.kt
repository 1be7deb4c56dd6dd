/*
 * Keeps one lazily created dispatcher that relays fragment lifecycle events to the callbacks added
 * through addLifecycleCallback. It calls them in insertion order and passes the fragment manager
 * through unchanged, null included. Only onFragmentActivityResult returns a value: it asks each
 * callback in turn and returns true from the first one that does, or false if none does. The
 * shared list is the only state, and a callback sees only events that arrive after it is added.
 */
package com.selmetix.init.component

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.startup.FragmentLifecycleCallbacks

class FragmentLifecycle private constructor() : FragmentLifecycleCallbacks() {
    companion object {
        @JvmStatic
        val instance: FragmentLifecycle by lazy { FragmentLifecycle() }
    }

    /**
     * Written only by addLifecycleCallback and read by every relay method, which walks it in
     * insertion order.
     */
    private val callbacks = ArrayList<FragmentLifecycleCallbacks>()

    override fun onFragmentActivityResult(
        fm: FragmentManager?,
        f: Fragment,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): Boolean {
        // Returning true exits the method from inside forEach, so with callbacks A then B, if A
        // returns true, B is never called.
        callbacks.forEach { if (it.onFragmentActivityResult(fm, f, requestCode, resultCode, data)) return true }
        return false
    }

    override fun onFragmentPreCreated(fm: FragmentManager?, f: Fragment, savedInstanceState: Bundle?) {
        callbacks.forEach { it.onFragmentPreCreated(fm, f, savedInstanceState) }
    }

    override fun onFragmentAttached(fm: FragmentManager?, f: Fragment, context: Context) {
        callbacks.forEach { it.onFragmentAttached(fm, f, context) }
    }

    override fun onFragmentCreated(fm: FragmentManager?, f: Fragment, savedInstanceState: Bundle?) {
        callbacks.forEach { it.onFragmentCreated(fm, f, savedInstanceState) }
    }

    override fun onFragmentActivityCreated(fm: FragmentManager?, f: Fragment, savedInstanceState: Bundle?) {
        callbacks.forEach { it.onFragmentActivityCreated(fm, f, savedInstanceState) }
    }

    override fun onFragmentStarted(fm: FragmentManager?, f: Fragment) {
        callbacks.forEach { it.onFragmentStarted(fm, f) }
    }

    override fun onFragmentResumed(fm: FragmentManager?, f: Fragment) {
        callbacks.forEach { it.onFragmentResumed(fm, f) }
    }

    override fun onFragmentPaused(fm: FragmentManager?, f: Fragment) {
        callbacks.forEach { it.onFragmentPaused(fm, f) }
    }

    override fun onFragmentSaveInstanceState(fm: FragmentManager?, f: Fragment, outState: Bundle) {
        callbacks.forEach { it.onFragmentSaveInstanceState(fm, f, outState) }
    }

    override fun onFragmentStopped(fm: FragmentManager?, f: Fragment) {
        callbacks.forEach { it.onFragmentStopped(fm, f) }
    }

    override fun onFragmentViewDestroyed(fm: FragmentManager?, f: Fragment) {
        callbacks.forEach { it.onFragmentViewDestroyed(fm, f) }
    }

    override fun onFragmentViewCreated(
        fm: FragmentManager?, f: Fragment, v: View, savedInstanceState: Bundle?
    ) {
        callbacks.forEach { it.onFragmentViewCreated(fm, f, v,savedInstanceState) }
    }

    override fun onFragmentHiddenChanged(fm: FragmentManager?, f: Fragment, hidden: Boolean) {
        callbacks.forEach { it.onFragmentHiddenChanged(fm, f, hidden) }
    }

    override fun onFragmentDestroyed(fm: FragmentManager?, f: Fragment) {
        callbacks.forEach { it.onFragmentDestroyed(fm, f) }
    }

    override fun onFragmentDetached(fm: FragmentManager?, f: Fragment) {
        callbacks.forEach { it.onFragmentDetached(fm, f) }
    }

    override fun onFragmentLowMemory(fm: FragmentManager?, f: Fragment) {
        callbacks.forEach { it.onFragmentLowMemory(fm, f) }
    }

    fun addLifecycleCallback(lifecycleCallback: FragmentLifecycleCallbacks) {
        // contains uses equals, so re-adding an equal callback is ignored and it keeps its first
        // position in the dispatch order.
        if (!this.callbacks.contains(lifecycleCallback)) callbacks.add(lifecycleCallback)
    }

}
