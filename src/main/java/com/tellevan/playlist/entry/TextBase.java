/*
 * Describes a text source for display: type, path, font, spacing, colour and alignment. checkParam
 * needs textType and textPath together, limits textType to 0 through 2 and showFlag to 0 through
 * 8, and runs the nested BaseColour check on fontColour when present, appending its message
 * without a prefix. audit, fontName, fontSize, wordSpace and lineSpace are carried but not
 * checked.
 */
package com.tellevan.playlist.entry;

import com.tellevan.tools.RetrunData;

public class TextBase {
	/** 是否变更标志，字节
	   (0：不变更， 1：变更)*/
	private Integer audit;
	   
	/** 字体号,非0时根据此项查找字库，为0时根据具体字体字号找字库 */
	private String fontName;

	/** 字体大小*/
	private String fontSize;

	/** 字符间距 字节     字符间距(像素点)*/
	private Integer wordSpace;

	/** 行间距 字节     行间距(像素点) */
	private Integer lineSpace;

	/** 文本类型字节
	   (0：文本文件，1：在线文本  2：时间字符) */
	private Integer textType;

	/**  文本路径  */
	private String textPath;
	
	/**  字体颜色*/
	private BaseColour fontColour;
	
	/**  文字对齐方式 */
	private Integer showFlag;
	
	/**
	 * With this constructor, checkParam fails until textType and textPath are both set.
	 */
	public TextBase(){}
	
	public TextBase(int textType,String textPath){
		this.textType = textType;
		this.textPath = textPath;
	}

	
	public RetrunData checkParam() {
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		String errorMes = "";
		// Only nulls are rejected here, so an empty textPath passes.
		if(textType!=null && textPath!=null){
			if(textType<0 || textType>2){
				errorMes += "文本类型取值范围：0 - 2；";
			}
			
			RetrunData checkRd = null;
			if(fontColour!=null){
				// The colour message is added as is, so nothing marks it as coming from the font
				// colour.
				checkRd = fontColour.checkParam();
				if(checkRd.getCode()!=0){
					errorMes +=  checkRd.getMessage();
				}
			}
			
			// showFlag is optional, and 8 is still allowed.
			if(showFlag!=null){
				if(showFlag<0 || showFlag>8){
					errorMes += "文字对齐方式取值范围：0 - 8；";
				}
			}
		}else{
			errorMes += "文本类型、文本路径、播放时间等参数必填；";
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

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public Integer getWordSpace() {
		return wordSpace;
	}

	public void setWordSpace(Integer wordSpace) {
		this.wordSpace = wordSpace;
	}

	public Integer getLineSpace() {
		return lineSpace;
	}

	public void setLineSpace(Integer lineSpace) {
		this.lineSpace = lineSpace;
	}

	public Integer getTextType() {
		return textType;
	}

	public void setTextType(Integer textType) {
		this.textType = textType;
	}

	public String getTextPath() {
		return textPath;
	}

	public void setTextPath(String textPath) {
		this.textPath = textPath;
	}

	public BaseColour getFontColour() {
		return fontColour;
	}

	public void setFontColour(BaseColour fontColour) {
		this.fontColour = fontColour;
	}

	public Integer getShowFlag() {
		return showFlag;
	}

	public void setShowFlag(Integer showFlag) {
		this.showFlag = showFlag;
	}

	public String getFontSize() {
		return fontSize;
	}

	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	} 
}
