/*
 * Lets callers wait for the result of an in-flight request keyed by string. onStartRequesting
 * registers a slot, setValue stores the result and notifies the slot's lock, and get polls the
 * slot with up to twenty timed waits. onDestroyRequest removes the slot and marks it disabled.
 */
package com.selmetix.shell.h5hook.cache

import com.selmetix.sky.utils.Assist
import com.selmetix.sky.utils.Threading
import java.util.concurrent.ConcurrentHashMap

class ResponseLock<T> {
    val concurrentHashMap = ConcurrentHashMap<String, ConnectingData<Threading, Boolean, T?>>()

    operator fun get(key: String, wait: Long): T? {
        concurrentHashMap[key]?.let { data ->
            var value: T? = null
            // Splits the wait into 20 slices, e.g. 1000 ms gives 50 ms each; once a value is set,
            // the remaining iterations stop waiting.
            val step = wait / 20
            repeat(20) {
                value = data.value
                if (value == null) {
                    synchronized(data.lock) {
                        try {
                            // 等待请求完成
                            Assist.wait(data.lock, step)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            return value ?: data.value
        }
        return null
    }

    fun isRequesting(key: String): Boolean {
        return concurrentHashMap.containsKey(key)
    }

    fun onDestroyRequest(key: String) {
        concurrentHashMap.remove(key)?.enable = false
    }

    fun onStartRequesting(key: String): ConnectingData<Threading, Boolean, T?> {
        // More than five slots clears all of them, so setValue by key for a cleared slot does
        // nothing.
        if (concurrentHashMap.size > 5) {
            concurrentHashMap.clear()
        }
        return ConnectingData<Threading, Boolean, T?>(
            Threading(),
            true,
            null
        ).also { concurrentHashMap[key] = it }
    }

    fun setValue(key: String, value: T?) {
        val data = concurrentHashMap[key] ?: return
        // The value is stored before notifying so a woken waiter reads it.
        data.value = value
        synchronized(data.lock) {
            Assist.notify(data.lock)
        }
    }

    fun setValue(triple: ConnectingData<Threading, Boolean, T?>, value: T?) {
        triple.value = value
        synchronized(triple.lock) {
            Assist.notify(triple.lock)
        }
    }
}
