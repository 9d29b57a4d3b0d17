/*
 * Prints a byte array to standard output as space-separated two-digit uppercase hex, prefixed with
 * the current time and a tag; null or empty data prints only the prefix.
 */
package com.tellevan.tools;

import com.tellevan.tools.time.DateFormat;

public class PrintRunLog {
	public static int printByteArrayInfor(String showFlag, byte[] data){
		String dataStr = "";
		if(data != null && data.length > 0) {
			for(int i = 0; i < data.length; i++) {
				dataStr += String.format("%02X ", data[i]);
			}
		}
		dataStr = "[" + DateFormat.getNowDataFormat() + "][" + showFlag + "]:" + dataStr;
		System.out.println(dataStr);
		return 0;
	}
}
