package ru.sylarix.ilock.users

import kotlinx.coroutines.Job

internal class CancelCoroutineJobProperty(
    private val process: OpenDoorProcess,
) {
    /**
     * Reads and writes process.job directly and keeps no job of its own.
     */
    var job: Job?
        get() = process.job
        set(value) {
            process.job = value
        }
}
