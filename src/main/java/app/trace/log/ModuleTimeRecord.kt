/*
 * Groups method records for one module and reports total, per-method and remaining time.
 */
package app.trace.log

class ModuleTimeRecord(val module: String, val startTime: Long) {

  /**
   * 这个模块累计的时间
   */
  var endTime: Long = startTime
    private set

  /**
   * HashMap has no order, so this list keeps methods in first-seen order for output.
   */
  val methodsOrder: MutableList<String> = ArrayList()

  val methods: HashMap<String, MethodTimeRecord> = HashMap()

  fun addMethodStep(method: String, describe: String, timeMillis: Long) {
    val timeRecord = methods[method] ?: MethodTimeRecord(method, timeMillis).also {
      methods[method] = it
      methodsOrder.add(method)
    }
    timeRecord.addStep(describe, timeMillis)
    endTime = timeMillis
  }

  override fun toString(): String {
    val sb = StringBuffer()
    sb.append("模块：$module")
    val sbM = StringBuffer()
    var count = 0L
    methodsOrder.forEach { md ->
      val li = methods[md]
      sbM.append("${li?.toString()}")
      count += (li?.endTime ?: 0L) - (li?.startTime ?: 0L)
    }

    // Other time is the module span minus the summed method spans: a span of 1000 with methods of
    // 300 and 400 gives 700 and 300.
    sb.append("*执行耗时(${endTime - startTime})，方法累计耗时($count)，其他耗时(${endTime - startTime - count})，模块详细耗时统计如下：\n")
    sb.append("$sbM")

    return sb.toString()
  }

}
