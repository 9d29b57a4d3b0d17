/*
 * Sends control commands to FCMS display devices and returns each outcome as a RetrunData, where
 * code 0 means success and code 1 is used for failures detected locally. Each public or private
 * wrapper turns its arguments into a string map plus a numeric command code and passes them to
 * fcmsDeviceCtrl. fcmsDeviceCtrl finds the device record in the shared DeviceVar map under its
 * lock and claims the device with a control flag. It then opens a connection, dispatches on
 * protocol version and command code, closes the connection and clears the flag. Some commands
 * chain several device operations with local file handling: directory listing, playlist upload
 * with its media, and multi-scene upload.
 */
package com.tellevan.fcms.devinfor;

import com.tellevan.fcms.protocol.FcmsDeviceControl;
import com.tellevan.playlist.fcms.PlayListFcms;
import com.tellevan.tools.RetrunData;
import com.tellevan.tools.json.FastjsonUtil;
import com.tellevan.tools.time.DateFormat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state of its own; every method is static, and calls for the same device are kept apart
 * only by DeviceVar's lock and each device's control flag.
 */
public class DeviceControl {
	/**
	 * FCMS 版本读取
	 * @param deviceId  - 设备ID
	 * @return  返回结果
	 */
	public static RetrunData fcmsVersionRead(String deviceId) {
		// A null map is passed only for command codes whose dispatch branch never reads paramMap;
		// codes 9, 10 and 18 write into the map and need a mutable one.
		return fcmsDeviceCtrl(deviceId,23,null);
	}
	/**
	 * FCMS 设备自测试
	 * @param deviceId  - 设备ID
	 * @return  自测试结果
	 */
	private static RetrunData fcmsStartSelfTest(String deviceId) {
		// Code 21 runs only the LED self-test; code 10 runs the same test and then also downloads
		// the bad-pixel file.
		return fcmsDeviceCtrl(deviceId,21,null);
	}
	/**
	 * FCMS 设备故障查询
	 * @param deviceId  - 设备ID
	 * @return  故障信息
	 */
	public static RetrunData fcmsFaultQurey(String deviceId) {
		return fcmsDeviceCtrl(deviceId,1,null);
	}

	/**
	 * FCMS 设备当前播放信息查询
	 * @param deviceId  - 设备ID
	 * @return  当前播放信息
	 */
	private static RetrunData fcmsNowShowQuery(String deviceId) {
		return fcmsDeviceCtrl(deviceId,2,null);
	}

	/**
	 * FCMS 设备亮度值和模式的读取
	 * @param deviceId  - 设备ID
	 * @return  当前设备的亮度值和模式信息
	 */
	public static RetrunData fcmsLightAndModeQurey(String deviceId) {
		return fcmsDeviceCtrl(deviceId,3,null);
	}

	/**
	 * FCMS 设备亮度值和模式的设置
	 * @param deviceId  - 设备ID
	 * @param lightMode - 亮度模式
	 * @param lightVal  - 亮度值
	 * @return  设置当前设备的亮度值和模式信息
	 */
	public static RetrunData fcmsLightAndModeSet(String deviceId,int lightMode,int lightVal) {
		Map<String,String> map = new HashMap<String,String>();
		// The map carries only strings, so numeric settings are sent as decimal text, e.g.
		// lightVal 80 becomes "80".
		map.put("lightMode", String.valueOf(lightMode));
		map.put("lightVal", String.valueOf(lightVal));
		return fcmsDeviceCtrl(deviceId,4,map);
	}

	/**
	 * FCMS 设备显示区域大小设置
	 * @param deviceId    - 设备ID
	 * @param blockSize   - 区域大小
	 * @return  区域大小设置结果
	 */
	private static RetrunData fcmsBlockSizeSet(String deviceId,int blockSize) {
		Map<String,String> map = new HashMap<String,String>();
		// paramType "1" selects block size for both the set (code 5) and the read (code 6).
		map.put("paramType", "1");
		map.put("paramVal", String.valueOf(blockSize));
		return fcmsDeviceCtrl(deviceId,5,map);
	}

	/**
	 * FCMS 设备显示区域大小查询
	 * @param deviceId   - 设备ID
	 * @return  区域大小查询结果
	 */
	private static RetrunData fcmsBlockSizeRead(String deviceId) {
		Map<String,String> map = new HashMap<String,String>();
		map.put("paramType", "1");
		return fcmsDeviceCtrl(deviceId,6,map);
	}

