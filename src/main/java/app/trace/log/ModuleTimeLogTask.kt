/*
 * Prints a module's timing summary through Logger, then drops that module's record and pending
 * task.
 */
package app.trace.log

import com.selmetix.log.log1.Logger

class ModuleTimeLogTask(private val module: ModuleTimeRecord) : Runnable {
  override fun run() {
    Logger.getInstance().logInfo("MethodTimeLog", module.toString())
    MethodTimeLogger.modules.remove(module.module)
    MethodTimeLogger.pendingTasks.remove(module.module)
  }
}
