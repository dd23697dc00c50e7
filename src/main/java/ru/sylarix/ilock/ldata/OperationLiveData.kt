package ru.sylarix.ilock.ldata

import androidx.lifecycle.LiveData
import java.util.concurrent.Semaphore

class OperationLiveData : LiveData<OperationLiveData.Model?>() {

    private val semaphore: Semaphore

    init {
        // Posting makes value read null until the main thread dispatches this Model.
        postValue(Model())
        semaphore = Semaphore(1)
    }

    data class Model(
        val deviceOperationExecution: Boolean = false
    )

    /**
     * One caller at a time reads value and posts its copy. Errors are swallowed.
     */
    fun updateDeviceOperationIsRunning(isRunning: Boolean) {
        try {
            semaphore.acquire()
            val v = value
            postValue(v?.copy(deviceOperationExecution = isRunning))
        } catch (e: Throwable) {
        }
        semaphore.release()
    }
}
