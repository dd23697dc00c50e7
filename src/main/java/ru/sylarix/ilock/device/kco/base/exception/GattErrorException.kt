/*
 * Signals a failed GATT operation, putting its numeric status code in the message.
 */
package ru.sylarix.ilock.device.kco.base.exception

class GattErrorException(operationType: String, statusCode: Int) : Exception("GATT $operationType operation failed with status code $statusCode!")
