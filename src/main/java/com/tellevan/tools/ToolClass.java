/*
 * Validates dotted IPv4 text: the regex requires four groups of one to three digits, then each
 * group is compared with 255.
 */
package com.tellevan.tools;

public class ToolClass {
	/**
	 * @Title: ipCheck
	 * @Description: IP地址合法性判断，格式：xxx.xxx.xxx.xxx，xxx取值范围：0-255
	 * @param ipAddr
	 * @return boolean
	 */
	public static boolean ipCheck(String ipAddr) {
		if(ipAddr == null || !ipAddr.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
			return false;
		}
		for(String part : ipAddr.split("\\.")) {
			if(Integer.parseInt(part) > 255) {
				return false;
			}
		}
		return true;
	}
}
