package ru.sylarix.ilock.device.ilock

import ru.sylarix.ilock.device.util.DeviceNote

/** Wraps [noteBytes] into [DeviceNote] and hands off to the connection session. */
internal fun ILock.provideNote(noteBytes: ByteArray?) {
    // A null noteBytes builds no DeviceNote and passes null to the session.
    val note = noteBytes?.let { DeviceNote(it) }
    connectionSession.provideNote(note)
}
