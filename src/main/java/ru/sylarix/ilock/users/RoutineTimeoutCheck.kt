package ru.sylarix.ilock.users

import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref
import ru.sylarix.ilock.users.OpenDoorProcess.State

internal class RoutineTimeoutCheck(
    private val process: OpenDoorProcess,
    private val waitingState: State.RoutineTimeout,
    private val keyOk: Ref.BooleanRef,
    private val manual: Boolean,
) {

    suspend fun invoke() {
        delay(6000)
        // After 6 s, switch only if the state still equals the waiting value. Any newer state
        // makes this a no-op.
        if (process.state.value == waitingState) {
            process.state.value = State.RoutineTimeoutDoorIsClosed(
                process.context,
                keyOk.element,
                manual
            )
        }
    }
}
