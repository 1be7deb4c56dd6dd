/*
 * Schedules startup work in two ways. dispatch runs Worker objects, and for levels 0 and 1 counts
 * each one on a LevelGroup, so executeLevel can block for up to 1000 ms until they finish. submit
 * wraps a SiteCallback in a WorkerState and either posts it at once or parks it in lazyWorkerMap
 * by tag. A parked state waits until executeLevel releases its level or cancelLevel drops it.
 */
package app.startup

import android.os.SystemClock
import app.bridge.AppContext
import app.startup.Constant.getLowOrEqualLevelArray
import app.util.ThreadHelper
import com.selmetix.log.log1.Logger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * 使用原子计数器 + 条件变量实现层级等待
 */

object StartupScheduler {

    private val lazyWorkerMap = ConcurrentHashMap<String, WorkerState>()
    /**
     * This holds the highest level passed to executeLevel outside the 4 branch, starting at -1, so
     * any submit that reaches the level check is parked until executeLevel runs.
     */
    private var currentLevel: Int = -1

    /**
     * Only levels 0 and 1 have barriers, so dispatch runs workers at any other level
     * synchronously.
     */
    private val levelGroups = hashMapOf<Int, LevelGroup>( )
        .apply {
            this[0] = LevelGroup()
            this[1] = LevelGroup()
        }

    private val threadNum = AtomicInteger(0)

    /**
     * The finally block decrements the count whether run returns or throws, so a waiter is not
     * left blocked by a failed worker.
     */
    private fun runWorkerTimed(worker: Worker, levelGroup: LevelGroup) {
        val startTime = SystemClock.elapsedRealtime()
        try {
            worker.run()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The count is decremented and the condition signalled under the group lock, so this
            // cannot fall between waitForLevel's count check and its await and lose the wakeup.
            levelGroup.lock.lock()
            Logger.getInstance().logInfo("appLauncher", "tag=${worker.tag} 耗时${SystemClock.elapsedRealtime() - startTime}ms end")
            if (levelGroup.pendingCount.decrementAndGet() == 0) {
                levelGroup.condition.signal()
            }
            levelGroup.lock.unlock()
        }
    }


    private fun runLazyState(origin: WorkerState) {
        origin.initialize()
    }

    private fun postBackground(task: Runnable) {
        ThreadHelper.runAsync(task);
    }


    /**
     * 后台提交或层级不高于当前层级的任务立即执行，其余暂存等待执行
     */
    fun submit(isForeground: Boolean, state: SiteCallback) {
        val stateEx = WorkerState(state)
        state.attach(stateEx)
        // Background submits made while AppContext.isReady is false skip the level check and are
        // posted immediately.
        if (!AppContext.isReady && !isForeground) {
            postState(stateEx)
            return
        }
        // For example, with currentLevel 1, a level 2 state is parked until a later executeLevel
        // releases level 2 or cancelLevel(2) drops it.
        if (stateEx.level > currentLevel) {
            lazyWorkerMap[stateEx.tag] = stateEx
            return
        }
        postState(stateEx)
    }

    /**
     * Dropped states are discarded without running. Level 2 also drops level 3, and levels other
     * than 2, 3 and 4 do nothing.
     */
    fun cancelLevel(level: Int) {
        when (level) {
            4 -> {
                Logger.getInstance().logInfo("appLauncher", " 取消初始化 level=$level 移除LEVEL_4任务")
                removeWorkers(arrayListOf(), arrayListOf(4))
            }
            3 -> {
                Logger.getInstance().logInfo("appLauncher", " 取消初始化 level=$level 移除LEVEL_3任务")
                removeWorkers(arrayListOf(), arrayListOf(3))
            }
            2 -> {
                Logger.getInstance().logInfo("appLauncher", " 取消初始化 level=$level 移除LEVEL_2, LEVEL_3任务")
                removeWorkers(arrayListOf(), arrayListOf(2, 3))
            }
        }
    }

    /**
     * Main-thread states go to the UI thread. Other states run in the background at once when
     * delay is 0; otherwise they are scheduled on the UI thread after delay ms and then handed to
     * the background.
     */
    private fun postState(state: WorkerState) {
        val task = Runnable { runLazyState(state) }
        /**
         * 通过delay时间区分任务执行时机
         */
        if (!state.mainThread) {
            if (state.delay == 0L) {
                ThreadHelper.runAsync(task)
            } else {
                ThreadHelper.runOnUiDelayed({
                    postBackground(task)
                }, state.delay)
            }
        } else {
            ThreadHelper.runOnUi(task)
        }
    }


    /**
     * When AppContext.isReady is false, or the level has no group, the worker runs synchronously
     * on the caller's thread.
     */
    fun dispatch(worker: Worker) {
        if (AppContext.isReady) {
            Logger.getInstance().logInfo("appLauncher", "tag=${worker.tag} start");
            val levelGroup = levelGroups[worker.level]
            if (levelGroup == null) {
                worker.run()
                return
            }
            // The task is counted before it is posted, so a waitForLevel call made right after
            // this sees it as pending even if its thread has not started.
            levelGroup.pendingCount.incrementAndGet()
            ThreadHelper.runAsyncQuiet(Runnable { ->
                runWorkerTimed(worker, levelGroup)
            })
        } else worker.run()
    }

    private fun removeWorkers(execLevel: List<Int>, dropLevel: List<Int>) {
        val clearKeys = ArrayList<String>()
        for (state in lazyWorkerMap.values) {
            if (execLevel.contains(state.level)) {
                clearKeys.add(state.tag)
                postState(state)
            }
            if (dropLevel.contains(state.level)) {
                clearKeys.add(state.tag)
            }
        }
        for (clearKey in clearKeys) {
            lazyWorkerMap.remove(clearKey)
        }
    }

    /**
     * Level 4 always posts parked states of levels 0, 1 and 4 and leaves currentLevel unchanged.
     * Any other level below currentLevel is ignored; for example, after executeLevel(2), a call to
     * executeLevel(1) does nothing.
     */
    fun executeLevel(level: Int) {
        when (level) {
            4 -> {
                Logger.getInstance().logInfo("appLauncher", " 执行初始化 level=$level")
                removeWorkers(arrayListOf(0, 1, 4), arrayListOf())
            }
            in currentLevel..Int.MAX_VALUE -> {
                currentLevel = level
                Logger.getInstance().logInfo("appLauncher", " 执行初始化 level=$level")
                val execLevel = getLowOrEqualLevelArray(level)
                removeWorkers(execLevel, arrayListOf())
                if (level == 0 || level == 1) {
                    waitForLevel(level, 1000)
                }
            }
            else -> {

            }
        }
    }

    /**
     * The wait returns at once if the count is already 0. Otherwise it makes one timed await, so a
     * timeout or interrupt ends the wait even while tasks are still running.
     */
    private fun waitForLevel(level: Int, timeout: Long) {
        val levelGroup = levelGroups[level] ?: return
        levelGroup.lock.lock()
        if (levelGroup.pendingCount.get() > 0) {
            Logger.getInstance().logInfo("appLauncher", " waitInitSdkForMainThread $level start wait")
            try {
                levelGroup.condition.await(timeout, TimeUnit.MILLISECONDS)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            } finally {
                Logger.getInstance().logInfo("appLauncher", " waitInitSdkForMainThread $level end wait")
            }
        }
        levelGroup.lock.unlock()
    }

}
