package app.startup

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Activity lifecycle callbacks plus the app's own activity events (results, new intents, screen size,
 * finger gestures and activity starts); every method does nothing unless overridden.
 */
open class ActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
    open fun onActivityNewIntent(activity: Activity, intent: Intent) {}
    open fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean = false
    open fun onScreenSizeChange(activity: Activity) {}
    open fun onTwoFingerSliding(activity: Activity) {}
    open fun onThreeFingerSliding(activity: Activity) {}
    open fun startActivity(context: Context, intent: Intent): Boolean = false
    open fun startActivityForResult(context: Context, intent: Intent, requestCode: Int, options: Bundle?): Boolean = false
}
