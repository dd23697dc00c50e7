/*
 * Wraps a string-to-byte-array map; equality compares the arrays by reference, not content.
 */
package ru.sylarix.ilock.device.util

data class DevicePrefixMapWrapper(val prefixMap: Map<String, ByteArray>)
