/*
 * Compares the current process name with the package name or a given name, and remembers whether
 * this is the web process.
 */
package app.process

import android.content.Context
import app.util.ContextUtils
import com.blankj.utilcode.safe.SdkSafeContext

object ProcessUtils {
    var webProcessCache = -1

    /**
     * 获取当前进程名
     */
    @JvmStatic
    fun getProcessName(context: Context): String? {
        val ctx: SdkSafeContext = SdkSafeContext.c(context)
        ctx.d("main")
        return ContextUtils.getSafeProcessName(ctx)
    }

    /**
     * 判断当前进程是否为指定进程，未指定时以包名为准
     */
    @JvmStatic
    fun isCurrentProcess(context: Context?, processName: String?): Boolean {
        if (context == null) return false
        // A null name falls back to the package name; a null context or a null current name yields
        // false.
        val pName = if (null == processName) context.packageName else processName
        val cName = getProcessName(context)
        return pName == cName
    }

    /**
     * 判断是否为主进程
     */
    @JvmStatic
    fun isMainProcess(context: Context?): Boolean {
        return isCurrentProcess(context, null)
    }

    /**
     * 判断是否为网页进程
     */
    @JvmStatic
    fun isWebProcess(context: Context): Boolean {
        // -1 means not yet checked. The first call stores 1 or 0, and later calls reuse it
        // whatever context they pass.
        if (webProcessCache < 0) {
            webProcessCache =
                if (isCurrentProcess(context, context.packageName + ":webProcess")) 1 else 0
        }
        return webProcessCache == 1
    }
}
