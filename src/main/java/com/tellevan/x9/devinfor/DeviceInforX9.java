/*
 * Holds per-device state for an X9 controller: its play ids, an online flag and a frame counter
 * that wraps back to 0 after 60000.
 */
package com.tellevan.x9.devinfor;

public class DeviceInforX9 {
	private String playIds;
	private Integer onlineFlag;//在线状态：1在线，0离线
	private Integer folNum = 0;//自定义帧号
		
	public String getPlayIds() {
		return playIds;
	}
	public void setPlayIds(String playIds) {
		this.playIds = playIds;
	}
	public Integer getOnlineFlag() {
		return onlineFlag;
	}
	public void setOnlineFlag(Integer onlineFlag) {
		this.onlineFlag = onlineFlag;
	}
	public Integer getFolNum() {
		return folNum;
	}
	public void setFolNum(Integer folNum) {
		// For example, 60000 is stored as is, but 60001 becomes 0.
		if(folNum > 60000) {
			folNum = 0;
		}
		this.folNum = folNum;
	}
	
}
