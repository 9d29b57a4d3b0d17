package com.tellevan.main;

import com.tellevan.fcms.devinfor.DeviceControl;
import com.tellevan.fcms.devinfor.DeviceVar;
import com.tellevan.playlist.fcms.PlayListDemo;
import com.tellevan.tools.RetrunData;
import com.tellevan.tools.json.FastjsonUtil;

/**
 * Demo entry point that builds a scenes play list and then uploads a play list file to one device.
 */
public class FcmsMain {

    /**
     * 执行实例
     *
     */
    public static void main(String[] args) {
        System.out.println("fcms lib");
        PlayListDemo.testScenesPlayList();
        String deviceId = "1";
        //初始化连接信息
        DeviceVar.deviceInforInit(deviceId, 1, "192.168.158.99", 2929, 2048);
        RetrunData rd = null;
        //播放表
        rd = DeviceControl.scenesPlayListUpload(deviceId, "E:\\downtest\\bmp\\play.json");

        System.out.println("上传播放表====" + FastjsonUtil.to(rd));
    }
}
