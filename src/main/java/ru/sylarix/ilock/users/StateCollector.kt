package ru.sylarix.ilock.users

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.withContext

internal class StateCollector(
    private val process: OpenDoorProcess,
)  {

    suspend fun CoroutineScope.collectStates() {
        process.state.collect {
            // Stops before posting if the scope was cancelled while waiting for the next state.
            ensureActive()
            // LiveData setValue must run on the main thread.
            withContext(Dispatchers.Main) {
                process._stateLiveData.value = it
            }
        }
    }
}
