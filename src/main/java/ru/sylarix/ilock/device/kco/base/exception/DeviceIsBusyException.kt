/*
 * Signals that the target device is busy, with a fixed message.
 */
package ru.sylarix.ilock.device.kco.base.exception

class DeviceIsBusyException(): Exception("Target device is busy!")