	/**
	 * FCMS 设备点间距查询
	 * @param deviceId   -设备ID
	 * @return  点间距查询结果
	 */
	private static RetrunData fcmsResolutionRead(String deviceId) {
		Map<String,String> map = new HashMap<String,String>();
		// Code 22 shares the read handler with code 6, so paramType "2" rather than the command
		// code selects point spacing over block size.
		map.put("paramType", "2");
		return fcmsDeviceCtrl(deviceId,22,map);
	}

	/**
	 * FCMS 设备时间设置
	 * @param deviceId
	 * @return 时间设置结果
	 */
	public static RetrunData fcmsTimeSet(String deviceId) {
		// No time value is passed in; the wrapper supplies only the device ID.
		return fcmsDeviceCtrl(deviceId,7,null);
	}

	/**
	 * FCMS 设备时间查询
	 * @param deviceId
	 * @return 时间查询
	 */
	public static RetrunData fcmsTimeRead(String deviceId) {
		return fcmsDeviceCtrl(deviceId,8,null);
	}

	/**
	 * FCMS 设备当前画面查询
	 * @param deviceId   -设备ID
	 * @param localFileName -本地文件名
	 * @return  画面下载结果
	 */
	public static RetrunData fcmsNowPictureQuery(String deviceId,String localFileName) {
		// A null name or one not ending in ".bmp" returns code 1 without touching the device. The
		// test is case-sensitive, so "frame.BMP" is rejected.
		if(localFileName != null && localFileName.endsWith(".bmp"))
		{
			Map<String,String> map = new HashMap<String,String>();
			map.put("localFileName", localFileName);
			// The code-9 branch adds devFileName "currentframe.bmp" to this map and downloads that
			// device file into localFileName.
			return fcmsDeviceCtrl(deviceId,9,map);
		}else
		{
			RetrunData rd = new RetrunData();
			rd.setCode(1);
			rd.setMessage("存储文件格式必须是：bmp格式");
			rd.setTime(DateFormat.getNowDataFormat());
			return rd;
		}
	}

	/**
	 * FCMS 设备LED故障查询
	 * @param deviceId   - 设备ID
	 * @param localFileName   - 本地文件名称，map
	 * @return  返回查询文件名称
	 */
	private static RetrunData fcmsLedFaultQuery(String deviceId,String localFileName) {
		// There is no null check here, so a null name throws NullPointerException from endsWith
		// before any device call.
		if(localFileName.endsWith(".map"))
		{
			Map<String,String> map = new HashMap<String,String>();
			map.put("localFileName", localFileName);
			// Code 10 runs the LED self-test and, if it succeeds, waits 15 seconds and then
			// downloads "badpix.map" into localFileName.
			return fcmsDeviceCtrl(deviceId,10,map);
		}else {
			RetrunData rd = new RetrunData();
			rd.setCode(1);
			rd.setMessage("存储文件格式必须是：map格式");
			rd.setTime(DateFormat.getNowDataFormat());
		return rd;
		}
	}

	/**
	 * 计算设备上存储的路径
	 * @param devFileName
	 * @return 设备上的存储路径，文件名非法时为空字符串
	 */
	private static String calDevicePath(String devFileName)
	{
		// Splits on a literal dot. "a.bmp" gives two parts and "./bmp/a.bmp". "abc" gives one part
		// and "./playlist/abc". "a.b.jpg" gives three parts and "./playlist/a.b.jpg". "abc." also
		// gives "./playlist/abc.", because split drops the trailing empty part.
		String[] nameArray = devFileName.split("\\.");
		String filePath = "";
		if(nameArray.length == 2)
		{
			String suffixName = nameArray[1];
			// Suffixes are compared case-sensitively. A two-part name with any other suffix, such
			// as "a.txt" or "bus.lst", leaves the empty string; only "play.lst" is placed in the
			// root.
			if(suffixName.equals("bmp")){filePath ="./bmp/"+ devFileName;}
			else if(suffixName.equals("jpg")){filePath ="./jpg/"+ devFileName;}
			else if(suffixName.equals("gif")){filePath ="./gif/"+ devFileName;}
			else if(suffixName.equals("mpg")){filePath ="./mpg/"+ devFileName;}
			else if(suffixName.equals("mp4")){filePath ="./mp4/"+ devFileName;}
			else if(suffixName.equals("png")){filePath ="./png/"+ devFileName;}
			else if(suffixName.equals("rds")){filePath ="./rds/"+ devFileName;}
			else if(devFileName.equals("play.lst")){filePath ="./"+ devFileName;}
		}else
			   {filePath ="./playlist/"+ devFileName;}
		return filePath;
	}
	/**
	 * 文件下载
	 * @param deviceId -设备ID
	 * @param localFileName -存在本地的文件名
	 * @param devFileName - 下载设备文件的名字
	 *                   如果传输的单文件，则文件扩展名决定了文件存放的路径:bmp,jpg,gif,rds,mpg,mp4,png,
	 *                   play.lst存放在根目录，无扩展名的文件存放在playlist目录
	 * @return  下载文件结果
	 */
	public static RetrunData fcmsDownFile(String deviceId,String localFileName,String devFileName) {
		// An empty path from calDevicePath means the name is illegal, and the call returns code 1
		// without contacting the device.
		String filePath = calDevicePath(devFileName);
		if(filePath.length() > 0){
			Map<String,String> map = new HashMap<String,String>();
			map.put("localFileName", localFileName);
			map.put("devFileName", filePath);
			// Code 11 copies the device file at the computed path into localFileName.
			return fcmsDeviceCtrl(deviceId,11,map);
		}else
			 {
				RetrunData rd = new RetrunData();
				rd.setCode(1);
				rd.setMessage("设备上存储的文件名非法");
				rd.setTime(DateFormat.getNowDataFormat());
				return rd;
			 }
	}

