package ru.sylarix.ilock.users

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import ru.sylarix.ilock.device.kco.base.JobManager
import ru.sylarix.ilock.device.kco.impl.UserAuthorizationJob

internal class RoutineKeyCollector(
    private val process: OpenDoorProcess,
    private val keySent: Ref.BooleanRef,
    private val keyOk: Ref.BooleanRef,
) : FlowCollector<JobManager.Event<UserAuthorizationJob.Result>> {

    override suspend fun emit(value: JobManager.Event<UserAuthorizationJob.Result>) {
        process.l.e(value.jobResult.result.toString())
        // A result of 1 means the key was sent and accepted, and -1 means sent but rejected. Null
        // or any other code leaves both flags unchanged.
        when (value.jobResult.result?.result) {
            1 -> {
                keySent.element = true
                keyOk.element = true
            }
            -1 -> {
                keySent.element = true
                keyOk.element = false
            }
        }
    }
}
