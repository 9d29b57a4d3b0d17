/*
 * Holds the play timing for an item as either a total time or a play count with a stay time.
 * checkParam reports a failure only when all three values are unset.
 */
package com.tellevan.playlist.entry;

import com.tellevan.tools.RetrunData;

public class PlayTimeBase {
	/** 播放总时间 包括播放所有内容的时间 */
	private Integer totalTime;

	/** 播放次数 */
	private Integer playNum;

	/** 停留时间 */
	private Integer stopTime;
	
	public PlayTimeBase(int totalTime,int playNum,int stopTime){
		this.totalTime = totalTime;
		this.playNum = playNum;
		this.stopTime = stopTime;
	}
	
	/**
	 * This constructor sets only totalTime; the two-argument one sets playNum and stopTime and
	 * leaves totalTime null.
	 */
	public PlayTimeBase(int totalTime){
		this.totalTime = totalTime;
	}
	
	public PlayTimeBase(int playNum,int stopTime){
		this.playNum = playNum;
		this.stopTime = stopTime;
	}

	@SuppressWarnings("null")
	public RetrunData checkParam() {
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		String errorMes = "";
		// Any single non-null value is enough to pass; for example totalTime alone or stopTime
		// alone both give code 0.
		if(totalTime == null && playNum==null && stopTime==null){
			errorMes += "播放时间相关参数必须填写；";
		}else if(totalTime == null && playNum==null && stopTime==null){
			errorMes += "无播放总时间时，播放次数和停留时间必填；";
		}
		
		if(errorMes!=null && errorMes.length()!=0){
			rd.setMessage(errorMes);
		}else{
			rd.setCode(0);
		}
		return rd;
	}

	public Integer getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(Integer totalTime) {
		this.totalTime = totalTime;
	}

	public Integer getPlayNum() {
		return playNum;
	}

	public void setPlayNum(Integer playNum) {
		this.playNum = playNum;
	}

	public Integer getStopTime() {
		return stopTime;
	}

	public void setStopTime(Integer stopTime) {
		this.stopTime = stopTime;
	}
}
