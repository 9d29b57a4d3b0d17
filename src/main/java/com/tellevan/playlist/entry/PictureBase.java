/*
 * Describes a picture source with its type, path, display mode, change flag and refresh interval.
 * checkParam requires type and path together, then limits pictureType and showMode to 0 through 2.
 * audit and updateCycle are stored but not checked.
 */
package com.tellevan.playlist.entry;

import com.tellevan.tools.RetrunData;

public class PictureBase {
	
	/** 是否变更标志，字节
	(0：不变更， 1：变更)*/
	private Integer audit;

	/** 展示模式 背景渲染展示 */
	private Integer showMode;

	/** 图片类型 字节
	 * (0:图片文件 1：在线抓图 2：时间图片)*/
	private Integer pictureType;

	/** 图片路径 */
	private String picturePath;

	/**  更新周期 当图片类型为在线抓图时使用 */
	private Integer updateCycle;
	
	/**
	 * This constructor leaves pictureType and picturePath null, so checkParam fails until both are
	 * set.
	 */
	public PictureBase(){}
	
	public PictureBase(int pictureType,String picturePath){
		this.pictureType = pictureType;
		this.picturePath = picturePath;
	}

	public RetrunData checkParam() {
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		String errorMes = "";
		// The path is only tested for null, so an empty path still passes.
		if(pictureType!=null && picturePath!=null){
			if(pictureType<0 || pictureType>2){
				errorMes += "图片类型取值范围： 0 - 2；";
			}
			
			// showMode is optional; when null it adds no message.
			if(showMode!=null){
				if(showMode<0 || showMode>2){
					errorMes += "展示模式取值范围： 0 - 2；";
				}
			}
		}else{
			errorMes += "图片类型、图片路径、播放时间等参数必填；";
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

	public Integer getShowMode() {
		return showMode;
	}

	public void setShowMode(Integer showMode) {
		this.showMode = showMode;
	}

	public Integer getPictureType() {
		return pictureType;
	}

	public void setPictureType(Integer pictureType) {
		this.pictureType = pictureType;
	}

	public String getPicturePath() {
		return picturePath;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	public Integer getUpdateCycle() {
		return updateCycle;
	}

	public void setUpdateCycle(Integer updateCycle) {
		this.updateCycle = updateCycle;
	} 

}
