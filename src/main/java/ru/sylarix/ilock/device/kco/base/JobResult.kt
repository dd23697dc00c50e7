/*
 * Outcome states a job can report, each with an optional result of type R. NotStarted and
 * OtherJobRunning always hold null, while Error and EndPoint add failure or message details.
 */
package ru.sylarix.ilock.device.kco.base

sealed class JobResult<R>(val result: R?) {

    class NotStarted<R>: JobResult<R>(null)
    class Error<R>(result: R?, val tr: Throwable?, val error: String? = null): JobResult<R>(result)
    class CanceledByUser<R>(result: R?): JobResult<R>(result)
    class CanceledByPriority<R>(result: R?): JobResult<R>(result)
    class CanceledByTimeout<R>(result: R?): JobResult<R>(result)
    class OtherJobRunning<R>: JobResult<R>(null)
    class IntermediateResult<R>(result: R?): JobResult<R>(result)
    class Finished<R>(result: R?): JobResult<R>(result)
    class EndPoint<R>(result: R?, val title: String, val message: String): JobResult<R>(result)
}
