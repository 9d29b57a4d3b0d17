package com.tellevan.tools.check;

public class CrcCheck {
	/** CRC-16/XMODEM 查表，多项式 0x1021 */
	private static final int[] CRC_TABLE = new int[256];

	static {
		for(int i = 0; i < 256; i++) {
			int crc = i << 8;
			for(int j = 0; j < 8; j++) {
				crc = ((crc & 0x8000) != 0) ? ((crc << 1) ^ 0x1021) : (crc << 1);
			}
			CRC_TABLE[i] = crc & 0xffff;
		}
	}

	/**
	 * @Title: doCrcByTable
	 * @Description: FCMS协议CRC16校验（查表法，初始值0）
	 * @param data 数据
	 * @param start 起始位置
	 * @param end 结束位置（不包含）
	 * @return int 16位校验值
	 */
	public static int doCrcByTable(byte[] data, int start, int end) {
		int crc = 0;
		for(int i = start; i < end; i++) {
			crc = ((crc << 8) ^ CRC_TABLE[((crc >> 8) ^ data[i]) & 0xff]) & 0xffff;
		}
		return crc;
	}

	/**
	 * @Title: sumCheckCal
	 * @Description: X9协议累加和校验
	 * @param data 数据
	 * @param start 起始位置
	 * @param end 结束位置（不包含）
	 * @return int 累加和
	 */
	public static int sumCheckCal(byte[] data, int start, int end) {
		int sum = 0;
		for(int i = start; i < end; i++) {
			sum += data[i] & 0xff;
		}
		return sum;
	}
}
