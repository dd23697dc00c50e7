/*
 * Signals a timed-out GATT operation, naming the operation and its milliseconds.
 */
package ru.sylarix.ilock.device.kco.base.exception

class GatOperationTimeoutException(operationType: String, timeoutMS: Long) : Exception("GATT $operationType operation timeout ($timeoutMS ms)!")
