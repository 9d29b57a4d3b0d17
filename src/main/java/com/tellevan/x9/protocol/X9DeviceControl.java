/*
 * Builds and sends control commands to X9 controllers recorded in DeviceInforX9Var.devX9InforMap,
 * and reports each outcome as a RetrunData whose code stays 1 unless the send (or the device
 * reply) succeeds with 0. Both public methods look up the device under devX9InforMapLock and
 * refuse to act if it is absent or its online flag is not 1. x9DeviceControlDeal maps a numeric
 * command to a protocol command number, validates string parameters through the private checkers
 * and packs them into a byte payload. It then sends the payload with X9ProtocolDeal.sendDataToX9
 * and polls devX9ControlMap for a reply stored under a key made from the device ID and serial
 * number.
 */
package com.tellevan.x9.protocol;

import com.tellevan.fcms.protocol.ProtocolPackage;
import com.tellevan.tools.RetrunData;
import com.tellevan.tools.time.DateFormat;
import com.tellevan.x9.devinfor.DeviceInforX9;
import com.tellevan.x9.devinfor.DeviceInforX9Var;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

public class X9DeviceControl {
	
	/**
	 * Returns the first failing rule as a message, or null when all pass. Non-numeric strings make
	 * Integer.valueOf throw, which x9DeviceControlDeal's catch turns into a packing error.
	 * startTime is checked only when playType is 1.
	 */
	private static String urgentParamCheck(String programId , String playType , String startTime , String oldPlayAction , String playTime){
		if (programId == null){return "节目ID必填";}
		if (playType == null){return "紧急插播播放类型必填";}
		int playTypeInt = Integer.valueOf(playType);
		if (playTypeInt < 0 || playTypeInt > 2){return "紧急插播播放类型，取值范围 0 - 2 ";}
		
		if (playTypeInt == 1){
			if (startTime == null){return "紧急插播播放类型为稍后播放（1） 时，开始时间必填";}
			if (startTime.length() != 14){return "开始时间格式必须为：YYYYMMDDHHMMSS";}
		}
		if (oldPlayAction == null){return "原播放内容播放动作必填";}
		int oldPlayActionInt = Integer.valueOf(oldPlayAction);
		if (oldPlayActionInt < 0 || oldPlayActionInt > 1){return "原播放内容播放动作,取值范围 0 - 1 ";}
		if (playTime == null){return "插播播放时长必填";}
		int playTimeInt = Integer.valueOf(playTime);
		// The nested test lets 0 through: 0 fails the outer range but is not rejected, while 3 or
		// 28801 are.
		if (playTimeInt < 5 || playTimeInt > 28800){
			if (playTimeInt != 0){
				return "playTime 插播播放时长 ,取值范围：0或[5,28800]";
			}
		}
		return null;
	}
	
	/**
	 * The limits match the payload fields in command 5: the interval fits two bytes (at most
	 * 65535) and the percentage fits one.
	 */
	private static String snapShotParamCheck(String timeInterval , String percentage){
		if (timeInterval == null){return "定时上报的时间间隔必填";}
		int timeIntervalInt = Integer.valueOf(timeInterval);
		if (timeIntervalInt < 0 || timeIntervalInt > 65535){return "定时上报的时间间隔,取值范围：0 - 65535";}
		if (percentage == null){return "报画面的缩放比例(百分比)必填";}
		int percentageInt = Integer.valueOf(percentage);
		if (percentageInt < 0 || percentageInt > 100){return "上报画面的缩放比例(百分比) ,取值范围：0 -100";}
		return null;
	}
	
	/**
	 * source is not validated here; command 10 treats a null source as an empty one.
	 */
	private static String environmentParamCheck(String sourceType , String channel , String upload , String source){
		if (sourceType == null){return "数据来源类型必填";}
		int sourceTypeInt = Integer.valueOf(sourceType);
		if (sourceTypeInt < 0 || sourceTypeInt > 2){return "数据来源类型取值范围：0 - 2";}
		if (channel == null){return "设备通道必填";}
		int channelInt = Integer.valueOf(channel);
		if (channelInt < 0 || channelInt > 1){return "设备通道取值范围：0 - 1";}
		if (upload == null){return "是否定时上报必填";}
		int uploadInt = Integer.valueOf(upload);
		if (uploadInt < 0 || uploadInt > 1){return "是否定时上报取值范围：0 - 1";}
		return null;
	}
	
