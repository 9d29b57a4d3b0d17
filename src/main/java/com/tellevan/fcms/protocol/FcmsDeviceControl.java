/*
 * Builds command frames for a device protocol and exchanges them over a single TCP client that
 * each instance creates in its constructor. Most methods put a two-byte command header and any
 * payload into a byte array and wrap it with ProtocolPackage.fcmsPackageToSend. If a frame is
 * built, they return whatever sendDataToService yields for the device's protocol version and a
 * per-command number. Otherwise they return a local RetrunData with a message and a timestamp.
 * File upload and download instead loop block by block through fileDataPassThrough, moving a
 * 4-byte big-endian offset forward by the block size from DeviceInfor. Every command shares the
 * one socket, and closeSocketConnect releases it; no method here reopens it.
 */
package com.tellevan.fcms.protocol;

import com.tellevan.fcms.devinfor.DeviceInfor;
import com.tellevan.tcp.client.TcpSocketCilent;
import com.tellevan.tools.RetrunData;
import com.tellevan.tools.time.DateFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FcmsDeviceControl {
	
	/**
	 * Set only by the constructors and never replaced, so every command on one instance goes
	 * through the same connection.
	 */
	private TcpSocketCilent tcpSocketCilent = null;
	
	//设备的 ip 地址 和端口号
	public FcmsDeviceControl(String ipAddr,int ipPort,int timeOut) {

		//创建socket对象
		tcpSocketCilent = new TcpSocketCilent(ipAddr,ipPort,timeOut);
	}
	
	/**
	 * Same as the three-argument constructor, with 5000 passed as the timeout argument.
	 */
	public FcmsDeviceControl(String ipAddr,int ipPort){
		//创建socket对象
		tcpSocketCilent = new TcpSocketCilent(ipAddr,ipPort,5000);
	}
	
	/**
	 * 功能： 关闭TCP 连接对象
	 */
	public boolean closeSocketConnect(){
		// Tolerates a missing client, and the method reports true whether or not anything was
		// closed.
		if(tcpSocketCilent!=null){
			tcpSocketCilent.tcpSocketClose();
		}
		return true;
	}
	
	/**
	 * 功能： fcms 协议  读取时间
	 * 协议内容：3037
	 */
	public RetrunData FcmsTimeReadDeal(DeviceInfor di){
		RetrunData rd = new RetrunData();
		// Code 1 marks failure until a transport result replaces rd; rd itself is returned only
		// when nothing was sent or validation failed.
		rd.setCode(1);
		
		byte[] dataBuff = new byte[2];
		dataBuff[0] = 0x30;
		dataBuff[1] = 0x37;
		
    	// A null frame means nothing is sent, and the local rd with its message is returned
    	// instead.
    	byte[] proBuff = ProtocolPackage.fcmsPackageToSend(dataBuff, 2);
    	
    	//发送协议帧
		if(proBuff!=null){
			// The client's own RetrunData is returned as is, so its code, message and data come
			// entirely from the transport; the version and the number 10 are passed through
			// unchanged.
			return  tcpSocketCilent.sendDataToService(proBuff,di.getFcmsVersion(),10);
		}else{
			//协议封包失败，返回失败消息
			rd.setMessage("校时协议封包错误");
			rd.setTime(DateFormat.getNowDataFormat());
		}
		
		return rd;
	}
	
	/**
	 * 功能： fcms 协议  校时
	 * 协议内容：3038 + 14 字节当前时间
	 */
	public RetrunData FcmsTimeSetDeal(DeviceInfor di){
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		
		String fcmsTime = DateFormat.getNowDataFormatFcms();
		
		byte[] dataBuff = new byte[16];
		dataBuff[0] = 0x30;
		dataBuff[1] = 0x38;
		// The formatted time must encode to at least 14 bytes or arraycopy throws; only the first
		// 14 are copied after the header, which gives a 16-byte payload.
		System.arraycopy(fcmsTime.getBytes(), 0, dataBuff, 2, 14);
		
		byte[] proBuff = ProtocolPackage.fcmsPackageToSend(dataBuff, 16);
		
		if(proBuff!=null){
			return tcpSocketCilent.sendDataToService(proBuff,di.getFcmsVersion(),9);
		}else{
			rd.setMessage("校时协议封包错误");
			rd.setTime(DateFormat.getNowDataFormat());
		}
		
		return rd; 
		
	}
	
	/**
	 * 功能： fcms 设备 参数设置
	 * 注意点： 仅仅支持设置 块大小这个参数
	 *  协议内容：3439 00 + 1 字节参数类型 + 4 字节参数值
	 */
	public RetrunData fcmsParamSetDeal(DeviceInfor di,Map<String, String> paramMap){
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		
		String paramType = paramMap.get("paramType");
		// Integer.valueOf throws NumberFormatException on a null or non-numeric paramType, so a
		// missing key fails before any frame is built.
		int paramTypeInt = Integer.valueOf(paramType);
		
		byte[] dataBuff = new byte[10];
		int dataBuffLen = 0;
		
		dataBuff[0] = 0x34;
		dataBuff[1] = 0x39;
		
		dataBuff[2] = 0x00;
		// Only the low byte is kept; for example 1 and 257 both become 0x01.
		dataBuff[3] = (byte)(paramTypeInt&0xff);
		
		//根据不同的参数类型，封装不同的参数
		switch (paramTypeInt) {
		case 1:{
			 String paramVal = paramMap.get("paramVal");
			 int paramValInt = Integer.valueOf(paramVal);
			 // The value goes into bytes 4 to 7, and the length becomes 8: two header bytes, the
			 // 0x00 byte, the type byte and four value bytes.
			 byte[] parambytes = ProtocolPackage.addIntToByte(paramValInt, 4);
			 System.arraycopy(parambytes, 0, dataBuff, 4, 4);
			 dataBuffLen += 8;
		}
		break;
		default:
			rd.setMessage("仅支持设置block size参数");
			break;
		}
		
		//封装协议，并发送设备
		if(dataBuffLen>0){
			byte[] proBuff = ProtocolPackage.fcmsPackageToSend(dataBuff, dataBuffLen);
			if(proBuff!=null){
				return tcpSocketCilent.sendDataToService(proBuff,di.getFcmsVersion(),8);	
			}else{
				rd.setMessage("参数类型查询协议封包错误");
			}
		}
		rd.setTime(DateFormat.getNowDataFormat());
		return rd; 
	}
	
	
	/**
	 * 功能： fcms 设备 参数查询
	 *  协议内容：3438 00 + 1 字节参数类型
	 */
	public RetrunData fcmsParamReadDeal(DeviceInfor di,Map<String, String> paramMap){
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		
		String paramType = paramMap.get("paramType");
		int paramTypeInt = Integer.valueOf(paramType);
		
		// Only types 1 through 8 reach the device; 0 or 9, for example, get the range message.
		if((paramTypeInt>0)&&(paramTypeInt<9)){
			//封装协议主体内容
			byte[] dataBuff = new byte[4];
			dataBuff[0] = 0x34;
			dataBuff[1] = 0x38;
			
			dataBuff[2] = 0x00;
			dataBuff[3] = (byte) (paramTypeInt&0xff);
			
			byte[] proBuff = ProtocolPackage.fcmsPackageToSend(dataBuff, 4);
			
	    	//发送协议帧
			if(proBuff!=null){
				return  tcpSocketCilent.sendDataToService(proBuff,di.getFcmsVersion(),7);
			}else{
				//协议封包失败，返回失败消息
				rd.setMessage("参数类型查询协议封包错误");
			}
		}else{
			rd.setMessage("参数类型取值范围：1-8");
		}
		
		rd.setTime(DateFormat.getNowDataFormat());
		return rd;
	}
	
	/**
	 * 功能： fcms 设备 获取块大小
	 * 
	 */
	private int readBlockSize(DeviceInfor di){
		Map<String,String> map = new HashMap<String,String>();
		map.put("paramType", "1");
		// Reuses the public read with type 1; on code 0 the reply data must be a map, and
		// blockSize is looked up in it.
		RetrunData rd = fcmsParamReadDeal(di, map);
		if(rd.getCode()==0){
			//解析返回的vals
			Map<String, Integer> res = (Map<String, Integer>) rd.getData();
			Integer blockSize = res.get("blockSize");
			if(blockSize!=null){
				return blockSize;
			}
		}
		
		// -1 covers both a failed exchange and a reply that has no blockSize entry.
		return -1;
	}
	
	/**
	 * 功能： fcms 上传文件
	 * paramMap 中 localFileName 为上传文件的路径，devFileName 为设备中存储的文件名称
	 * 协议内容：3130 + 文件名称 + 2B + 4 字节偏移 + 文件数据
	 */
	public RetrunData fcmsFileUpload(DeviceInfor di,Map<String,String> paramMap){
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		
		if(paramMap==null){
			rd.setMessage("文件不存在，检查文件路径或文件是否正确， 路径格式：linux环境 /xxxx/xxxx/ 或 win环境 D:\\xxx\\");
			rd.setTime(DateFormat.getNowDataFormat());
			return rd;
		}
		
		//获得块大小
		int blockSize = di.getBlockSize();
		
		String filePath = paramMap.get("localFileName");
		String fileName = paramMap.get("devFileName");
		
		if((filePath!=null)&&(fileName!=null)){
			FileInputStream fs = null;
			try {
				int downNum = 0; // 上传的次数
				int offSize = 0; // 起始偏移位置
				int fileDatabyteLen = 0;
				File readfile = new File(filePath);
				if(readfile.exists()) {
					fs = new FileInputStream(readfile);
					int fileNameLen = fileName.getBytes().length;
					
					// Leaves 100 bytes beyond one block for the header, the file name, the
					// separator byte and the offset.
					int dataByteLen = blockSize + 100;
					
					byte[] dataBuff = new byte[dataByteLen];
					byte[] contentBuff = new byte[blockSize];
					int dataBuffLen = 0;
					
					//封包协议头和文件名称
					dataBuff[0] = 0x31;
					dataBuff[1] = 0x30;
					System.arraycopy(fileName.getBytes(), 0, dataBuff, 2, fileNameLen);
					
					// For example, with the name "abc" (3 bytes): header at 0-1, name at 2-4, 0x2B
					// at 5, offset at 6-9, and file data from index 10, so dataBuffLen = 3 + 7 =
					// 10.
					dataBuffLen = fileNameLen + 7;
					dataBuff[dataBuffLen-5] = 0x2B;
									
					do {
						 //本块应答成功前，结果为失败
						 rd.setCode(1);
						 // The offset is written big-endian in the four bytes before the data; for
						 // example 2048 becomes 00 00 08 00.
						 dataBuff[dataBuffLen-4] = (byte) ((offSize>>24)&0xFF);
						 dataBuff[dataBuffLen-3] = (byte) ((offSize>>16)&0xFF);
						 dataBuff[dataBuffLen-2] = (byte) ((offSize>>8)&0xFF);
						 dataBuff[dataBuffLen-1] = (byte) (offSize&0xFF);
						 
						 //读取块大小长度的文件数据
						 int readLen = fs.read(contentBuff);
						 // read returns -1 at end of stream, and clamping to 0 keeps arraycopy
						 // from getting a negative length; a file whose size is an exact multiple
						 // of the block size therefore ends with a frame that carries no file
						 // data.
						 if(readLen<0){
							 readLen = 0;
						 }
						 System.arraycopy(contentBuff, 0, dataBuff, dataBuffLen, readLen);
						 
						 fileDatabyteLen = readLen + dataBuffLen;
					    
						 //封装协议帧
						 byte[] proBuff = ProtocolPackage.fcmsPackageToSend(dataBuff, fileDatabyteLen);
					    
						 if(proBuff==null){
							//协议封包失败，返回失败消息
							 rd.setMessage("文件上传协议封包错误");
							 break;
						 }
						 
						 //文件数据透传
						 byte[] resDataByte = tcpSocketCilent.fileDataPassThrough(proBuff,blockSize);
						 
						 if(resDataByte==null){
							 rd.setMessage("文件发送失败，请重试");
							 break;
						 }
						 
						 //解析反馈数据
						if(resDataByte[3]==0x30){
							rd.setCode(0);
							rd.setMessage("上传文件成功"); 
						}else{
							// The error text is the reply minus 7 bytes, taken from index 4; for
							// example a 12-byte reply gives copyOfRange(4, 9), which is 5 bytes. A
							// shorter reply instead reports byte 3 minus 0x30 as a number, so 0x33
							// gives error code 3.
							fileDatabyteLen = resDataByte.length-7;
							if(fileDatabyteLen>0){
								fileDatabyteLen = fileDatabyteLen + 4;
								byte[] errMessage = Arrays.copyOfRange(resDataByte, 4, fileDatabyteLen);
								rd.setMessage(new String(errMessage));
							}else{
								fileDatabyteLen = resDataByte[3]&0xff;
								fileDatabyteLen -= 0x30;
								rd.setMessage(String.format("错误码：%d", fileDatabyteLen));
							}
							break;
						}
						
						//判断是否要继续读取数据
						if(readLen<blockSize){
							break;
						}
						
						//执行到此说明接着获取，此处为偏移
						downNum++;
						// The offset is recomputed from the block count; with a block size of
						// 1024, the third pass sends offset 2048.
						offSize = downNum*blockSize;
						
					} while (true);
									
				}else{	
					rd.setMessage("文件不存在，检查文件路径或文件是否正确， 路径格式：/xxxx/xxxx/ 或 D:\\xxx\\");
				}
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// A read failure on the local file overrides any message the loop had set.
				rd.setCode(1);
				rd.setMessage("读取本地文件失败");
			} finally{
				try {
					// The input stream is closed whether the loop finished, broke out early or
					// threw.
					if(fs != null){
						fs.close();					
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}else{
			rd.setMessage("本地文件路径或设备存储路径必填");
		}
		
		rd.setTime(DateFormat.getNowDataFormat());
		return rd;
		
	}
	
	
	/**
	 * 功能： fcms 下载文件
	 * paramMap 中 localFileName 为下载文件的路径，devFileName 为设备中存储的文件名称
	 * 协议内容：3039 + 文件名称 + 4 字节偏移
	 */
	public RetrunData fcmsFileDown(DeviceInfor di,Map<String, String> paramMap){
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		
		if(paramMap==null){
			rd.setMessage("文件存储路径和下载文件必填");
			rd.setTime(DateFormat.getNowDataFormat());
			return rd;
		}
		
		//获得块大小
		int blockSize = di.getBlockSize();
		
		String filePath = paramMap.get("localFileName");
		String fileName = paramMap.get("devFileName");
		
		
		if((filePath==null)||(fileName==null)){
			rd.setMessage("文件存储路径和下载文件必填");
			rd.setTime(DateFormat.getNowDataFormat());
			return rd;
		}
		
	    FileOutputStream fs = null;
		int downNum = 0; // 下载文件的次数
		int offSize = 0; // 起始偏移位置
		int fileDatabyteLen = 0;
		
		File writefile = new File(filePath);
		File fileParent =  writefile .getParentFile();
		try {
			// Missing parent folders are created, and an existing file is removed and recreated,
			// so blocks are never appended to old content.
			if(( fileParent!=null)&&(!fileParent.exists())){
				fileParent.mkdirs();
			}
			
			//判断文件路径否存在
			if(writefile.exists()) {
				writefile.delete();
			}
			
			writefile.createNewFile();
			fs = new FileOutputStream(writefile);
			
			int fileNameLen = fileName.getBytes().length;
			// Two header bytes plus the name plus four offset bytes, with no separator byte as in
			// upload; for example "abc" gives 9 bytes, with the offset at 5-8.
			int dataByteLen = fileNameLen + 6;
			
			byte[] dataBuff = new byte[dataByteLen];
			
			//文件下载协议头 和文件名称
			dataBuff[0] = 0x30;
			dataBuff[1] = 0x39;
			System.arraycopy(fileName.getBytes(), 0, dataBuff, 2, fileNameLen);
			
			do {
			 	 //文件偏移值
				 dataBuff[dataByteLen-4] = (byte) ((offSize>>24)&0xFF);
				 dataBuff[dataByteLen-3] = (byte) ((offSize>>16)&0xFF);
				 dataBuff[dataByteLen-2] = (byte) ((offSize>>8)&0xFF);
				 dataBuff[dataByteLen-1] = (byte) (offSize&0xFF);
				 			 
				//封装协议帧
				byte[] proBuff = ProtocolPackage.fcmsPackageToSend(dataBuff, dataByteLen);
				 
				if(proBuff==null){
				  //协议封包失败，返回失败消息
					rd.setMessage("文件下载协议封包错误");
					break;
				}
				 
			     //文件数据透传
				 byte[] resDataByte = tcpSocketCilent.fileDataPassThrough(proBuff,blockSize);
				 
				 //请求的文件不存在，或与设备通讯不上
				 if(resDataByte==null){
					rd.setMessage("文件不存在或网络超时");
					break;
				 }
				 
				 //解析反馈数据，没有文件数据时表示读取完毕
				 fileDatabyteLen = resDataByte.length - 6;
				 if(fileDatabyteLen<=0){   
					rd.setCode(0);
					rd.setMessage("文件下载成功"); 
				    break;
				 }else{
					
					//截取文件数据
					byte[] fileDatabyte = Arrays.copyOfRange(resDataByte, 3, 3+fileDatabyteLen);
					
					//将数据写入到文件中
					fs.write(fileDatabyte);	
				 }
				 
				//判断是否要继续获取数据
				if(fileDatabyteLen<blockSize){
					//数据接受完成标识
					rd.setCode(0);
					rd.setMessage("文件下载成功"); 
					break;
				}
				
				//执行到此说明接着获取，此处为偏移
				downNum++;
				offSize = downNum*blockSize;
				
			} while (true);
		}catch (FileNotFoundException e) {
			// Exceptions are only printed; rd keeps code 1, so the partly written file is deleted
			// below.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//释放 可操作变量
		try {
			if(fs != null){
				// The stream is flushed and closed before the delete check, so the file is no
				// longer open when it is removed.
				fs.flush();
			}
			
			if(fs != null){
				fs.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Any non-zero code, from a send failure, a packing failure or an exception, removes the
		// partial local file.
		if((rd.getCode()!=0)&&(writefile.exists())){
			//删除文件,下载不成功
			writefile.delete();
		}
		
		rd.setTime(DateFormat.getNowDataFormat());
		return rd;
		
	}
	
	
	
	/**
	 * 功能： fcms 设置亮度模式
	 * 协议内容： 3034 + 模式值（0 或 1 的 ASCII 字符）
	 */
	private RetrunData fcmsSetLightMode(DeviceInfor di,int lightMode){
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		
		if((lightMode==0)||(lightMode==1)){
			byte[] dataBuff = new byte[3];
			dataBuff[0] = 0x30;
			dataBuff[1] = 0x34;
			
			//加上0x30 转成ASCII字符
			lightMode = lightMode+0x30;
			dataBuff[2] = (byte) (lightMode&0xFF);
			
			byte[] proBuff = ProtocolPackage.fcmsPackageToSend(dataBuff, 3);
			
			//发送协议帧
			if(proBuff!=null){
				return tcpSocketCilent.sendDataToService(proBuff,di.getFcmsVersion(),4);
			}else{
				//协议封包失败，返回失败消息
				rd.setMessage("设置亮度模式询协议封包错误");
			}
		}else{
			rd.setMessage("亮度模式取值范围 ： 0 或 1");
		}
		
		rd.setTime(DateFormat.getNowDataFormat());
		return rd;
	}
	
	
	

	/**
	 * 功能： fcms 设置亮度值
	 * 协议内容： 3035 + 3 组亮度值，每组 2 字节：前一个字节表示十位，后一个字节表示个位，取值 0-31
	 */
	private RetrunData fcmsSetLightVal(DeviceInfor di,int lightVal){
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		
		if((lightVal>-1)&&(lightVal<32)){
			byte[] dataBuff = new byte[8];
			dataBuff[0] = 0x30;
			dataBuff[1] = 0x35;
			
			//取整数部分
			int hVal = 0x30+(lightVal/10);
			
			//取余数部分
			int lVal = 0x30+(lightVal%10);
			
			dataBuff[2] = (byte) (hVal&0xFF);
			dataBuff[3] = (byte) (lVal&0xFF);
			dataBuff[4] = (byte) (hVal&0xFF);
			dataBuff[5] = (byte) (lVal&0xFF);
			dataBuff[6] = (byte) (hVal&0xFF);
			dataBuff[7] = (byte) (lVal&0xFF);
			
			byte[] proBuff = ProtocolPackage.fcmsPackageToSend(dataBuff, 8);
			
			//发送协议帧
			if((proBuff!=null)){
				return tcpSocketCilent.sendDataToService(proBuff,di.getFcmsVersion(),5);
			}else{
				//协议封包失败，返回失败消息
				rd.setMessage("设置亮度模式询协议封包错误");
			}
			
		}else{
			rd.setMessage("亮度值取值范围 ： 0-31");
		}
		
		rd.setTime(DateFormat.getNowDataFormat());
		return rd;
	}
	
	/**
	 * 功能： fcms 设置亮度模式和亮度值
	 * 亮度调节模式：lightMode 取值范围 0 或 1
	 * 亮度值：		 lightVal 取值范围 0-100 封包前转换成0-31
	 *  返回的亮度值转换成0-100 返回
	 */
	public RetrunData fcmsSetLightAndMode(DeviceInfor di, Map<String, String> paramMap){
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		
		if(paramMap!=null){
			String lightMode = paramMap.get("lightMode");
			String lightVal = paramMap.get("lightVal");
			
			if((lightMode!=null)&&(lightVal!=null)){
				int lightModeInt = Integer.valueOf(lightMode);
				int lightValInt = Integer.valueOf(lightVal);
				
				// Inputs are checked here in the 0-100 percent range, before the private setters
				// check their own ranges.
				if((lightModeInt<0)||(lightModeInt>1)){
					rd.setMessage("调节模式取值范围：0或1");
				}else if((lightValInt<0)||(lightValInt>100)){
					rd.setMessage("亮度值取值范围：0 - 100");
				}else{					
					// The mode is sent first; if it fails, the value is never sent and the mode
					// result is returned unchanged.
					RetrunData modeRd =	fcmsSetLightMode(di,lightModeInt);
					
					//设置失败直接返回
					if(modeRd.getCode()!=0){
						return modeRd;
					}
					
					//亮度值转换成（0-31）
					lightValInt = ProtocolPackage.dimPerToGrade(lightValInt);
					
					//设置亮度值
					modeRd = fcmsSetLightVal(di, lightValInt);
					
					//设置失败直接返回
					if(modeRd.getCode()!=0){
						return modeRd;
					}
					
					// The grade is converted back to a percent and stored under "lightVal" in the
					// value reply's data, so the caller sees the percent the grade stands for,
					// which may differ from the one requested. lightModeInt only holds this number
					// here. The cast needs that data to be a non-null Map<String,Integer>.
					lightModeInt = ProtocolPackage.dimGradeToPer(lightValInt);
					Map<String,Integer> map = (Map<String, Integer>) modeRd.getData();
					map.put("lightVal", lightModeInt);
					modeRd.setData(map);
					
					return modeRd;
				}	
			}else{
				rd.setMessage("亮度调节模式和亮度值必填");
			}
		}else{
			rd.setMessage("亮度调节模式和亮度值必填");
		}
		
		rd.setTime(DateFormat.getNowDataFormat());
		return rd;
	}
	
	
	/**
	 * 功能： fcms 读取亮度模式和亮度值
	 * 协议内容： 3036
	 */	
	public RetrunData fcmsReadLightValAndMode(DeviceInfor di){
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		
		byte[] dataBuff = new byte[2];
		dataBuff[0] = 0x30;
		dataBuff[1] = 0x36;
		
        //协议封包
		byte[] proBuff = ProtocolPackage.fcmsPackageToSend(dataBuff, 2);
		
		//发送协议帧
		if(proBuff!=null){
			return tcpSocketCilent.sendDataToService(proBuff,di.getFcmsVersion(),6);
		}else{
			//协议封包失败，返回失败消息
			rd.setMessage("亮度和调节模式协议封包错误");
		}
				
		rd.setTime(DateFormat.getNowDataFormat());
		return rd;
	}
	
	
	/**
	 * 功能： fcms 设置预置播放表
	 * 协议内容： 3938 + 3 字节播放表的名称
	 */
	public RetrunData fcmsSetPreset(DeviceInfor di,Map<String,String> paramMap){
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		
		if(paramMap!=null){
			String presetCode = paramMap.get("playListName");
			
			// The length is checked in characters and must be exactly three; the first three
			// encoded bytes are copied after the header.
			if((presetCode!=null)&&(presetCode.length()==3)){
				byte[] dataBuff = new byte[5];
				dataBuff[0] = 0x39;
				dataBuff[1] = 0x38;
				
				byte[] presetByte = presetCode.getBytes();
				System.arraycopy(presetByte, 0, dataBuff, 2,3);
				
				byte[] proBuff = ProtocolPackage.fcmsPackageToSend(dataBuff, 5);
				
				if(proBuff!=null){
					return tcpSocketCilent.sendDataToService(proBuff,di.getFcmsVersion(),3);
				}else{
					rd.setMessage("激活播放表协议封包错误");
				}
				
			}else{
				rd.setMessage("预置播放表名称 playListName 必填且长度必须是 3,playListName不可包含路径信息只能是播放表名称信息");
			}
		}else{
			rd.setMessage("预置播放表名称 playListName 必填且长度必须是3");
		}
		
		rd.setTime(DateFormat.getNowDataFormat());
		return rd;	
	}
	

	/**
	 * 功能： fcms 故障查询
	 * 协议内容： 3031
	 */
	public RetrunData fcmsFaultQuery(DeviceInfor di){
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		
		byte[] dataBuff = new byte[2];
		dataBuff[0] = 0x30;
		dataBuff[1] = 0x31;
		
		byte[] proBuff = ProtocolPackage.fcmsPackageToSend(dataBuff, 2);
		
		//发送协议帧
		if(proBuff!=null){
			return tcpSocketCilent.sendDataToService(proBuff,di.getFcmsVersion(),1);
		}else{
			//协议封包失败，返回失败消息  
			rd.setMessage("故障查询协议封包错误");
		}
		
		rd.setTime(DateFormat.getNowDataFormat());
		return rd;
	}
	
	
	/**
	 * 功能： fcms 当前显示内容查询
	 * 协议内容： 3937
	 */
	public RetrunData fcmsShowInforQuery(DeviceInfor di){
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		
		byte[] dataBuff = new byte[2];
		dataBuff[0] = 0x39;
		dataBuff[1] = 0x37;
		
		byte[] proBuff = ProtocolPackage.fcmsPackageToSend(dataBuff, 2);
		
		//发送协议帧
		if(proBuff!=null){
			return tcpSocketCilent.sendDataToService(proBuff,di.getFcmsVersion(),2);
		}else{
			//协议封包失败，返回失败消息  
			rd.setMessage("当前显示内容协议封包错误");
		}
		
		rd.setTime(DateFormat.getNowDataFormat());
		return rd;
	}
	
	
	/**
	 * 功能： fcms 重启协议
	 * 协议内容： 3131 
	 */
	public RetrunData fcmsReboot(DeviceInfor di){
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		
		byte[] dataBuff = new byte[2];
		dataBuff[0] = 0x31;   
		dataBuff[1] = 0x31;
		
		//封包 组成协议帧
		byte[] proBuff = ProtocolPackage.fcmsPackageToSend(dataBuff, 2);
		
		//发送协议帧
		if(proBuff!=null){
			return tcpSocketCilent.sendDataToService(proBuff,di.getFcmsVersion(),19);
		}else{
			//协议封包失败，返回失败消息
			rd.setMessage("当前重启协议协议封包错误");
		}
		
		rd.setTime(DateFormat.getNowDataFormat());
		return rd;
	}
	
	
	/**
	 * 功能： fcms 设备文件列表查询
	 * 协议内容：3134 + 文件名称
	 */
	public RetrunData fcmsFileListQuery(DeviceInfor di,String fileName){
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		
		// fileName must be non-null; an empty name gives a frame holding only the two header
		// bytes. The name is encoded with the platform default charset.
		int size = fileName.getBytes().length;
		byte[] dataBuff = new byte[2+size];
		dataBuff[0] = 0x31;
		dataBuff[1] = 0x34; 
		
		System.arraycopy(fileName.getBytes(), 0, dataBuff, 2, size);
		size = size + 2;
		
		byte[] proBuff = ProtocolPackage.fcmsPackageToSend(dataBuff, size);
		
		//发送协议帧
		if(proBuff!=null){
			return tcpSocketCilent.sendDataToService(proBuff,di.getFcmsVersion(),18);
		}else{
			//协议封包失败，返回失败消息
			rd.setMessage("当前重启协议协议封包错误");
		}
			
		rd.setTime(DateFormat.getNowDataFormat());
		return rd;
	}
	
	
	/**
	 * 功能： fcms 设备文件删除
	 * 协议内容：3139 + 文件名称
	 */
	public RetrunData fcmsDeleteFile(DeviceInfor di,Map<String, String> paramMap){
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		
		// Both paramMap and its devFileName must be non-null, or the method fails before a frame
		// is built.
		String devFileName = paramMap.get("devFileName");
		
		int size = devFileName.getBytes().length;
		byte[] dataBuff = new byte[2+size];
		dataBuff[0] = 0x31;
		dataBuff[1] = 0x39; 
		
		System.arraycopy(devFileName.getBytes(), 0, dataBuff, 2, size);
		size = size + 2;
		
		byte[] proBuff = ProtocolPackage.fcmsPackageToSend(dataBuff, size);
		
		//发送协议帧
		if(proBuff!=null){
			return tcpSocketCilent.sendDataToService(proBuff,di.getFcmsVersion(),17);
		}else{
			//协议封包失败，返回失败消息
			rd.setMessage("重启协议封包错误");
		}
			
		rd.setTime(DateFormat.getNowDataFormat());
		return rd;
	}
	
	
	/**
	 * 功能： fcms 设备控制开关屏
	 * 协议内容：3234 + 开关值（0 或 1 的 ASCII 字符）
	 */
	public RetrunData fcmsDeviceSwitch(DeviceInfor di,Map<String, String> paramMap){
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		
		String switchVal = paramMap.get("switchVal");
		// As with paramType elsewhere, a null or non-numeric switchVal throws
		// NumberFormatException.
		int switchValInt = Integer.valueOf(switchVal);
		
		if((switchValInt<0)||(switchValInt>1)){
			rd.setMessage("开关屏参数取值范围：0 或 1");
		}else{
			byte[] dataBuff = new byte[3];
			dataBuff[0] = 0x32;
			dataBuff[1] = 0x34; 
			
			// 0 and 1 become 0x30 and 0x31.
			switchValInt = switchValInt + 0x30;
			dataBuff[2] = (byte) (switchValInt & 0xff);
					
			byte[] proBuff = ProtocolPackage.fcmsPackageToSend(dataBuff, 3);
			
			//发送协议帧
			if(proBuff!=null){
				return tcpSocketCilent.sendDataToService(proBuff,di.getFcmsVersion(),20);
			}else{
				//协议封包失败，返回失败消息
				rd.setMessage("开关屏协议封包错误");
			}
				
		}
				
		rd.setTime(DateFormat.getNowDataFormat());
		return rd;
	}
	
	/**
	 * 功能： fcms 设备LED自检
	 * 协议内容：3030
	 */
	public RetrunData fcmsLedSelfTest(DeviceInfor di){
		RetrunData rd = new RetrunData();
		
		byte[] dataBuff = new byte[2];
		dataBuff[0] = 0x30;
		dataBuff[1] = 0x30;

		byte[] proBuff = ProtocolPackage.fcmsPackageToSend(dataBuff, 2);
		
		//发送协议帧
		if(proBuff!=null){
			return tcpSocketCilent.sendDataToService(proBuff,di.getFcmsVersion(),21);
		}else{
			//协议封包失败，返回失败消息
			rd.setMessage("自检协议封包错误");
		}
				
		rd.setTime(DateFormat.getNowDataFormat());
		return rd;
	}
	
	
	/**
	 * 功能： fcms 设备版本号读取
	 * 协议内容：3939
	 */
	public RetrunData fcmsDevVersionRead(DeviceInfor di){
		RetrunData rd = new RetrunData();
		
		byte[] dataBuff = new byte[2];
		dataBuff[0] = 0x39;
		dataBuff[1] = 0x39; 

		byte[] proBuff = ProtocolPackage.fcmsPackageToSend(dataBuff, 2);
		
		//发送协议帧
		if(proBuff!=null){
			return tcpSocketCilent.sendDataToService(proBuff,di.getFcmsVersion(),23);
		}else{
			//协议封包失败，返回失败消息
			rd.setMessage("读取版本号协议封包错误");
		}
				
		rd.setTime(DateFormat.getNowDataFormat());
		return rd;
	}
}
