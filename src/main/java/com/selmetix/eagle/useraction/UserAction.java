/*
 * Records user actions, keeps them in a persistent cache and sends them in batches through
 * SkyUserAction. The async entry points post work to a single-thread executor, where recordAction
 * or recordBatch build UserActionData and pass it to storeAndFlush. That method merges new actions
 * with the cached list, saves the list back and, once enough are pending and flushReady allows,
 * moves a copy into sendingActions and sends it. flushReady is cleared when a batch goes out. It
 * is set again by onSkyData, which a reply reaches through SkyUserAction and which drops the sent
 * batch. onSkyResult also sets it, putting the batch back into pendingActions.
 */
package com.selmetix.eagle.useraction;

import app.event.useraction.UserActionCache;
import app.init.InitManager;
import app.log.LogHelper;
import app.sky.listener.SkyResultListener;
import app.util.DateFormats;
import app.util.ListUtil;
import app.util.TextUtil;

import com.selmetix.sky.SkyProcessor;

import sky.codec.CallbackData;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public class UserAction implements SkyResultListener {
    /**
     * One worker thread runs every queued call, so record calls run one after another in
     * submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadScheduledExecutor(new CustomThreadFactory("UserAction", 5));

    public UserAction() {
    }

    public static final class InstanceHolder {
        public static final UserAction instance = new UserAction();
    }

    public static UserAction getInstance() {
        return InstanceHolder.instance;
    }

    @Deprecated
    public synchronized void recordAsync(final String pageKey, final SkyUserAction.ParamItem... params) {
        executor.execute(new Runnable() {
                             public void run() {
                                 UserAction.this.recordAction(pageKey, params);
                             }
                         }
        );
    }


    public void submitBatch(final String pageKey, final List<List<SkyUserAction.ParamItem>> paramsList) {
        executor.execute(new Runnable() {
                             public void run() {
                                 UserAction.this.recordBatch(pageKey, paramsList);
                             }
                         }
        );
    }


    public final void storeAndFlush(List<SkyUserAction.UserActionData> actionBatch) {
        try {
            // Each call starts from the cached list and replaces what pendingActions held in
            // memory, so the cache carries pending actions between calls.
            pendingActions = UserActionCache.getCachedFunctionIds();
            if (pendingActions == null) {
                pendingActions = new Vector<SkyUserAction.UserActionData>();
            }
            pendingActions.addAll(actionBatch);
            // With no connection, everything is saved and flushReady is set, so a later connected
            // call may send.
            if (!SkyProcessor.getInstance().checkAndConnect()) {
                UserActionCache.saveFunctionIds(pendingActions);
                flushReady = true;
                return;
            }

            // Reaching 30 pending actions reopens sending even if no callback has come for the
            // previous batch.
            if (pendingActions.size() >= 30) {
                flushReady = true;
            }
            // With batchSize 10, nine pending actions wait and a tenth sends all ten if flushReady
            // is true. After that, nothing is sent until a callback or the 30-action threshold
            // sets flushReady again.
            if (pendingActions.size() >= batchSize && flushReady) {
                // A copy is sent so pendingActions can be cleared and refilled while the batch is
                // out; onSkyResult adds the copy's contents back.
                sendingActions = (Vector<SkyUserAction.UserActionData>) pendingActions.clone();
                flushReady = false;
                pendingActions.clear();
                sendBatch(sendingActions);
            }
            // Saved after any send, so right after a send the cache holds only actions not yet
            // sent.
            UserActionCache.saveFunctionIds(pendingActions);
        } catch (Throwable e) {
            // Every exception is printed and swallowed; nothing reaches the executor.
            e.printStackTrace();
        }
    }


    public final void recordAction(String pageKey, SkyUserAction.ParamItem... params) {
        // Null keys are ignored silently.
        if (pageKey == null) {
            return;
        }
        // When a sender is set, it gets the key alone; params are neither recorded nor batched.
        if (sender != null) {
            sender.send(pageKey);
            return;
        }

        // Single action submission - wrap in list and store
        List<SkyUserAction.UserActionData> singleBatch = new ArrayList<SkyUserAction.UserActionData>();
        singleBatch.add(buildActionData(pageKey, params));
        storeAndFlush(singleBatch);
    }

    public final void recordBatch(String pageKey, List<List<SkyUserAction.ParamItem>> paramsList) {
        if (pageKey == null) {
            return;
        }

        List<SkyUserAction.UserActionData> actionsList = new ArrayList<SkyUserAction.UserActionData>();

        // Each inner param list becomes its own action under the same pageKey, and all of them go
        // to storeAndFlush together.
        for (List<SkyUserAction.ParamItem> item : paramsList) {
            actionsList.add(buildActionData(pageKey, ListUtil.toArray(item, new SkyUserAction.ParamItem[0])));
        }
        storeAndFlush(actionsList);
    }

    private void enqueueBatch(String pageKey, List paramList) {
        recordBatch(pageKey, paramList);
    }

    /**
     * Internal method to process event enqueue on executor thread.
     */
    private void enqueueEvent(String pageKey, SkyUserAction.ParamItem[] params) {
        recordAction(pageKey, params);
    }

    // -------- Inner classes --------

    /**
     * Factory for creating named threads in the executor pool.
     */
    public static final class CustomThreadFactory extends AtomicLong implements ThreadFactory {
        private static final long serialVersionUID = -9209200509960368598L;
        private final String namePrefix;
        private final int priority;
        private final boolean isDaemon;

        public CustomThreadFactory(String prefix, int threadPriority) {
            this(prefix, threadPriority, false);
        }

        public CustomThreadFactory(String prefix, int threadPriority, boolean daemon) {
            this.namePrefix = prefix;
            this.priority = threadPriority;
            this.isDaemon = daemon;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // Threads are named by prefix plus a counter from the AtomicLong this class extends,
            // e.g. "UserAction0", then "UserAction1".
            String threadName = namePrefix + getAndIncrement();
            Thread thread = new Thread(runnable, threadName) {
                @Override
                public void run() {
                    // Throwables from the task are logged here, so the handler below only sees
                    // ones thrown outside the task body.
                    try {
                        super.run();
                    } catch (Throwable e) {
                        LogHelper.error("ThreadFactory", "Request threw uncaught throwable", e);
                    }
                }
            };
            thread.setDaemon(isDaemon);
            thread.setUncaughtExceptionHandler((t, e) -> {
                LogHelper.debug(e.getMessage());
            });
            thread.setPriority(priority);
            return thread;
        }
    }

    public static class ActionSender {
        /**
         * Sends the action with the given key. Meant to be overridden; this stub always throws.
         */
        public void send(String pageKey) {
            throw null;
        }
    }

    // -------- Instance fields --------

    public int batchSize = 10;
    /**
     * True when no sent batch is waiting for a callback.
     */
    public boolean flushReady = true;
    public ActionSender sender;
    /**
     * Actions not yet sent; storeAndFlush reloads it from the cache on each call.
     */
    public Vector<SkyUserAction.UserActionData> pendingActions;
    /**
     * The batch last sent; onSkyData clears it and onSkyResult adds it back to pendingActions.
     */
    public Vector<SkyUserAction.UserActionData> sendingActions;

    // -------- Helpers --------

    public final SkyUserAction.UserActionData buildActionData(String pageKey, SkyUserAction.ParamItem[] params) {
        SkyUserAction.UserActionData data = new SkyUserAction.UserActionData();
        data.Action = pageKey;
        // The time is the parsed date stamp, or 0 when the stamp is not a valid long.
        data.ActionTime = TextUtil.parseLongOr(buildDateStamp(), 0L);
        data.TerminalType = InitManager.getConfig().getSource();

        SkyUserAction.ParamItem[] allParams;
        // The array always has one slot beyond the params for the os pair: two params give {p0,
        // p1, os=android}, and null or none give {os=android}.
        if (params == null) {
            allParams = new SkyUserAction.ParamItem[1];
        } else {
            allParams = new SkyUserAction.ParamItem[params.length + 1];
        }

        if (params != null && params.length > 0) {
            System.arraycopy(params, 0, allParams, 0, allParams.length - 1);
            allParams[allParams.length - 1] = new SkyUserAction.ParamItem("os", "android");
        } else {
            allParams[0] = new SkyUserAction.ParamItem("os", "android");
        }

        data.Params = allParams;
        return data;
    }

    public final String buildDateStamp() {
        String dateIso = DateFormats.getInstance().getDate();
        String suffix = DateFormats.getInstance().getSuffix();
        // Takes characters 2–3, 5–6 and 8–9, which for a yyyy-MM-dd string are yy, MM and dd, then
        // appends the suffix; buildActionData needs the result to parse as a long.
        dateIso = dateIso.substring(2, 4) + dateIso.substring(5, 7) + dateIso.substring(8, 10);
        return dateIso + suffix;
    }

    // -------- Callback overrides --------

    @Override
    public void onSkyData(CallbackData data) {
        // Saves the current pending list, drops the sent batch and reopens sending.
        UserActionCache.saveFunctionIds(pendingActions);
        flushReady = true;
        sendingActions.clear();
    }

    @Override
    public void onSkyResult(int state, int errorCode) {
        // Appends the sent batch to pendingActions, after any actions queued since, and saves it,
        // so it goes out with a later batch.
        flushReady = true;
        pendingActions.addAll(sendingActions);
        UserActionCache.saveFunctionIds(pendingActions);
    }

    public int sendBatch(Vector<SkyUserAction.UserActionData> actionList) {
        // Null or empty lists are not sent; -1 matches what SkyUserAction.sendActions returns for
        // them.
        if (actionList != null && actionList.size() > 0) {
            return SkyUserAction.sendActions(actionList, this);
        }
        return -1;
    }
}
