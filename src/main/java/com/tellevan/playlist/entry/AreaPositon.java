/*
 * Describes one rectangular display area by its x, y origin, height, width and index, and reports
 * every missing or out-of-range value in one pass through checkParam. Unlike the optional checks
 * in the other classes here, all five values are required.
 */
package com.tellevan.playlist.entry;

import com.tellevan.tools.RetrunData;

public class AreaPositon {
	/** 	LED区域x坐标 2字节  */
	private Integer x;

	/** LED区域y坐标 2字节 */
	private Integer y;

	/** 高度	 2字节 */
	private Integer height;

	/** 宽度	 2字节 */
	private Integer width;

	/** 区域编号 */
	private Integer areaIndex;

	
	/**
	 * Parameters come in the order x, y, height, width, areaIndex, so height precedes width; a
	 * constructed object starts with no null field, but the setters can still clear one.
	 */
	public AreaPositon(int x,int y,int height,int width,int areaIndex){
		this.x = x;
		this.y = y;
		this.height = height;
		this.width = width;
		this.areaIndex = areaIndex;
	}
	
	public RetrunData checkParam() {
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		String errorMes = "";
		if(x==null){
			errorMes += "起点x坐标必填；";
		}
		
		if(y==null){
			errorMes += "起点y坐标必填；";
		}
		
		// Height and width must each be at least 1, so a zero-sized area fails.
		if(height==null){
			errorMes += "区域高度必填；";
		}else if(height<1){
			errorMes += "区域高度必须大于0；";
		}
		
		if(width==null){
			errorMes += "区域宽度必填；";
		}else if(width<1){
			errorMes += "区域宽度必须大于0；";
		}
		
		if(areaIndex==null){
			errorMes += "区域序号必填；";
		}else if(areaIndex<0 || areaIndex>65535){
			errorMes += "区域序号取值范围：0-65535；";
		}
		
		if(errorMes!=null && errorMes.length()!=0){
			rd.setMessage(errorMes);
		}else{
			rd.setCode(0);
		}
		return rd;
	}
	
	public Integer getX() {
		return x;
	}

	public void setX(Integer x) {
		this.x = x;
	}

	public Integer getY() {
		return y;
	}

	public void setY(Integer y) {
		this.y = y;
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	public Integer getWidth() {
		return width;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	public Integer getAreaIndex() {
		return areaIndex;
	}

	public void setAreaIndex(Integer areaIndex) {
		this.areaIndex = areaIndex;
	} 
}
