/*
 * Sends a 12-byte authorization command over BLE, made of a fixed 4-byte header followed by the
 * caller's 8-byte key, with a 5-second write timeout. It then waits up to 5 seconds for a
 * notification and emits a single Result that maps the notification's first five bytes to
 * GOOD_KEY, WRONG_KEY or UNABLE_TO_PARSE_RESPONSE. The key-size and connection checks run only
 * when the flow is collected, so a failed check surfaces as an IllegalArgumentException from the
 * flow, not from the constructor.
 */
package ru.sylarix.ilock.device.kco.impl

import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import ru.sylarix.ilock.device.kco.ILockJobFlowProvider
import ru.sylarix.ilock.device.kco.base.JobFlowProvider
import ru.sylarix.ilock.module.CoreModule

/**
 * Authorizes the user on iLock with an 8-byte key and reports whether the key was accepted
 */
class UserAuthorizationJob(
    injector: CoreModule.Injector,
    private val key: ByteArray,
    type: JobFlowProvider.Type = JobFlowProvider.Type.UI,
    priority: Int = JobFlowProvider.NORMAL_PRIORITY,
    uuid: UUID = UUID.randomUUID()
) : ILockJobFlowProvider<UserAuthorizationJob.Result>(injector, type, priority, uuid) {

    override suspend fun provideFlow(): Flow<Result> = flow {
        require(key.size == 8) { "Wrong key size passed: ${key.size}" }
        requireNotNull(dependencies.connection.value) { "No connections object exists yet!" }

        // The header's last byte, 0x08, equals the key length required above, so the command is 4
        // + 8 = 12 bytes long.
        val command = CTL_USER_AUTH + key
        secureWriteBle(command, 5000L)
        val notification = waitForAnyNotification(5000L)
        emit(Result(parseAuthResponse(notification)))
    }

    companion object {
        const val UNABLE_TO_PARSE_RESPONSE = 0
        const val WRONG_KEY = -1
        const val GOOD_KEY = 1

        private val CTL_USER_AUTH = byteArrayOf(0xAA.toByte(), 0x0C, 0x00, 0x08)

        private val CTL_KEY_BAD = byteArrayOf(0x55, 0x0C, 0x00, 0x01, 0xFF.toByte())
        private val CTL_KEY_OK = byteArrayOf(0x55, 0x0C, 0x00, 0x01, 0x00)
    }

    /**
     * Only the first five bytes are compared, so trailing bytes are ignored. A notification
     * shorter than five bytes makes copyOfRange throw. For example, 55 0C 00 01 00 gives GOOD_KEY.
     */
    private fun parseAuthResponse(bytes: ByteArray): Int {
        return when {
            bytes.copyOfRange(0, 5).contentEquals(CTL_KEY_BAD) -> WRONG_KEY
            bytes.copyOfRange(0, 5).contentEquals(CTL_KEY_OK) -> GOOD_KEY
            else -> UNABLE_TO_PARSE_RESPONSE
        }
    }

    data class Result(
        val result: Int
    ) : JobFlowProvider.Result()

    override fun jobName(): String {
        return "User auth"
    }
}
