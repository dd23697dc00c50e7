package ru.sylarix.ilock.users

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect
import ru.sylarix.ilock.device.kco.base.JobManager
import ru.sylarix.ilock.device.kco.base.JobResult
import ru.sylarix.ilock.device.kco.impl.UserAuthorizationJob

internal class OpenDoorRoutineFilterFlow(
    private val upstream: Flow<JobManager.Event<UserAuthorizationJob.Result>>,
    private val process: OpenDoorProcess,
) : Flow<JobManager.Event<UserAuthorizationJob.Result>> {

    override suspend fun collect(collector: FlowCollector<JobManager.Event<UserAuthorizationJob.Result>>) {
        upstream.collect { event ->
            process.l.i("Open door command stat: " + event.jobResult.toString())
            // Every upstream event is logged, but only Finished results reach the collector.
            // Downstream therefore never sees intermediate job states.
            if (event.jobResult is JobResult.Finished) {
                collector.emit(event)
            }
        }
    }
}
