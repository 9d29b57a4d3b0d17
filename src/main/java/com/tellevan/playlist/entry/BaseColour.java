/*
 * Holds one colour as red, green, blue, alpha and amber channel values, each meant to fit one
 * byte, and checkParam confirms every non-null channel lies in 0 to 255. TextBase and Background
 * call this check and fold its message into their own.
 */
package com.tellevan.playlist.entry;

import com.tellevan.tools.RetrunData;

public class BaseColour {
	/** 红色 １字节 */
	private Integer red;

	/** 绿色 1字节 */
	private Integer green;

	/**  蓝色 1字节 */
	private Integer blue;

	/**  alpha  1字节 */
	private Integer alpha;

	/**  琥珀色  1字节 */
	private Integer amber;
	
	/**
	 * All five channels are required by this constructor, so an object built this way has no null
	 * channel.
	 */
	public BaseColour(int red,int green,int blue,int alpha,int amber){
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
		this.amber = amber;
	}

	public RetrunData checkParam() {
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		String errorMes = "";
		// Each channel is checked on its own, so red 256 with blue -1 gives two messages, in red,
		// green, blue, alpha, amber order.
		if(red!=null){
			if(red<0 || red>255){
				errorMes += "红色基准值范围：0-255；";
			}
		}
		
		if(green!=null){
			if(green<0 || green>255){
				errorMes += "绿色基准值范围：0-255；";
			}
		}
		
		if(blue!=null){
			if(blue<0 || blue>255){
				errorMes += "蓝色基准值范围：0-255；";
			}
		}
		
		if(alpha!=null){
			if(alpha<0 || alpha>255){
				errorMes += "alpha基准值范围：0-255；";
			}
		}
		
		if(amber!=null){
			if(amber<0 || amber>255){
				errorMes += "琥珀色基准值范围：0-255；";
			}
		}
		
		if(errorMes!=null && errorMes.length()!=0){
			rd.setMessage(errorMes);
		}else{
			rd.setCode(0);
		}
		return rd;
	}

	public Integer getRed() {
		return red;
	}

	public void setRed(Integer red) {
		this.red = red;
	}

	public Integer getGreen() {
		return green;
	}

	public void setGreen(Integer green) {
		this.green = green;
	}

	public Integer getBlue() {
		return blue;
	}

	public void setBlue(Integer blue) {
		this.blue = blue;
	}

	public Integer getAlpha() {
		return alpha;
	}

	public void setAlpha(Integer alpha) {
		this.alpha = alpha;
	}

	public Integer getAmber() {
		return amber;
	}

	public void setAmber(Integer amber) {
		this.amber = amber;
	}
}
