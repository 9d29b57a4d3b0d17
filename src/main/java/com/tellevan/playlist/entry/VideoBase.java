/*
 * Describes a video source with type, path, volume, zoom, change flag and an optional PlayArea.
 * checkParam only needs videoType and videoPath set, with videoType 0 or 1.
 */
package com.tellevan.playlist.entry;

import com.tellevan.tools.RetrunData;

public class VideoBase {
	/** 是否变更标识，字节
	（0:不变更，1:变更）*/
	private Integer audit;

	/** 音量大小 字节 */
	private  Integer volume;

	/**  视频类型   */
	private Integer videoType;

	/**  视频路径   */
	private String videoPath;

	/** 放大缩小	字节	 */
	private Integer zoom;
	
	/** 播放区域  指定出播放区域位置等参数 */
	private PlayArea playArea;

	/**
	 * This constructor leaves videoType and videoPath null, so checkParam fails until both are
	 * set.
	 */
	public VideoBase(){}
	
	public VideoBase(int videoType,String videoPath){
		this.videoType = videoType;
		this.videoPath = videoPath;
	}
	
	
	public RetrunData checkParam() {
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		String errorMes = "";
		// volume, zoom, audit and playArea are not checked here; PlayArea has its own checkParam,
		// which this method never calls, so a caller must run it separately.
		if(videoType!=null && videoPath!=null){
			if(videoType<0 || videoType>1){
				errorMes += "视频类型取值范围：0或1；";
			}
		}else{
			errorMes += "视频类型、视频路径、播放时间等参数必填；";
		}
		
		if(errorMes!=null && errorMes.length()!=0){
			rd.setMessage(errorMes);
		}else{
			rd.setCode(0);
		}
		return rd;
	}

	public Integer getAudit() {
		return audit;
	}

	public void setAudit(Integer audit) {
		this.audit = audit;
	}

	public Integer getVolume() {
		return volume;
	}

	public void setVolume(Integer volume) {
		this.volume = volume;
	}

	public Integer getVideoType() {
		return videoType;
	}

	public void setVideoType(Integer videoType) {
		this.videoType = videoType;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public Integer getZoom() {
		return zoom;
	}

	public void setZoom(Integer zoom) {
		this.zoom = zoom;
	}

	public PlayArea getPlayArea() {
		return playArea;
	}

	public void setPlayArea(PlayArea playArea) {
		this.playArea = playArea;
	}
}
