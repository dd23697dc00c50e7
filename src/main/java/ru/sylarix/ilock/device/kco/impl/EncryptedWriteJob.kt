/*
 * Wraps one write of the given bytes through secureWriteBle as a job flow, optionally pausing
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

class EncryptedWriteJob(
    injector: CoreModule.Injector,
    private val bytes: ByteArray,
    private val afterWriteTimeout: Long? = null,
    type: JobFlowProvider.Type = JobFlowProvider.Type.UI,
    priority: Int = JobFlowProvider.NORMAL_PRIORITY,
    uuid: UUID = UUID.randomUUID()
) : ILockJobFlowProvider<EncryptedWriteJob.Result>(injector, type, priority, uuid) {

    data class Result(val success: Boolean) : JobFlowProvider.Result()

    override fun jobName(): String = "Single encrypted write"

    override suspend fun provideFlow(): Flow<Result> = flow {
        secureWriteBle(bytes)
        // A null timeout skips the pause; otherwise delay takes milliseconds, so 500 keeps the job
        // running half a second after the write.
        afterWriteTimeout?.let { delay(it) }
        // success is true whenever this line is reached; nothing in this flow emits false.
        emit(Result(true))
    }
}
