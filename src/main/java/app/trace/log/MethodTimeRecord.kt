/*
 * Accumulates a method's steps. Its span runs from startTime to the latest step: start 100 with
 * steps at 250 and 400 gives a 300 ms execution time.
 */
package app.trace.log

class MethodTimeRecord(private val method: String, val startTime: Long) {

  /**
   * 这个方法累计的时间
   */
  var endTime: Long = startTime
    private set

  private val items: MutableList<MethodTimeEntry> = ArrayList()

  fun addStep(describe: String, timeMillis: Long) {
    items.add(MethodTimeEntry(describe, timeMillis))
    endTime = timeMillis
  }

  override fun toString(): String {
    val sb = StringBuffer()
    sb.append("--方法：$method")
    sb.append("*执行耗时(${endTime - startTime})，方法体执行明细如下：\n")
    items.forEach {
      sb.append(it.toString() + "\n")
    }
    return sb.toString()
  }

}
