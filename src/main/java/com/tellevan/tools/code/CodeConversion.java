package com.tellevan.tools.code;

import java.nio.charset.Charset;

public class CodeConversion {
	/**
	 * @Title: gbkToUtf8Code
	 * @Description: GBK编码的字节转为字符串
	 * @param data GBK字节
	 * @return String
	 */
	public static String gbkToUtf8Code(byte[] data) {
		return new String(data, Charset.forName("GBK"));
	}
}
