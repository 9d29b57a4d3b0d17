/*
 * Holds one play plan's schedule: a validity flag, weekday and month-day flags, a date range and a
 * daily time range. The constructor is the only writer and the getters only read. The strings are
 * kept exactly as given, and nothing here parses or checks them.
 */
package com.tellevan.playlist.entry;

/**
 * 播放计划的播放时间
 */
public class TimePlan {
	/** 生效标志 0：不生效 */
	private Integer validFlag;
	/** 星期标志，127：每天 */
	private Integer weekFlag;
	/** 日期标志 */
	private Integer monthFlag;
	/** 开始日期 yyyy-MM-dd */
	private String startDate;
	/** 结束日期 yyyy-MM-dd */
	private String endDate;
	/** 开始时间 HH:mm:ss */
	private String startTime;
	/** 结束时间 HH:mm:ss */
	private String endTime;

	/**
	 * The int arguments are boxed, so the three Integer getters never return null for an object
	 * built here.
	 */
	public TimePlan(int validFlag, int weekFlag, int monthFlag, String startDate, String endDate, String startTime, String endTime) {
		this.validFlag = validFlag;
		this.weekFlag = weekFlag;
		this.monthFlag = monthFlag;
		this.startDate = startDate;
		this.endDate = endDate;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public Integer getValidFlag() {
		return validFlag;
	}
	public Integer getWeekFlag() {
		return weekFlag;
	}
	public Integer getMonthFlag() {
		return monthFlag;
	}
	public String getStartDate() {
		return startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public String getStartTime() {
		return startTime;
	}
	public String getEndTime() {
		return endTime;
	}
}
