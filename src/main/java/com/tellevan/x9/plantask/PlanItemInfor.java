/*
 * Holds one plan item's schedule flags, time point and control action, and checks their ranges
 * before PlanDown packs them.
 */
package com.tellevan.x9.plantask;

import com.tellevan.tools.RetrunData;
import com.tellevan.tools.time.DateFormat;

public class PlanItemInfor {
	//计划项Id
	private String itemId;
	//月标志
	private Integer monthFlag;
	//星期标志
	private Integer weekFlag;
	//日期标志
	private Integer dayFlag;
	//执行类型
	private int execType = 0;
	//执行时间点(取值范围：0 - 86400)
	private int execTime;
	//控制类型
	private int ctrlType;
	//控制值(类型控制值、亮度值)
	private int ctrlValue;
	/**
	 * 计划项参数校验，标志为空时取默认值
	 * @return 校验结果
	 */
	public RetrunData checkParam(){
		//输出
		RetrunData rd = new RetrunData();
		String errMessage = "";
		//计划项ID
		if(itemId == null || itemId.length() == 0) {
			errMessage += "计划项ID必填\n";
		}
		else if(itemId.getBytes().length > 0xff) {
			errMessage += "计划项ID长度不能超过255字节\n";
		}
		//执行时间点
		if(execTime < 0 || execTime > 86400) {
			// The bounds are inclusive, so 0 and 86400 both pass.
			errMessage += "执行时间点取值范围：0 - 86400\n";
		}
		//控制类型
		if(ctrlType < 0 || ctrlType > 1) {
			errMessage += "控制类型取值范围：0 - 1\n";
		}
		//控制值(类型控制值、亮度值)
		if(ctrlType == 0) {
			// Type 0 allows only 0 or 1. Every other type, including an out-of-range one already
			// reported above, is checked against 0 to 100; for example, ctrlType 5 with ctrlValue
			// 50 reports only the type error.
			if(ctrlValue < 0 || ctrlValue > 1) {
				errMessage += "控制值(控制电源开关)取值范围：0 - 1\n";
			}
		}
		else if(ctrlValue < 0 || ctrlValue > 100) {
			errMessage += "控制值(控制亮度)取值范围：0 - 100\n";
		}
		//月标志
		if(monthFlag == null){
			// Null flags are replaced here and kept on the object: the month default sets the low
			// 12 bits, the week default the low 7 and the day default the low 31. Flags that were
			// set explicitly are not range-checked.
			monthFlag = 0xfff;
		}
		//星期标志
		if(weekFlag == null){	
			weekFlag = 0x7f;
		}
		//日期标志
		if(dayFlag == null){
			dayFlag = 0x7fffffff;
		}
		// The defaults are filled in even when the check fails.
		if(errMessage.length() > 1) {
			rd.setMessage(errMessage);
		}
		else {
			rd.setCode(0);
		}
		rd.setTime(DateFormat.getNowDataFormat());
		return rd;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public Integer getMonthFlag() {
		return monthFlag;
	}

	public void setMonthFlag(Integer monthFlag) {
		this.monthFlag = monthFlag;
	}

	public Integer getWeekFlag() {
		return weekFlag;
	}

	public void setWeekFlag(Integer weekFlag) {
		this.weekFlag = weekFlag;
	}

	public Integer getDayFlag() {
		return dayFlag;
	}

	public void setDayFlag(Integer dayFlag) {
		this.dayFlag = dayFlag;
	}

	public int getExecTime() {
		return execTime;
	}

	public void setExecTime(int execTime) {
		this.execTime = execTime;
	}

	public int getCtrlType() {
		return ctrlType;
	}

	public void setCtrlType(int ctrlType) {
		this.ctrlType = ctrlType;
	}

	public int getCtrlValue() {
		return ctrlValue;
	}

	public void setCtrlValue(int ctrlValue) {
		this.ctrlValue = ctrlValue;
	}
}
