package com.tellevan.tools.time;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormat {
	/**
	 * @Title: getNowDataFormat
	 * @Description: 当前时间，格式：yyyy-MM-dd HH:mm:ss
	 * @return String
	 */
	public static String getNowDataFormat() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * @Title: getNowDataFormatFcms
	 * @Description: FCMS校时用的当前时间，14位：yyyyMMddHHmmss
	 * @return String
	 */
	public static String getNowDataFormatFcms() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
}
