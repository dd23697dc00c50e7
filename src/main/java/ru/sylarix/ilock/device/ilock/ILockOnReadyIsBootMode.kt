package ru.sylarix.ilock.device.ilock

import net.talsaren.kab.result.ReadResult

/**
 * Callers must pass a ReadSuccess; any other ReadResult makes this cast throw.
 */
internal fun ILock.provideFirmwareVersion(readResult: ReadResult) {
    connectionSession.provideFirmwareVersion(
        (readResult as ReadResult.ReadSuccess).bytes
    )
}
