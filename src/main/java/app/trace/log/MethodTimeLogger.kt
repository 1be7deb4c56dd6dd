/*
 * Collects timed steps per module and prints them after the module goes quiet. record stamps the
 * time and hands off to the loop. recordInternal groups steps into ModuleTimeRecord objects and,
 * per module, feeds either one shared ModuleTimeReporter or a ModuleTimeLogTask. Each new step
 * cancels and reposts the chosen task for 2000 ms, so output follows two seconds after the last
 * step.
 */
package app.trace.log

import android.annotation.SuppressLint
import app.util.JsonPropsReader
import app.util.ThreadHelper
import java.text.SimpleDateFormat

object MethodTimeLogger {

  /**
   * 是否启用数据记录
   */
  private var enabled: Boolean =
    JsonPropsReader.getBoolean("SystemProps.json", "enableMethodTimeLog", false)

  @JvmStatic
  fun isEnabled() = enabled

  /**
   * 以下模块的耗时汇总到同一个统计任务中输出
   */
  private var enabledModules = "耗时自检,F9业务,Menu,容器,ArchTemplateFragment,F9净值增长,业务组件-解析器,业务组件-框架,业务组件-请求器,业务组件-图表组件,业务组件-表格组件,业务组件-基础列表,业务组件-加载视图"

  val modules: HashMap<String, ModuleTimeRecord> = HashMap()

  /**
   * 任务
   *
   * key 模块名称
   */
  val pendingTasks: HashMap<String, Runnable> = HashMap()

  /**
   * 统计任务
   */
  var reportTask: ModuleTimeReporter? = null

  @SuppressLint("SimpleDateFormat")
  val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS")


  /**
   * 记录某一个模块方法内的有效执行时间
   *
   * @param module        哪个模块,比如首页
   * @param method        模块内的哪个方法
   * @param describe      描述这一步的执行情况
   */
  fun record(module: String, method: String, describe: String) {
    val nowTime = System.currentTimeMillis()
    ThreadHelper.runOnLoop { recordDeferred(module, method, describe, nowTime) }
  }

  private fun recordDeferred(module: String, method: String, describe: String, nowTime: Long) {
    recordInternal(module, method, describe, nowTime)
  }

  fun recordInternal(module: String, method: String, describe: String, nowTime: Long) {
    val timeModule = modules[module] ?: ModuleTimeRecord(module, nowTime).also {
      modules[module] = it
    }
    timeModule.addMethodStep(method, describe, nowTime)
    // Matching is a substring test on the comma-joined list, so a name such as Menu, or any
    // fragment of a listed name, selects the shared reporter.
    if (enabledModules.contains(module)) {
      val moduleTimeReporter = reportTask ?: ModuleTimeReporter(nowTime).also {
        reportTask = it
      }
      moduleTimeReporter.addModule(timeModule, nowTime)
      ThreadHelper.removeFromLoop(moduleTimeReporter)
      ThreadHelper.postToLoop(moduleTimeReporter, 2000L)
    } else {
      // The per-module task removes itself and the module record when it runs, so the next step
      // starts a fresh record.
      val timeTask = pendingTasks[module] ?: ModuleTimeLogTask(timeModule).also {
        pendingTasks[module] = it
      }
      ThreadHelper.removeFromLoop(timeTask)
      ThreadHelper.postToLoop(timeTask, 2000L)
    }
  }
}
