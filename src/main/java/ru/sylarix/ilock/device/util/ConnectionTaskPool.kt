/*
 * Keeps a thread-safe set of pending task names and a counter exposed as LiveData. Adding tasks or
 * clearing the set posts the next counter value so observers re-check the pool. Consuming a task
 * does not post anything.
 */
package ru.sylarix.ilock.device.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

class ConnectionTaskPool {

    private val set: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap())
    private val update = AtomicLong(0)
    /**
     * The counter starts at 1, and the first getAndIncrement also returns 1, so the first post
     * repeats the initial value.
     */
    private val updateLiveData = MutableLiveData(update.incrementAndGet())

    fun provideLiveData(): LiveData<Long> = updateLiveData

    fun addTask(taskName: String) {
        set.add(taskName)
        updateLiveData.postValue(update.getAndIncrement())
    }

    fun clearTasks() {
        set.clear()
        updateLiveData.postValue(update.getAndIncrement())
    }

    /**
     * Returns true only for the first consume after a name was added, because the set holds each
     * name once.
     */
    fun consumeTask(taskName: String): Boolean = set.remove(taskName)

    companion object {
        const val DFU_LOAD_INFO = "DFU_LOAD_INFO"
    }
}
