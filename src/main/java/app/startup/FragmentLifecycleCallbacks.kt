/*
 * Gives fragment lifecycle hooks that do nothing by default, so a subclass overrides only the
 * events it needs and inherits empty bodies for the rest.
 */
package app.startup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * 监听Fragment的生命周期
 */
open class FragmentLifecycleCallbacks {
    /**
     * FragmentManager is nullable in every hook, so an override must handle being called without a
     * manager.
     */
    open fun onFragmentPreCreated(fm: FragmentManager?, f: Fragment,  savedInstanceState: Bundle?) {}
    open fun onFragmentAttached(fm: FragmentManager?, f: Fragment, context: Context) {}
    open fun onFragmentCreated(fm: FragmentManager?, f: Fragment, savedInstanceState: Bundle?) {}
    open fun onFragmentActivityCreated(fm: FragmentManager?, f: Fragment, savedInstanceState: Bundle?) {}
    open fun onFragmentStarted(fm: FragmentManager?, f: Fragment) {}
    open fun onFragmentResumed(fm: FragmentManager?, f: Fragment) {}
    open fun onFragmentPaused(fm: FragmentManager?, f: Fragment) {}
    open fun onFragmentStopped(fm: FragmentManager?, f: Fragment) {}
    open fun onFragmentSaveInstanceState(fm: FragmentManager?, f: Fragment, outState: Bundle) {}
    open fun onFragmentViewCreated(fm: FragmentManager?, f: Fragment, v: View, savedInstanceState: Bundle?) {}
    open fun onFragmentViewDestroyed(fm: FragmentManager?, f: Fragment) {}
    /**
     * Unlike the other hooks, this one also receives the fragment's hidden flag as a Boolean.
     */
    open fun onFragmentHiddenChanged(fm: FragmentManager?, f: Fragment, hidden: Boolean) {}
    open fun onFragmentDestroyed(fm: FragmentManager?, f: Fragment) {}
    open fun onFragmentDetached(fm: FragmentManager?, f: Fragment) {}
    open fun onFragmentLowMemory(fm: FragmentManager?, f: Fragment) {}
    /**
     * This is the only hook that returns a value, and the base returns false; an override returns
     * whatever its own code decides, and the caller interprets it.
     */
    open fun onFragmentActivityResult(fm: FragmentManager?, f: Fragment, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return false;
    }
}
