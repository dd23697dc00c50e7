/*
 * Wraps one write of the given bytes through writeBle as a job flow, optionally pausing
 * afterwards, then emits a single Result.
 */
package ru.sylarix.ilock.device.kco.impl

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import java.util.UUID
import ru.sylarix.ilock.device.kco.ILockJobFlowProvider
import ru.sylarix.ilock.device.kco.base.JobFlowProvider
import ru.sylarix.ilock.module.CoreModule

class RawWriteJob(
    injector: CoreModule.Injector,
    private val bytes: ByteArray,
    private val afterWriteTimeout: Long? = null,
    type: JobFlowProvider.Type = JobFlowProvider.Type.UI,
    priority: Int = JobFlowProvider.NORMAL_PRIORITY,
    uuid: UUID = UUID.randomUUID()
) : ILockJobFlowProvider<RawWriteJob.Result>(injector, type, priority, uuid) {

    data class Result(val success: Boolean) : JobFlowProvider.Result()

    override fun jobName(): String = "Single write"

    override suspend fun provideFlow(): Flow<Result> = flow {
        writeBle(bytes)
        // A null timeout skips the pause; otherwise delay takes milliseconds, so 200 holds the job
        // 0.2 seconds after the write.
        afterWriteTimeout?.let { delay(it) }
        // Reaching this line always yields true; this flow has no path that emits false.
        emit(Result(true))
    }
}
