/*
 * Records the outcome of code-request job events into shared Ref holders, so the code that
 * collects the flow can read the error flag and the received result code afterwards.
 */
package ru.sylarix.ilock.users.mvp.database.keys.auto

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

import ru.sylarix.ilock.device.kco.base.JobManager
import ru.sylarix.ilock.device.kco.base.JobResult
import ru.sylarix.ilock.device.kco.impl.UserRequestCodeJob

class JobEventCollector(val jobError: Ref.BooleanRef,
                        val requestReceived: Ref.IntRef) :
    FlowCollector<JobManager.Event<UserRequestCodeJob.Result>> {
    override suspend fun emit(event: JobManager.Event<UserRequestCodeJob.Result>) {
        // Once set, the flag stays true for the rest of collection, since nothing here clears it;
        // an error leaves requestReceived unchanged.
        if (event.jobResult is JobResult.Error)
            jobError.element = true
        else
            // 4 when the job returned no result
            requestReceived.element =
                event.jobResult.result?.result ?: 4
    }
}