	/**
	 * 文件上传到FCMS设备
	 * @param deviceId -设备ID
	 * @param localFileName -存在本地的文件名
	 * @param devFileName - 上传设备文件路径名字
	 *                   如果传输的单文件，则文件扩展名决定了文件存放的路径:bmp,jpg,gif,rds,mpg,mp4,png,
	 *                   play.lst存放在根目录，无扩展名的文件存放在playlist目录
	 * @return  上传文件结果
	 */
	public static RetrunData fcmsUploadFile(String deviceId,String localFileName,String devFileName) {
		String filePath = calDevicePath(devFileName);
		// Prints the computed device path to standard output before the validity check, so an
		// illegal name prints an empty line.
		System.out.println(filePath);
		if(filePath.length() > 0){
			Map<String,String> map = new HashMap<String,String>();
			map.put("localFileName", localFileName);
			map.put("devFileName", filePath);
			// Code 12 sends localFileName to the computed device path.
			return fcmsDeviceCtrl(deviceId,12,map);
		}else
		{
				RetrunData rd = new RetrunData();
				rd.setCode(1);
				rd.setMessage("设备上存储的文件名非法");
				rd.setTime(DateFormat.getNowDataFormat());
				return rd;
		}
	}
	/**
	 * 播放表激活
	 * @param deviceId - 设备ID
	 * @param playListName - 播放表名称，如：play.lst,bus.lst...
	 * @return 播放表激活结果
	 */
	public static RetrunData fcmsActivePlayList(String deviceId,String playListName) {
		Map<String,String> map = new HashMap<String,String>();
		// The name is sent unchanged, without the "./" or "./playlist/" prefix that deletion adds.
		map.put("playListName", playListName);
		return fcmsDeviceCtrl(deviceId,13,map);
	}

	/**
	 * 播放表停止
	 * @param deviceId - 设备ID
	 * @param playListName - 播放表名称，如：play.lst,bus.lst...
	 * @return  播放表停止结果
	 */
	private static RetrunData fcmsStopPlayList(String deviceId,String playListName) {
		Map<String,String> map = new HashMap<String,String>();
		map.put("devFileName", playListName);
		// The version-1 dispatch makes no device call for code 14. It returns code 1 with the
		// unsupported-version message after a connection has been opened and closed.
		return fcmsDeviceCtrl(deviceId,14,map);
	}

	/**
	 * 播放表删除
	 * @param deviceId - 设备ID
	 * @param playListName - 播放表名称，如：play.lst,bus.lst...
	 * @return  播放表删除结果
	 */
	private static RetrunData fcmsDeletePlayList(String deviceId,String playListName) {
		Map<String,String> map = new HashMap<String,String>();
		// play.lst is stored in the root and every other playlist under ./playlist/, matching
		// where calDevicePath places them on upload.
		if(playListName.equals("play.lst")){
			playListName ="./" + playListName;
		}else {
			playListName ="./playlist/" + playListName;
		}
		map.put("devFileName", playListName);
		// Codes 15 and 16 share one delete handler; they differ only in how devFileName is built.
		return fcmsDeviceCtrl(deviceId,15,map);
	}
	/**
	 * 文件删除
	 * @param deviceId - 设备ID
	 * @param devFileName - 删除设备上存储文件名*，包含文件存放路径
	 * @return  删除结果
	 */
	public static RetrunData fcmsDeleteFile(String deviceId,String devFileName) {
		Map<String,String> map = new HashMap<String,String>();
		// The caller supplies the full device path, e.g. "./bmp/a.bmp" as returned by
		// fcmsFileInfor or built by calDevicePath.
		map.put("devFileName", devFileName);
		return fcmsDeviceCtrl(deviceId,16,map);
	}

