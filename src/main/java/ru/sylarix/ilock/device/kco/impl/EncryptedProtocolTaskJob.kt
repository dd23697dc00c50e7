/*
 * Sends one request built by the Protocol through secureWriteBle, waits for a notification via
 * waitForAnyNotification, and emits a single Result holding the reply bytes and the type the
 * protocol's validator assigned to them. Result overrides equals and hashCode, because a data
 * class would otherwise compare the ByteArray by reference.
 */
package ru.sylarix.ilock.device.kco.impl

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import java.util.UUID
import ru.sylarix.ilock.device.ilock.Protocol
import ru.sylarix.ilock.device.kco.ILockJobFlowProvider
import ru.sylarix.ilock.device.kco.base.JobFlowProvider
import ru.sylarix.ilock.module.CoreModule

class EncryptedProtocolTaskJob(
    injector: CoreModule.Injector,
    private val protocol: Protocol,
    type: JobFlowProvider.Type = JobFlowProvider.Type.UI,
    priority: Int = JobFlowProvider.NORMAL_PRIORITY,
    uuid: UUID = UUID.randomUUID()
) : ILockJobFlowProvider<EncryptedProtocolTaskJob.Result>(injector, type, priority, uuid) {

    data class Result(
        val response: ByteArray,
        val responseType: Protocol.ResponseValidator.Type
    ) : JobFlowProvider.Result() {

        // Responses are compared by content, not by array identity
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as Result
            if (!response.contentEquals(other.response)) return false
            return responseType == other.responseType
        }

        override fun hashCode(): Int {
            // Combines the content hash with the type's hash using a multiplier of 31, so two
            // Results that equals accepts also share a hash code.
            return response.contentHashCode() * 31 + responseType.hashCode()
        }
    }

    override suspend fun provideFlow(): Flow<Result> = flow {
        val bytes = protocol.request()
        secureWriteBle(bytes)
        val response = waitForAnyNotification()
        // The same bytes are validated and emitted, so the caller gets the raw reply and its
        // classification together in one emission.
        emit(Result(response, protocol.validator().validate(response)))
    }
}
