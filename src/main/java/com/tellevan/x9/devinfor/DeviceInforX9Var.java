/*
 * Keeps a process-wide registry of X9 devices keyed by device id and starts the X9 TCP service.
 * All static methods that touch devX9InforMap take devX9InforMapLock around the map access, so
 * callers on different threads see a consistent map. Each method returns a RetrunData carrying a
 * code (0 for success, 1 for failure), a message or data, and a timestamp. The realtime-status
 * callback is stored for the protocol layer before the service thread starts.
 */
package com.tellevan.x9.devinfor;

import com.tellevan.tools.RetrunData;
import com.tellevan.tools.time.DateFormat;
import com.tellevan.x9.protocol.X9ProtocolDeal;
import com.tellevan.x9.tcpservice.DeviceRealStatus;
import com.tellevan.x9.tcpservice.NettyX9ServiceInit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceInforX9Var {
	public static int x9BlockSizeDeFault = 2048;
	
	/**
	 * Guards devX9InforMap; the lock is held only for the map call itself, not while RetrunData is
	 * built.
	 */
	public static ReentrantLock devX9InforMapLock = new ReentrantLock();
	public static Map<String, DeviceInforX9> devX9InforMap = new HashMap<>();
	public static Map<String, Integer> devX9ControlMap = new HashMap<>();
	
	/**
	 * put replaces any existing entry for the same deviceId, so re-initializing resets the device
	 * to offline with frame counter 0. This method always reports success.
	 */
	public static RetrunData initX9DeviceInfor(String deviceId, String playId) {
		RetrunData rd = new RetrunData();
		DeviceInforX9 dix = new DeviceInforX9();
		dix.setFolNum(0);
		dix.setOnlineFlag(0);
		dix.setPlayIds(playId);
		devX9InforMapLock.lock();
		devX9InforMap.put(deviceId, dix);
		devX9InforMapLock.unlock();
		rd.setCode(0);
		rd.setMessage("添加设备信息成功");
		rd.setTime(DateFormat.getNowDataFormat());
		return rd;
	}
	
	/**
	 * Code 0 with the online flag as data only for a registered device; otherwise code 1 and a
	 * message.
	 */
	public static RetrunData getX9DeviceOnlineStatus(String deviceId) {
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		devX9InforMapLock.lock();
		DeviceInforX9 dix = devX9InforMap.get(deviceId);
		devX9InforMapLock.unlock();
		if(dix != null) {
			rd.setCode(0);
			rd.setData(dix.getOnlineFlag());
		}else {
			rd.setMessage("X9控制器未进行初始化，不可进行任何操作");
		}
		rd.setTime(DateFormat.getNowDataFormat());
		return rd;
	}
	
	/**
	 * Copies each entry into a deviceId/playId map while holding the lock, so callers get a
	 * snapshot; an empty registry yields an empty list with code 0.
	 */
	public static RetrunData getX9WhiteList() {
		RetrunData rd = new RetrunData();
		rd.setCode(0);
		List<Map> whiteList = new ArrayList<>();
		devX9InforMapLock.lock();
		for(Map.Entry<String, DeviceInforX9> entry : devX9InforMap.entrySet()) {  
			String deviceId = entry.getKey();
			DeviceInforX9 dix = entry.getValue();
			Map<String, String> map = new HashMap<>();
			map.put("deviceId", deviceId);
			map.put("playId", dix.getPlayIds());
			whiteList.add(map);
		}
		devX9InforMapLock.unlock();
		
		rd.setData(whiteList);
		rd.setTime(DateFormat.getNowDataFormat());
		return rd;
	}
	
	/**
	 * Removing an id that is not registered still reports success.
	 */
	public static RetrunData delX9DeviceInfor(String deviceId) {
		RetrunData rd = new RetrunData();
		devX9InforMapLock.lock();
		devX9InforMap.remove(deviceId);
		devX9InforMapLock.unlock();
		rd.setCode(0);
		rd.setMessage("删除设备信息成功");
		rd.setTime(DateFormat.getNowDataFormat());
		return rd;
	}
	
	public static RetrunData clearX9DeviceInfor() {
		RetrunData rd = new RetrunData();
		devX9InforMapLock.lock();
		devX9InforMap.clear();		
		devX9InforMapLock.unlock();
		rd.setCode(0);
		rd.setMessage("清空设备信息成功");
		rd.setTime(DateFormat.getNowDataFormat());
		return rd;
	}
	
	public static RetrunData startX9TcpService(DeviceRealStatus x9RealStatusPush, int port) {
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		if(x9RealStatusPush == null) {
			rd.setMessage("X9设备消息回调类必须实现");
		}else {
			// Accepts ports 1025 to 65534 only; for example, 1024 and 65535 are both rejected.
			if(port <= 1024 || port >= 65535) {
				rd.setMessage("TCP 服务端口范围：1024 - 65535");
			}else {
				// The callback is set before the server thread starts, so the protocol handler
				// already has it when traffic arrives.
				X9ProtocolDeal.x9RealStatusPush = x9RealStatusPush;
				NettyX9ServiceInit nettyX9Service = new NettyX9ServiceInit(port);
				Thread thread = new Thread(nettyX9Service);
				// start returns at once, so success is reported without observing whether the
				// service actually binds.
				thread.start();
				rd.setCode(0);
				rd.setMessage("开启TCP服务端成功");
			}
		}
		rd.setTime(DateFormat.getNowDataFormat());
		return rd;
	}
	
}
