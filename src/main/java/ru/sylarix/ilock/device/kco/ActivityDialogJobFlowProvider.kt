package ru.sylarix.ilock.device.kco

import java.util.LinkedList
import java.util.UUID
import ru.sylarix.ilock.device.kco.base.JobFlowProvider
import ru.sylarix.ilock.device.kco.state.JobDialogLiveData

/**
 * FlowProvider that can show progress or error dialogs
 * through [dialogLiveData].
 */
abstract class ActivityDialogJobFlowProvider<R : JobFlowProvider.Result>(
    type: JobFlowProvider.Type = JobFlowProvider.Type.UI,
    priority: Int = JobFlowProvider.NORMAL_PRIORITY,
    uuid: UUID = UUID.randomUUID(),
    stateProcessors: Iterable<JobFlowProvider.StateProcessor<R>> = LinkedList()
) : JobFlowProvider<R>(type, priority, uuid, stateProcessors = stateProcessors) {

    /**
     * Starts hidden and BUSY. jobName() is called during base-class construction, before subclass
     * properties are initialised.
     */
    var dialog: JobDialogLiveData.DialogUI =
        JobDialogLiveData.DialogUI(JobDialogLiveData.Type.BUSY, false, jobName())

    /**
     * Stores the dialog and propagates it to the UI
     */
    protected fun JobDialogLiveData.DialogUI.update() {
        // Stored first so later copy() calls in showDialog() and dismissDialog() build on the
        // latest state.
        this@ActivityDialogJobFlowProvider.dialog = this
        dialogLiveData().set(this)
    }

    protected open fun notifyUIStarted(): ActivityDialogJobFlowProvider<R> {
        dialog.update()
        return this
    }

    /**
     * Provide dialog liveData that will propagate changes to the job UI
     */
    abstract fun dialogLiveData(): JobDialogLiveData

    /**
     * Show dialog to the UI
     */
    protected fun showDialog() {
        dialog.copy(showDialog = true).update()
    }

    /**
     * Hide dialog
     */
    protected fun dismissDialog() {
        // Also resets the type to NOT_BUSY; the other fields carry over from the current dialog.
        dialog.copy(type = JobDialogLiveData.Type.NOT_BUSY, showDialog = false).update()
    }

    /**
     * The dialog is always hidden when the flow completes.
     */
    override suspend fun onFlowCompleted() {
        dismissDialog()
    }

}
