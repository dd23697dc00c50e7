/*
 * Parses a firmware file into a Firmware object: the first HEADER_LENGTH bytes are the header and
 * the rest is the payload. From the header it takes two stored 32-bit CRCs, the device ID at byte
 * 9 and the version at bytes 10 and 11, and it computes its own CRCs over header bytes 5 to 11 and
 * over the whole payload. CRC mismatches are not rejected here; callers check them through
 * Firmware.isHeaderCrcOK and isDataCRCOK.
 */
package ru.sylarix.ilock.device.firmware

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import kotlin.jvm.JvmStatic

object FirmwareUtil {

	/**
	 * Device identifiers definitions.
	 */
	const val DEVICE_TMD5S: Byte = '0'.code.toByte()                    // 48/0x30
	const val DEVICE_IKEY: Byte = '1'.code.toByte()                     // 49/0x31
	const val DEVICE_ILOCK: Byte = '2'.code.toByte()                    // 50/0x32

	const val HEADER_LENGTH = 16                                        // firmware file header length in bytes

	@JvmStatic
	@Throws(IOException::class)
	fun generateFirmwareObject(fmwFile: File): Firmware {
		// The two read-mismatch branches and the normal path each close rd by hand before leaving.
		val rd = RandomAccessFile(fmwFile, "r")
		// A file shorter than HEADER_LENGTH gives a negative size, and the ByteArray allocation
		// throws before any read, closing the file first.
		val dataLength = fmwFile.length().toInt() - HEADER_LENGTH
		val firmware = Firmware()
		val header = ByteArray(HEADER_LENGTH)
		firmware.header = header

		val data = try { ByteArray(dataLength) } catch (e: Throwable) { rd.close(); throw e }
		firmware.data = data

		// read fmw file header data
		var readed = 0
		// A single read call; if it returns fewer than 16 bytes, or -1 at end of file, loading
		// fails with the header mismatch code.
		readed += rd.read(header, 0, HEADER_LENGTH)
		if (readed != HEADER_LENGTH) {
			rd.close()
			throw FirmwareIOException("Unable to read header, expected $HEADER_LENGTH bytes, read: $readed",
				null,
				FirmwareIOException.ERROR_CODE_FIRMWARE_HEADER_READ_MISMATCH)
		}

		// read fmw firmware data (binary)
		rd.seek(HEADER_LENGTH.toLong())
		// For a file of exactly 16 bytes dataLength is 0, read returns 0 and the check passes with
		// an empty payload.
		readed = rd.read(data, 0, dataLength)
		if (readed != dataLength) {
			rd.close()
			throw FirmwareIOException("Unable to read data, expected $dataLength bytes, read: $readed",
				null,
				FirmwareIOException.ERROR_CODE_FIRMWARE_DATA_READ_MISMATCH)
		}
		rd.close()

		// stored header CRC: bytes 12..15, little-endian
		val bArrayH = ByteArray(8)
		bArrayH[0] = '\u0000'.code.toByte()
		bArrayH[1] = '\u0000'.code.toByte()
		bArrayH[2] = '\u0000'.code.toByte()
		bArrayH[3] = '\u0000'.code.toByte()
		bArrayH[4] = header[15]
		bArrayH[5] = header[14]
		bArrayH[6] = header[13]
		bArrayH[7] = header[12]
		// ByteBuffer reads big-endian by default and the four leading zero bytes keep the value in
		// 0..0xFFFFFFFF; header[12..15] = 78 56 34 12 gives 0x12345678.
		val bytesHeader = ByteBuffer.wrap(bArrayH)
		firmware.crcHeader = bytesHeader.long

		// stored data CRC: bytes 5..8, little-endian
		val bArrayD = ByteArray(8)
		bArrayD[0] = '\u0000'.code.toByte()
		bArrayD[1] = '\u0000'.code.toByte()
		bArrayD[2] = '\u0000'.code.toByte()
		bArrayD[3] = '\u0000'.code.toByte()
		bArrayD[4] = header[8]
		bArrayD[5] = header[7]
		bArrayD[6] = header[6]
		bArrayD[7] = header[5]
		val bytesData = ByteBuffer.wrap(bArrayD)
		firmware.crcData = bytesData.long

		// calculate header hash
		firmware.crcHeaderCalculated = FirmwareCRC32.calculateCRC(header.copyOfRange(5, 12))

		// calculate data hash
		firmware.crcDataCalculated = FirmwareCRC32.calculateCRC(data)
		firmware.lengthInBytes = dataLength
		firmware.deviceID = header[9]

		// An unknown ID leaves deviceName as an empty string, not null.
		when(firmware.deviceID) {
			DEVICE_IKEY -> firmware.deviceName = "IKEY"
			DEVICE_TMD5S -> firmware.deviceName = "TMD-5S"
			DEVICE_ILOCK -> firmware.deviceName = "iLock"
			else -> firmware.deviceName = ""
		}

		val firmwareVersion = StringBuilder()
		// Bytes are signed, so header values 1 and 4 give "1.4", while a byte 0xFF prints as -1.
		firmwareVersion.append(header[10].toInt()).append('.').append(header[11].toInt())
		firmware.firmwareVersion = firmwareVersion.toString()

		return firmware
	}
}
