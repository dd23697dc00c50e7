/*
 * Runs at most one job at a time and reports its progress as events. startJob does one of three
 * things: it installs a new Job, preempts the current one when the new priority is higher, or
 * refuses with an OtherJobRunning event. Each Job collects its provider's flow on an eight-thread
 * pool. It broadcasts every intermediate and terminal event on the shared channel and mirrors it
 * into a state flow that the caller gets back. The job field is the shared state, guarded by a
 * one-permit semaphore. Cancellation reasons travel as exception messages and are turned back into
 * result kinds when the job's flow completes.
 */
package ru.sylarix.ilock.device.kco.base

import android.util.Log
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import java.util.concurrent.Semaphore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transformWhile

/**
 * Object ensures that only one job is executed at the same time
 */

class JobManager {
    class Event<R>(val name: String,
                   val type: JobFlowProvider.Type,
                   val priority: Int,
                   val uuid: UUID,
                   val uiDispatcher: String?,
                   val jobResult: JobResult<R>) {
        /**
         * Wall-clock time at which this event object was created, not when the job started.
         */
        val timestamp = System.currentTimeMillis()

        /**
         * True only for terminal results. A Finished or CanceledByUser event returns true and lets
         * the init collector drop the job, while an OtherJobRunning refusal returns false.
         */
        fun shouldRemove() = when(jobResult) {
            is JobResult.NotStarted,
            is JobResult.IntermediateResult,
            is JobResult.OtherJobRunning -> false
            else -> true
        }
    }

    /**
     * One permit makes this a mutex around job; acquire blocks the calling thread instead of
     * suspending.
     */
    private val semaphore = Semaphore(1)
    /**
     * The job that currently owns the manager, or null when idle. It is assigned only in startJob
     * and set back to null only by the init collector.
     */
    private var job: Job<out JobFlowProvider.Result>? = null
    /**
     * With a one-slot buffer, a send suspends while the buffered event has not yet been taken by
     * every open subscription.
     */
    internal val channel = BroadcastChannel<Event<*>>(1)
    /**
     * A supervisor, so a failing child such as a refusal send does not cancel the release
     * collector.
     */
    private val brJob = SupervisorJob()
    private val scope = CoroutineScope(brJob)
    /**
     * Shared by all Job instances; each Job combines it with its own SupervisorJob.
     */
    private val jobDispatcher = Executors.newFixedThreadPool(8).asCoroutineDispatcher()

    /**
     * execute's onCompletion matches these against the CancellationException message to choose the
     * result kind.
     */
    companion object {
        const val CANCELLATION_REASON_CANCELED_BY_PRIORITY = "CBP"
        const val CANCELLATION_REASON_CANCELED_BY_USER = "CBU"
        const val CANCELLATION_REASON_UNCAUGHT_EXCEPTION = "CUE"
    }

    /**
     * The only place a finished job is released. Once a terminal event is broadcast, the job field
     * is cleared under the semaphore, but only if the event comes from the job it still holds: a
     * job preempted by priority ends after its successor is in place.
     */
    init {
        scope.launch {
            channel.openSubscription().run {
                for (e in this) {
                    try {
                        semaphore.acquire()
                        if (e.shouldRemove() && e.uuid == job?.uuid())
                            job = null
                    } finally {
                        semaphore.release()
                    }
                }
            }
        }
    }

    /**
     * Each call opens a separate subscription that receives only events sent after it is opened.
     */
    fun subscribe() = channel.openSubscription()

    fun isBusy(): Boolean {
        try {
            semaphore.acquire()
            return job != null
        } finally {
            semaphore.release()
        }
    }

    /**
     * Example: a running job has priority 5. A new job with priority 7 preempts it, while one with
     * priority 5 is refused because 5 < 5 is false. In every case the returned flow ends after its
     * first terminal event.
     */
    fun <R: JobFlowProvider.Result> startJob(operationJob: JobFlowProvider<R>): Flow<Event<R>> {
        Log.e(javaClass.canonicalName, "Starting Job ${operationJob.javaClass.simpleName}")
        try {
            semaphore.acquire()
            return job?.let {
                if (it.priority() < operationJob.priority) {
                    it.cancelByPriority()
                    // The field is replaced while the semaphore is held, and the init collector
                    // needs the semaphore too. So the predecessor's terminal event is checked only
                    // after the successor's uuid is in place.
                    Job(operationJob).let { job = it; it.execute() }
                } else {
                    // The refusal goes to channel subscribers, and the caller also gets it as a
                    // one-event flow. It is sent from the scope, as a full channel would otherwise
                    // block here while the semaphore is held.
                    scope.launch { channel.send(
                        Event(operationJob.jobName(), operationJob.type, operationJob.priority, operationJob.uuid, operationJob.uiDispatcher, JobResult.OtherJobRunning<R>())
                    ) }

                    // A cold flow: every collection emits the refusal once, independent of the
                    // channel send above.
                    flow {
                        emit(
                            Event(operationJob.jobName(), operationJob.type, operationJob.priority, operationJob.uuid, operationJob.uiDispatcher, JobResult.OtherJobRunning<R>())
                        )
                    }
                }
            } ?: Job(operationJob).run { job = this; execute() }
        } finally {
            semaphore.release()
        }
    }

    /**
     * Only requests cancellation. The job stays assigned until its terminal event reaches the init
     * collector, so isBusy can still return true for a short while.
     */
    fun cancelJob() {
        try {
            semaphore.acquire()
            job?.let {
                Log.e("JobManager", "Cancelling job ${it.operationJob.javaClass.simpleName}")
                it.cancelByUser()
            }
        } finally {
            semaphore.release()
        }
    }

    fun currentJobName() = job?.operationJob?.javaClass?.simpleName

