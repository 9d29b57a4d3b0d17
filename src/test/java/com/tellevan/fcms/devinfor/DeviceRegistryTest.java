/*
 * JUnit checks of two static device registries: DeviceVar for FCMS signs and DeviceInforX9Var for
 * X9 controllers. Each test clears a registry before using it because its contents outlive a
 * single test. The FCMS part walks through the refusal messages for each bad setting, then delete
 * and clear. The X9 part covers init, online status, the white list and the argument checks of
 * startX9TcpService.
 */
package com.tellevan.fcms.devinfor;

import static org.junit.Assert.assertEquals;

import com.tellevan.x9.devinfor.DeviceInforX9Var;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The FCMS and X9 device registries. */
public class DeviceRegistryTest {

    private static String init(String id, int version, String ip, int port, int blockSize) {
        // Returns only the message, which is enough to tell apart each outcome below.
        return DeviceVar.deviceInforInit(id, version, ip, port, blockSize).getMessage();
    }

    @Test
    public void fcmsDeviceIsAddedOnceAndBadSettingsAreRefused() {
        DeviceVar.deviceInforClear();
        assertEquals("添加成功", init("d1", 1, "127.0.0.255", 2929, 512));
        assertEquals("设备唯一ID重复", init("d1", 1, "127.0.0.2", 2929, 2048));
        // The refused second add leaves the first entry's IP in place.
        assertEquals("127.0.0.255", DeviceVar.deviceInforMap.get("d1").getIpAddr());
        // Block size 512 was accepted above, and 511 is refused.
        assertEquals("blockSize参数必须，具体值请和工程部或现场调试人员确认", init("d2", 1, "127.0.0.1", 2929, 511));
        String badIp = "IP地址不合法，格式：xxx.xxx.xxx.xxx，xxx取值返回：0-255";
        // The inputs cover a part over 255, three parts, five parts, letters, empty text and null;
        // each must give the same message.
        for (String ip : Arrays.asList("127.0.0.256", "10.0.0", "127.0.0.1.2", "a.b.c.d", "", null)) {
            assertEquals(ip, badIp, init("d2", 1, ip, 2929, 2048));
        }
        assertEquals("IP端口不合法，端口范围：1024 - 65535", init("d2", 1, "127.0.0.1", 1024, 2048));
        // Port 2929 passes, while 1024 and 65535 are both refused.
        assertEquals("IP端口不合法，端口范围：1024 - 65535", init("d2", 1, "127.0.0.1", 65535, 2048));
        assertEquals("FCMS协议版本不支持，取值范围：1", init("d2", 2, "127.0.0.1", 2929, 2048));

        assertEquals("删除成功", DeviceVar.deviceInforDel("d1").getMessage());
        assertEquals("设备信息不存在", DeviceVar.deviceInforDel("d1").getMessage());
        init("d3", 1, "127.0.0.3", 2929, 2048);
        // A clear after further adds still returns code 0 and leaves the map empty.
        assertEquals(0, DeviceVar.deviceInforClear().getCode());
        assertEquals(0, DeviceVar.deviceInforMap.size());
    }

    @Test
    public void x9RegistryAndServerStartChecks() {
        DeviceInforX9Var.clearX9DeviceInfor();
        DeviceInforX9Var.initX9DeviceInfor("0000000000000001", "play1");
        // A registered X9 device reads offline (0) until it logs in.
        assertEquals(0, DeviceInforX9Var.getX9DeviceOnlineStatus("0000000000000001").getData());
        assertEquals("X9控制器未进行初始化，不可进行任何操作", DeviceInforX9Var.getX9DeviceOnlineStatus("0000000000000009").getMessage());
        Map<String, String> entry = new HashMap<>();
        entry.put("deviceId", "0000000000000001");
        entry.put("playId", "play1");
        // The white list holds one map per device with its deviceId and playId.
        assertEquals(Collections.singletonList(entry), DeviceInforX9Var.getX9WhiteList().getData());
        DeviceInforX9Var.delX9DeviceInfor("0000000000000001");
        assertEquals(Collections.emptyList(), DeviceInforX9Var.getX9WhiteList().getData());
        DeviceInforX9Var.initX9DeviceInfor("0000000000000002", "play2");
        DeviceInforX9Var.clearX9DeviceInfor();
        assertEquals(Collections.emptyList(), DeviceInforX9Var.getX9WhiteList().getData());

        // The callback is checked first, and the port is checked after it.
        assertEquals("X9设备消息回调类必须实现", DeviceInforX9Var.startX9TcpService(null, 9000).getMessage());
        assertEquals("TCP 服务端口范围：1024 - 65535", DeviceInforX9Var.startX9TcpService(new com.tellevan.x9.X9ServerTest.Recorder(), 1024).getMessage());
    }
}
