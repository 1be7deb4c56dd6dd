/*
 * Posts the shared UploadTask to run one second after the app goes to the background, and removes
 * it when the app returns to the foreground. The shared flag stops repeated background callbacks
 * from posting the task again.
 */
package com.selmetix.safe

import android.app.Activity
import app.bridge.AppInitializer
import app.util.ThreadHelper
import app.task.UploadTask
import kotlin.jvm.internal.Ref

internal class ForegroundWatcher(private val isHasBackground: Ref.BooleanRef, private val antiHijackRunnable: UploadTask) : AppInitializer.AppStatusListener {
    override fun onForeground(activity: Activity?) {
        isHasBackground.element = false
        ThreadHelper.removeFromLoop(antiHijackRunnable)
    }

    override fun onBackground(activity: Activity?) {
        if (!isHasBackground.element) {
            ThreadHelper.postToLoop(antiHijackRunnable, 1000)
        }
        isHasBackground.element = true
    }
}
