/*
 * Wires one UploadTask and one shared flag to two listeners, in the main process only. The
 * home-key listener sets the flag, so the next background callback does not post the task again.
 * attach must run before onCreate, because onCreate reads the lateinit config.
 */
package com.selmetix.safe

import android.content.Context
import android.content.res.Configuration
import app.base.common.util.AppInfo
import app.init.InitManager
import app.jump.value.ConfigAccess
import app.process.ProcessUtils
import app.util.ThreadHelper
import app.task.UploadTask
import com.selmetix.init.iface.HomeKeyListener
import com.selmetix.init.iface.Initializer
import com.selmetix.init.iface.ProcessSet
import kotlin.jvm.internal.Ref

class SafeInit : Initializer {
    lateinit var config: ConfigAccess

    override fun attach(context: Context, config: ConfigAccess): Initializer {
        this.config = config
        return this
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
    }

    // Schedules the anti-hijack task when the app leaves the foreground; the home key
    // and coming back to the foreground cancel it.
    override fun onCreate() {
        if (ProcessUtils.isMainProcess(InitManager.appContext)) {
            val antiHijackRunnable = UploadTask()
            val isHasBackground = Ref.BooleanRef()
            // Both listeners get the same BooleanRef and task instance, so a change made by one is
            // seen by the other.
            AppInfo.registerActivityCallback(ForegroundWatcher(isHasBackground, antiHijackRunnable))
            config.registerListener(HomeKeyListener::class.java, HomeKeyListener {
                isHasBackground.element = true
                ThreadHelper.removeFromLoop(antiHijackRunnable)
            })
        }
    }

    override fun onTerminate() {
    }

    override fun setSupportProcesses(processSet: ProcessSet?) {
        // Opts out of running in every process. A null set is ignored.
        processSet?.setSupportAllProcess(false)
    }
}
