/*
 * Holds the in, out and stay animation codes and their speeds for one playlist item, and checks
 * the three codes before use. checkParam starts the RetrunData at code 1, appends one message per
 * out-of-range code to a single string, and only switches the code to 0 when that string stays
 * empty. Callers read code 0 as valid and otherwise read the joined messages. Null fields are
 * skipped, so an unset animation passes, and the three speed fields are not checked at all.
 */
package com.tellevan.playlist.entry;

import com.tellevan.tools.RetrunData;

public class Animation {
	/** 入动画 １字节*/
	private Integer inAnimation;

	/** 出动画 出动画 １字节 */
	private Integer outAnimation;

	/** 停留动画 停留动画 １字节 */
	private Integer stopAnimation;

	/** 入动画速度 １字节 */
	private Integer inAnimationSpeed;

	/** 出动画速度 １字节 */
	private Integer outAnimationSpeed;

	/**  停留动画速度 */
	private Integer stopAnimationSpeed;

	/**
	 * A code passes when it lies in 0 to 35 or equals 100: for example 35 and 100 pass, while 36
	 * and -1 each add a message.
	 */
	public RetrunData checkParam() {
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		String errorMes = "";
		if(inAnimation!=null){
			if((inAnimation<0 || inAnimation>35) && inAnimation!=100){
				errorMes += "入动画值不支持，支持范围：[0 - 35,100]；";
			}
		}
		
		if(outAnimation!=null){
			if((outAnimation<0 || outAnimation>35) && outAnimation!=100){
				errorMes += "出动画值不支持，支持范围：[0 - 35,100]；";
			}
		}
		
		if(stopAnimation!=null){
			if((stopAnimation<0 || stopAnimation>35) && stopAnimation!=100){
				errorMes += "停留画值不支持，支持范围：[0 - 35,100]；";
			}
		}
		
		// errorMes starts as an empty string and is only appended to, so the length alone decides
		// between code 0 and the joined messages.
		if(errorMes!=null && errorMes.length()!=0){
			rd.setMessage(errorMes);
		}else{
			rd.setCode(0);
		}
		return rd;
	}

	public Integer getInAnimation() {
		return inAnimation;
	}

	public void setInAnimation(Integer inAnimation) {
		this.inAnimation = inAnimation;
	}

	public Integer getOutAnimation() {
		return outAnimation;
	}

	public void setOutAnimation(Integer outAnimation) {
		this.outAnimation = outAnimation;
	}

	public Integer getStopAnimation() {
		return stopAnimation;
	}

	public void setStopAnimation(Integer stopAnimation) {
		this.stopAnimation = stopAnimation;
	}

	public Integer getInAnimationSpeed() {
		return inAnimationSpeed;
	}

	public void setInAnimationSpeed(Integer inAnimationSpeed) {
		this.inAnimationSpeed = inAnimationSpeed;
	}

	public Integer getOutAnimationSpeed() {
		return outAnimationSpeed;
	}

	public void setOutAnimationSpeed(Integer outAnimationSpeed) {
		this.outAnimationSpeed = outAnimationSpeed;
	}

	public Integer getStopAnimationSpeed() {
		return stopAnimationSpeed;
	}

	public void setStopAnimationSpeed(Integer stopAnimationSpeed) {
		this.stopAnimationSpeed = stopAnimationSpeed;
	}
}
