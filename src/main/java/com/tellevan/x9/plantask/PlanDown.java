/*
 * Builds plan frames for an X9 controller and sends them, either as a four-frame queued download
 * or as one control command. x9PlanTaskDown validates the plan and checks that the device entry in
 * DeviceInforX9Var.devX9InforMap is online. It then stores the frames in devicePlanMap, sends the
 * first through sendPlanToX9 and polls the map until the queue is empty (success), gone (failure)
 * or time runs out. delPlanMapBytes moves the queue forward on each reply. x9PlanTaskCtrl instead
 * sends a single frame and polls DeviceInforX9Var.devX9ControlMap for the device's result.
 */
package com.tellevan.x9.plantask;

import com.tellevan.fcms.protocol.ProtocolPackage;
import com.tellevan.tools.RetrunData;
import com.tellevan.tools.time.DateFormat;
import com.tellevan.x9.devinfor.DeviceInforX9;
import com.tellevan.x9.devinfor.DeviceInforX9Var;
import com.tellevan.x9.protocol.X9ProtocolDeal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps a queue of frames for each device and sends them one at a time. A successful reply drops
 * the head frame and sends the next one. The queue's remaining size tells which step comes next,
 * so the list order set in x9PlanTaskDown must not change. devicePlanMapLock guards devicePlanMap.
 */
public class PlanDown {

