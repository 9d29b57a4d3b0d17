/*
 * Maintains a process-wide registry of DeviceInfor records keyed by device ID. Adding, deleting
 * and clearing each take the static ReentrantLock around their map access. Each reports through a
 * RetrunData carrying a code, a message and the current time, where code 0 means success.
 */
package com.tellevan.fcms.devinfor;

import com.tellevan.tools.RetrunData;
import com.tellevan.tools.ToolClass;
import com.tellevan.tools.time.DateFormat;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceVar {

	public static ReentrantLock deviceInforMapLock = new ReentrantLock();
	public static Map<String, DeviceInfor> deviceInforMap = new HashMap<String, DeviceInfor>();

	/**
	 * @Title: deviceInforInit
	 * @Description: 设备信息初始化
	 * @param deviceId
	 * @param fcmsVersion
	 * @param ipAddr
	 * @param ipPort
	 * @param blockSize
	 * @return RetrunData
	 */
	public static RetrunData deviceInforInit(String deviceId, int fcmsVersion, String ipAddr, int ipPort,
			int blockSize) {
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		// Checks run in order: blockSize, then IP format, then port, then version. The first
		// failure sets its message and skips the rest, leaving code 1. Both port bounds are
		// exclusive, so 1025 passes while 1024 and 65535 fail.
		if (blockSize > 511) {
			if (ToolClass.ipCheck(ipAddr)) {
				if (ipPort > 1024 && ipPort < 65535) {
					// The lock covers only the lookup and insert, after the validation that needs
					// no shared state.
					DeviceVar.deviceInforMapLock.lock();
					switch (fcmsVersion) {
					case 1:
						DeviceInfor di = DeviceVar.deviceInforMap.get(deviceId);
						// An existing ID is never overwritten; the duplicate message is returned
						// with code 1.
						if (di == null) {
							di = new DeviceInfor();
							di.setControFlag(0);
							di.setFcmsVersion(fcmsVersion);
							di.setIpAddr(ipAddr);
							di.setIpPort(ipPort);
							di.setOnlineFlag(1);
							di.setBlockSize(blockSize);
							DeviceVar.deviceInforMap.put(deviceId, di);
							rd.setCode(0);
							rd.setMessage("添加成功");
						} else {
							rd.setMessage("设备唯一ID重复");
						}
						break;
					default:
						rd.setMessage("FCMS协议版本不支持，取值范围：1");
						break;
					}
					DeviceVar.deviceInforMapLock.unlock();
				} else {
					rd.setMessage("IP端口不合法，端口范围：1024 - 65535");
				}
			} else {
				rd.setMessage("IP地址不合法，格式：xxx.xxx.xxx.xxx，xxx取值返回：0-255");
			}
		} else {
			rd.setMessage("blockSize参数必须，具体值请和工程部或现场调试人员确认");
		}
		rd.setTime(DateFormat.getNowDataFormat());
		return rd;
	}

	/**
	 * @Title: deviceInforDel
	 * @Description:删除设备信息
	 * @param deviceId
	 * @return RetrunData
	 */
	public static RetrunData deviceInforDel(String deviceId) {
		RetrunData rd = new RetrunData();
		// Stays 1 unless the ID was found and removed.
		rd.setCode(1);
		DeviceVar.deviceInforMapLock.lock();
		DeviceInfor di = DeviceVar.deviceInforMap.get(deviceId);
		if (di != null) {
			DeviceVar.deviceInforMap.remove(deviceId);
			rd.setCode(0);
			rd.setMessage("删除成功");
		} else {
			rd.setMessage("设备信息不存在");
		}
		DeviceVar.deviceInforMapLock.unlock();
		rd.setTime(DateFormat.getNowDataFormat());
		return rd;
	}
	/**
	    * @Title: deviceInforClear
	    * @Description:清楚全部设备信息
	    * @return RetrunData
	    */
	public static RetrunData deviceInforClear() {
		RetrunData rd = new RetrunData();
		DeviceVar.deviceInforMapLock.lock();
		// Clearing always reports code 0, even when the map was already empty.
		DeviceVar.deviceInforMap.clear();
		DeviceVar.deviceInforMapLock.unlock();
		rd.setCode(0);
		rd.setMessage("删除成功");
		rd.setTime(DateFormat.getNowDataFormat());
		return rd;
	}
}
