package ru.sylarix.ilock.users

import ru.sylarix.ilock.users.OpenDoorProcess.State

internal class StartIdleReset(
    private val process: OpenDoorProcess,
) : Function0<Unit> {

    override fun invoke() {
        // Uses setValue, so this must be called on the main thread.
        process._stateLiveData.value = State.Idle(process.context, true)
    }
}
