package com.tellevan.tools;

/**
 * 接口统一返回结果：code 0 成功，其他失败；message 说明；data 结果数据；time 返回时间
 */
public class RetrunData {
	/**
	 * Starts at 1, so a result whose code is never set reads as a failure.
	 */
	private int code = 1;
	private String message;
	private Object data;
	private String time;

	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public Object getData() {
		return data;
	}
	public void setData(Object data) {
		this.data = data;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
