/*
 * Wraps a flow of code-request job events so that its collectors see only the events the filtering
 * collector lets through.
 */
package ru.sylarix.ilock.users.mvp.database.keys.auto

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import ru.sylarix.ilock.device.kco.base.JobManager
import ru.sylarix.ilock.device.kco.impl.UserRequestCodeJob

class FilteredFlow(private val upstream: Flow<JobManager.Event<UserRequestCodeJob.Result>>) :
    Flow<JobManager.Event<UserRequestCodeJob.Result>> {
    override suspend fun collect(collector: FlowCollector<JobManager.Event<UserRequestCodeJob.Result>>) {
        // Each collect call starts a new upstream collection with a fresh filtering wrapper around
        // the given collector.
        upstream.collect(FilteredFlowCollector(collector, this))
    }
}
