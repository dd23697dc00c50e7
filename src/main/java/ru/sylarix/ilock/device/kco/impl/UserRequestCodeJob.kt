/*
 * Sends a fixed 4-byte code-request command with no payload over BLE, with a 5-second write
 * timeout. It then waits up to 5 seconds for a notification and emits a single Result that
 * classifies the notification's first five bytes as ACCEPTED, REJECTED or
 * UNABLE_TO_PARSE_RESPONSE. The connection check runs only when the flow is collected.
 */
package ru.sylarix.ilock.device.kco.impl

import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import ru.sylarix.ilock.device.kco.ILockJobFlowProvider
import ru.sylarix.ilock.device.kco.base.JobFlowProvider
import ru.sylarix.ilock.module.CoreModule

/**
 * Requests a code from iLock and reports whether the request was accepted
 */
class UserRequestCodeJob(
    injector: CoreModule.Injector,
    type: JobFlowProvider.Type = JobFlowProvider.Type.UI,
    priority: Int = JobFlowProvider.NORMAL_PRIORITY,
    uuid: UUID = UUID.randomUUID()
) : ILockJobFlowProvider<UserRequestCodeJob.Result>(injector, type, priority, uuid) {
    /**
     * These codes are 1, 2 and 3, unlike UserAuthorizationJob's 1, -1 and 0, so result values from
     * the two jobs cannot be compared directly.
     */
    companion object {
        const val ACCEPTED = 1
        const val REJECTED = 2
        const val UNABLE_TO_PARSE_RESPONSE = 3
        private val CTL_REQUEST_CODE_READ = byteArrayOf(0xAA.toByte(), 0x0D, 0x00, 0x00)

        private val CTL_REQUEST_CODE_ERROR = byteArrayOf(0x55, 0x0D, 0x00, 0x01, 0xFF.toByte())
        private val CTL_REQUEST_CODE_OK = byteArrayOf(0x55, 0x0D, 0x00, 0x01, 0x00)
    }

    override suspend fun provideFlow(): Flow<Result> = flow {
        requireNotNull(dependencies.connection.value) { "No connections object exists yet!" }

        val command = CTL_REQUEST_CODE_READ
        // A copy is written, so the shared companion array stays unchanged whatever the write does
        // with its argument.
        secureWriteBle(command.copyOf(), 5000L)
        val notification = waitForAnyNotification(5000L)
        emit(Result(parseAuthResponse(notification)))
    }

    /**
     * Uses the same five-byte prefix rule as authorization, but with second byte 0x0D. For
     * example, 55 0D 00 01 FF gives REJECTED. A notification shorter than five bytes makes
     * copyOfRange throw.
     */
    private fun parseAuthResponse(bytes: ByteArray): Int {
        return when {
            bytes.copyOfRange(0, 5).contentEquals(CTL_REQUEST_CODE_ERROR) -> {
                REJECTED
            }
            bytes.copyOfRange(0, 5).contentEquals(CTL_REQUEST_CODE_OK) -> {
                ACCEPTED
            }
            else -> UNABLE_TO_PARSE_RESPONSE
        }
    }

    data class Result(
        val result: Int
    ) : JobFlowProvider.Result()

    override fun jobName(): String {
        return "User get key"
    }
}
