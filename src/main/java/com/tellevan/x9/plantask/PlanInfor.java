/*
 * Holds one plan's id, token, time window and items, and checks them before PlanDown packs them
 * into frames, filling in missing times along the way.
 */
package com.tellevan.x9.plantask;

import com.tellevan.tools.RetrunData;
import com.tellevan.tools.time.DateFormat;

import java.util.List;

public class PlanInfor {
	//计划ID
	private String planId;
	//计划口令
	private String planToken;
	//开始时间
	private String startTime;
	//结束时间
	private String endTime;
	//计划项
	private List<PlanItemInfor> itemList;
	/**
	 * 计划参数校验，开始、结束时间为空时取默认值
	 * @return 校验结果
	 */
	public RetrunData checkParam(){
		//输出
		RetrunData rd = new RetrunData();
		// Errors are collected instead of returned early, so one call reports every problem, each
		// message ending with a newline.
		String errMessage = "";
		//计划ID
		if(planId == null || planId.length() == 0) {
			errMessage += "计划ID必填\n";
		}
		else if(planId.getBytes().length > 0xff) {
			errMessage += "计划ID长度不能超过255字节\n";
		}
		//计划口令
		if(planToken != null && planToken.getBytes().length > 0xff) {
			errMessage += "计划口令长度不能超过255字节\n";
		}
		//计划项
		if(itemList == null || itemList.size() == 0) {
			errMessage += "计划项必填\n";
		}
		else {
			//计划项效验，最多支持10条
			if(itemList.size() > 10) {
				errMessage += "计划项最多支持10条\n";
			}
			else {
				RetrunData checkRd = null;
				// Checking each item also fills default flags into that item, and the frame
				// packing needs those values.
				for(int i = 0; i < itemList.size(); i++) {
					PlanItemInfor item = itemList.get(i);
					checkRd = item.checkParam();
					if(checkRd.getCode() != 0) {
						errMessage += "计划项ID（" + item.getItemId() + "）错误信息：\n" + checkRd.getMessage();
					}
				}
			}		
			//开始时间
			if(startTime == null || startTime.length() == 0) {
				// Missing times are filled in here and stay set on the object. These time checks
				// run only when the item list is non-empty.
				startTime = "20210101000000";
			}
			else if(startTime.length() != 14) {
				// Only the length of 14 is checked, not whether the characters are digits.
				errMessage += "计划开始时间格式错误，格式为：YYYYMMDDHHMMSS\n";
			}
			//结束时间
			if(endTime == null || endTime.length() == 0) {
				endTime = "23000101000000";
			}
			else if(endTime.length() != 14) {
				errMessage += "计划结束时间格式错误，格式为：YYYYMMDDHHMMSS\n";
			}
		}
		// Any added message makes the check fail; since every message ends with a newline, the
		// length is above 1 whenever one was added.
		if(errMessage.length() > 1) {
			rd.setMessage(errMessage);
		}
		else {
			rd.setCode(0);
		}
		rd.setTime(DateFormat.getNowDataFormat());
		return rd;
	}
	public String getPlanId() {
		return planId;
	}
	public void setPlanId(String planId) {
		this.planId = planId;
	}
	public String getPlanToken() {
		return planToken;
	}
	public void setPlanToken(String planToken) {
		this.planToken = planToken;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public List<PlanItemInfor> getItemList() {
		return itemList;
	}
	public void setItemList(List<PlanItemInfor> itemList) {
		this.itemList = itemList;
	}
}
