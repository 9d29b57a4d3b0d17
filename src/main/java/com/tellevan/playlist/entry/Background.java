/*
 * Groups a transparency flag with an optional background colour and picture, and validates them by
 * delegating to BaseColour.checkParam and PictureBase.checkParam, prefixing each nested failure
 * message with its own label before adding it to this result.
 */
package com.tellevan.playlist.entry;

import com.tellevan.tools.RetrunData;

public class Background {
	private Integer transparentFlag;

	private BaseColour backColour;

	private PictureBase backPicture;

	public RetrunData checkParam() {
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		String errorMes = "";
		// All checks, the nested colour and picture ones included, only run when transparentFlag
		// is set; with it null the result is code 0 whatever the colour or picture hold.
		if(transparentFlag !=null){
			if(transparentFlag<0 || transparentFlag>1){
				errorMes += "透明标志 取值范围：0或1";
			}
			
			// checkRd is reused for both nested results, and each is read right after its own
			// call, so the colour result never affects the picture check.
			RetrunData checkRd = null;
			if(backColour!=null){
				checkRd = backColour.checkParam();
				if(checkRd.getCode()!=0){
					errorMes += "背景颜色：" + checkRd.getMessage();
				}
			}
			
			if(backPicture!=null){
				checkRd =backPicture.checkParam();
				if(checkRd.getCode()!=0){
					errorMes += "背景音频：" + checkRd.getMessage();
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

	public BaseColour getBackColour() {
		return backColour;
	}

	public void setBackColour(BaseColour backColour) {
		this.backColour = backColour;
	}

	public PictureBase getBackPicture() {
		return backPicture;
	}

	public void setBackPicture(PictureBase backPicture) {
		this.backPicture = backPicture;
	}

	public Integer getTransparentFlag() {
		return transparentFlag;
	}

	public void setTransparentFlag(Integer transparentFlag) {
		this.transparentFlag = transparentFlag;
	}
}
