/*
 * Holds one step's description and its start time, formatted with MethodTimeLogger.dateFormat for
 * printing.
 */
package app.trace.log

import java.util.Date

class MethodTimeEntry(describeWithKey: String) {

  /**
   * 描述
   */
  private val describe = describeWithKey

  /**
   * 开始时间于项目的时间
   */
  private var startTime: String = ""

  /**
   * Only this constructor sets startTime. The primary one leaves it empty.
   */
  constructor(describe: String, startTime: Long) : this(describe) {
    this.startTime = MethodTimeLogger.dateFormat.format(Date(startTime))
  }


  override fun toString(): String {
    val sb = StringBuffer()
    sb.append("--开始时间：$startTime")
    sb.append(" --- 明细：$describe")
    return sb.toString()
  }

}
