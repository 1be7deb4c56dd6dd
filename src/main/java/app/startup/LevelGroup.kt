/*
 * Per-level barrier: a pending-task counter with the lock and condition used to await zero.
 */
package app.startup

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock

class LevelGroup {
    val pendingCount = AtomicInteger(0)
    val lock: ReentrantLock = ReentrantLock()
    val condition: Condition = lock.newCondition()
}
