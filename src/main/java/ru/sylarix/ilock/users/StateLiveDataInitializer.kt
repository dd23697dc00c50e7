package ru.sylarix.ilock.users

import androidx.lifecycle.MutableLiveData
import ru.sylarix.ilock.users.OpenDoorProcess.State

internal class StateLiveDataInitializer(
    private val process: OpenDoorProcess,
) : Function0<MutableLiveData<State>> {

    /**
     * Starts as Idle, so an Idle set before any other state is dropped by the override below.
     */
    override fun invoke(): MutableLiveData<State> = object : MutableLiveData<State>(
        State.Idle(process.context, true),
    ) {
        override fun setValue(value: State) {
            if (this.value is State.Idle && value is State.Idle)
                return // Повторный Idle не публикуется.
            super.setValue(value)
        }
    }
}
