/*
 * Runs a sample upload from the command line: it takes the device host, port and folder holding
 * play.json from up to three arguments, registers a connection under a fixed device ID, uploads
 * the play list and prints the result as JSON.
 */
package com.tellevan.main;

import com.tellevan.fcms.devinfor.DeviceControl;
import com.tellevan.fcms.devinfor.DeviceVar;
import com.tellevan.playlist.fcms.PlayListDemo;
import com.tellevan.tools.RetrunData;
import com.tellevan.tools.json.FastjsonUtil;

import java.io.File;

public class FcmsMain {

    /**
     * 执行实例
     *
     */
    public static void main(String[] args) {
        System.out.println("fcms lib");
        //参数：设备IP 端口 play.json所在目录
        String ipAddr = args.length > 0 ? args[0] : "192.168.158.99";
        // A non-numeric second argument makes Integer.parseInt throw NumberFormatException before
        // any connection is set up.
        int ipPort = args.length > 1 ? Integer.parseInt(args[1]) : 2929;
        String playJson = new File(args.length > 2 ? args[2] : "E:\\downtest\\bmp", "play.json").getPath();
        PlayListDemo.testScenesPlayList(playJson);
        String deviceId = "1";
        //初始化连接信息
        DeviceVar.deviceInforInit(deviceId, 1, ipAddr, ipPort, 2048);
        //播放表
        RetrunData rd = DeviceControl.scenesPlayListUpload(deviceId, playJson);

        System.out.println("上传播放表====" + FastjsonUtil.to(rd));
    }
}
