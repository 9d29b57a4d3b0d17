/*
 * Marks which part of a video to play: validFlag 0 plays all of it, while 1 plays the span from
 * startPosition to endPosition, which checkParam then requires.
 */
package com.tellevan.playlist.entry;

import com.tellevan.tools.RetrunData;

public class PlayArea {
	/** 开始播放位置 	2字节 */
	private Integer startPosition;
	
	/** 结束播放位置 	2字节 */
	private Integer endPosition;

	/** 生效标志 	1字节  (0：全部播放 1：部分播放 ) */
	private Integer validFlag;
	
	/**
	 * Arguments come as validFlag, startPosition, endPosition, which differs from the field order.
	 */
	public PlayArea(int validFlag,int startPosition,int endPosition){
		this.validFlag = validFlag;
		this.startPosition = startPosition;
		this.endPosition = endPosition;
	}
	
	public RetrunData checkParam() {
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		String errorMes = "";
		// A null flag passes with no checks, and flag 0 passes whatever the positions hold.
		if(validFlag!=null){
			if(validFlag<0 || validFlag>1){
				errorMes += "生效标志，取值范围：0 或 1；";
			}else if(validFlag ==1){
				//部分播放
				if(startPosition == null || startPosition<0){
					errorMes += "开始播放位置，取值大于等于0；";
				}
				
				// The end may equal the start, so start 5 with end 5 passes, while end 4 fails.
				if(endPosition== null || endPosition<startPosition){
					errorMes += "结束播放位置，必须大于等于开始播放位置；";
				}
			}
		}
		
		if(errorMes!=null && errorMes.length()!=0){
			rd.setMessage(errorMes);
		}else{
			rd.setCode(0);
		}
		
		return rd;
	}
	
	public Integer getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(Integer startPosition) {
		this.startPosition = startPosition;
	}

	public Integer getEndPosition() {
		return endPosition;
	}

	public void setEndPosition(Integer endPosition) {
		this.endPosition = endPosition;
	}

	public Integer getValidFlag() {
		return validFlag;
	}

	public void setValidFlag(Integer validFlag) {
		this.validFlag = validFlag;
	}
}