	/**
	 * Produces the 9-byte time field: year in two bytes, then month, day, hour, minute and second
	 * in one byte each, then milliseconds in two bytes, all read in UTC. For 14:05:09.250, bytes 4
	 * to 6 are 14, 5, 9 and bytes 7 to 8 hold 250.
	 */
	private static byte[] x9UtcTimeToByte() {
	    TimeZone zone = TimeZone.getTimeZone("GMT+00:00");
	    Calendar cal = Calendar.getInstance(zone);
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so the +1 sends months as 1 to 12.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		int millisecond = cal.get(Calendar.MILLISECOND);
		
		byte[] yearByte = ProtocolPackage.addIntToByte(year, 2);
		byte[] millisecondByte = ProtocolPackage.addIntToByte(millisecond, 2);
		
		byte[] dataBuff = new byte[9];
		System.arraycopy(yearByte, 0, dataBuff, 0, 2);
		dataBuff[2] = (byte)(month & 0xff);
		dataBuff[3] = (byte)(day & 0xff);
		dataBuff[4] = (byte)(hour & 0xff);
		dataBuff[5] = (byte)(minute & 0xff);
		dataBuff[6] = (byte)(second & 0xff);
		System.arraycopy(millisecondByte, 0, dataBuff, 7, 2);
		
		return dataBuff;
	}
	
	private static String x9UpgradeParamCheck(String taskId , String upgradeFile , String upgradeType , String upgradeTime){
		if (taskId == null){return "升级任务ID必填";}
		if (upgradeFile == null){return "升级包名称必填";}
		if (upgradeType == null){return "升级类型必须";}
		int upgradeTypeInt = Integer.valueOf(upgradeType);
		if (upgradeTypeInt < 0 || upgradeTypeInt > 1){return "升级类型取值范围：0-1";}
		if (upgradeTypeInt == 1){
			if (upgradeTime == null){return "当升级类型为指定时间升级（1）时，升级时间必填 ";}
			if (upgradeTime.length() != 14){return "升级时间格式必须为：YYYYMMDDHHMMSS";}
		}
		return null;
	}

	
	/**
	 * Unlike x9DeviceControlDeal, the caller supplies the serial number, and the result reflects
	 * only whether the send succeeded; no device reply is awaited. The lock is released straight
	 * after the lookup, so the device record may change afterwards.
	 */
	public static RetrunData environmentDataToX9(String deviceId , int folNum , Map<String, String> paramMap) {
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		
		DeviceInforX9Var.devX9InforMapLock.lock();
		DeviceInforX9 dix = DeviceInforX9Var.devX9InforMap.get(deviceId);
		DeviceInforX9Var.devX9InforMapLock.unlock();
		if (dix == null || dix.getOnlineFlag() != 1){
			if (dix == null){
				rd.setMessage("X9控制器未进行初始化，不可进行任何操作");
			}else{
				rd.setMessage("X9控制器离线，不可进行任何操作");
			}
		}else{
			
			// Fixed 1024-byte buffer; only the first dataBuffLen bytes are passed on.
			byte[] dataBuff = new byte[1024];
			int dataBuffLen = 0;
			dataBuff[0] = 0;
			int varNum = 0;
			// Bytes 0 and 1 are a header; byte 1 holds the entry count, written after the loop
			// once it is known.
			dataBuffLen = 2;
			
			if (paramMap != null){
				int size = 0;
				// Each entry is packed as key length, key bytes, tag 0x02, value length, value
				// bytes, using the platform default charset. For "t" to "25" that is 01 't' 02 02
				// '2' '5', so one such entry gives 8 bytes in all with the header.
				for (Map.Entry<String, String> entry : paramMap.entrySet()) {
					String mapKey = entry.getKey();
					String mapValue = entry.getValue();
					
					size = mapKey.getBytes().length;
					// Length fields are one byte, masked with 0xff.
					dataBuff[dataBuffLen] = (byte)(size & 0xff);
					dataBuffLen++;
					System.arraycopy(mapKey.getBytes(), 0, dataBuff, dataBuffLen, size);
					dataBuffLen += size;
					
					dataBuff[dataBuffLen] = 0x02;
					dataBuffLen++;
					
					size = mapValue.getBytes().length;
					dataBuff[dataBuffLen] = (byte)(size & 0xff);
					dataBuffLen++;
					System.arraycopy(mapValue.getBytes(), 0, dataBuff, dataBuffLen, size);
					dataBuffLen += size;
					
					varNum++;
				}
			}
			dataBuff[1] = (byte)(varNum & 0xff);
			
			// A result of 0 means the send was accepted; any other value is reported in the
			// message.
			int resFlag = X9ProtocolDeal.sendDataToX9(dataBuff, dataBuffLen, deviceId , folNum , 156 , 0);
			if (resFlag == 0){
				rd.setCode(0);
				rd.setMessage("发送数据成功");
			}else{
				rd.setMessage(String.format("发送失败，错误值：%d" , resFlag));
			}

		}
		
		// The timestamp is set on every path, including the refusals.
		rd.setTime(DateFormat.getNowDataFormat());
		return rd;
	}
	
