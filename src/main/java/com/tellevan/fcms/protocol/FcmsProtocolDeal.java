/*
 * Turns received FCMS reply frames into RetrunData results, and locates a complete frame in a raw
 * byte buffer. The parsers index frames laid out as ProtocolPackage.baseFcmsPackage builds them:
 * 0x02 and two address bytes, payload from index 3, then two CRC bytes and 0x03, so the payload
 * ends at dataLen - 3. Each parser checks dataLen against the lengths its reply allows and puts
 * the decoded fields in a map with code 0 on success; otherwise it keeps code 1.
 */
package com.tellevan.fcms.protocol;

import com.tellevan.tools.RetrunData;
import com.tellevan.tools.code.CodeConversion;
import com.tellevan.tools.time.DateFormat;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FcmsProtocolDeal {
	/**
	 * @Title: fcmsDevVersionDeal
	 * @Description: 设备版本协议解析
	 * @param data 输入的数据
	 * @param dataLen 数据长度
	 * @return RetrunData
	 */
	public static RetrunData fcmsDevVersionDeal(byte[] data, int dataLen) {
		int p_index = 0;// 协议数据中的0指针位置
		int versionLen = 0;
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		if (dataLen > 6) {
			Map<String,String> map = new HashMap<String,String>();
			// dataLen now marks the first CRC byte, the end of the payload.
			dataLen -= 3;
			// Finds the first zero byte in the payload, which ends the version text.
			for (int i = 3; i < dataLen; i++) {
				if ((data[i] & 0xff) == 0) {
					p_index = i;
					break;
				}
			}
			// Without a zero the whole payload is the text: dataLen 12 leaves a limit of 9, so
			// versionLen 6 covers bytes 3 to 8.
			if (p_index == 0) {
				versionLen = dataLen - 3;
			} else {
				versionLen = p_index - 3;
			}
			String swVersion = ProtocolPackage.getAsciiStr(data, 3, versionLen);
			map.put("version", swVersion);

			// A zero at index 3 means empty text, and then no numeric parts are added; otherwise
			// each of the three bytes after the zero becomes two upper-case hex digits.
			if (p_index > 3 && p_index < dataLen) {
				String majorVersion = String.format("%02X", data[p_index + 1]);
				String middleVersion = String.format("%02X", data[p_index + 2]);
				String minorVersion = String.format("%02X", data[p_index + 3]);
				map.put("majorVersion", majorVersion);
				map.put("middleVersion", middleVersion);
				map.put("minorVersion", minorVersion);
			} 
			rd.setCode(0);
			rd.setData(map);
		} else {
			rd.setMessage("设备版本协议数据错误，请重试");
		}
		rd.setTime(DateFormat.getNowDataFormat());
		return rd;
	}
	/**
	    * @Title: fcmsTimeReadDeal
	    * @Description: 时间读取协议解析
	    * @param data
	    * @param dataLen
	    * @return RetrunData
	    */
	public static RetrunData fcmsTimeReadDeal(byte[] data,int dataLen) {
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		// 20 bytes is 3 header bytes, 14 ASCII digits in the form YYYYMMDDHHMMSS and 3 trailing
		// bytes; the digits are regrouped as YYYY-MM-DD HH:MM:SS.
		if(dataLen == 20) {
			String fcmsTime = ProtocolPackage.getAsciiStr(data, 3, 14);
			String yearStr = fcmsTime.substring(0, 4);
			String monthStr = fcmsTime.substring(4, 6);
			String dayStr = fcmsTime.substring(6, 8);
			String hourStr = fcmsTime.substring(8, 10);
			String minStr = fcmsTime.substring(10, 12);
			String secStr = fcmsTime.substring(12, 14);
			String formatTimeStr = String.format("%s-%s-%s %s:%s:%s", yearStr,monthStr,dayStr,hourStr,minStr,secStr); 
			Map<String,String> map = new HashMap<String,String>();
			map.put("fcmsTime", formatTimeStr);
			rd.setCode(0);
			rd.setData(map);
		}else {
			rd.setMessage("设备时间读取协议数据错误，请重试");
		}
		
		rd.setTime(DateFormat.getNowDataFormat());
		return rd;
	}

	/**
	 * @Title: fcmsParamReadDeal
	 * @Description: 参数读取协议解析
	 * @param data
	 * @param dataLen
	 * @return RetrunData
	 */
	public static RetrunData fcmsParamReadDeal(byte[] data, int dataLen) {
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		if(dataLen > 8) {
			// Two-byte big-endian parameter code that selects the exact frame length: code 1 needs
			// 12 bytes for one 4-byte value, and code 2 needs 16 for width and height. Any other
			// code or length still sets the empty map but leaves code 1 and no message.
			int para = ProtocolPackage.getIntVal(data, 3, 2);
			Map<String,Integer> map = new HashMap<String,Integer>();
			switch (para) {
			case 1:
				if(dataLen == 12) {
					int blockSize = ProtocolPackage.getIntVal(data, 5, 4);
					map.put("blockSize",blockSize);
					rd.setCode(0);
				}
				break;
			case 2:
				if(dataLen == 16) {
					int devWidth = ProtocolPackage.getIntVal(data, 5, 4);
					int devHeight = ProtocolPackage.getIntVal(data, 9, 4);
					map.put("width", devWidth);
					map.put("hight", devHeight);
					rd.setCode(0);
				}
				break;
			}
			rd.setData(map);
		}else {
			rd.setMessage("设备参数读取协议数据错误，请重试");
		}
		rd.setTime(DateFormat.getNowDataFormat());
		return rd;
	}
	/**
	    * @Title: fcmsLightAndModeReadDeal
	    * @Description: 亮度和展示效果读取
	    * @param data
	    * @param dataLen
	    * @return RetrunData
	    */
	public static RetrunData fcmsLightAndModeReadDeal(byte[] data,int dataLen) {
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		// Byte 3 is an ASCII mode digit, turned into its value by subtracting 0x30, and bytes 4-5
		// are two ASCII digits of a brightness grade; non-digit grade bytes make Integer.valueOf
		// throw. Example: grade "15" becomes (15 + 1) * 3.125 = 50 percent.
		if(dataLen == 9){
			int lightMode = data[3]&0xff;
			byte[] lightValByte =  Arrays.copyOfRange(data, 4, 6);
			String lightValStr = new String(lightValByte);
			int lightVal = Integer.valueOf(lightValStr);
			lightMode =lightMode - 0x30;
			Map<String, Integer> resMap = new HashMap<String,Integer>();
			resMap.put("lightMode", lightMode);
			// 亮度等级转百分比
			lightVal = ProtocolPackage.dimGradeToPer(lightVal);
			resMap.put("lightVal",lightVal);
			rd.setCode(0);
			rd.setData(resMap);
		}else {
			rd.setMessage("设备应答协议数据错误，请重试");
		}
		rd.setTime(DateFormat.getNowDataFormat());
		return rd;
	}
	/**
	    * @Title: fcmsCommResDeal
	    * @Description: 设备通用回复
	    * @param data
	    * @param dataLen
	    * @return RetrunData
	    */
	public static RetrunData fcmsCommResDeal(byte[] data,int dataLen) {
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		if(dataLen == 7){
			Map<String, Integer> resMap = new HashMap<String,Integer>();
			// Only the byte 0x30 counts as setReturn 0; any other byte gives 1, while the parse
			// itself succeeds either way.
			if(data[3] == 0x30) {
				resMap.put("setReturn", 0);
			}else {
				resMap.put("setReturn", 1);
			}
			rd.setCode(0);
			rd.setData(resMap);
		}else {
			rd.setMessage("设备应答协议数据错误，请重试");
		}
		rd.setTime(DateFormat.getNowDataFormat());
		return rd;
	}

	/**
	    * @Title: fcmsShowInforDeal
	    * @Description: 设备展示文件或文本信息查询
	    * @param data
	    * @param dataLen
	    * @return RetrunData
	    */
	public static RetrunData fcmsShowInforDeal(byte[] data,int dataLen) {
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		// The fixed fields are ASCII: index number at 3-5, stop time at 6-10, show mode at 11-12
		// and out speed at 13-17. Text runs from 18 up to dataLen - 3, so 21 bytes is the minimum
		// with no text, and dataLen 25 gives four text bytes.
		if(dataLen >= 21){
			Map<String,String> resMap = new HashMap<String,String>();
			
			byte[] indexNumByte =  Arrays.copyOfRange(data, 3, 6);
			byte[] stopTimeByte =  Arrays.copyOfRange(data, 6, 11);
			byte[] showModeByte =  Arrays.copyOfRange(data, 11, 13);
			byte[] outSpeedByte =  Arrays.copyOfRange(data, 13, 18);
			int showEndP = dataLen - 3;
			if(showEndP > 18) {
				byte[] showTextByte =  Arrays.copyOfRange(data, 18, showEndP);
				String showContent = new String(showTextByte);
				// 非ansi字符串，需要对字符集进行判断，判断是否是gbk字符集
				if(showEndP > 19) {
					// The first two text bytes form a big-endian value that is compared with the
					// two byte-order marks.
					int codeFlag = 0;
					codeFlag=data[18]&0xff;
					codeFlag = codeFlag << 8;
					codeFlag += data[19]&0xff;
					// Text that does not start with a UTF-16 byte-order mark is decoded as GBK,
					// text with a mark as UTF-16 in the mark's byte order. A single text byte
					// keeps the platform-default decoding.
					if(codeFlag != 0xFFFE && codeFlag != 0xFEFF) {
						// gbk字符集
						showContent = CodeConversion.gbkToUtf8Code(showTextByte);
					}else {
						// unicode字符集
						showContent = new String(showTextByte, StandardCharsets.UTF_16);
					}
				}
				resMap.put("showContent",showContent);
			}
			
			resMap.put("indexNum", new String(indexNumByte));
			resMap.put("stopTime", new String(stopTimeByte));
			resMap.put("showMode", new String(showModeByte));
			resMap.put("outSpeed", new String(outSpeedByte));
			rd.setCode(0);
			rd.setData(resMap);
		}else {
			rd.setMessage("设备应答协议数据错误，请重试");
		}
		
		rd.setTime(DateFormat.getNowDataFormat());
		return rd;
	}
	/**
	    * @Title: fcmsFaultDeal
	    * @Description: 	FCMS设备故障信息读取
	    * @param data
	    * @param dataLen
	    * @return RetrunData
	    */
	public static RetrunData fcmsFaultDeal(byte[] data,int dataLen) {
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		if(dataLen == 10){
			byte[] faultInfor =  Arrays.copyOfRange(data, 3, 7);
			String faultInforStr = new String(faultInfor);
			// Four ASCII hex digits are read as one number, so "00A1" gives 161; non-hex
			// characters make Integer.valueOf throw.
			Integer faultInforInt = Integer.valueOf(faultInforStr, 16);
			Map<String, Integer> resMap = new HashMap<String,Integer>();
			resMap.put("falutInfor", faultInforInt);
			rd.setCode(0);
			rd.setData(resMap);
		}else {
			rd.setMessage("设备应答协议数据错误，请重试");
		}
		rd.setTime(DateFormat.getNowDataFormat());
		return rd;
	}
	/**
	    * @Title: fcmsValidData
	    * @Description: fcms数据合法性判断
	    * @param data
	    * @param dataLen
	    * @return byte[]
	    */
	public static byte[] fcmsValidData(byte[] data,int dataLen) {
		int i = 0;
		int j = 0;
		// Returns the span from the first 0x02 to the next 0x03 inclusive, or null when either is
		// missing.
		for(i = 0;i < dataLen;i++) {
			if(data[i] == 0x02) {
				//头判断成功
				for(j = i + 1;j < dataLen;j++) {
					if(data[j] == 0x03) {
						//尾部找到退出
						return Arrays.copyOfRange(data, i, j+1);
					}
				}

				// When no 0x03 follows the first 0x02, none follows any later 0x02 either, so the
				// search stops.
				if(j >= dataLen) {
					//未找到尾部指针，数据无效，退出循环
					break;
				}
			}
		}
		// 未找到完整数据包
		return null;
	}
}
