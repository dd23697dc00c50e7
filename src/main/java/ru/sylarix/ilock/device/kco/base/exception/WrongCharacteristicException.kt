/*
 * Signals a GATT operation that failed on a wrong characteristic.
 */
package ru.sylarix.ilock.device.kco.base.exception

class WrongCharacteristicException(operationType: String) : Exception("GATT $operationType operation failed: wrong characteristic!")
