/*
 * Base for a job that emits results of type R as a coroutine Flow. Subclasses supply the flow and
 * a completion hook, and getFlow wraps the flow so that the hook runs when it ends. Each job
 * carries a type, a priority and a UUID, and the named priority levels run from 0 to 1000.
 */
package ru.sylarix.ilock.device.kco.base

import java.util.LinkedList
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onCompletion

abstract class JobFlowProvider<R : JobFlowProvider.Result>(
    val type: Type = Type.UI,
    val priority: Int = NORMAL_PRIORITY,
    val uuid: UUID = UUID.randomUUID(),
    var uiDispatcher: String? = null,
    val stateProcessors: Iterable<StateProcessor<R>> = LinkedList()
) {

    companion object {
        const val LOWEST_PRIORITY = 0
        const val LOW_PRIORITY = 100
        const val NORMAL_PRIORITY = 500
        const val HIGH_PRIORITY = 700
        const val HIGHEST_PRIORITY = 1000
    }

    open fun jobName(): String{
        // canonicalName is null for anonymous and local classes, so those jobs report the fallback
        // name.
        return this::class.java.canonicalName ?: "Unknown job"
    }

    enum class Type {
        UI, BACKGROUND
    }

    interface StateProcessor<R: Result> {
        fun onStateUpdated(result: JobResult<R>)
    }

    abstract suspend fun provideFlow(): Flow<R>
    /**
     * Called internally when flow is completed.
     */
    abstract suspend fun onFlowCompleted()

    abstract class Result

    class FinishThrowable(val result: Any): Throwable()
    class ErrorThrowable(val trMessage: String?, val originTr: Throwable?): Throwable()
    class EndpointThrowable(val title: String, val userMessage: String): Throwable()

    /**
     * Collect this rather than provideFlow: onCompletion calls onFlowCompleted whether the flow
     * finishes normally, fails or is cancelled.
     */
    suspend fun getFlow(): Flow<R> {
        return provideFlow().onCompletion { onFlowCompleted() }
    }
}
