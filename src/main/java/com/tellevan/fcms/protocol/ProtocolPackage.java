package com.tellevan.fcms.protocol;

import com.tellevan.tools.check.CrcCheck;

import java.util.Arrays;

/**
 * Builds and unpacks FCMS and X9 frames and holds big-endian number helpers. Frames start with
 * 0x02 and end with 0x03. Only the send form escapes those bytes and 0x1b inside the frame.
 */
public class ProtocolPackage {
    /**
     * @Title: baseX9Package
     * @Description: X9协议数据包生成
     * @param data 后续数据
     * @param dataLen 后续数据长度
     * @param deviceId 设备唯一ID
     * @param folNum 层号
     * @param cmd 指定给FCMS操作符
     * @param flag 指定包标志
     * @return byte[]
     */
    public static byte[] baseX9Package(byte[] data,int dataLen,String deviceId,int folNum,int cmd,int flag) {
    	// A null data means no payload, while an array shorter than dataLen returns null. deviceId
    	// must be 16 hex characters, which become the 8 ID bytes.
    	if(data != null && data.length < dataLen) {
    		return null;
    	}
    	if(deviceId.length() != 16) {
    		return null;
    	}
    	if(data == null) {
    		dataLen = 0;
    	}
    	// There are 15 fixed bytes: head, 8 ID bytes, 2 layer bytes, flag, cmd, checksum and tail.
    	// For example, a 4-byte payload gives a 19-byte frame. Only the low byte of the checksum
    	// is stored.
    	int baseLen = dataLen + 15;
    	byte[] baseByte = new byte[baseLen];
    	int crc16res = 0;
    	// 帧头
    	baseByte[0] = 0x02;
    	// 设备ID;
    	byte[] devBytes = ProtocolPackage.hexToBytes(deviceId);
    	System.arraycopy(devBytes, 0, baseByte, 1, 8);
    	// 层号
    	byte[] folNumBytes = ProtocolPackage.addIntToByte(folNum, 2);
    	System.arraycopy(folNumBytes, 0, baseByte, 9, 2);
    	// 标志
    	baseByte[11] = (byte) (flag & 0xff);
    	// 指定FCMS操作次
    	baseByte[12] = (byte) (cmd & 0xff);
    	// 后续数据
    	if(data != null) {
    		System.arraycopy(data, 0, baseByte, 13, dataLen);
    	}
    	// 校验和计算，从帧头之后开始
    	crc16res = CrcCheck.sumCheckCal(baseByte, 1, baseLen - 2);
    	// 校验位
    	baseByte[baseLen - 2] = (byte) (crc16res & 0xff);
    	// 帧尾
    	baseByte[baseLen - 1] = 0x03;
    	
    	return baseByte;
    }
    /**
     * @Title: baseFcmsPackage
     * @Description: FCMS协议数据包生成
     * @param data
     * @param dataLen
     * @return byte[]
     */
    public static byte[] baseFcmsPackage(byte[] data,int dataLen) {
    	if(data.length < dataLen) {
    		return null;
    	}
    	// Adds 6 bytes: the head, the ASCII address "00", two CRC bytes with the high byte first,
    	// and the tail. The CRC is computed from index 1 before the CRC bytes are written.
    	int baseLen = dataLen + 6;
    	byte[] baseByte = new byte[baseLen];
    	int crc16res;
    	// 帧头
    	baseByte[0] = 0x02;
    	// MacID;
    	baseByte[1] = 0x30;
    	baseByte[2] = 0x30;
    	System.arraycopy(data, 0, baseByte, 3, dataLen);
    	// crc校验，从帧头之后开始
    	crc16res = CrcCheck.doCrcByTable(baseByte, 1, baseLen - 3);
    	// 校验位
    	baseByte[baseLen - 3] = (byte) ((crc16res >> 8) & 0xff);
    	baseByte[baseLen - 2] = (byte) (crc16res & 0xff);
    	// 帧尾
    	baseByte[baseLen - 1] = 0x03;
    	
    	return baseByte;
    }
    /**
     * @Title: baseDataToSend
     * @Description: 基础协议数据转换为可发送数据（对转义字符进行处理）
     * @param data
     * @return byte[]
     */
    public static byte[] baseDataToSend(byte[] data) {
    	if(data == null || data.length == 0) {
    		return null;
    	}
    	int i = 0;
    	int j = 0;
    	// In the worst case every inner byte doubles, so twice the input length always fits. The
    	// result is trimmed to the bytes actually used.
    	int sendLen = (data.length * 2);
    	byte[] sendData = new byte[sendLen];
    	// 帧头
    	sendData[j++] = 0x02;
    	// The first and last input bytes are replaced by a fresh head and tail rather than
    	// escaped. Inner 0x02, 0x03 and 0x1b become 0x1b 0xe7, 0x1b 0xe8 and 0x1b 0x00.
    	for(i = 1;i < data.length - 1;i++) {
    		if(data[i] == 0x02) {
    			sendData[j++] = 0x1b;
    			sendData[j++] = (byte)0xe7;
    		}else if(data[i] == 0x03) {
    			sendData[j++] = 0x1b;
    			sendData[j++] = (byte)0xe8;
    		}else if(data[i] == 0x1b) {
    			sendData[j++] = 0x1b;
    			sendData[j++] = 0x00;
    		}else {
    			sendData[j++] = data[i];
    		}
    		
    	}
    	// 帧尾
    	sendData[j++] = 0x03;
    	return Arrays.copyOf(sendData, j);
    }
    /**
     * @Title: revToBaseData
     * @Description:接收数据转基础协议数据
     * @param data
     * @return byte[]
     */
    public static byte[] revToBaseData(byte[] data) {
    	if(data == null || data.length == 0) {
    		return null;
    	}
    	int i = 0;
    	int j = 0;
    	int baseLen = data.length;
    	byte[] baseData = new byte[baseLen];
    	// 帧头
    	baseData[j++] = 0x02;
    	// Reverses baseDataToSend: each 0x1b together with the byte after it becomes one byte, and
    	// an unrecognised second byte drops the pair. The output never exceeds the input length.
    	for(i = 1;i < data.length - 1;i++) {
    		if(data[i] == 0x1b) {
    			if(data[i + 1] == (byte)0xe7) {
    				baseData[j++] = 0x02;
    			}else if(data[i + 1] == (byte)0xe8) {
    				baseData[j++] = 0x03;
    			}else if(data[i + 1] == 0x00) {
    				baseData[j++] = 0x1b;
    			}
    			i++;
    		}else {
    			baseData[j++] = data[i];
    		}
    	}
    	// 帧尾
    	baseData[j++] = 0x03;
    	return Arrays.copyOf(baseData, j);
    }
    /**
     * @Title: fcmsPackageToSend
     * @Description: FCMS协议数据帧转换为发送帧格式
     * @param data 设备业务数据
     * @param dataLen 数据长度
     * @return byte[]
     */
    public static byte[] fcmsPackageToSend(byte[] data,int dataLen) {
    	// FCMS协议数据包封装
    	byte[] packageData = ProtocolPackage.baseFcmsPackage(data, dataLen);
    	// 协议数据包转发送包
    	if(packageData != null) {
    		// 协议数据包转发送包,转义字符进行处理
    		return ProtocolPackage.baseDataToSend(packageData);
    	}
    	return null;
    }
    
