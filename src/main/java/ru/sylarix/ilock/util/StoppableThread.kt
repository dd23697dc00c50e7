package ru.sylarix.ilock.util

import java.util.concurrent.atomic.AtomicBoolean

class StoppableThread(private val period: Long, private val task: () -> Boolean) : Runnable {
    private lateinit var worker : Thread

    private val isRunning = AtomicBoolean(false)

    fun start() {
        // Set here, not in run, so an interrupt before the worker runs is not undone.
        isRunning.set(true)
        worker = Thread(this).also {
            it.start()
        }
    }

    /**
     * The flag is cleared first so the loop exits after the interrupt wakes it from sleep.
     */
    fun interrupt() {
        isRunning.set(false)
        // Safe to call before start; then only the flag is cleared.
        if (this::worker.isInitialized) {
            worker.interrupt()
        }
    }

    fun isRunning() : Boolean {
        return isRunning.get()
    }

    override fun run() {
        while (isRunning.get()) {
            try {
                // The task first runs one period after start, not immediately.
                Thread.sleep(period)
                if (isRunning.get()) {
                    // Returning false from the task stops the loop; true keeps an interrupt made
                    // while the task ran.
                    if (!task.invoke()) isRunning.set(false)
                }
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }
}