	/**
	 * 播放表文件上传
	 * @param deviceId - 设备ID
	 * @param playListFile - 本地播放表文件路径名，至少包含一个播放内容(* .bmp,*.jpg.*.gif,*.rds,*.mpg,*.mp4*.png)
	 * @return  播放表上传结果
	 */
	public static RetrunData fcmsUploadPlayList(String deviceId,String playListFile) {
		Map<String,String> map = new HashMap<String,String>();
		map.put("playListFile", playListFile);
		// Code 17 runs uploadPlayListFiles inside the same claimed connection, so the playlist and
		// all its media go over one socket.
		return fcmsDeviceCtrl(deviceId,17,map);
	}

	/**
	 * 获取设备文件信息
	 * @param deviceId - 设备ID
	 * @return  设备上的文件路径列表
	 */
	public static RetrunData fcmsFileInfor(String deviceId) {
		// Directories are queried in this order. From the root entry, index 0, only play.lst is
		// kept; every other directory contributes all of its entries.
		String[] dirArray = {"./","./bmp","./gif","./jpg","./mp4","./mpg","./playlist","./png","./rds","./font"};
		RetrunData resRd = null;

		int lineArrayLen = 0;
		String devFileName = "";
		List<String> fileInfoList =  new ArrayList<String>();
		// One local file, named from the current millisecond count in the working directory, is
		// reused for every directory; each code-18 download overwrites it before it is parsed.
		String localFileName = System.currentTimeMillis()+".txt";
		File tFile = new File(localFileName);
		Map<String,String> map = new HashMap<String,String>();
		map.put("localFileName", localFileName);
		// The loop stops at the first directory whose command returns non-zero. That result is
		// then returned as is, and paths gathered from earlier directories are dropped.
		for(int i = 0;i < dirArray.length;i++)
		{
			// The same map is reused across iterations; the code-18 branch also puts devFileName
			// "dir.txt" into it before downloading.
			map.put("fileName", dirArray[i]);
			resRd = fcmsDeviceCtrl(deviceId,18,map);
			if(resRd.getCode() == 0){
				 FileInputStream inputStream = null;
			     BufferedReader bufferedReader = null;
			     String lineStr = "";
			     try {
					inputStream = new FileInputStream(localFileName);
					bufferedReader =  new BufferedReader(new InputStreamReader(inputStream));
					lineStr = bufferedReader.readLine();
					while(lineStr != null){
						// Lines are split on single spaces and only lines with more than three
						// tokens are treated as entries. The last token is taken as the name, e.g.
						// "p q r a.bmp" yields "a.bmp". A name containing spaces keeps only its
						// last word.
						String[] lineArray = lineStr.split(" ");
						lineArrayLen = lineArray.length;
						if(lineArrayLen > 3)
						{
							lineArrayLen = lineArrayLen -1 ;
							devFileName = lineArray[lineArrayLen];
							if(i == 0)//根路径下只关注播放表
							{
								if(devFileName.equals("play.lst"))
								{
									devFileName ="./play.lst";
									fileInfoList.add(devFileName);
								}
							}else
								 {
									// The "." and ".." entries are skipped so only real files are
									// listed.
									if(!(devFileName.equals(".") || devFileName.equals("..")))
									{
										// Builds the path from the directory and the name, e.g.
										// "./bmp" and "a.bmp" give "./bmp/a.bmp".
										devFileName = dirArray[i] + "/" + devFileName;
										fileInfoList.add(devFileName);
									}
								}
						}
						lineStr = bufferedReader.readLine();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			     try {
					if(bufferedReader != null){bufferedReader.close();}
					if(inputStream != null){inputStream.close();}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{break;}
		}
		// The temporary listing file is removed whether the loop finished or stopped early.
		if(tFile.exists()){tFile.delete();}
		if(resRd != null){
			if(resRd.getCode() == 0){
				// On success the data is a list of paths such as "./play.lst" and "./gif/x.gif";
				// on failure the device result and its message are kept.
				resRd.setData(fileInfoList);
				resRd.setMessage("获取设备文件信息成功");
			}
		}else
			 {
				resRd = new RetrunData();
				resRd.setCode(1);
				resRd.setMessage("获取设备文件信息异常");
			 }
		resRd.setTime(DateFormat.getNowDataFormat());
		return resRd;
	}

	/**
	 * 设备复位
	 * @param deviceId - 设备ID
	 * @return  复位结果
	 */
	public static RetrunData fcmsReboot(String deviceId) {
		return fcmsDeviceCtrl(deviceId,19,null);
	}

	/**
	 * 设备开关控制
	 * @param deviceId - 设备ID
	 * @param switchVal - FCMS设备开关值
	 * @return  开关控制结果
	 */
	private static RetrunData fcmsSwitchCtrl(String deviceId,int switchVal) {
		Map<String,String> map = new HashMap<String,String>();
		// The switch value is sent as decimal text; its meaning is defined by the device handler.
		map.put("switchVal", String.valueOf(switchVal));
		return fcmsDeviceCtrl(deviceId,20,map);
	}

	/**
	 * 根据播放表，上传内部所需要的素材文件
	 * @param di  - 设备信息
	 * @param paramMap -上传的文件信息
	 * @param fcmsDeviceControl - 设备控制连接
	 * @return 上传播放表中配置的内容以及播放表结果
	 */
	private static RetrunData uploadPlayListFiles(DeviceInfor di,Map<String,String> paramMap,
							FcmsDeviceControl fcmsDeviceControl)
	{
		// Runs inside fcmsDeviceCtrl's claimed connection: media files named in the playlist are
		// uploaded first, then the playlist file itself.
		String playListFile = paramMap.get("playListFile");
		RetrunData rd = new RetrunData();
		RetrunData resRd = null;
		// Code 1 is preset so every early return through rd reports failure without setting it
		// again.
		rd.setCode(1);
			if(playListFile == null || playListFile.length() == 0)
			{
				 rd.setMessage("播放表文件不可为空");
				 rd.setTime(DateFormat.getNowDataFormat());
				 return rd;
			}
			File pFile = new File(playListFile);
			if(!pFile.exists())
			{
				 rd.setMessage("播放表文件不存在");
				 rd.setTime(DateFormat.getNowDataFormat());
				 return rd;
			}
			String fileName = pFile.getName();
			// fileName becomes the device name, and fileDir is the directory against which
			// uploadCheckFileExist resolves the media entries.
			String fileDir = pFile.getParent();
			//读取播放表中以";{"开头的内容行
			FileInputStream inputStream = null;
			BufferedReader bufferedReader =  null;
			String lineStr = "";
			try {
				inputStream = new FileInputStream(playListFile);
				bufferedReader = new BufferedReader(new InputStreamReader(inputStream,"GBK"));
				lineStr = bufferedReader.readLine();
				// Stops at the first line starting with ";{". If no line matches, lineStr ends as
				// null, the media step is skipped and only the playlist file is uploaded.
				while(lineStr != null)
				{
					if(lineStr.startsWith(";{")){break;}
					lineStr = bufferedReader.readLine();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				try {
					if(bufferedReader != null){bufferedReader.close();}
					if(inputStream != null){inputStream.close();}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			//上传播放表中的文件列表
			if(lineStr != null && lineStr.length() > 3)
			{
				// Drops the leading ';' so the checker receives text starting with '{'; a line of
				// three characters or fewer is not passed on.
				lineStr = lineStr.substring(1);
				resRd = PlayListFcms.uploadCheckFileExist(lineStr, fileDir);
				if(resRd.getCode() != 0){return resRd;}
				@SuppressWarnings("unchecked")
				List<String> mfileList = (List<String>)resRd.getData();
				// The checker's list holds pairs of local path and device path, so an odd size is
				// rejected. With 4 entries, two uploads run, for pairs (0,1) and (2,3).
				int tSize = mfileList.size();
				if(tSize % 2 != 0)
				{
					resRd.setCode(1);
					resRd.setMessage("播放表文件验证错误");
					return resRd;
				}else
					 {
						for(int i = 0; i< mfileList.size();i+=2)
						{
							Map<String,String> mFileUpMap = new HashMap<String,String>();
							mFileUpMap.put("localFileName", mfileList.get(i));
							mFileUpMap.put("devFileName", mfileList.get(i+1));
							// The first failed media upload stops the method, and the error
							// message names the local file; media already sent stay on the device.
							resRd = fcmsDeviceControl.fcmsFileUpload(di, mFileUpMap);
							if(resRd.getCode() != 0)
							{
								String errStr = "播放表素材上传错误："+mfileList.get(i)+"："+resRd.getMessage();
								resRd.setMessage(errStr);
								return resRd;
							}
						}
					 }
			   }
			Map<String,String> playUpMap = new HashMap<String,String>();
			playUpMap.put("localFileName", playListFile);

			// "play.lst" goes to the device root; any other name must be exactly three characters
			// and goes under "playlist/", so "bus" becomes "playlist/bus" while "bus.lst" is
			// rejected. This check runs only after the media upload, so rejected lists leave their
			// media on the device.
			if(fileName.equals("play.lst"))
			{
				playUpMap.put("devFileName", "play.lst");
			}else
				 {
					if(fileName.length() != 3)
					{
						rd.setMessage("播放表名称规则：play.lst或由三个可见字符组成，可见字符范围：a-z,A-Z,0-9");
						rd.setTime(DateFormat.getNowDataFormat());
						return  rd;
					}
					String devFileName = "playlist/" + fileName;
					playUpMap.put("devFileName", devFileName);
				 }

			//播放表文件上传
			try {
					// Waits one second between the media uploads and the playlist upload; an
					// interrupt is printed and the upload still proceeds.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			resRd = fcmsDeviceControl.fcmsFileUpload(di, playUpMap);
			if(resRd.getCode() == 0)
				{resRd.setMessage("上传播放表成功");}
			else
			   		{
			   			String errStr =  "播放表文件上传错误：" + resRd.getMessage();
			   			resRd.setMessage(errStr);
			   		}
		 return resRd;
	}

	/**
	 * 上传多场景播放表所需要的素材文件
	 * @param di  - 设备信息
	 * @param paramMap -上传的文件信息
	 * @param fcmsDeviceControl - 设备控制连接
	 * @return 上传播放表中配置的内容以及播放表结果
	 */
	private static RetrunData uploadScenesPlayListFiles(DeviceInfor di,Map<String,String> paramMap,
								FcmsDeviceControl fcmsDeviceControl)
	{
		// Same pattern as uploadPlayListFiles, but the playlist is a JSON file whose whole content
		// lists the media.
		String playListFile = paramMap.get("playListFile");
		RetrunData rd = new RetrunData();
		rd.setCode(1);
		if(playListFile == null || playListFile.length() == 0)
			{
				rd.setMessage("多场景播放表：play.json 文件不存在");
				rd.setTime(DateFormat.getNowDataFormat());
				return  rd;
			}
		// Only the suffix is checked, so "myplay.json" also passes; the device name is still
		// "play.json".
		if(!playListFile.endsWith("play.json"))
		{
			rd.setMessage("多场景播放表名称必须是play.json");
			rd.setTime(DateFormat.getNowDataFormat());
			return  rd;
		}
		File pFile = new File(playListFile);
		if(!pFile.exists())
		{
			rd.setMessage("play.json 文件不存在");
			rd.setTime(DateFormat.getNowDataFormat());
			return  rd;
		}
		String fileDir = pFile.getParent();
		//进行文件读取
		FileInputStream inputStream = null;
		BufferedReader bufferedReader =  null;
		String jsonStr = "";
		String lineStr = "";
		try {
			inputStream = new FileInputStream(playListFile);
			bufferedReader = new BufferedReader(new InputStreamReader(inputStream,"GBK"));
			lineStr = bufferedReader.readLine();
			while(lineStr != null)
			{
				// Lines are joined with no separator, so line breaks are dropped before the JSON
				// check.
				jsonStr += lineStr;
				lineStr = bufferedReader.readLine();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if(bufferedReader != null){bufferedReader.close();}
				if(inputStream != null){inputStream.close();}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		// A file that could not be read from the start leaves jsonStr empty and ends here with
		// code 1.
		if(jsonStr == null || jsonStr.length() <= 0)
		{
			rd.setMessage("play.json 文件内容错误");
		}
		else
			{
				  boolean flag =   FastjsonUtil.isJson(jsonStr);
				  if(!flag)
				  {
				    rd.setMessage("play.json 文件内容格式非json");
		          }
				  else
					   {
						  // Only the data list from the checker is used; it is read as local and
						  // device path pairs, stepping by two.
						  RetrunData  resRd =   PlayListFcms.scenesCheckFileExist(jsonStr, fileDir);
						  @SuppressWarnings("unchecked")
						  List<String> mfileList = (List<String>)resRd.getData();
						  int tSize = mfileList.size();
						  for(int i = 0; i < tSize; i+=2)
						  {
							Map<String,String> mFileUpMap = new HashMap<String,String>();
							mFileUpMap.put("localFileName", mfileList.get(i));
							mFileUpMap.put("devFileName", mfileList.get(i+1));
							resRd = fcmsDeviceControl.fcmsFileUpload(di, mFileUpMap);
							if(resRd.getCode() != 0)
							{
								String errStr = "多场景素材上传错误："+mfileList.get(i)+"："+resRd.getMessage();
								resRd.setMessage(errStr);
								return resRd;
							}
						  }
						    // play.json is uploaded last and stored under the fixed name
						    // "play.json" whatever the local name is.
						    Map<String,String> playUpMap = new HashMap<String,String>();
							playUpMap.put("localFileName", playListFile);
							playUpMap.put("devFileName", "play.json");
							resRd = fcmsDeviceControl.fcmsFileUpload(di, playUpMap);
							if(resRd.getCode() == 0)
							{resRd.setMessage("上传多场景播放表成功");}
							else
							  {
								String errStr =  "多场景播放表文件上传错误：" + resRd.getMessage();
								resRd.setMessage(errStr);
							  }
							return resRd;
					}
			}
		// Only the rd error paths reach here; success and upload failures returned earlier with
		// the device result.
		rd.setTime(DateFormat.getNowDataFormat());
		return rd;
	}

	/**
	 * 上传多场景的播放表文件
	 * @param deviceId - 设备ID
	 * @param playListFile - 播放表文件名称
	 * @return  上传结果
	 */
	public static RetrunData scenesPlayListUpload(String deviceId,String playListFile)
	{
		  Map<String,String> map = new HashMap<String,String>();
		  map.put("playListFile", playListFile);
		  // Code 24 runs uploadScenesPlayListFiles inside one claimed connection.
		  return fcmsDeviceCtrl(deviceId,24,map);
	}

	/**
	 * FCMS设备控制
	 * @param deviceId  - 设备ID
	 * @param cmdFlag   - 指令标识
	 * @param paramMap  - 指令执行所需要的其他参数
	 * @return 执行结果
	 */
	private static RetrunData fcmsDeviceCtrl(String deviceId,int cmdFlag,Map<String,String> paramMap)
	{
		// rd carries locally detected errors with code 1; resRd holds a device result and is
		// returned instead whenever it is non-null.
		RetrunData rd = new RetrunData();
		RetrunData resRd = null;
		rd.setCode(1);
		// The lock guards only the lookup and the flag change and is released on each of the three
		// branches. Network I/O runs outside it, so other devices are not blocked.
		DeviceVar.deviceInforMapLock.lock();
		DeviceInfor di = DeviceVar.deviceInforMap.get(deviceId);
		if(di != null)
		{
			// A flag of 0 means idle. Setting it to 1 under the lock claims the device, so a
			// concurrent call for the same ID gets the busy message instead of opening a second
			// connection.
			if(di.getControFlag() == 0)
			{
				//将该控制标志设置为1
				di.setControFlag(1);
				DeviceVar.deviceInforMap.put(deviceId, di);
				DeviceVar.deviceInforMapLock.unlock();
				FcmsDeviceControl fcmsDeviceControl = null;
				try {
					    // The third constructor argument, 5000, is the timeout used for this
					    // connection.
					    fcmsDeviceControl = new FcmsDeviceControl(di.getIpAddr(),di.getIpPort().intValue(),5000);
						// Only protocol version 1 has a command table; any other version returns
						// code 1 with a message.
						switch (di.getFcmsVersion())
						{
							case 1://协议版本1
								switch(cmdFlag)
								{
									case 1://故障查询
											resRd = fcmsDeviceControl.fcmsFaultQuery(di);
										break;
									case 2://当前播放信息
											resRd = fcmsDeviceControl.fcmsShowInforQuery(di);
										break;
									case 3://亮度值和模式的读取
											resRd = fcmsDeviceControl.fcmsReadLightValAndMode(di);
										break;
									case 4://亮度值和模式的设置
											resRd = fcmsDeviceControl.fcmsSetLightAndMode(di, paramMap);
										break;
									case 5://显示区域大小设置
											resRd = fcmsDeviceControl.fcmsParamSetDeal(di, paramMap);
										break;
									case 6:
									case 22://显示区域大小查询，点间距查询
											resRd = fcmsDeviceControl.fcmsParamReadDeal(di, paramMap);
										break;
									case 7://设备时间设置
											resRd = fcmsDeviceControl.FcmsTimeSetDeal(di);
										break;
									case 8://设备时间查询
											resRd = fcmsDeviceControl.FcmsTimeReadDeal(di);
										break;
									case 9://设备当前画面查询
											// Writes into the caller's map, so the map passed for
											// code 9 must be mutable.
											paramMap.put("devFileName", "currentframe.bmp");
										    resRd = fcmsDeviceControl.fcmsFileDown(di, paramMap);
										break;
									case 10://设备LED自检，下载坏点信息
											resRd = fcmsDeviceControl.fcmsLedSelfTest(di);
											if(resRd.getCode() == 0){
													// An interrupted sleep is caught by the outer catch.
													// resRd then still holds the successful self-test
													// result, and that result is what gets returned.
													Thread.sleep(15000);
													paramMap.put("devFileName", "badpix.map");
											        resRd = fcmsDeviceControl.fcmsFileDown(di, paramMap);
					 						}
										break;
									case 11://灯屏文件下载
											resRd = fcmsDeviceControl.fcmsFileDown(di, paramMap);
										break;
									case 12://单个文件上传
											resRd = fcmsDeviceControl.fcmsFileUpload(di, paramMap);
										break;
									case 13://设置播放表
											resRd = fcmsDeviceControl.fcmsSetPreset(di, paramMap);
										break;
									case 14:rd.setMessage("协议版本不支持，目前只支持：fcmsVersion 为 1");break;
									case 15://播放表删除，devFileName播放表名称。
									case 16://文件删除，devFileName文件路径名
									         resRd = fcmsDeviceControl.fcmsDeleteFile(di, paramMap);
										break;
									case 17://播放表及其素材上传
											resRd = uploadPlayListFiles(di, paramMap,fcmsDeviceControl);
										break;
									case 18://获取设备文件列表
											// "fileName" holds the directory to list; the device
											// writes the listing to "dir.txt", which is then
											// downloaded into localFileName.
											String tFileName = paramMap.get("fileName");
											resRd = fcmsDeviceControl.fcmsFileListQuery(di,tFileName);
											if(resRd.getCode() == 0)
											{
												paramMap.put("devFileName", "dir.txt");
												resRd = fcmsDeviceControl.fcmsFileDown(di, paramMap);
											}
										break;
									case 19://设备复位
											resRd = fcmsDeviceControl.fcmsReboot(di);
										break;
									case 20://设备开关控制

									     resRd = fcmsDeviceControl.fcmsDeviceSwitch(di, paramMap);
										break;
									case 21:resRd = fcmsDeviceControl.fcmsLedSelfTest(di);break;
									case 23:resRd = fcmsDeviceControl.fcmsDevVersionRead(di);break;
									case 24:resRd = uploadScenesPlayListFiles(di, paramMap,fcmsDeviceControl);break;//多场景播放表上传
									default:rd.setMessage("FCMS设备指令不支持");break;
								}
								break;
							default:rd.setMessage("协议版本不支持，目前只支持：fcmsVersion 为 1");break;
						}
				} catch (Exception e) {
					// Any exception gives code 1 with a generic message, unless resRd already
					// holds an earlier result from the same command.
					e.printStackTrace();
					rd.setMessage("设备操作异常");
				}
				if(fcmsDeviceControl != null)
				{
					// The socket is closed before the flag is cleared, so the next caller for this
					// device never overlaps with this connection.
					fcmsDeviceControl.closeSocketConnect();//socket关闭
				}
				//将该控制标志设置为0
				DeviceVar.deviceInforMapLock.lock();
				// Clearing the flag under the lock makes the device available again to later
				// calls.
				di.setControFlag(0);
				DeviceVar.deviceInforMap.put(deviceId, di);
				DeviceVar.deviceInforMapLock.unlock();
			}else
				{
					DeviceVar.deviceInforMapLock.unlock();
					rd.setMessage("设备信息正在控制中，请稍后");
				}
		}
		else
			{
				DeviceVar.deviceInforMapLock.unlock();
				rd.setMessage("设备信息未初始化");
			}
		// A device result takes precedence; otherwise rd is timestamped and returned with code 1
		// and the message set above.
		if(resRd != null)
		{
			return resRd;
		}else
			 {
				rd.setTime(DateFormat.getNowDataFormat());
				return rd;
			 }
	}
}
