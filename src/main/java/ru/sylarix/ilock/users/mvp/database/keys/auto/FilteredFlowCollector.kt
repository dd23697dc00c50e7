/*
 * Sits between an upstream job-event flow and a downstream collector. It forwards a subset of
 * events and suspends while the downstream collector handles each one.
 */
package ru.sylarix.ilock.users.mvp.database.keys.auto

import kotlinx.coroutines.flow.FlowCollector

import ru.sylarix.ilock.device.kco.base.JobManager
import ru.sylarix.ilock.device.kco.base.JobResult
import ru.sylarix.ilock.device.kco.impl.UserRequestCodeJob

// Passes on only events of finished or failed jobs
class FilteredFlowCollector(
    private val collector: FlowCollector<JobManager.Event<UserRequestCodeJob.Result>>,
    private val outer: FilteredFlow) :
    FlowCollector<JobManager.Event<UserRequestCodeJob.Result>> {
    override suspend fun emit(event: JobManager.Event<UserRequestCodeJob.Result>) {
        // Every other JobResult kind is dropped without emitting anything, so the downstream
        // collector never sees it.
        if (event.jobResult is JobResult.Finished
            || event.jobResult is JobResult.Error)
            collector.emit(event)
    }
}
