/*
 * Builds outgoing command frames for X9 devices and parses the payloads the devices upload,
 * handing the decoded values to one shared DeviceRealStatus sink. Outgoing commands assemble a
 * small byte payload and go through sendDataToX9, which wraps it with
 * ProtocolPackage.x9PackageToSend and passes the frame to NettyX9Service. The upload handlers walk
 * length-prefixed fields, with inRange guarding the reads. When x9RealStatusPush is set they push
 * the result to it, and several then answer the device with a one-byte zero payload under a reply
 * command code. The sink must be assigned before uploads arrive for anything to be forwarded;
 * parsing and replies happen either way.
 */
package com.tellevan.x9.protocol;

import com.tellevan.fcms.protocol.ProtocolPackage;
import com.tellevan.x9.devinfor.DeviceInforX9Var;
import com.tellevan.x9.tcpservice.DeviceRealStatus;
import com.tellevan.x9.tcpservice.NettyX9Service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class X9ProtocolDeal
{
    /**
     * Static callback target shared by every upload handler. Each handler checks it for null, so
     * while it is unset, messages are still parsed and acknowledged but nothing is forwarded.
     */
    public static  DeviceRealStatus x9RealStatusPush = null;
    public X9ProtocolDeal()
    {
    }    
    
    /**
     * Forwards the online flag only when a sink is set, and returns 0 whether or not anything was
     * pushed.
     */
    public static int x9OnlineStatusPush(String deviceId,int onlineFlag)
    {
        if(x9RealStatusPush!=null)
            x9RealStatusPush.deviceOnlineStatus(deviceId, onlineFlag);
        return 0;
    }
    
    /**
     * Returns -1 when packaging yields null, otherwise whatever NettyX9Service.sendMessageToX9
     * returns; the callers in this class ignore that result and return 0 themselves.
     */
    public static int sendDataToX9(byte[] data,int dataLen,String deviceId,int folNum,int cmd,int flag)
    {
    	byte[] proBuff = ProtocolPackage.x9PackageToSend(data, dataLen, deviceId, folNum, cmd, flag);
    	//将协议包发送给X9设备
    	if(proBuff != null)
    	{
    		return NettyX9Service.sendMessageToX9(proBuff, deviceId);
    	}
    	return -1;
    }
    
    public static int x9AutoTimeToDevice(String deviceId)
    {
    	
    	// The clock is read in UTC, so the device gets the same values whatever the server's
    	// default zone is.
    	TimeZone zone = TimeZone.getTimeZone("GMT+00:00");
    	 //设置时区
    	Calendar cal = Calendar.getInstance(zone);
    	//获得当前时间
    	int year = cal.get(Calendar.YEAR);
    	// Calendar months count from 0, so one is added to send January as 1.
    	int month = cal.get(Calendar.MONTH)+1;
    	int day = cal.get(Calendar.DAY_OF_MONTH);
    	int hour = cal.get(Calendar.HOUR_OF_DAY);
    	int minute = cal.get(Calendar.MINUTE);
    	int second = cal.get(Calendar.SECOND);
    	int millisecond = cal.get(Calendar.MILLISECOND);
    	byte[] yearByte = ProtocolPackage.addIntToByte(year,2);
    	byte[] millisecondByte = ProtocolPackage.addIntToByte(millisecond, 2);
    	
    	// Nine-byte payload: the year in bytes 0-1, then month, day, hour, minute and second at
    	// one byte each, and milliseconds in bytes 7-8. A millisecond value such as 999 does not
    	// fit in one byte, hence the two-byte field.
    	byte[] dataBuff = new byte[9];
    	System.arraycopy(yearByte, 0, dataBuff, 0, 2);
    	dataBuff[2] = (byte)(month & 0xFF);
    	dataBuff[3] = (byte)(day & 0xFF);
    	dataBuff[4] = (byte)(hour & 0xFF);
    	dataBuff[5] = (byte)(minute & 0xFF);
    	dataBuff[6] =  (byte)(second & 0xFF);
    	System.arraycopy(millisecondByte, 0, dataBuff, 7, 2);
    	//将协议包发送给X9设备
    	sendDataToX9(dataBuff, 9, deviceId, 1, 0x06, 1);
		    	
    	return 0;
    }
    
    public static int x9AutoReadStatus(String deviceId)
    {
    	// The last three bytes, 3, 5 and 11, are the same status IDs that x9StatusQueryDeal
    	// decodes as switch, brightness and resolution reports.
    	byte[] dataBuff = new byte[4];
    	dataBuff[0] = 3;
    	dataBuff[1] = 3;
    	dataBuff[2] = 5;
    	dataBuff[3] = 11;
    	//将协议包发送给X9设备
    	sendDataToX9(dataBuff, 4, deviceId, 1, 0x08, 1);
    	
    	return 0;
    }
    
    public static int x9BlockSizeSet(String deviceId)
    {
    	// The block size comes from DeviceInforX9Var.x9BlockSizeDeFault and fills bytes 3-4 of a
    	// five-byte payload sent under command 0x18.
    	byte[] blockSizeByte = ProtocolPackage.addIntToByte(DeviceInforX9Var.x9BlockSizeDeFault, 2);
    	byte[] dataBuff = new byte[5];
    	dataBuff[0] = 1;
    	dataBuff[1] = 0;
    	dataBuff[2] = 2;
    	System.arraycopy(blockSizeByte, 0, dataBuff, 3, 2);
		//将协议包发送给X9设备
		sendDataToX9(dataBuff, 5, deviceId, 1, 0x18, 1);
    	    	
    	return 0;
    }
    
    //判断数据区间是否在报文范围内
    private static boolean inRange(byte[] data,int startP,int len)
    {
    	// True when len bytes starting at startP lie inside data. For example, with length 10 and
    	// startP 8, len 2 passes (8 <= 8) and len 3 fails. Writing the test as startP <= length -
    	// len keeps the sum out of the comparison, and a null array, negative start or negative
    	// length gives false.
    	return (data != null) && (startP >= 0) && (len >= 0) && (startP <= data.length - len);
    }
    
    //产品版本信息处理函数
    private static int x9VersionDeal(byte[] data,String deviceId,int startP)
    {
    	// Reads three length-prefixed ASCII strings: product, software and hardware version. The
    	// first two checks ask for size+1 bytes so the next length byte is known to exist before
    	// it is read; the last asks only for size. Any short read returns -1 with nothing pushed.
    	int size = 0;
    	String productVersion = "";
    	String softwareVersion = "";
    	String hardwareVersion = "";
    	if(!inRange(data,startP,1))
    	{
    		return -1;
    	}
    	size = data[startP]&0xFF;
    	startP++;
    	if(!inRange(data,startP,size+1))
    	{
    		return -1;
    	}
    	productVersion = ProtocolPackage.getAsciiStr(data,startP,size);
    	startP += size;
    	size = data[startP]&0xFF;
    	startP++;
    	if(!inRange(data,startP,size+1))
    	{
    		return -1;
    	}
    	
    	softwareVersion = ProtocolPackage.getAsciiStr(data,startP,size);
    	startP += size;
    	size = data[startP]&0xFF;
    	startP++;
    	if(!inRange(data,startP,size))
    	{
    		return -1;
    	}
    	
    	hardwareVersion = ProtocolPackage.getAsciiStr(data,startP,size);
    	if(x9RealStatusPush != null)
        {
    		//将数据推送给接入商
        	x9RealStatusPush.deviceVersionInfor(deviceId, productVersion, softwareVersion, hardwareVersion);
        }
    	return 0;
    }
    
    //处理登录操作
    public static int x9LoginInDeal(byte[] data,String playIds,String deviceId,int folNum)
    {
		// The version block is parsed at the fixed offset 13 of the login frame. Its -1 result is
		// ignored, so a malformed version still gets the login reply.
		x9VersionDeal(data,deviceId,13);//处理版本号
    			
		byte[] dataBuff = null;
    	int dataBuffLen = 0;
    	int playIdsLen = (playIds == null) ? 0 : playIds.getBytes().length;
    	// A null play list, or one whose encoded form is empty, gives a single zero byte.
    	if( (playIds == null) || (playIdsLen == 0))
    	{
    		//设置播放列表为空，也就是X9设备进入默认播放列表
    		dataBuff = new byte[1];
    		dataBuff[0] = 0;
    		dataBuffLen = 1;
    	}
    	else
    	{
    		// Layout is 0, 1, the list length, the list bytes, then eight zero bytes, so the list
    		// length plus 11; for example, "abc" gives 14 bytes. Only the low byte of the length
    		// is stored, and getBytes uses the platform default charset.
    		dataBuffLen += (playIdsLen+11);
    		dataBuff = new byte[dataBuffLen];    			
    		dataBuff[0]=0;
    		dataBuff[1]=1;
    		//播放列表种的字符长度
    		dataBuff[2]=(byte)(playIdsLen&0xFF);
    		//设置播放列表的内容
    		System.arraycopy(playIds.getBytes(), 0, dataBuff, 3, playIdsLen);
    		
    		dataBuff[3+playIdsLen] = 0;
    		dataBuff[4+playIdsLen] = 0;
    		dataBuff[5+playIdsLen] = 0;
    		dataBuff[6+playIdsLen] = 0;
    		
    		dataBuff[7+playIdsLen] = 0;
    		dataBuff[8+playIdsLen] = 0;
    		dataBuff[9+playIdsLen] = 0;
    		dataBuff[10+playIdsLen] = 0;
	    	
    	}
    	//发送给节目托管器
    	sendDataToX9(dataBuff, dataBuffLen, deviceId, folNum, 0x81, 0);
		    	    	
		return 0;
    }
    
    //心跳操作处理
    public static int x9BeatDeal(String deviceId,int folNum)
    {
    	// The heartbeat reply is a one-byte zero payload under command 130, echoing the device's
    	// folNum.
    	byte[] dataBuff = new byte[1];
    	dataBuff[0] = 0;
    	//发送给节目托管器
		sendDataToX9(dataBuff, 1, deviceId, folNum, 130, 0);    	
		return 0;
    }
    
    public static int x9SwitchDimControl(String deviceId,int folNum,int res,int flag)
    {
		// The key is the device ID followed by folNum padded to five digits, so "A1" and 42 give
		// "A100042". The map is updated only when the key is already present, so a result for an
		// unknown key is dropped.
		String key = String.format("%s%05d",deviceId,folNum);
		Integer value = DeviceInforX9Var.devX9ControlMap.get(key);
		if(value != null)
		{
			DeviceInforX9Var.devX9ControlMap.put(key, res);
		}				
		return 0;
    }
    
    private static int x9TimeZoneDeal(byte[] data,String deviceId,int startP,int dataLen)
    {
    	// Same three length-prefixed string layout as x9VersionDeal, here zone ID, GMT offset and
    	// short zone name, and any short read returns -1 before anything is pushed.
    	int size = 0;
    	String zoneId = "";
    	String gmtOffset = "";
    	String zoneShort = "";
    	if(!inRange(data,startP,1))
    	{
    		return -1;
    	}
    	size = data[startP]&0xFF;
    	startP++;
    	if(!inRange(data,startP,size+1))
    	{
    		return -1;
    	}
    	zoneId = ProtocolPackage.getAsciiStr(data,startP,size);
    	startP += size;
    	size = data[startP]&0xFF;
    	startP++;
    	if(!inRange(data,startP,size+1))
    	{
    		return -1;
    	}
    	
    	gmtOffset = ProtocolPackage.getAsciiStr(data,startP,size);
    	startP += size;
    	size = data[startP]&0xFF;
    	startP++;
    	if(!inRange(data,startP,size))
    	{
    		return -1;
    	}
    	
    	zoneShort = ProtocolPackage.getAsciiStr(data,startP,size);
    	if(x9RealStatusPush != null)
        {
    		//将数据推送给接入商
    		x9RealStatusPush.deviceTimeZone(deviceId, zoneId, gmtOffset, zoneShort);
        }
    	return 0;
    }
    
    private static int x9TimeParamDeal(byte[] data,String deviceId,int startP,int dataLen)
    {
    	if(!inRange(data,startP,1))
    	{
    		return -1;
    	}
    	// The first byte is the time type. Only type 1 with at least two bytes in range carries a
    	// parameter string, taken from startP+2 up to startP+dataLen, so dataLen 6 yields four
    	// bytes. Other types are still pushed, with an empty string.
    	int timeType = data[startP]&0xFF;
    	String paramStr = "";
    	
    	if((timeType == 1) && (dataLen >= 2) && inRange(data,startP,dataLen))
    	{
    		int endP = startP+dataLen;
    		startP++;
    		startP++;
    		byte[] paramByte = Arrays.copyOfRange(data, startP, endP);
    		paramStr = new String(paramByte);
    	}
    	if(x9RealStatusPush != null)
        {
    		//将数据推送给接入商
    		x9RealStatusPush.deviceTimeParam(deviceId, timeType, paramStr);
        }
    	return 0;
    }
    
    private static int environmentParamDeal(byte[] data,String deviceId,int startP,int dataLen)
    {
    	int sourceType = 0;
    	int channel = 0;
    	int upload = 0;
    	int size = 0;
    	String source = "";
    	// The header is source type, channel, upload flag and source length. The source text is
    	// kept only when that length plus 4 equals dataLen exactly, e.g. length 5 with dataLen 9.
    	// A mismatch still pushes the header values with an empty source, while a block of 3 bytes
    	// or fewer pushes nothing.
    	if((dataLen > 3) && inRange(data,startP,dataLen))
    	{
	    	sourceType = data[startP]&0xFF;
	    	channel = data[startP+1]&0xFF;
	    	upload = data[startP+2]&0xFF;
	    	size = data[startP+3]&0xFF;
	    	size += 4;
	    	if(size == dataLen)
	    	{
	    		int endP = startP+dataLen;
	    		startP++;
	    		startP++;
	    		startP++;
	    		startP++;
	    		byte[] sourceByte = Arrays.copyOfRange(data, startP, endP);
	    		source = new String(sourceByte);
	    	}
	    	if(x9RealStatusPush != null)
	        {
	    		//将数据推送给接入商
	    		x9RealStatusPush.environmentParam(deviceId, sourceType, channel, upload, source);
	        }
    	}
    	return 0;
    }
    
    //返回状态查询信息
    public static int x9StatusQueryDeal(byte[] data,String deviceId,int startP,int folNum,int returnFlag)
    {
    	int statusId = 0;
    	int supportFlag = 0;
    	int statusLen = 0;
    	int width = 0;
    	int height = 0;
    	// The byte at startP is skipped, and the last two bytes of the frame are left out of the
    	// scan.
    	startP++;    	
    	int endP = data.length - 2;
    	int i = 0;
    	// Each entry is ID, support flag, two-byte length, then data, so the step is statusLen+4;
    	// statusLen 2 moves i from 10 to 16. An unsupported entry sets statusLen to 0 and advances
    	// 4 bytes. Either bounds check ends the whole scan rather than skipping the entry.
    	for(i=startP;i<endP;i+=statusLen+4)
    	{
    		statusId = data[i]&0xFF;
    		supportFlag = data[i+1]&0xFF;
    		if(supportFlag == 1)
    		{
    			if((i+4) > endP)
    			{
    				break;//数据中处理范围，退出处理
    			}
    			statusLen = ProtocolPackage.getIntVal(data,i+2,2);//状态数据长度
    			if((i+statusLen+4) > endP)
    			{
    				break;//数据中处理范围，退出处理
    			}
    			// Sub-handler results are ignored, and an ID not listed here is stepped over by
    			// its length.
    			switch(statusId)
    			{
	    			case 2:
	    				x9VersionDeal(data,deviceId,i+4);
	    				break;
	    			case 3://开关状态上报
	    				if(x9RealStatusPush != null)
	    		        {
	    		    		//将数据推送给接入商
	    					x9RealStatusPush.deviceSwitchStaus(deviceId,data[i+4]&0xFF);
	    		        }
	    				break;
	    			case 4://时间同步参数上报
	    				x9TimeParamDeal(data,deviceId,i+4,statusLen);
	    				break;
	    			case 5://亮度状态上报
	    				if(x9RealStatusPush != null)
	    		        {
	    		    		//将数据推送给接入商
	    					x9RealStatusPush.deviceDimmStatus(deviceId,data[i+4]&0xFF);
	    		        }
	    				break;
	    			case 8://时区参数上报
	    				x9TimeZoneDeal(data,deviceId,i+4,statusLen);
	    				break;	
	    			case 11://设备分辨率
	    				if(statusLen < 4)
	    				{
	    					break;
	    				}
	    				// Width is read first and height second, but the sink receives them as
	    				// height, then width.
	    				width = ProtocolPackage.getIntVal(data,i+4,2);
	    				height = ProtocolPackage.getIntVal(data,i+6,2);
	    				if(x9RealStatusPush != null)
	    		        {
	    		    		//将数据推送给接入商
	    					x9RealStatusPush.deviceResolution(deviceId,height, width);
	    		        }
	    				break;
	    			case 13://环境传感器参数上报
	    				environmentParamDeal(data,deviceId,i+4,statusLen);
	    				break;
    			}
    		}
    		else
    		{
    			statusLen = 0; //长度为0
    		}
    	}
    	// The 0x89 acknowledgement is sent only when returnFlag is 1.
    	if(returnFlag == 1)
    	{
    		byte[] dataBuff = new byte[1];
	    	dataBuff[0] = 0;    	
	    	//发送给节目托管器
	    	sendDataToX9(dataBuff, 1, deviceId, folNum, 0x89, 0);
    	 }
    	return 0;
    }
    
    //播放状态上报处理
    public static int x9PlayStatusQueryDeal(byte[] data,String deviceId,int startP,int folNum,int returnFlag)
    {
    	int size = 0;
    	int dataLen = 0;
    	int i = 0;
    	String playId = "";
    	String nowPlanId = "";
    	String nowProgramId = "";
    	long fileSize = 0;//文件大小
    	long downSize = 0;
    	String planId = "";
    	Map map = null;
    	List<Map> planList = new ArrayList<Map>();
    	//播放列表ID
    	if(!inRange(data,startP,1))
    	{
    		return -1;
    	}
    	// Three length-prefixed IDs come first, checked like the version strings: play list,
    	// current plan and current program.
    	size = data[startP]&0xFF;
    	startP++;
    	if(!inRange(data,startP,size+1))
    	{
    		return -1;
    	}
    	playId = ProtocolPackage.getAsciiStr(data,startP,size);
    	startP += size;
    	//当前播放的节目单ID
    	size = data[startP]&0xFF;
    	startP++;
    	if(!inRange(data,startP,size+1))
    	{
    		return -1;
    	}
    	nowPlanId = ProtocolPackage.getAsciiStr(data,startP,size);
    	startP += size;
    	//当前播放的节目ID
    	size = data[startP]&0xFF;
    	startP++;
    	if(!inRange(data,startP,size))
    	{
    		return -1;
    	}
    	nowProgramId = ProtocolPackage.getAsciiStr(data,startP,size);
    	startP += size;    	
    	// One byte after the program ID is skipped before the plan list, which again stops two
    	// bytes short of the frame end.
    	startP++;
    	dataLen = data.length - 2;
    	//节目单文件列表
    	for(i=startP;i<dataLen;)
    	{
    		size = data[i]&0xFF;
    		// Each plan entry is a length byte, the ID, an 8-byte file size and an 8-byte
    		// downloaded size, so it is size+17 bytes in all; a 4-byte ID takes 21 bytes. A
    		// truncated entry ends the list, and the entries already read are kept.
    		if(i+size+17 > dataLen)//数据不好
    		{
    			break;
    		}
    		i++;
    		planId = ProtocolPackage.getAsciiStr(data,i,size);
    		i+=size;
    		fileSize = ProtocolPackage.getLongVal(data,i,8);
    		i+=8;
    		downSize = ProtocolPackage.getLongVal(data,i,8);
    		i+=8;
    		// These raw maps hold planId as a String and both sizes as autoboxed Longs.
    		map = new HashMap();
    		map.put("planId", planId);
    		map.put("fileSize", fileSize);
    		map.put("downSize", downSize);
    		planList.add(map);
    	}
    	if(x9RealStatusPush != null)
        {
    		//将数据推送给接入商
    		x9RealStatusPush.devicePlayStatus(deviceId, playId, nowPlanId, nowPlanId, nowProgramId, planList);
        }
    	
    	// The 0x9E acknowledgement is sent only when returnFlag is 1.
    	if(returnFlag == 1)
    	{
    		byte[] dataBuff = new byte[1];
	    	dataBuff[0] = 0;    	
	    	//发送给节目托管器
	    	sendDataToX9(dataBuff, 1, deviceId, folNum, 0x9E, 0);
    	 }
    	return 0;
    }
    
    //处理环境数据请求
    public static int x9EnvironmentReqDeal(byte[] data,String deviceId,int startP,int folNum)
    {
    	int size = 0;
    	if(!inRange(data,startP,1))
    	{
    		return -1;
    	}
    	// One length-prefixed source string is read, and the request's folNum is passed to the
    	// sink with it.
    	size = data[startP]&0xFF;
    	startP++;
    	if(!inRange(data,startP,size))
    	{
    		return -1;
    	}
    	//来源
    	String source = ProtocolPackage.getAsciiStr(data,startP,size);
    	
    	if(x9RealStatusPush != null)
        {
    		//将数据推送给接入商
    		x9RealStatusPush.environmentDataReq(deviceId, source, folNum);
        }
    	return 0;
    }
    
    //环境数据变量上报
    public static int x9EnvironmentVarDeal(byte[] data,String deviceId,int startP,int folNum,int returnFlag)
    {
    	int dataLen = 0;
    	int size = 0;
    	int flag = 0;
    	String key = "";
    	String value = "";
    	int i = 0;
    	startP++;  
    	dataLen = data.length - 2;
    	Map<String, String> map = new HashMap<String, String>();
    	// Each variable is key length, key, a flag byte, value length, then value. The first check
    	// covers the key plus those three bytes; the second covers the value. A repeated key keeps
    	// its last value, and a truncated entry ends the scan.
    	for(i=startP;i<dataLen;)
    	{
    		size = data[i]&0xFF;
    		if(i+size+3 > dataLen)
    		{
    			break;
    		}
    		i++;
    		key = ProtocolPackage.getAsciiStr(data,i,size);
    		i += size; 
    		flag = data[i]&0xFF;
    		i++; 
    		size = data[i]&0xFF;
    		i++; 
    		if(i+size > dataLen)
    		{
    			break;
    		}
    		value = ProtocolPackage.getAsciiStr(data,i,size);
    		i += size;    		
    		map.put(key, value);
    	}
    	if(x9RealStatusPush != null)
        {
    		//将数据推送给接入商
    		x9RealStatusPush.environmentVar(deviceId, map);
        }
    	if(returnFlag == 1)
    	{
    		byte[] dataBuff = new byte[1];
	    	dataBuff[0] = 0;    	
	    	//发送给节目托管器
	    	sendDataToX9(dataBuff, 1, deviceId, folNum, 0x9F, 0);
    	 }
    	return 0;
    }
    
    //处理升级状态上报的消息
    public static int x9UpgradeStatusDeal(byte[] data,String deviceId,int startP,int folNum)
    {
    	int taskLen = 0;
    	int endP = 0;
    	int percentage = 0;
    	int updateStatus = 0;
    	String taskId = "";
    	//任务ID
    	if(!inRange(data,startP,1))
    	{
    		return -1;
    	}
    	taskLen = data[startP]&0xFF;
    	startP++;
    	// taskLen+5 covers the task ID, one percentage byte and the four-byte status.
    	if(!inRange(data,startP,taskLen+5))
    	{
    		return -1;
    	}
    	endP = startP+taskLen;
    	byte[] taskIdByte = Arrays.copyOfRange(data, startP, endP);
    	taskId = new String(taskIdByte);
    	//百分比
    	percentage = data[endP];
    	endP++;
    	//升级状态
    	updateStatus = ProtocolPackage.getIntVal(data,endP,4);
    	
    	if(x9RealStatusPush != null)
        {
    		//将数据推送给接入商
    		x9RealStatusPush.deviceUpgradeStatus(deviceId, taskId, percentage, updateStatus);
        }
    	
    	//返回通用响应
    	byte[] dataBuff = new byte[1];
    	// The 0xAA acknowledgement goes out for every report that passes the range checks, whether
    	// or not a sink is set.
    	dataBuff[0] = 0;    	
    	//发送给节目托管器
    	sendDataToX9(dataBuff, 1, deviceId, folNum, 0xAA, 0);
    	return 0;
    }
    
    public static int x9FaultStatusUploadDeal(byte[] data,String deviceId,int startP,int folNum)
    {
    	int type = 0;
    	int faultLen = 0;
    	int value = 0;
    	int dataLen = data.length;
    	int i = 0;
    	// Records start one byte after startP, and the last two frame bytes are excluded. Each
    	// record is type, two-byte length and data, stepping faultLen+3.
    	dataLen = dataLen-2;
    	startP++; 
    	Map<String, Integer> map = null;
    	List<Map<String, Integer>> mapList = new ArrayList<Map<String, Integer>>();
    	for(i=startP;i<dataLen;i+=faultLen+3)
    	{
    		if(i+3 > dataLen)
    		{
    			break;
    		}
    		type = data[i]&0xFF;
    		//数据长度
    		faultLen = ProtocolPackage.getIntVal(data,i+1,2);
    		// Only types 1 to 5 and 13 are kept, with the first data byte as the value. Other
    		// types are set to 0 and dropped, but the step still uses their length.
    		switch(type)
    		{
	    		case 1://供电状态
	    		case 2://播放终端状态
	    		case 3://显示设备状态
	    		case 4://通讯状态
	    		case 5://硬件状态
	    		case 13://环境状态
	    			value = data[i+3]&0xFF;	    			
	    			break;
	    		default:
	    			type = 0;
	    			break;	    			
    		}
    		if(type > 0)
    		{
    			map = new HashMap<String, Integer>();
    			map.put("type", type);
    			map.put("value", value);
    			mapList.add(map);
    		}
    	}
    	// The sink is called only when at least one known fault was found, while the 0x8A reply is
    	// sent in every case.
    	if((mapList.size() > 0)&&(x9RealStatusPush!=null))
    	{
    		x9RealStatusPush.deviceFaultStatus(deviceId, mapList);
    	}
    	
    	byte[] dataBuff = new byte[1];
    	dataBuff[0] = 0;    	
    	//发送给节目托管器
    	sendDataToX9(dataBuff, 1, deviceId, folNum, 0x8A, 0);
    	return 0;
    }
    
    //节目单执行状态上报
    public static int x9PlanExecStatusUploadDeal(byte[] data,String deviceId,int startP,int folNum)
    {
    	String planId = "";
    	String itemId = "";
    	String itemExecTime = "";
    	int size = 0;
    	int execRes = 0;
    	int ctrlType = 0;//执行类型
    	int ctrlValue = 0;//项目状态
    	int errCode = 0;//错误代码
    	String errMessage = "";//错误信息
    	//节目单ID
    	if(!inRange(data,startP,1))
    	{
    		return -1;
    	}
    	size = data[startP]&0xFF;
    	startP++;
    	if(!inRange(data,startP,size+1))
    	{
    		return -1;
    	}
    	planId = ProtocolPackage.getAsciiStr(data,startP,size);
    	startP += size;
    	//项目ID
    	size = data[startP]&0xFF;
    	startP++;
    	// size+26 covers the item ID, two 9-byte times, ctrlType, four bytes starting with
    	// ctrlValue, execRes, errCode and the message length byte, so every fixed read below is
    	// already in range.
    	if(!inRange(data,startP,size+26))
    	{
    		return -1;
    	}
    	itemId = ProtocolPackage.getAsciiStr(data,startP,size);
    	startP += size;
    	//第一个时间字段不使用
    	ProtocolPackage.timeX9ByteToString(data,startP,9);
    	startP += 9;
    	//执行时间
    	itemExecTime = ProtocolPackage.timeX9ByteToString(data,startP,9);
    	startP += 9;
    	ctrlType = data[startP];
    	startP++;
    	ctrlValue = data[startP];
    	// Only the first of these four bytes is read, as ctrlValue.
    	startP += 4;
    	execRes = data[startP];
    	startP++;
    	errCode = data[startP];
    	startP++;
    	// This length is read without masking. A byte above 127 gives a negative size, which
    	// inRange rejects with -1.
    	size = data[startP];
    	startP++;
    	if(!inRange(data,startP,size))
    	{
    		return -1;
    	}
    	errMessage = ProtocolPackage.getAsciiStr(data,startP,size);
    	if(x9RealStatusPush != null)
        {
    		//将数据推送给接入商
    		x9RealStatusPush.devicePlanExecStatus(deviceId, planId, itemId, itemExecTime,ctrlType,ctrlValue,execRes,errCode,errMessage);
        }
    	byte[] dataBuff = new byte[1];
    	dataBuff[0] = 0;    	
    	//发送给节目托管器
    	sendDataToX9(dataBuff, 1, deviceId, folNum, 0xAC, 0);
    	return 0;
    }
    
    //物料执行状态上报
    public static int x9MaterialStatusUploadDeal(byte[] data,String deviceId,int startP,int folNum)
    {
    	String playId = "";
    	String materialId = "";
    	String startTime = "";
    	String endTime = "";
    	int size = 0;
    	//播放列表ID
    	if(!inRange(data,startP,1))
    	{
    		return -1;
    	}
    	size = data[startP]&0xFF;
    	startP++;
    	if(!inRange(data,startP,size+1))
    	{
    		return -1;
    	}
    	playId = ProtocolPackage.getAsciiStr(data,startP,size);
    	startP += size;
    	//物料ID
    	size = data[startP]&0xFF;
    	startP++;
    	// size+18 covers the material ID and the two 9-byte start and end times.
    	if(!inRange(data,startP,size+18))
    	{
    		return -1;
    	}
    	materialId = ProtocolPackage.getAsciiStr(data,startP,size);
    	startP += size;  
    	startTime = ProtocolPackage.timeX9ByteToString(data,startP,9);
    	startP += 9;
    	endTime = ProtocolPackage.timeX9ByteToString(data,startP,9);
    	if(x9RealStatusPush != null)
        {
    		//将数据推送给接入商
    		x9RealStatusPush.materialStatusUpload(deviceId, playId, materialId, startTime, endTime);
        }
    	byte[] dataBuff = new byte[1];
    	dataBuff[0] = 0;    	
    	//发送给节目托管器
    	sendDataToX9(dataBuff, 1, deviceId, folNum, 0x9D, 0);
    	return 0;
    }

}
