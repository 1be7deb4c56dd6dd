/*
 * Holds process-wide diagnostic state and builds an EnvironmentReporter report from the main
 * looper thread's current stack trace.
 */
package app.diag

import android.os.Looper
import app.diag2.EnvironmentChecker
import app.diag2.EnvironmentReporter
import app.diag2.SafeResult
import com.selmetix.init.component.ActivityLifecycle

object DiagState {

    var threadName: String? = null
        private set

    var debugEnabled = false
        set(value) {
            field = value
            // Every assignment, whether true or false, registers EnvironmentChecker's activity
            // listener after the value is stored.
            ActivityLifecycle.getInstanceLazy()
                .addLifecycleCallback(EnvironmentChecker.getActivityListener())
        }

    fun buildMainStackReport(): SafeResult {
        val mainThread = Looper.getMainLooper().thread
        return EnvironmentReporter.getReport(false, mainThread.stackTrace)
    }

    fun updateThreadName(name: String) {
        threadName = name
    }
}
