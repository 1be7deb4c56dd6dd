/*
 * Keeps one process-wide dispatcher that registers itself with the Application when it is first
 * created. It then relays the activity events it receives to the callbacks added through
 * addLifecycleCallback, in the order they were added. The activity-result and start-for-result
 * hooks stop at the first callback that returns true and report true; otherwise they return false.
 * A callback added later sees only the events that arrive after it is added.
 */
package com.selmetix.init.component

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.bridge.AppContext
import app.startup.ActivityLifecycleCallbacks
import kotlin.LazyThreadSafetyMode

class ActivityLifecycle private constructor() : ActivityLifecycleCallbacks() {
    companion object {
        @JvmStatic
        val instance: ActivityLifecycle by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ActivityLifecycle() }

        @JvmStatic
        fun getInstanceLazy(): ActivityLifecycle = instance

        // Falls back to the app-wide application when nothing was set before the first access
        var application: Application? = null
    }

    private val callbacks = ArrayList<ActivityLifecycleCallbacks>()

    init {
        // The application is consulted only during this single construction, so assigning it after
        // instance has been created changes nothing; if both it and AppContext.application are
        // null, the !! below throws NullPointerException.
        if (application == null) application = AppContext.application
        application!!.registerActivityLifecycleCallbacks(this)
    }

    fun addLifecycleCallback(lifecycleCallback: ActivityLifecycleCallbacks) {
        // Duplicates are detected with equals, so adding the same callback twice still delivers
        // each event to it only once.
        if (!callbacks.contains(lifecycleCallback)) callbacks.add(lifecycleCallback)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        callbacks.forEach { it.onActivityCreated(activity, savedInstanceState) }
    }

    override fun onActivityDestroyed(activity: Activity) {
        callbacks.forEach { it.onActivityDestroyed(activity) }
    }

    override fun onActivityNewIntent(activity: Activity, intent: Intent) {
        callbacks.forEach { it.onActivityNewIntent(activity, intent) }
    }

    override fun onActivityPaused(activity: Activity) {
        callbacks.forEach { it.onActivityPaused(activity) }
    }

    override fun onActivityResult(
        activity: Activity, requestCode: Int, resultCode: Int, data: Intent?
    ): Boolean {
        // The return inside forEach leaves the whole method, so later callbacks are skipped once
        // one of them handles the result.
        callbacks.forEach { if (it.onActivityResult(activity, requestCode, resultCode, data)) return true }
        return false
    }

    override fun onActivityResumed(activity: Activity) {
        callbacks.forEach { it.onActivityResumed(activity) }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        callbacks.forEach { it.onActivitySaveInstanceState(activity, outState) }
    }

    override fun onActivityStarted(activity: Activity) {
        callbacks.forEach { it.onActivityStarted(activity) }
    }

    override fun onActivityStopped(activity: Activity) {
        callbacks.forEach { it.onActivityStopped(activity) }
    }

    override fun onScreenSizeChange(activity: Activity) {
        callbacks.forEach { it.onScreenSizeChange(activity) }
    }

    override fun onThreeFingerSliding(activity: Activity) {
        callbacks.forEach { it.onThreeFingerSliding(activity) }
    }

    override fun onTwoFingerSliding(activity: Activity) {
        callbacks.forEach { it.onTwoFingerSliding(activity) }
    }

    override fun startActivity(context: Context, intent: Intent): Boolean {
        return false
    }

    override fun startActivityForResult(
        context: Context, intent: Intent, requestCode: Int, options: Bundle?
    ): Boolean {
        callbacks.forEach { if (it.startActivityForResult(context, intent, requestCode, options)) return true }
        return false
    }
}