	//锁
	public static ReentrantLock devicePlanMapLock = new ReentrantLock();
	//计划下发map
	public static Map<String, List<byte[]>> devicePlanMap = new HashMap<String, List<byte[]>>();
	/**
	 * 对外接口:
	 * 计划下发、应答、回复成功
	 * 计划删除、应答、回复成功
	 * 删除和回复-->下一条
	 * @param deviceSn 设备SN
	 * @param flag 0--回复成功; 其他--回复失败
	 * @return 0--正常
	 */
	public static int delPlanMapBytes(String deviceSn, int flag){
		// On success (flag 0) the head frame is popped, and a missing or empty queue is left as it
		// is. Any other flag drops the whole queue. The lock is released before sendPlanToX9,
		// which takes it again itself.
		devicePlanMapLock.lock();
		List<byte[]> checkBytesList = devicePlanMap.get(deviceSn);
		//删除已应答的一条
		if(flag == 0) {
			if(checkBytesList != null && !checkBytesList.isEmpty()) {
				// Popping shrinks the list, and sendPlanToX9 chooses the next step from the new
				// size: after the stop frame goes, 4 frames become 3, so the delete frame is sent
				// next.
				checkBytesList.remove(0);
				// This puts back the same list object, which the pop has already changed in place.
				devicePlanMap.put(deviceSn, checkBytesList);
			}
		}
		//失败，清理
		else {
			// With the entry gone, the poll in x9PlanTaskDown reads null and reports failure.
			devicePlanMap.remove(deviceSn);
		}
		devicePlanMapLock.unlock();
		//发送下一条
		if(flag == 0) 
			sendPlanToX9(deviceSn);
		// This always returns 0; callers learn the outcome from devicePlanMap, not from here.
		return 0;
	}
	/**
	 * 发送计划到设备，处理流程
	 * @param deviceSn 设备SN
	 * @return 0--正常
	 */
	public static int sendPlanToX9(String deviceSn){
		// sendFlag stays 0 when there is nothing to send or an exception is thrown, so only a
		// nonzero result from sendDataToX9 clears the queue.
		int sendFlag = 0;
    	// The send happens while the lock is held, so a reply handled in delPlanMapBytes on
    	// another thread waits until this send returns.
    	devicePlanMapLock.lock();
    	try {
	    	List<byte[]> checkBytesList = devicePlanMap.get(deviceSn);
	    	if(checkBytesList != null && checkBytesList.size() > 0) {
	        	// Size 4 sends stop, 3 sends delete, 2 sends the plan source and 1 sends start,
	        	// matching the order in which x9PlanTaskDown adds the frames. Any other size sends
	        	// nothing.
	        	int size = checkBytesList.size();
	        	byte[] dataBuff = checkBytesList.get(0);
	    		//停止
				if(size == 4) {
					// The fourth argument is 0 to 3 by step, the same position x9PlanTaskCtrl
					// fills with folNum. Control frames use 0x0c, and only the plan source frame
					// uses 0x0b.
					sendFlag = X9ProtocolDeal.sendDataToX9(dataBuff, dataBuff.length, deviceSn, 
							0, 0x0c, 1);
				}
				//删除
				else if(size == 3){
					sendFlag = X9ProtocolDeal.sendDataToX9(dataBuff, dataBuff.length, deviceSn, 
							1, 0x0c, 1);
				}
				//下发
				else if(size == 2){
		        	sendFlag = X9ProtocolDeal.sendDataToX9(dataBuff, dataBuff.length, deviceSn, 
		        			2, 0x0b, 1);
	        	}
				//开始
				else if(size == 1){
					sendFlag = X9ProtocolDeal.sendDataToX9(dataBuff, dataBuff.length, deviceSn, 
							3, 0x0c, 1);
				}
	    	}
    	}catch(Exception ex) {
	    	ex.printStackTrace();
	    }
    	//发送失败清理
    	if(sendFlag != 0) {
    		// The removal is still done under the lock, so the poller sees null and reports
    		// failure.
    		devicePlanMap.remove(deviceSn);
    	}
    	devicePlanMapLock.unlock();
		return 0;
	}
    /**
     * 下发事件：停止、删除、下发计划源文件，开始
     * @param deviceSn 设备SN
     * @param planInfor 计划信息
     * @return 下发结果
     */
   public static RetrunData x9PlanTaskDown(String deviceSn, PlanInfor planInfor) {
    	//返回信息
    	RetrunData rd = new RetrunData();
    	// Code starts at 1 and becomes 0 only when the queue drains completely.
    	rd.setCode(1);
		//参数校验
		RetrunData checkRd = planInfor.checkParam();
    	// checkParam also writes default times into planInfor and default flags into its items,
    	// and planInforV1xBytes relies on those values.
    	if(checkRd.getCode() != 0) {
    		rd.setMessage(checkRd.getMessage());
    	}
    	else {
    		//判断是否在线
    		DeviceInforX9Var.devX9InforMapLock.lock();
    		DeviceInforX9 dix = DeviceInforX9Var.devX9InforMap.get(deviceSn);
    		DeviceInforX9Var.devX9InforMapLock.unlock();
    		//在线
    		if(dix != null && dix.getOnlineFlag() == 1) {
    			// The frames are built before the queue lock is taken, so packing them does not
    			// hold up replies handled in delPlanMapBytes.
    			List<byte[]> downBytesList = new ArrayList<byte[]>();
    			//停止
    			byte[] stopByte = planTaskBytes(planInfor.getPlanId(), 2);
    			downBytesList.add(stopByte);
    			//删除
    			byte[] delByte = planTaskBytes(planInfor.getPlanId(), 0);
    			downBytesList.add(delByte);
    			//计划源文件
    			byte[] planByte = planInforV1xBytes(planInfor);
    			downBytesList.add(planByte);
    			//开始
    			byte[] startByte = planTaskBytes(planInfor.getPlanId(), 1);
    			downBytesList.add(startByte);
        		devicePlanMapLock.lock();
        		List<byte[]> checkBytesList = devicePlanMap.get(deviceSn);
        		// An existing entry, even an empty one, means another download for this device is
        		// still running. The request is refused with code 1 and that queue is not touched.
        		if(checkBytesList != null) {
        			rd.setMessage("设备计划正在下发");
        		}
        		else {
        			devicePlanMap.put(deviceSn, downBytesList);
        		}
        		devicePlanMapLock.unlock();
    			//未下发
    			if(checkBytesList == null) {
    	        	// The map is polled after 500, 1000, 1500 and 2000 ms (waitNum 1 to 4), about
    	        	// 5 s in all, before the call times out.
    	        	long waitTime = 500;
    	        	int waitNum = 1; 
    	        	//发送
    	        	sendPlanToX9(deviceSn);
                	try {
                		while(waitNum < 5) {
                			Thread.sleep(waitTime * waitNum);
                			devicePlanMapLock.lock();
                			// Null means a failed send or a failed reply dropped the queue. An
                			// empty list means the start frame was popped, which counts as
                			// success.
                			checkBytesList = devicePlanMap.get(deviceSn);
                			//发送失败，数据已清理
                			if(checkBytesList == null) {
                				rd.setMessage("计划任务下发失败");
                			}
                			//下发成功
                			else if(checkBytesList.size() == 0){
                				// On success the empty entry is removed, so the next download for
                				// this device is accepted.
                				rd.setCode(0);
                				rd.setMessage("计划任务下发成功");
                				//清理
                				devicePlanMap.remove(deviceSn);
                			}
                			devicePlanMapLock.unlock();
                			// Both outcomes leave the loop before waitNum is incremented, so
                			// waitNum stays below 5 and the timeout branch is skipped.
                			if(checkBytesList == null || checkBytesList.size() == 0)
                				break;
                			waitNum++;
                		}
                	}catch(Exception ex) {
                		ex.printStackTrace();
                	}
    	            // waitNum reaches 5 only when all four polls still found frames queued. The
    	            // entry is then removed so that a new download can start.
    	            if(waitNum >= 5) {
    	            	rd.setMessage("计划任务下发超时");
    	            	devicePlanMapLock.lock();
    	            	devicePlanMap.remove(deviceSn);
    	            	devicePlanMapLock.unlock();
    	            }
    			}
    		}
    		else{
    			if(dix == null) {
    				rd.setMessage("X9控制器未进行初始化，不可进行任何操作");
    			}
    			else {
    				rd.setMessage("X9控制器离线，不可进行任何操作");
    			}
    		}
    	}
    	rd.setTime(DateFormat.getNowDataFormat());
    	return rd;
    }
    /**
	 * 组装计划控制指令
	 * @param planId 计划ID
	 * @param flag 0--删除; 1--开始; 2--停止; 3--删除所有;
	 * @return 指令集
	 */
	static private byte[] planTaskBytes(String planId, int flag) {
		// A frame is laid out as flag, length, then the id bytes. For example, planId "P1" with
		// flag 2 gives 2+2=4 bytes: 0x02, 0x02, 'P', '1'. Flag 3, or a null or empty planId, gives
		// a two-byte frame whose length byte is 0.
		byte[] dataBuff = null;
		int dataBuffLen = 2;
		//删除所有
		if(flag == 3) {
			dataBuff = new byte[2];
			dataBuff[0] = 0x03;
			dataBuff[1] = 0;
		}
		else {
			if(planId == null || planId.length() == 0) {
				dataBuff = new byte[2];
				dataBuff[0] = (byte)(flag & 0xff);
				dataBuff[1] = 0;
			}
			//单计划
			else {
				// fieldBytes throws for ids longer than 255 bytes, so the single length byte
				// written at index 1 always holds the true size.
				byte[] planIdBytes = fieldBytes(planId);
				int size = planIdBytes.length;
				dataBuffLen += size;
				dataBuff = new byte[dataBuffLen];
				dataBuff[0] = (byte)(flag & 0xff);
				dataBuff[1] = (byte)(size & 0xff);
				//拷贝内容
				System.arraycopy(planIdBytes, 0, dataBuff, 2, size);
			}
		}
		return dataBuff;
	}
	/**
	 * 字段编码，长度由一个字节表示
	 * @param value 字段内容
	 * @return 字段字节
	 */
	private static byte[] fieldBytes(String value) {
		// getBytes uses the platform default charset, so the 255 limit applies to the encoded byte
		// count, not to the number of characters.
		byte[] bytes = value.getBytes();
		if(bytes.length > 0xff) {
			throw new IllegalArgumentException("field length exceeds 255 bytes");
		}
		return bytes;
	}
	/**
     * 组装计划源文件数据
     * @param planInfor 计划信息
     * @return 数据
     */
    public static byte[] planInforV1xBytes(PlanInfor planInfor) {
    	//组装下发数据
		String planToken = planInfor.getPlanToken();
		// Every variable field is encoded first so the buffer can be sized before any writing
		// starts. A field over 255 bytes throws here.
		byte[] planIdBytes = fieldBytes(planInfor.getPlanId());
		// A null token is written as a zero length byte with no content.
		byte[] planTokenBytes = (planToken == null) ? new byte[0] : fieldBytes(planToken);
		List<PlanItemInfor> itemList = planInfor.getItemList();
		int itemNum = itemList.size();
		byte[][] itemIdBytes = new byte[itemNum][];
		// The fixed part takes 35 bytes plus the id and token, and each item takes 14 bytes plus
		// its id, so the 64 and 32 leave headroom. The 2048 floor only adds slack, which
		// copyOfRange trims off at the end.
		int bufferLen = 64 + planIdBytes.length + planTokenBytes.length;
		for(int i = 0; i < itemNum; i++) {
			itemIdBytes[i] = fieldBytes(itemList.get(i).getItemId());
			bufferLen += 32 + itemIdBytes[i].length;
		}
		byte[] dataBuff = new byte[Math.max(2048, bufferLen)];
		int dataBuffLen = 0;
		int size = 0;
		//地址默认全0
		dataBuff[0] = 0x00;
		dataBuff[1] = 0x00;
		dataBuff[2] = 0x00;
		dataBuff[3] = 0x00;
		dataBuffLen = 4;
		//计划ID
		size = planIdBytes.length;
		dataBuff[dataBuffLen] = (byte)(size & 0xff);
		dataBuffLen++;
		System.arraycopy(planIdBytes, 0, dataBuff, dataBuffLen, size);
		dataBuffLen += size;
		//计划凭证
		//为空
		if(planTokenBytes.length == 0) {
			dataBuff[dataBuffLen] = 0;
			dataBuffLen++;
		}
		else {
			size = planTokenBytes.length;
			dataBuff[dataBuffLen] = (byte)(size & 0xff);
			dataBuffLen++;
			System.arraycopy(planTokenBytes, 0, dataBuff, dataBuffLen, size);
			dataBuffLen += size;
		}
		//任务优先级
		dataBuff[dataBuffLen] = 0;
		dataBuffLen++;		
		//开始时间
		byte[] startTimeByte = ProtocolPackage.timeStringToX9Byte(planInfor.getStartTime());
		// Exactly 9 bytes are copied, so timeStringToX9Byte must return at least 9. It receives
		// the 14-character strings that checkParam checks or fills in.
		System.arraycopy(startTimeByte, 0, dataBuff, dataBuffLen, 9);
		dataBuffLen += 9;
		//结束时间
		byte[] endTimeByte = ProtocolPackage.timeStringToX9Byte(planInfor.getEndTime());
		System.arraycopy(endTimeByte, 0, dataBuff, dataBuffLen, 9);
		dataBuffLen += 9;
		//循环周期
		dataBuff[dataBuffLen] = 1;
		dataBuffLen++;
		//周期起点
		dataBuff[dataBuffLen] = 0;
		dataBuffLen++;	
		//目标控制块数
		dataBuff[dataBuffLen] = 1;
		dataBuffLen++;
		//目标A
		dataBuff[dataBuffLen] = 0;
		dataBuffLen++;
		//地址片段
		dataBuff[dataBuffLen] = 1;
		dataBuffLen++;
		//目标地址
		dataBuff[dataBuffLen] = 0x03;
		dataBuffLen++;
		dataBuff[dataBuffLen] = 0x00;
		dataBuffLen++;
		dataBuff[dataBuffLen] = 0x01;
		dataBuffLen++;
		//计划项集合
		dataBuff[dataBuffLen] = 0;
		dataBuffLen++;
		// Only the low 8 bits of the count are written. checkParam caps the items at 10, but this
		// method does not check the count itself.
		dataBuff[dataBuffLen] = (byte)(itemNum & 0xff);
		dataBuffLen++;
		for(int i = 0; i < itemNum; i++) {
			PlanItemInfor itemInfor = itemList.get(i);
			//计划项ID
			size = itemIdBytes[i].length;
			dataBuff[dataBuffLen] = (byte)(size & 0xff);
			dataBuffLen++;
			System.arraycopy(itemIdBytes[i], 0, dataBuff, dataBuffLen, size);
			dataBuffLen += size;
			//月标志
			byte[] monthBytes = ProtocolPackage.addIntToByte(itemInfor.getMonthFlag(), 2);
			// monthFlag is an Integer that PlanItemInfor.checkParam fills in when it is absent; a
			// null flag here would throw NullPointerException on unboxing.
			System.arraycopy(monthBytes, 0, dataBuff, dataBuffLen, 2);
			dataBuffLen += 2;
			//日期标志
			byte[] dayBytes = ProtocolPackage.addIntToByte(itemInfor.getDayFlag(), 4);
			System.arraycopy(dayBytes, 0, dataBuff, dataBuffLen, 4);
			dataBuffLen += 4;
			//星期标志
			dataBuff[dataBuffLen] = (byte)(itemInfor.getWeekFlag() & 0xff);
			dataBuffLen++;
			//时间点，三字节
			byte[] execTimebytes = ProtocolPackage.addIntToByte(itemInfor.getExecTime(), 3);
			// The time point takes 3 bytes, which hold values below 16777216, so the checked range
			// of 0 to 86400 fits.
			System.arraycopy(execTimebytes, 0, dataBuff, dataBuffLen, 3);
			dataBuffLen += 3;
			//执行方式
			dataBuff[dataBuffLen] = 0;
			dataBuffLen++;
			//控制类型，1--调光；0--控制电源开关		
			dataBuff[dataBuffLen] = (byte)(itemInfor.getCtrlType() & 0xff);
			dataBuffLen++;
			//控制值
			dataBuff[dataBuffLen] = (byte)(itemInfor.getCtrlValue() & 0xff);
			dataBuffLen++;
		}
    	// Example: plan id "P1", no token and one item "A" give 35+2 plus 14+1, a 52-byte frame.
    	return Arrays.copyOfRange(dataBuff, 0, dataBuffLen);
    }
    
