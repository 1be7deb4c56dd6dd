/*
 * Supplies a log directory path for a Context, plus a tag.
 */
package app.crash

import android.content.Context

 public interface LogDirProvider {
    /**
     * 获取日志保存地址
     */
    fun getLogDir(context: Context): String

     fun getTag(): String
}