    inner class Job<R: JobFlowProvider.Result> (val operationJob: JobFlowProvider<R>) {
        /**
         * A separate SupervisorJob lets cancelByUser or cancelByPriority stop this job without
         * touching the manager's scope.
         */
        private val job = SupervisorJob()
        private val context = jobDispatcher + job
        private val scope = CoroutineScope(context)

        /**
         * Keeps the latest intermediate value, so that cancellation and error outcomes can carry
         * the last partial result.
         */
        var result: JobResult<R> = JobResult.NotStarted()

        fun isActive() = job.isActive

        fun execute(): Flow<Event<R>> {
            // Starts with a NotStarted event, so a caller sees something immediately. A state flow
            // keeps only the newest value, so a slow collector may skip intermediate events, but
            // the terminal event is the last value set.
            val st = MutableStateFlow(eventFromResult(result))
            scope.launch {
                try {
                    operationJob.getFlow()
                        .onEach {
                            result = JobResult.IntermediateResult(it)
                            val event = eventFromResult(result)
                            // The broadcast comes first and may suspend on a full channel, which
                            // holds back the provider's flow until subscribers catch up.
                            channel.send(event)
                            st.value = event
                            // Each state processor receives the same result that was just
                            // broadcast, in list order.
                            operationJob.stateProcessors.forEach { sm -> sm.onStateUpdated(event.jobResult) }
                        }
                        .onCompletion { e: Throwable? ->
                            if (e != null)
                                Log.e(javaClass.canonicalName, "Exception on job ${operationJob.jobName()}@${operationJob.uuid}", e)
                            result = if (e == null)
                                // Normal completion promotes the last intermediate value to the
                                // final result.
                                JobResult.Finished(result.result)
                            else if (e is JobFlowProvider.ErrorThrowable)
                                JobResult.Error(null, e.originTr, e.trMessage)
                            else if (e is JobFlowProvider.FinishThrowable)
                                try {
                                    // The payload carried by the throwable becomes the finished
                                    // result; a failed cast is reported as an Error.
                                    JobResult.Finished(e.result as R)
                                } catch (t: Throwable) {
                                    JobResult.Error(null, t, "Internal error: result passed type cast failed")
                                }
                            else if (e is JobFlowProvider.EndpointThrowable)
                                JobResult.EndPoint(null, e.title, e.userMessage)
                            else if (e is TimeoutCancellationException)
                                // Checked before the CancellationException branch, because a
                                // timeout is also a cancellation and would otherwise be reported
                                // as a plain error.
                                JobResult.CanceledByTimeout(result.result)
                            else if (e is CancellationException)
                                // For example, cancelByUser sets the message to CBU, which yields
                                // CanceledByUser holding the latest partial result. Any other
                                // message yields an Error.
                                when (e.message) {
                                    CANCELLATION_REASON_CANCELED_BY_USER -> JobResult.CanceledByUser(result.result)
                                    CANCELLATION_REASON_CANCELED_BY_PRIORITY -> JobResult.CanceledByPriority(result.result)
                                    // The cause is unwrapped: a FinishThrowable cause still counts
                                    // as a finished job, and any other cause becomes an Error.
                                    // With no cause, the exception itself is the error.
                                    CANCELLATION_REASON_UNCAUGHT_EXCEPTION ->
                                        e.cause?.let { cause: Throwable ->
                                            if (cause is JobFlowProvider.FinishThrowable)
                                                try {
                                                    JobResult.Finished(cause.result as R)
                                                } catch (t: Throwable) {
                                                    JobResult.Error(null, t, "Internal error: result passed type cast failed")
                                                }
                                            else
                                                JobResult.Error(result.result, cause, e.message)
                                        } ?: JobResult.Error(result.result, e)
                                    else        ->
                                        JobResult.Error(result.result, e, e.message)
                                }
                            else
                                JobResult.Error(result.result, e)
                            // The terminal event is stored in the state flow and broadcast. The
                            // broadcast makes the init collector clear the job. It is sent even
                            // when the job was cancelled and the channel is full.
                            val event = eventFromResult(result)
                            st.value = event
                            withContext(NonCancellable) { channel.send(event) }
                        }
                        .collect {  }
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }

            // Emits each state, including the first that is neither NotStarted nor
            // IntermediateResult, and then completes. The caller's flow therefore ends right after
            // the terminal event.
            return st.transformWhile {
                emit(it)
                it.jobResult is JobResult.NotStarted || it.jobResult is JobResult.IntermediateResult
            }
        }

        /**
         * Cancels the launched coroutine, so its onCompletion receives a CancellationException
         * carrying this reason as its message.
         */
        fun cancelByPriority() =
            scope.cancel(CancellationException(CANCELLATION_REASON_CANCELED_BY_PRIORITY))

        fun cancelByUser() =
            scope.cancel(CancellationException(CANCELLATION_REASON_CANCELED_BY_USER))

        fun uuid() = operationJob.uuid

        fun priority() = operationJob.priority

        fun type() = operationJob.type

        fun uiDispatcher() = operationJob.uiDispatcher

        /**
         * Stamps the provider's name, type, priority, uuid and dispatcher onto the given result.
         */
        internal fun eventFromResult(result: JobResult<R>) =
            Event(operationJob.jobName(), operationJob.type, operationJob.priority, operationJob.uuid, operationJob.uiDispatcher, result)

    }

    /**
     * Re-emits every upstream value. An exception thrown while collecting goes to action and is
     * not rethrown, so the resulting flow then completes normally.
     */
    fun <T> Flow<T>.onError(action: (Throwable) -> Unit) = flow {
        try {
            collect {
                emit(it)
            }
        } catch (t: Throwable) {
            action.invoke(t)
        }
    }
}
