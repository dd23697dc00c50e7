/*
 * Holds one parsed firmware image: the raw header and payload bytes, the CRCs stored in the file
 * beside the CRCs computed from those bytes, and the device and version fields decoded from the
 * header. FirmwareUtil.generateFirmwareObject fills every field; before that all of them are null.
 */
package ru.sylarix.ilock.device.firmware

class Firmware {
	@JvmField var crcHeader: Long? = null
	@JvmField var crcHeaderCalculated: Long? = null
	@JvmField var crcData: Long? = null
	@JvmField var crcDataCalculated: Long? = null

	@JvmField var lengthInBytes: Int? = null
	@JvmField var deviceID: Byte? = null
	@JvmField var deviceName: String? = null
	@JvmField var firmwareVersion: String? = null

	@JvmField var header: ByteArray? = null
	@JvmField var data: ByteArray? = null

	/**
	 * Returns false when either side is null, so an unfilled object never passes; otherwise
	 * compares the two Long values by value.
	 */
	fun isHeaderCrcOK(): Boolean {
		var result = false
		if (crcHeader != null && crcHeaderCalculated != null)
			result = crcHeader == crcHeaderCalculated
		return result
	}

	/**
	 * Same rule as isHeaderCrcOK, applied to the payload CRC pair.
	 */
	fun isDataCRCOK(): Boolean {
		var result = false
		if (crcData != null && crcDataCalculated != null)
			result = crcData == crcDataCalculated
		return result
	}

	/**
	 * Prints each CRC pair as hex without leading zeros (f is from the file, c is calculated, e is
	 * whether they match), then device ID, name, version and payload size; a stored CRC of
	 * 0x0000ABCD prints as abcd.
	 */
	override fun toString(): String {
		val builder = StringBuilder()
		builder.append("\nCRC HEADER: [ ")
		builder.append("f = ")
		if (crcHeader != null)
			builder.append(java.lang.Long.toHexString(crcHeader!!)).append(" ; ")
		else
			builder.append("null ; ")
		builder.append("c = ")
		if (crcHeaderCalculated != null)
			builder.append(java.lang.Long.toHexString(crcHeaderCalculated!!)).append(" ; ")
		else
			builder.append("null ; ")
		builder.append("e = ")
		builder.append(isHeaderCrcOK()).append(" ]; ")

		builder.append("\nCRC DATA: [ ")
		builder.append("f = ")
		if (crcData != null)
			builder.append(java.lang.Long.toHexString(crcData!!)).append(" ; ")
		else
			builder.append("null ; ")
		builder.append("c = ")
		if (crcDataCalculated != null)
			builder.append(java.lang.Long.toHexString(crcDataCalculated!!)).append(" ; ")
		else
			builder.append("null ; ")
		builder.append("e = ")
		builder.append(isDataCRCOK()).append(" ]; ")

		builder.append("\nFMV [ ")
		builder.append("t = ").append(deviceID).append(" ; ")
		builder.append("n = ").append(deviceName).append(" ; ")
		builder.append("v = ").append(firmwareVersion).append(" ; ")
		builder.append("s = ").append(lengthInBytes).append("];")

		return builder.toString()
	}
}
