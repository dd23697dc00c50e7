package ru.sylarix.ilock.ldata

import androidx.lifecycle.LiveData
import java.util.concurrent.Semaphore

class OperationLiveData : LiveData<OperationLiveData.Model?>(Model()) {

    private val semaphore: Semaphore

    init {
        // The initial Model is given to the constructor, so value holds it at once.
        semaphore = Semaphore(1)
    }

    data class Model(
        val deviceOperationExecution: Boolean = false
    )

    /**
     * One caller at a time reads value and posts its copy. Errors are swallowed. The wait for the
     * permit ignores interrupts, so the release below always returns a permit that was taken.
     */
    fun updateDeviceOperationIsRunning(isRunning: Boolean) {
        try {
            semaphore.acquireUninterruptibly()
            val v = value
            postValue(v?.copy(deviceOperationExecution = isRunning))
        } catch (e: Throwable) {
        }
        semaphore.release()
    }
}
