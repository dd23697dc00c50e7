/*
 * Holds the state of a job progress dialog; callers push a whole DialogUI snapshot through set and
 * observers receive it. The NOT_BUSY type turns off both the busy icon and the dialog.
 */
package ru.sylarix.ilock.device.kco.state

import androidx.lifecycle.LiveData

class JobDialogLiveData : LiveData<JobDialogLiveData.DialogUI>() {

    /**
     * postValue can be called from any thread; if several values are posted before the main thread
     * delivers one, only the last is delivered.
     */
    fun set(dialogUI: DialogUI) = postValue(dialogUI)

    data class DialogUI(
        val type: Type,
        val showDialog: Boolean = false,
        val jobName: String,
        val operationName: String? = null,
        val progress: Int? = null,
        val overallProgress: Int? = null,
        val negativeButtonText: String? = null
    ) {
        fun iconBusy() = type != Type.NOT_BUSY
        // showDialog alone is not enough: a NOT_BUSY snapshot stays hidden even with showDialog
        // true.
        fun shouldShow() = showDialog && type != Type.NOT_BUSY
    }


    enum class Type {
        NOT_BUSY, UPLOAD, DOWNLOAD, BUSY
    }
}