    /**
     * @Title: x9PackageToSend
     * @Description: X9协议数据帧转换为发送帧格式
     * @param data
     * @param dataLen
     * @param deviceId
     * @param folNum
     * @param cmd
     * @param flag
     * @return byte[]
     */
    public static byte[] x9PackageToSend(byte[] data,int dataLen,String deviceId,int folNum,int cmd,int flag) {
    	// X9协议数据包封装
    	byte[] packageData = ProtocolPackage.baseX9Package(data, dataLen, deviceId, folNum, cmd, flag);
    	// 协议数据包转发送包
    	if(packageData != null) {
    		// 协议数据包转发送包,转义字符进行处理
    		return ProtocolPackage.baseDataToSend(packageData);
    	}
    	return null;
    }
    //---------------------------------FCMS协议中常用的数据操作-------------------------------
    /**
     * @Title: getIntVal
     * @Description: 从byte数组里面取出int值,输出结果是高位在前，低位在后
     * @param data 源数据
     * @param start 起始位置
     * @param size byte数量，最多4个
     * @return int 对应的int值
     */
    public static int getIntVal(byte[] data,int start,int size) {
    	int dataLen = data.length;
    	int endP = start + size;
    	// An out-of-range position or a size outside 1 to 4 returns 0, which looks the same as a
    	// real zero. Bytes are big-endian, so 0x01 0x02 gives 258. With size 4, a top byte of 0x80
    	// or more gives a negative int.
    	if(endP > dataLen || size < 1 || size > 4) {
    		return 0;
    	}
    	int i = 0;
    	int res = 0;
    	for(i = start;i < endP;i++) {
    		dataLen=data[i]&0xff;
    		res = (res << 8) + dataLen;
    	}
    	return res;
    }
    /**
     * @Title: getLongVal
     * @Description:从byte数组里面取出long值,输出结果是高位在前，低位在后
     * @param data 源数据
     * @param start 起始位置
     * @param size byte数量，最多8个
     * @return long 对应的long值
     */
    public static long getLongVal(byte[] data,int start,int size) {
    	int dataLen = data.length;
    	int endP = start + size;
    	// Same rules as getIntVal with up to 8 bytes. With size 8, a top byte of 0x80 or more
    	// gives a negative long.
    	if(endP > dataLen || size < 1 || size > 8) {
    		return 0;
    	}
    	int i = 0;
    	long res = 0;
    	for(i = start;i < endP;i++) {
    		dataLen=data[i]&0xff;
    		res = (res << 8) + dataLen;
    	}
    	return res;
    }
    /**
     * @Title: getHexStr
     * @Description: 从byte数组里面取出HEX格式字符串
     * @param data 源数据
     * @param start 起始位置
     * @param size byte数量
     * @return String 对应的十六进制字符串
     */
    public static String getHexStr(byte[] data,int start,int size) {
    	String resStr = "";
    	int dataLen = data.length;
    	int endP = start + size;
    	// An array that is too short returns an empty string, not null.
    	if(endP <= dataLen) {
    		int i = 0;
        	for(i = start;i < endP;i++) {
        		resStr += String.format("%02X", data[i]);
        	}  
    	}
    	return resStr;
    }
    /**
     * @Title: getAsciiStr
     * @Description: 从byte数组里面取出ACSII格式字符串
     * @param data 源数据
     * @param start 起始位置
     * @param size byte数量
     * @return String 对应的字符串
     */
    public static String getAsciiStr(byte[] data,int start,int size) {
    	String resStr = "";
    	if(size <= 0) {
    		return resStr;
    	}
    	int dataLen = data.length;
    	int endP = start + size;
    	// An array that is too short returns an empty string. Bytes are decoded with the
    	// platform-default charset.
    	if(endP <= dataLen) {
    		byte[] asciiByte =  Arrays.copyOfRange(data, start, endP);
    		// ACSII转字符串
    		resStr = new String(asciiByte);
    	}
    	return resStr;
    }
    /**
     * @Title: addIntToByte
     * @Description: 将int向取出其中数转化为byte数组，高位在左，低位在右
     * @param intVal 源int值
     * @param size 需要转换的数量
     * @return byte[] 结果数据
     */
    public static byte[] addIntToByte(int intVal,int size) {
    	// Keeps the low size bytes, most significant first, and drops higher bytes. For example,
    	// 258 with size 2 gives 0x01 0x02.
    	if(size <= 0 || size >= 5) {
    		return null;
    	}
    	int i = 0;
    	byte[] data = new byte[size];
    	for(i = (size - 1);i >= 0;i--) {
    		// 取最低字节
    		data[i] = (byte) (intVal & 0xff);
    		// 右移8位，处理下一个字节
    		intVal = intVal >> 8;	
    	}
    	return data;
    }
    /**
     * @Title: addLongToByte
     * @Description: 将long向取出其中数转化为byte数组，高位在左，低位在右
     * @param longVal 源long值
     * @param size 需要转换的数量
     * @return byte[] 结果数据
     */
    public static byte[] addLongToByte(long longVal,int size) {
    	if(size <= 0 || size >= 9) {
    		return null;
    	}
    	int i = 0;
    	byte[] data = new byte[size];
    	for(i = (size - 1);i >= 0;i--) {
    		// 取最低字节
    		data[i] = (byte) (longVal & 0xff);
    		// 右移8位，处理下一个字节
    		longVal = longVal >> 8;	
    	}
    	return data;
    }
    /**
     * @Title: asciiToInt
     * @Description: ACSII码转为Int
     * @param ascii ACSII码
     * @return int 相应的数值
     */
    public static int asciiToInt(byte ascii) {
    	int res = 0;
    	// Hex digits of either case map to 0 to 15. Any other byte returns its unsigned value,
    	// with no error signalled.
    	if(ascii >= 0x30 && ascii <= 0x39) {
    		res = ascii - 0x30;
    	}else if(ascii >= 0x41 && ascii <= 0x46) {
    		res = ascii - 0x41 + 0x0A;
    	}else if(ascii >= 0x61 && ascii <= 0x66) {
    		res = ascii - 0x61 + 0x0A;
    	}else {
    		res = ascii & 0xff;
    	}
    	return res;
    }