	/**
	 * Commands 1 to 12 map to protocol commands 14, 13, 16, 20, 27 or 19, 8, 21, 6, 38, 24, 35 and
	 * 41. The lock is held across the online check and the serial increment, so concurrent calls
	 * for one device get distinct serials; it is released in both branches.
	 */
	public static RetrunData x9DeviceControlDeal(String deviceId , Integer cmd , Map<String, String> paramMap) {
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		DeviceInforX9Var.devX9InforMapLock.lock();
		DeviceInforX9 dix = DeviceInforX9Var.devX9InforMap.get(deviceId);
		
		if (dix != null && dix.getOnlineFlag() == 1){
			String playId = dix.getPlayIds();
			// The value read before the increment is this request's serial and is used both in the
			// send and in the reply key.
			int folNum = dix.getFolNum();
			dix.setFolNum(folNum+1);
			DeviceInforX9Var.devX9InforMap.put(deviceId, dix);
			DeviceInforX9Var.devX9InforMapLock.unlock();
			
			byte[] dataBuff = null;
			int dataBuffLen = 0;
			int proCmd = -1;
			// In cases 3 and 4, playIdLen is later reused as the running write offset.
			int playIdLen = playId.getBytes().length;
			
			try {
				switch (cmd) {
				case 1:
					String switchValStr = paramMap.get("switchVal");
					if (switchValStr != null){
						// Payload is the single switch byte, 0 to 3.
						int switchVal = Integer.valueOf(switchValStr);
						if (switchVal > -1 && switchVal < 4){
							proCmd = 14;
							dataBuff = new byte[1];
							dataBuff[0] = (byte)(switchVal & 0xff);
						}else{
							rd.setMessage("开关值参数范围：0 - 3");
						}
					}else{
						rd.setMessage("开关值参数必填，且参数范围：0 - 3");
					}
					break;
				case 2:
					String dimmValStr = paramMap.get("dimmVal");
					if (dimmValStr != null){
						// Payload is the single dimming byte, 0 to 100.
						int dimmVal = Integer.valueOf(dimmValStr);
						if (dimmVal > -1 && dimmVal < 101){
							proCmd = 13;
							dataBuff = new byte[1];
							dataBuff[0] = (byte)(dimmVal & 0xff);
						}else{
							rd.setMessage("调光值参数范围：0 - 100");
						}
					}else{
						rd.setMessage("调光值参数必填，且参数范围：0 - 100");
					}
					break;
				case 3:
					String planId = paramMap.get("planId");
					if (planId != null){
						proCmd  = 16;
						int planIdLen = planId.getBytes().length;
						// Layout is 0x01, playId length, playId, planId length, planId. With
						// playId "P1" and planId "abc" the buffer is 8 bytes and planId starts at
						// offset 5.
						dataBuffLen = 1 + 1 + playIdLen + 1 + planIdLen;
						dataBuff = new byte[dataBuffLen];
						dataBuff[0] = 0x01;
						dataBuff[1] = (byte)(playIdLen & 0xff);
						System.arraycopy(playId.getBytes(), 0, dataBuff, 2, playIdLen);
						dataBuff[2 + playIdLen] = (byte)(planIdLen & 0xff);
						playIdLen = 3 + playIdLen;
						System.arraycopy(planId.getBytes(), 0, dataBuff, playIdLen, planIdLen);
					}else{
						rd.setMessage("播放计划ID必填");
					}
					break;
				case 4:
					String programId = paramMap.get("programId");
					String playTypeStr = paramMap.get("playType");
					String startTime = paramMap.get("startTime");
					String oldPlayActionStr = paramMap.get("oldPlayAction");
					String playTimeStr = paramMap.get("playTime");
					
					String paramCheckStr = urgentParamCheck(programId , playTypeStr , startTime , oldPlayActionStr , playTimeStr);
					if (paramCheckStr == null){
						int playType = Integer.valueOf(playTypeStr);
						int oldPlayAction = Integer.valueOf(oldPlayActionStr);
						int playTime = Integer.valueOf(playTimeStr);
						
						int programIdLen = programId.getBytes().length;
						
						// Layout is 0x01, length-prefixed playId, length-prefixed programId,
						// playType, 9-byte start time, oldPlayAction and a 4-byte play time, so 18
						// bytes plus both ID lengths. With lengths 2 and 3 the buffer is 23 bytes,
						// the time fills offsets 9 to 17 and the play time fills 19 to 22.
						dataBuffLen = 1 + 1 + playIdLen + 1 + programIdLen + 1 + 9 + 1 + 4 ;
						dataBuff = new byte[dataBuffLen];
						dataBuff[0] = 0x01;
						dataBuff[1] = (byte)(playIdLen & 0xff);
						System.arraycopy(playId.getBytes(), 0, dataBuff, 2, playIdLen);
						dataBuff[2 + playIdLen] = (byte)(programIdLen & 0xff);
						playIdLen = 3 + playIdLen;
						System.arraycopy(programId.getBytes(), 0, dataBuff, playIdLen, programIdLen);
						playIdLen = playIdLen + programIdLen;
						dataBuff[playIdLen] = (byte)(playType & 0xff);
						playIdLen++;
						// The 9-byte time field is written for every playType and converted from
						// startTime.
						byte[] timeByte = ProtocolPackage.timeStringToX9Byte(startTime);
						System.arraycopy(timeByte, 0, dataBuff, playIdLen, 9);
						playIdLen = playIdLen + 9;
						dataBuff[playIdLen] = (byte)(oldPlayAction & 0xff);
						playIdLen++;
						byte[] playTimeByte = ProtocolPackage.addIntToByte(playTime, 4);
						System.arraycopy(playTimeByte, 0, dataBuff, playIdLen, 4);
						proCmd  = 20;
					}else{
						rd.setMessage(paramCheckStr);
					}
					break;
				case 5:
					String queryFlagStr = paramMap.get("queryFalg");
					String timeIntervalStr = paramMap.get("timeInterval");
					String percentageStr = paramMap.get("percentage");
					
					paramCheckStr = snapShotParamCheck(timeIntervalStr , percentageStr);
					if (paramCheckStr == null){
						int timeIntervalInt = Integer.valueOf(timeIntervalStr);
						int percentageInt = Integer.valueOf(percentageStr);
						int queryFlag = 0;
						if (queryFlagStr != null){
							queryFlag = Integer.valueOf(queryFlagStr);
						}
						
						// Layout is playId length, playId, interval high byte, interval low byte,
						// percentage. An interval of 300 is sent as 0x01 0x2C.
						dataBuffLen = 1 + playIdLen + 2 + 1;
						dataBuff = new byte[dataBuffLen];
						dataBuff[0] = (byte)(playIdLen & 0xff);
						System.arraycopy(playId.getBytes(), 0, dataBuff, 1, playIdLen);
						dataBuff[dataBuffLen -3] = (byte)((timeIntervalInt >> 8) & 0xff);
						dataBuff[dataBuffLen -2] = (byte)(timeIntervalInt & 0xff);
						dataBuff[dataBuffLen -1] = (byte)(percentageInt & 0xff);
						// An absent or zero flag selects command 27; any other value selects 19.
						if (queryFlag == 0){
							proCmd  = 27;
						}else{
							proCmd  = 19;
						}
					}else{
						rd.setMessage(paramCheckStr);
					}					
					break;
				case 6:
					String statusTypeStr = paramMap.get("statusType");
					if (statusTypeStr != null){
						int statusType = Integer.valueOf(statusTypeStr);
						// Payload is 0x01 followed by the status type, 0 to 13.
						if (statusType > -1 && statusType < 14){
							proCmd = 8;
							dataBuff = new byte[2];
							dataBuff[0] = 0x01;
							dataBuff[1] = (byte)(statusType & 0xff); 
						}else{
							rd.setMessage("状态类型取值范围：0 - 13");
						}
					}else{
						rd.setMessage("状态类型必填");
					}
					break;
	
				case 7:
					proCmd  = 21;
					// Payload is only the length-prefixed playId.
					dataBuffLen = 1 + playIdLen;
					dataBuff = new byte[dataBuffLen];
					dataBuff[0] = (byte)(playIdLen & 0xff);
					System.arraycopy(playId.getBytes(), 0, dataBuff, 1, playIdLen);
					
					break;
				case 8:
					dataBuff = x9UtcTimeToByte();
					proCmd  = 6;
					break;
				case 9:
					// No payload is built, which is why the send condition below tests cmd == 9
					// explicitly.
					proCmd  = 38;
					break;
				case 10:
					String sourceTypeStr = paramMap.get("sourceType");
					String channelStr = paramMap.get("channel");
					String uploadStr = paramMap.get("upload");
					String sourceStr = paramMap.get("source");
					
					paramCheckStr = environmentParamCheck(sourceTypeStr , channelStr , uploadStr , sourceStr);
					if (paramCheckStr == null){
						int sourceType = Integer.valueOf(sourceTypeStr);
						int channel = Integer.valueOf(channelStr);
						int upload = Integer.valueOf(uploadStr);
						
						int sourceStrLen= 0;
						if (sourceStr != null){sourceStrLen = sourceStr.getBytes().length;}
						// sourceStrLen becomes the block length after the 3-byte header:
						// sourceType, channel, upload, source length byte and the source bytes.
						sourceStrLen = 4 + sourceStrLen;
						
						proCmd  = 24;
						// With source "ab" the block length is 6, the buffer is 9 bytes, bytes 1
						// and 2 are 0x00 0x06, byte 6 is 2 and the source sits at offsets 7 to 8.
						dataBuffLen = 3 + sourceStrLen;
						dataBuff = new byte[dataBuffLen];
						dataBuff[0] = 0x08;
						dataBuff[1] = (byte)((sourceStrLen >> 8) & 0xff);
						dataBuff[2] = (byte)(sourceStrLen & 0xff);
						dataBuff[3] = (byte)(sourceType & 0xff);
						dataBuff[4] = (byte)(channel & 0xff);
						dataBuff[5] = (byte)(upload & 0xff);
						dataBuff[6] = (byte)((sourceStrLen - 4) & 0xff);
						// A block length above 4 means a non-empty source is present to copy.
						if (sourceStrLen > 4){
							sourceStrLen = sourceStr.getBytes().length;
							System.arraycopy(sourceStr.getBytes(), 0, dataBuff, 7, sourceStrLen);
						}
					}else{
						rd.setMessage(paramCheckStr);
					}
					break;
				case 11:
					proCmd  = 35;
					
					// Layout is 0x01, length-prefixed playId and eight zero bytes; new Java arrays
					// start zeroed, so the explicit writes keep those bytes at 0.
					dataBuffLen = 1 + 1 + playIdLen + 8;
					dataBuff = new byte[dataBuffLen];
					dataBuff[0] = 0x01;
					dataBuff[1] = (byte)(playIdLen & 0xff);
					System.arraycopy(playId.getBytes(), 0, dataBuff, 2, playIdLen);
					dataBuff[2+playIdLen] = 0X00;
					dataBuff[3+playIdLen] = 0X00;
					dataBuff[4+playIdLen] = 0X00;
					dataBuff[5+playIdLen] = 0X00;
					dataBuff[6+playIdLen] = 0X00;
					dataBuff[7+playIdLen] = 0X00;
					dataBuff[8+playIdLen] = 0X00;
					dataBuff[9+playIdLen] = 0X00;
					break;
				case 12:
					String taskId = paramMap.get("taskId");
					String upgradeFile = paramMap.get("upgradeFile");
					String upgradeType = paramMap.get("upgradeType");
					String upgradeTime = paramMap.get("upgradeTime");
					
					paramCheckStr = x9UpgradeParamCheck(taskId , upgradeFile , upgradeType , upgradeTime);
					if (paramCheckStr == null){
						int upgradeFileLen = upgradeFile.getBytes().length;
						int taskIdLen = taskId.getBytes().length;
						int upgradeTypeInt = Integer.valueOf(upgradeType);
						
						// The 12 fixed bytes are the two length bytes, the type byte and a 9-byte
						// time field. With taskId "t1" and file "f.bin" the buffer is 19 bytes,
						// the type sits at offset 9 and the time fills offsets 10 to 18. For type
						// 0 the time field stays zero but is still sent.
						dataBuffLen = 12 + upgradeFileLen + taskIdLen;
						dataBuff = new byte[dataBuffLen];
						dataBuff[0] = (byte)(taskIdLen & 0xff);
						System.arraycopy(taskId.getBytes(), 0, dataBuff, 1, taskIdLen);
						taskIdLen = 1 + taskIdLen;
						dataBuff[taskIdLen] = (byte)(upgradeFileLen & 0xff);
						taskIdLen = taskIdLen + 1;
						System.arraycopy(upgradeFile.getBytes(), 0, dataBuff, taskIdLen, upgradeFileLen);
						taskIdLen = taskIdLen + upgradeFileLen;
						dataBuff[taskIdLen] = (byte)(upgradeTypeInt & 0xff);
						if (upgradeTypeInt == 1){
							taskIdLen = taskIdLen + 1;
							byte[] upgradeTimeByte = ProtocolPackage.timeStringToX9Byte(upgradeTime);
							System.arraycopy(upgradeTimeByte, 0, dataBuff, taskIdLen, 9);
						}
						
						proCmd  = 41;
					}else{
						rd.setMessage(paramCheckStr);
					}
					break;
				default:
					rd.setMessage("不支持的命令字，请查看说明文档");
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				rd.setMessage("库封装协议异常");
			}
			
			// Sends only when a payload exists, or for command 9, which has none.
			if (dataBuff != null || cmd == 9){
				// Key is the device ID followed by the serial zero-padded to five digits, so "D7"
				// with serial 42 gives "D700042". The -1 marks a reply as still pending.
				String ctrlKey = String.format("%s%05d", deviceId , folNum);
				DeviceInforX9Var.devX9ControlMap.put(ctrlKey, -1);
				try {
					int sendDataBuffLen = 0;
					if (dataBuff != null){
						sendDataBuffLen = dataBuff.length;
					}
					// The final argument is 1 here, unlike the 0 used by environmentDataToX9.
					int resFlag = X9ProtocolDeal.sendDataToX9(dataBuff, sendDataBuffLen, deviceId , folNum , proCmd , 1);
					if (resFlag == 0){
						// The sleeps are 500, 1000, 1500 and 2000 ms for passes 1 to 4, about 5
						// seconds in all before giving up.
						long waitTime = 500;
						int waitNum;
						// poll for the device reply with a growing delay
						for (waitNum = 1; waitNum < 5; waitNum++) {
							try {
								Thread.sleep(waitTime*waitNum);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Integer ctrlRes = DeviceInforX9Var.devX9ControlMap.get(ctrlKey);
							// -1 means no reply yet; 0 is success and any other value is the
							// device's error code.
							if (ctrlRes == -1){
								continue;
							}else if(ctrlRes == 0){
								rd.setCode(0);
								rd.setMessage("控制成功");
							}else{
								rd.setMessage(String.format("控制失败，设备返回值：%d" , ctrlRes));
							}
							break;
						}
						// waitNum reaches 5 only when every pass found the reply still pending and
						// the loop ended without a break.
						if (waitNum >= 5){
							rd.setMessage("等待控制结果超时，请重试");
						}
					}else{
						rd.setMessage(String.format("发送失败，错误值：%d" , resFlag));
					}
				} catch (Exception e) {
					e.printStackTrace();
					rd.setMessage("库发送协议异常");
				}
				// The key is removed on every outcome so finished requests do not stay in the
				// control map.
				DeviceInforX9Var.devX9ControlMap.remove(ctrlKey);
			}
		}else{
			// The lock taken before the check must be released on this path too, or later lookups
			// would block.
			DeviceInforX9Var.devX9InforMapLock.unlock();
			if (dix == null){
				rd.setMessage("X9控制器未进行初始化，不可进行任何操作");
			}else{
				rd.setMessage("X9控制器离线，不可进行任何操作");
			}
		}
		
		rd.setTime(DateFormat.getNowDataFormat());
		return rd;
	}
}
