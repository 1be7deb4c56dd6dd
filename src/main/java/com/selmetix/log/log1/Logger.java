/*
 * Singleton facade that sends application messages to WLog2 at M_INFO level under a
 * caller-supplied tag and formats throwables with Kotlin's stackTraceToString. logThreadContext
 * prefixes an exception with class, thread and process details. tryCatchLog uses it to log, rather
 * than rethrow, exceptions raised on the main thread or on a coroutine scheduler thread.
 */
package com.selmetix.log.log1;

import android.os.Looper;

import com.selmetix.log.log2.WLog2;

import app.base.common.util.AppInfo;
import com.blankj.utilcode.util.ProcessUtils;
import app.util.StringUtils;

import app.bridge.AppContext;
import app.util.ListUtil;

import kotlin.ExceptionsKt;

public final class Logger {

    public static final Logger INSTANCE = new Logger();

    public static Logger getInstance() {
        return INSTANCE;
    }

    /**
     * 异常信息输出格式与ExceptionsKt#stackTraceToString一致
     * @see ExceptionsKt#stackTraceToString(Throwable)
     */
    public void logThrowable(Throwable e) {
        // In debug builds the throwable is rethrown wrapped in a RuntimeException, so the lines
        // below run only in release builds.
        if (AppInfo.isDebug())
            throw new RuntimeException(e);
        e.printStackTrace();
        logStackTrace(e);
    }

    public void logMessage(String message) {
        logInfo("ThrowableLog", message);
    }

    /**
     * 异常信息输出格式与ExceptionsKt#stackTraceToString一致
     * @see ExceptionsKt#stackTraceToString(Throwable)
     */
    public void logThrowableWithMessage(String message, Throwable e) {
        logInfo("ThrowableLog", message + "\n  " + ExceptionsKt.stackTraceToString(e));
    }

    public void logStackTrace(Throwable e) {
        Logger.getInstance().logInfo("ThrowableLog", ExceptionsKt.stackTraceToString(e));
    }

    /**
     * 异常时增加调用时线程名，类名，进程名重要内容
     *
     * @param clazz 类名
     */
    public void logThreadContext(String clazz, Throwable e) {
        String message = "当前className :" + clazz
                + "\n当前线程name：" + Thread.currentThread().getName()
                + "\n当前线程id："  + Thread.currentThread().getId()
                + "\n当前进程名称：" + ProcessUtils.getCurrentProcessName()
                + "\n当前进程id：" + android.os.Process.myPid();
        logThrowableWithMessage(message, e);
    }

    public void logInfo(String tag, String msg) {
        // Writes at M_INFO, which print2Logcat never shows and which WLog2 keeps only when its
        // saved level is M_INFO or DEBUG. At WLog2's default WARN level, such messages are
        // dropped.
        WLog2.log(AppContext.application, WLog2.LogLevel.M_INFO, tag, msg);
    }

    /**
     * 已弃用，请使用logInfo方法
     *
     * @param className 类名
     * @param tag       标签
     * @param message   错误
     */
    @Deprecated
    public void logWithTag(String className, String tag, String message) {
        WLog2.log(AppContext.application, WLog2.LogLevel.M_INFO, tag, message);
    }

    /**
     * 记录调试异常：主线程或协程调度线程中的异常只记录日志，其他线程直接抛出
     *
     * @param clazz 类名
     * @param e     错误
     */
    @meta.annotation.Marker
    public void tryCatchLog(String clazz, Throwable e) throws Throwable {
        boolean isCoroutine = false;
        // Comparing loopers identifies the UI thread, and the stack scan below runs only for other
        // threads.
        boolean isMainThread = Looper.myLooper() == Looper.getMainLooper();
        if (!isMainThread) {
            StackTraceElement[] stackTraceElements = e.getStackTrace();
            if (ListUtil.isArrayNotEmpty(stackTraceElements)) {
                for (StackTraceElement stackTraceElement : stackTraceElements) {
                    // A frame from CoroutineScheduler.kt marks the exception as coming from a
                    // coroutine worker, so it is logged instead of rethrown.
                    if (StringUtils.isEqual(stackTraceElement.getFileName(), "CoroutineScheduler.kt")) {
                        isCoroutine = true;
                        break;
                    }
                }
            }
        }
        // Any other background-thread exception is rethrown unchanged to the caller.
        if (!isMainThread && !isCoroutine) {
            throw e;
        } else {
            logThreadContext(clazz, e);
        }
    }
}
