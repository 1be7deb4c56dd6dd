/*
 * Collects messages below level 5 into a shared StringBuilder and writes the whole batch as one
 * "login_ndk" info entry when the task posted through ThreadHelper runs. lockFlag marks that a
 * flush is already pending, so each batch posts a single flush task.
 */
package com.selmetix.sky.login.loginndk.impl;

import com.selmetix.log.log1.Logger;
import com.selmetix.sky.login.loginndk.callback.ILogCallback;

import app.util.ThreadHelper;

import java.util.concurrent.atomic.AtomicBoolean;

public class LogCallbackImpl implements ILogCallback {

    public AtomicBoolean lockFlag = new AtomicBoolean(false);
    public StringBuilder logger = new StringBuilder();

    private final Runnable delayLogTask = () -> flushLog();

    /**
     * The text is captured and the buffer and flag are reset before logging, so a message that
     * arrives during logInfo starts a new batch and schedules its own flush.
     */
    private void flushLog() {
        String message = logger.toString();
        logger.delete(0, logger.length());
        lockFlag.set(false);
        Logger.getInstance().logInfo("login_ndk", message);
    }

    @Override
    public int log(int level, String msg) {
        // 只收集 level < 5 的日志，延迟一秒后批量输出
        if (level < 5) {
            // For example, level 3 with "x" appends "level: 3, message: x" plus a newline; level 5
            // and above are dropped, and the result is 0 either way.
            String levelStr = "level: " + level + ", message: " + msg + "\n";
            logger.append(levelStr);
            if (!lockFlag.get()) {
                lockFlag.set(true);
                ThreadHelper.postToLoop(delayLogTask, 1000L);
            }
        }
        return 0;
    }
}
