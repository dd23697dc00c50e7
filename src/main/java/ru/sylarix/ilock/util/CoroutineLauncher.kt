/*
 * Wraps a restartable coroutine scope backed by a SupervisorJob on the given dispatcher, IO by
 * default. start must be called before launch. stop cancels every running child, and a later start
 * builds a fresh job and scope.
 */
package ru.sylarix.ilock.util

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class CoroutineLauncher(private val coroutineDispatcher: CoroutineDispatcher = Dispatchers.IO) {

    private val started = AtomicBoolean(false)

    private var job: Job? = null

    private lateinit var coroutineContext: CoroutineContext

    private lateinit var scope: CoroutineScope

    fun start() : CoroutineLauncher {
        // compareAndSet turns repeated start calls into no-ops while running, so an existing scope
        // and its children are never replaced.
        if (started.compareAndSet(false, true)) {
            // A supervisor job keeps one failing child from cancelling its siblings.
            job = SupervisorJob()
            coroutineContext = job!! + coroutineDispatcher
            scope = CoroutineScope(coroutineContext)
        }
        return this
    }

    fun stop() {
        job?.cancel()
        started.set(false)
    }

    fun launch(block: suspend CoroutineScope.() -> Unit) {
        // launch throws if start has not run since construction or since the last stop.
        if (!started.get()) {
            throw IllegalStateException("CoroutineLauncher: call start before using launch!")
        }
        scope.launch(context = coroutineContext, block = block)
    }
}