	/**
     * @Title: hexToBytes
     * @Description: 十六进制字符串转字节数组
     * @param hex 十六进制字符串
     * @return byte[] 字节数组
     */
    public static byte[] hexToBytes(String hex) {
		// Each pair of characters makes one byte, so "1A" gives 0x1A. Empty or odd-length input
		// returns null.
		if(hex == null || hex.length() == 0) {
			return null;
		}
		int len = hex.length();
		if(len % 2 != 0) {
			return null;	
		}
		// 转为大写字符串
		hex = hex.toUpperCase();
		
		len = len / 2;
		byte[] data = new byte[len];
		byte[] hexbyte = hex.getBytes();
		int res = 0;
		for(int i = 0; i < len;i++) {
			res = ProtocolPackage.asciiToInt(hexbyte[2*i]);
			// 左移4位，作为高4bit
			data[i] = (byte) ((res & 0xff) << 4);
			res =  ProtocolPackage.asciiToInt(hexbyte[2*i + 1]);
			res = res & 0xff;
			data[i] +=  res;
		}
		return data;
	}
	
	/**
	 * @Title: timeStringToX9Byte
	 * @Description:【暂时支持到秒】 时间字符串转为X9格式时间 字符串格式：YYYYMMDDHHMMSS，默认不支持毫秒，支持秒
	 * @param timeStr String 时间字符串
	 * @return byte[]  X9格式时间
	 */
	public static byte[] timeStringToX9Byte(String timeStr) {
		byte[] dataBuff = new byte[9];
		// Strings of 13 characters or fewer give nine zero bytes. Otherwise the layout is a 2-byte
		// big-endian year, then month, day, hour, minute and second, then two zero millisecond
		// bytes. Non-digit fields throw NumberFormatException.
		if(timeStr == null || timeStr.length() <= 13) {
			// 字符串不合法，全部清空
			for(int i = 0; i < 9;i++) {
				dataBuff[i] = 0;
			}
		}else {
			// 年
			String yearStr = timeStr.substring(0, 4);
			// 月
			String monthStr = timeStr.substring(4, 6);
			// 日
			String dayStr = timeStr.substring(6, 8);

			// 时
			String hourStr = timeStr.substring(8, 10);
			// 分
			String minStr = timeStr.substring(10, 12);
			// 秒
			String secStr = timeStr.substring(12, 14);

			int year = Integer.valueOf(yearStr);
			int month = Integer.valueOf(monthStr);
			int day = Integer.valueOf(dayStr);
			int hour = Integer.valueOf(hourStr);
			int min = Integer.valueOf(minStr);
			int sec = Integer.valueOf(secStr);
			// 年
			byte[] yearByte = addIntToByte(year, 2);
			System.arraycopy(yearByte, 0, dataBuff, 0, 2);
			// 月
			dataBuff[2] = (byte) (month & 0xff);
			// 日
			dataBuff[3] = (byte) (day & 0xff);
			// 时
			dataBuff[4] = (byte) (hour & 0xff);
			// 分
			dataBuff[5] = (byte) (min & 0xff);
			// 秒
			dataBuff[6] = (byte) (sec & 0xff);
			// 毫秒，暂时不支持
			dataBuff[7] = 0;
			dataBuff[8] = 0;
		}
		return dataBuff;
	}
	
