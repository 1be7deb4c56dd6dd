package app.trace.log

import android.os.Build

/**
 * 基础 log 信息数据, 仅处理基本的设备信息
 */
class BaseLogCache : AbsBaseLogCache() {

  companion object {
    /**
     * Shared instance registered by LogCacheManager. Its summary ignores both the start time and
     * the key.
     */
    val instance = BaseLogCache()
  }

  /**
   * 构建设备基础信息字符串
   * 没有关联的，因此无需根据 k,v 进行匹配
   */
  override fun buildSummary(startTime: Long, activeKey: String): String {
    //Header
    return ("BASE:>>" +
      " DEVICE=${Build.DEVICE} + PRODUCT=${Build.PRODUCT} + MODEL=${Build.MODEL} + SDK=${Build.VERSION.SDK_INT} ")
  }

}
