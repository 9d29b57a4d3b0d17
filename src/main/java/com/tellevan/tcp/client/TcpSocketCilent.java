/*
 * Connects once to a device's TCP endpoint, sends a request frame and reads until the protocol
 * helper finds a complete frame in the bytes gathered so far. Two methods do the exchange on the
 * shared streams. One returns the converted payload. The other dispatches it to a handler chosen
 * by device and command type and wraps the outcome in a RetrunData. If the connection fails, the
 * streams are left null, so both exchange methods skip I/O and report failure instead of throwing.
 */
package com.tellevan.tcp.client;

import com.tellevan.fcms.protocol.FcmsProtocolDeal;
import com.tellevan.fcms.protocol.ProtocolPackage;
import com.tellevan.tools.PrintRunLog;
import com.tellevan.tools.RetrunData;
import com.tellevan.tools.time.DateFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class TcpSocketCilent {
	private Socket clientSocket = null;
	private SocketAddress mSocketAddress;
	private OutputStream mOutputStream = null;
	private InputStream mInputStream = null;
	
	/**
	 * Size of both the receive buffer and the accumulation buffer in sendDataToService, 4096
	 * bytes.
	 */
	private int maxDeviceDataRevSize = 1024*4;
	/**
	 * Read timeout of 5000 ms; a read that blocks longer throws SocketTimeoutException, which the
	 * exchange methods catch as an IOException.
	 */
	private int readTimeOut = 1000*5;
	
	public TcpSocketCilent(String ipAddr, int ipPort, int timeOut ) {
		try {
			clientSocket = new Socket();
			clientSocket.setKeepAlive(true);
			mSocketAddress = new InetSocketAddress(ipAddr, ipPort);
			// timeOut bounds only the connect; reads use readTimeOut set on the next line.
			clientSocket.connect(mSocketAddress, timeOut);
			clientSocket.setSoTimeout(readTimeOut);
			mOutputStream = clientSocket.getOutputStream();
			mInputStream = clientSocket.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			// Closing here nulls the streams, which is what later calls check to detect "not
			// connected".
			tcpSocketClose();
		}
	}
	
	/**
	 * Closes the socket and then each stream, skipping nulls; the finally block nulls all three
	 * even if a close throws, so repeated calls are harmless. Always returns 0.
	 */
	public int tcpSocketClose() {
		try {
			if(clientSocket != null) {
				clientSocket.close();
			}
			if(mOutputStream != null) {
				mOutputStream.close();
			}
			if(mInputStream != null) {
				mInputStream.close();  
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			clientSocket = null;
			mOutputStream = null;
			mInputStream = null;
		}
		
		return 0;
	}

	/**
	 * Returns the converted payload of the first valid frame, or null when not connected, when the
	 * peer closes the stream (read returns -1) or on a timeout or I/O error.
	 */
	public byte[] fileDataPassThrough(byte[] inputData, int revPackLen) {
		byte[] revDeviceDataBuff;
		byte[] buffer;
		byte[] validData;
		int revDeviceDataLen = 0;
		int size = 0;

		try {
			if (mOutputStream != null && mInputStream != null) {
				// Buffers are twice the expected packet length, e.g. revPackLen 512 gives 1024
				// bytes each.
				revDeviceDataBuff = new byte[revPackLen * 2];
				buffer = new byte[revPackLen * 2];
				mOutputStream.write(inputData);
				while (true) {
					size = mInputStream.read(buffer);
					if (size <= 0) {
						break;
					}
					System.arraycopy(buffer, 0, revDeviceDataBuff, revDeviceDataLen, size);
					revDeviceDataLen += size;
					// The whole accumulated prefix is re-checked after every read, so a frame
					// split across several reads is found once its last bytes arrive.
					validData = FcmsProtocolDeal.fcmsValidData(revDeviceDataBuff, revDeviceDataLen);
					if (validData == null) {
						continue;
					}
					return ProtocolPackage.revToBaseData(validData);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * rd starts with code 1 and is never set to 0 here, so any path that does not return a handler
	 * result reports failure with a message and a timestamp.
	 */
	public RetrunData sendDataToService(byte[] data, int devType, int cmdType) {
		byte[] revDeviceDataBuff;
		byte[] buffer;
		byte[] validData;
		byte[] baseData;
		int revDeviceDataLen = 0;
		int size = 0;
		
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		
    	try {
			if(mOutputStream != null && mInputStream != null ) {
				revDeviceDataBuff = new byte[maxDeviceDataRevSize];
		    	buffer = new byte[maxDeviceDataRevSize];		    	
	    		PrintRunLog.printByteArrayInfor("fcms send:", data);
		    	mOutputStream.write(data);
				while(true) {
					size = mInputStream.read(buffer);
					if(size <= 0) {
						break;
					}
					System.arraycopy(buffer, 0, revDeviceDataBuff, revDeviceDataLen, size);
					revDeviceDataLen += size;
					validData = FcmsProtocolDeal.fcmsValidData(revDeviceDataBuff, revDeviceDataLen);
					if(validData == null) {
						continue;
					}
					baseData = ProtocolPackage.revToBaseData(validData);
		    		PrintRunLog.printByteArrayInfor("fcms rev:", baseData);
		    		RetrunData dealRd = null;
					// Only devType 1 is dispatched; any other devType, or an unlisted cmdType,
					// leaves dealRd null.
					switch (devType) {
					case 1:{
						switch (cmdType) {
						case 1:{
							dealRd = FcmsProtocolDeal.fcmsFaultDeal(baseData, baseData.length);
							break;
						}
						case 2:{
							dealRd = FcmsProtocolDeal.fcmsShowInforDeal(baseData, baseData.length);
							break;
						}
						case 3:
						case 4:
						case 5:
						case 8:
						case 9:
						case 17:
						case 18:
						case 19:
						case 20:
						case 21:{
							dealRd = FcmsProtocolDeal.fcmsCommResDeal(baseData, baseData.length);
							break;
						}
						case 6:{
							dealRd = FcmsProtocolDeal.fcmsLightAndModeReadDeal(baseData, baseData.length);
							break;
						}
						case 7:{
							dealRd = FcmsProtocolDeal.fcmsParamReadDeal(baseData, baseData.length);
							break;
						}
						case 10:{
							dealRd = FcmsProtocolDeal.fcmsTimeReadDeal(baseData, baseData.length);
							break;
						}
						case 23:{
							dealRd = FcmsProtocolDeal.fcmsDevVersionDeal(baseData, baseData.length);
							break;
						}
						default:
							break;
						}
						break;
					}
					default:
						break;
					}
					if(dealRd != null) {
						return dealRd;
					}
					// A valid frame that yields no handler result ends the loop instead of reading
					// further, which leads to the response-error message below.
					break;
				}
				if(rd.getCode() != 0) {
					rd.setMessage("设备应答数据错误，请检查后重试");
				}
			}else {
				rd.setMessage("未连接到设备，请首先与设备创建连接");
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A read timeout arrives here as SocketTimeoutException.
			rd.setMessage("设备信息返回超时，请重试");
		}
    	rd.setTime(DateFormat.getNowDataFormat());
		return rd;
	}
}