	/**
	 * @Title: timeX9ByteToString
	 * @Description: X9格式时间转为时间字符串 字符串格式：YYYYMMDDHHMMSS
	 * @param data byte[] X9时间数据
	 * @param start int 开始位置
	 * @param size int 字节数量(X9时间格式)
	 * @return String 时间字符串
	 */
	public static String timeX9ByteToString(byte[] data,int start,int size) {
		// Reads the bytes from start to start+6 and zero-pads each field, so month 3 becomes "03".
		String timeStr = "";
		int year = getIntVal(data, start, 2);
		int month = data[start + 2]&0xff;
		int day = data[start + 3]&0xff;
		int hour = data[start + 4]&0xff;
		int min = data[start + 5]&0xff;
		int sec = data[start + 6]&0xff;
		timeStr = String.format("%04d%02d%02d%02d%02d%02d", year,month,day,hour,min,sec);
		return timeStr;
	}

	/**
	 * @Title: dimGradeToPer
	 * @Description: 亮度等级转百分比
	 * @param grade int 亮度等级
	 * @return int 百分比
	 */
	public static int dimGradeToPer(int grade) {
		int percentage = 0;
		// Grades 0 to 31 map to (grade+1)*3.125 truncated, so 0 gives 3 and 31 gives 100. Higher
		// grades clamp at 100.
		grade = grade + 1;
		// 范围从0-32 ===> 0-100
		percentage = (int) (grade * 3.125);
		if (percentage > 100) {
			percentage = 100;
		}
		return percentage;
	}

	/**
	 * @Title: dimPerToGrade
	 * @Description: 亮度百分比转等级
	 * @param percentage 百分比
	 * @return int 亮度等级
	 */
	public static int dimPerToGrade(int percentage) {
		int grade = 0;
		// 范围从0-32 ===> 0-100
		// Rounding up inverts dimGradeToPer: 6 percent gives grade 1 and 100 gives 31.
		grade = (int) Math.ceil(percentage / 3.125);
		grade = grade - 1;
		if (grade < 0) {
			grade = 0;
		}
		return grade;
	}
}
