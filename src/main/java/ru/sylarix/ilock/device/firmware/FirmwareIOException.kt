/*
 * Signals a firmware loading failure and carries an errorCode, one of the companion constants, so
 * callers can tell causes apart.
 */
package ru.sylarix.ilock.device.firmware

import java.io.IOException

class FirmwareIOException(message: String?, cause: Throwable?, val errorCode: Int) : IOException(message, cause) {

	companion object {
		const val ERROR_CODE_NOT_200 = 1
		const val ERROR_CODE_UNABLE_TO_CREATE_FIRMWARE_LIST = 2
		const val ERROR_CODE_REQUESTED_FIRMWARE_ENTRY_NOT_FOUND = 3
		const val ERROR_CODE_FIRMWARE_HEADER_READ_MISMATCH = 4
		const val ERROR_CODE_FIRMWARE_DATA_READ_MISMATCH = 5
		const val ERROR_CODE_UNABLE_TO_GEN_FIRMWARE_INSTANCE = 6
	}
}
