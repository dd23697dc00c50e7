package ru.sylarix.ilock.device.firmware;

/**
 * CRC-32 over firmware bytes (reflected polynomial 0xEDB88320),
 * using a custom initial value and no final XOR.
 */
public class FirmwareCRC32 {

	/**
	 * Built on first use and then reused. Every entry stays below 2^32; for example, CRC_TABLE[1]
	 * is 0x77073096.
	 */
	private static long[] CRC_TABLE = null;
	private static long[] getCrcTable(){
		if(CRC_TABLE == null){
	        CRC_TABLE = new long[256];
	        int i, j;
	        long r;

	        for (i = 0; i < 256; i++) {
	        	r = i;
	        	for (j = 0; j < 8; j++) {
					if ((r & 1) != 0) r = (r >> 1) ^ 0xEDB88320L;
					else r >>= 1;
				}

	        	CRC_TABLE[i] = r;
			}
		}
		return CRC_TABLE;
	}


	public static long calculateCRC(byte[] bytes) {
		long crc = 1091923L;
		// i only counts iterations, while t walks the array forward from index 0. An empty array
		// returns the initial value unchanged.
		for (int i = bytes.length - 1, t = 0; i >= 0; i--, t++) {
			crc = (crc >> 8) ^ getCrcTable()[(int) ((crc ^ (bytes[t] & 255)) & 255)];
		}
		return crc;
	}
}
