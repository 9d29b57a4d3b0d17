package com.tellevan.x9.tcpservice;

import java.util.List;
import java.util.Map;

/**
 * X9设备消息回调，由SDK调用方实现，通过 DeviceInforX9Var.startX9TcpService 传入
 */
public interface DeviceRealStatus {
	/** 在线状态：1在线，0离线 */
	void deviceOnlineStatus(String deviceId, int onlineFlag);

	/** 产品、软件、硬件版本 */
	void deviceVersionInfor(String deviceId, String productVersion, String softwareVersion, String hardwareVersion);

	/** 时区参数 */
	void deviceTimeZone(String deviceId, String zoneId, String gmtOffset, String zoneShort);

	/** 时间同步参数 */
	void deviceTimeParam(String deviceId, int timeType, String paramStr);

	/** 环境传感器参数 */
	void environmentParam(String deviceId, int sourceType, int channel, int upload, String source);

	/** 开关状态 */
	void deviceSwitchStaus(String deviceId, int switchStatus);

	/** 亮度状态 */
	void deviceDimmStatus(String deviceId, int dimmStatus);

	/** 设备分辨率 */
	void deviceResolution(String deviceId, int height, int width);

	/** 播放状态：播放列表ID，当前节目单ID，当前节目ID，节目单文件列表（planId，fileSize，downSize） */
	void devicePlayStatus(String deviceId, String playId, String planId, String nowPlanId, String nowProgramId, List<Map> planList);

	/** 环境数据请求，用 X9DeviceControl.environmentDataToX9 和 folNum 应答 */
	void environmentDataReq(String deviceId, String source, int folNum);

	/** 环境数据变量 */
	void environmentVar(String deviceId, Map<String, String> varMap);

	/** 升级状态 */
	void deviceUpgradeStatus(String deviceId, String taskId, int percentage, int updateStatus);

	/** 故障状态：type，value */
	void deviceFaultStatus(String deviceId, List<Map<String, Integer>> faultList);

	/** 节目单计划项执行状态 */
	void devicePlanExecStatus(String deviceId, String planId, String itemId, String itemExecTime, int ctrlType,
			int ctrlValue, int execRes, int errCode, String errMessage);

	/** 物料执行状态 */
	void materialStatusUpload(String deviceId, String playId, String materialId, String startTime, String endTime);
}