    /**
     * 组装计划源文件数据
     * @param planInfor 计划信息
     * @return 数据
     */
    private static byte[] planInforBytes(PlanInfor planInfor) {
    	//组装下发数据
		String planToken = planInfor.getPlanToken();
		// The packing matches planInforV1xBytes with these differences: there is no priority byte
		// and none of the fixed target fields, and the week flag comes before the day flag. The
		// time point is written after the execution mode as a length-prefixed decimal string; for
		// example, 3600 becomes length 4 followed by "3600".
		byte[] planIdBytes = fieldBytes(planInfor.getPlanId());
		byte[] planTokenBytes = (planToken == null) ? new byte[0] : fieldBytes(planToken);
		List<PlanItemInfor> itemList = planInfor.getItemList();
		int itemNum = itemList.size();
		byte[][] itemIdBytes = new byte[itemNum][];
		// Each item here takes at most 17 bytes plus its id, because the time string has at most 5
		// digits within the checked range, so the 32-byte allowance covers it.
		int bufferLen = 64 + planIdBytes.length + planTokenBytes.length;
		for(int i = 0; i < itemNum; i++) {
			itemIdBytes[i] = fieldBytes(itemList.get(i).getItemId());
			bufferLen += 32 + itemIdBytes[i].length;
		}
		byte[] dataBuff = new byte[Math.max(2048, bufferLen)];
		int dataBuffLen = 0;
		int size = 0;
		//地址默认全0
		dataBuff[0] = 0x00;
		dataBuff[1] = 0x00;
		dataBuff[2] = 0x00;
		dataBuff[3] = 0x00;
		dataBuffLen = 4;
		//计划ID
		size = planIdBytes.length;
		dataBuff[dataBuffLen] = (byte)(size & 0xff);
		dataBuffLen++;
		System.arraycopy(planIdBytes, 0, dataBuff, dataBuffLen, size);
		dataBuffLen += size;
		//计划凭证
		//为空
		if(planTokenBytes.length == 0) {
			dataBuff[dataBuffLen] = 0;
			dataBuffLen++;
		}
		else {
			size = planTokenBytes.length;
			dataBuff[dataBuffLen] = (byte)(size & 0xff);
			dataBuffLen++;
			System.arraycopy(planTokenBytes, 0, dataBuff, dataBuffLen, size);
			dataBuffLen += size;
		}
		//开始时间
		byte[] startTimeByte = ProtocolPackage.timeStringToX9Byte(planInfor.getStartTime());
		System.arraycopy(startTimeByte, 0, dataBuff, dataBuffLen, 9);
		dataBuffLen += 9;
		//结束时间
		byte[] endTimeByte = ProtocolPackage.timeStringToX9Byte(planInfor.getEndTime());
		System.arraycopy(endTimeByte, 0, dataBuff, dataBuffLen, 9);
		dataBuffLen += 9;
		//计划项集合
		dataBuff[dataBuffLen] = 0;
		dataBuffLen++;
		dataBuff[dataBuffLen] = (byte)(itemNum & 0xff);
		dataBuffLen++;
		for(int i = 0; i < itemNum; i++) {
			PlanItemInfor itemInfor = itemList.get(i);
			//计划项ID
			size = itemIdBytes[i].length;
			dataBuff[dataBuffLen] = (byte)(size & 0xff);
			dataBuffLen++;
			System.arraycopy(itemIdBytes[i], 0, dataBuff, dataBuffLen, size);
			dataBuffLen += size;
			//月标志
			byte[] monthBytes = ProtocolPackage.addIntToByte(itemInfor.getMonthFlag(), 2);
			System.arraycopy(monthBytes, 0, dataBuff, dataBuffLen, 2);
			dataBuffLen += 2;
			//星期标志
			dataBuff[dataBuffLen] = (byte)(itemInfor.getWeekFlag() & 0xff);
			dataBuffLen++;
			//日期标志
			byte[] dayBytes = ProtocolPackage.addIntToByte(itemInfor.getDayFlag(), 4);
			System.arraycopy(dayBytes, 0, dataBuff, dataBuffLen, 4);
			dataBuffLen += 4;
			//执行方式
			dataBuff[dataBuffLen] = 0;
			dataBuffLen++;
			//时间点，字符串形式
			String execTimeStr = String.valueOf(itemInfor.getExecTime());
			size = execTimeStr.length();
			dataBuff[dataBuffLen] = (byte)(size & 0xff);
			dataBuffLen++;
			// size counts characters while the copy uses getBytes(). String.valueOf of an int
			// gives only ASCII digits and perhaps a minus sign, so the two match in
			// ASCII-compatible charsets.
			System.arraycopy(execTimeStr.getBytes(), 0, dataBuff, dataBuffLen, size);
			dataBuffLen += size;
			//控制类型，1--调光；0--控制电源开关		
			dataBuff[dataBuffLen] = (byte)(itemInfor.getCtrlType() & 0xff);
			dataBuffLen++;
			//控制值
			dataBuff[dataBuffLen] = (byte)(itemInfor.getCtrlValue() & 0xff);
			dataBuffLen++;
		}
    	return Arrays.copyOfRange(dataBuff, 0, dataBuffLen);
    }
    /**
     * 下发事件：删除、停止、开始
     * @param deviceSn 设备SN
     * @param planId 计划ID
     * @param flag 0--删除; 1--开始; 2--停止; 3--删除所有;
     * @return 下发结果
     */
   public static RetrunData x9PlanTaskCtrl(String deviceSn, String planId, int flag) {
    	//返回信息
    	RetrunData rd = new RetrunData();
    	rd.setCode(1);
    	//参数校验
    	if(planId != null && planId.getBytes().length > 0xff) {
    		rd.setMessage("计划ID长度不能超过255字节");
    		rd.setTime(DateFormat.getNowDataFormat());
    		return rd;
    	}
    	//判断是否在线
		DeviceInforX9Var.devX9InforMapLock.lock();
		DeviceInforX9 dix = DeviceInforX9Var.devX9InforMap.get(deviceSn);
		DeviceInforX9Var.devX9InforMapLock.unlock();
		//在线
		if(dix != null && dix.getOnlineFlag() == 1) {
			//数据组包
			byte[] dataBuff = planTaskBytes(planId, flag);
        	//同步等待
			int folNum = 65535;
        	// The key is the serial number followed by folNum as five digits; for example, device
        	// "SN1" gives "SN165535". Storing -1 before the send marks the slot as having no reply
        	// yet. Because folNum is fixed, concurrent controls on one device share this key.
        	String ctrlKey = String.format("%s%05d", deviceSn, folNum);
        	DeviceInforX9Var.devX9ControlMap.put(ctrlKey, -1);
			try {
				// The call waits only when the send returns 0; any other value is reported as the
				// send error value.
				int resFlag = X9ProtocolDeal.sendDataToX9(dataBuff, dataBuff.length, deviceSn, 
						folNum, 0x0c, 1);
				//发送成功
	    		if(resFlag == 0) {
	            	long waitTime = 500;
	            	int waitNum = 1; 
            		// The slot is polled after 500 and 1000 ms (waitNum 1 and 2), about 1.5 s,
            		// before a timeout is reported. An interrupted sleep simply goes on to the
            		// check.
            		while(waitNum < 3) {
            			try {
            				Thread.sleep(waitTime * waitNum);
            			}catch(InterruptedException ex) {
            				//中断时继续检查结果
            			}
            			Integer ctrlRes = DeviceInforX9Var.devX9ControlMap.get(ctrlKey);
            			// -1 means still waiting and 0 means the device accepted the command. Any
            			// other value is reported as the device's return value.
            			if(ctrlRes == -1) {
            				waitNum++;
            				continue;
            			}
            			else if(ctrlRes == 0) {
        					rd.setCode(0);
        					rd.setMessage("控制成功");
        				}
            			else {
            				rd.setMessage(String.format("控制失败，设备返回值：%d", ctrlRes));
            			}
            			break;
            		}
		            // waitNum reaches 3 only when both polls still read -1.
		            if(waitNum >= 3) {
		            	rd.setMessage("等待控制结果超时，请重试");
		            }
	    		}
	    		//发送失败
	    		else {
	    			rd.setMessage(String.format("发送失败，错误值：%d", resFlag));
	    		}
			} catch (Exception e) {
				e.printStackTrace();
				rd.setMessage("库发送协议异常");
			}
        	// The key is removed on every online path, including send errors and the exceptions
        	// caught above.
        	DeviceInforX9Var.devX9ControlMap.remove(ctrlKey);
		}
		else{
			if(dix == null) {
				rd.setMessage("X9控制器未进行初始化，不可进行任何操作");
			}
			else {
				rd.setMessage("X9控制器离线，不可进行任何操作");
			}
		}
    	rd.setTime(DateFormat.getNowDataFormat());
    	return rd;
    }
}
