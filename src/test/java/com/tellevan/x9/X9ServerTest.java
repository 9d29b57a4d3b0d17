/*
 * Runs the SDK's X9 server once for the whole class on a free local port and drives it with an
 * X9ControllerStub that logs in before each test and disconnects after it. Server callbacks land
 * in the shared Recorder as strings such as "deviceDimmStatus <id> 100", which tests wait for with
 * await. Commands go the other way through X9DeviceControl and PlanDown, and their effect is read
 * from the stub's public fields and from the frames it received. Before each test the device
 * registry is cleared, ID is registered with play id "play1" and the Recorder is emptied, so
 * callbacks from earlier tests can't satisfy a wait.
 */
package com.tellevan.x9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tellevan.tools.RetrunData;
import com.tellevan.x9.devinfor.DeviceInforX9Var;
import com.tellevan.x9.plantask.PlanDown;
import com.tellevan.x9.plantask.PlanInfor;
import com.tellevan.x9.plantask.PlanItemInfor;
import com.tellevan.x9.protocol.X9DeviceControl;
import com.tellevan.x9.tcpservice.DeviceRealStatus;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.X9ControllerStub;

/** The SDK's X9 server, started by startX9TcpService, against the controller stand-in in stubs/. */
public class X9ServerTest {
    /**
     * Sixteen hex digits, which the stub turns into the 8 id bytes of every frame it sends.
     */
    static final String ID = "00112233445566AA";
    /**
     * Static because the server is started once with this callback object and keeps calling it for
     * every test.
     */
    static final Recorder status = new Recorder();
    static int port;
    X9ControllerStub x9;

    @BeforeClass
    public static void startServer() throws Exception {
        // Binding port 0 lets the system pick a free port; the socket is closed again so the
        // server can bind the same number.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Code 0 is the success code; any other value fails the whole class here.
        assertEquals(0, DeviceInforX9Var.startX9TcpService(status, port).getCode());
        // Polls until the server accepts a connection: up to about 52 tries 100 ms apart, roughly
        // 5 s, after which the last connection failure is rethrown.
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                if (i > 50) throw e;
                Thread.sleep(100);
            }
        }
    }

    @Before
    public void login() throws Exception {
        DeviceInforX9Var.clearX9DeviceInfor();
        // Registering the id with play id "play1" is what lets the stub's login through; the login
        // answer then carries "play1", as the first test checks.
        DeviceInforX9Var.initX9DeviceInfor(ID, "play1");
        // Emptied before login so that await only matches callbacks caused by this test's
        // connection.
        status.clear();
        x9 = new X9ControllerStub("127.0.0.1", port, ID);
        x9.login("X9-STUB", "2.1.0", "HW-3");
        // Arguments come as height then width, the stub's defaults 1080 and 1920. The stub only
        // sends its resolution in a status answer, so this callback shows the server has taken the
        // login and queried the stub.
        status.await("deviceResolution " + ID + " 1080 1920");
    }

    @After
    public void logout() throws Exception {
        x9.close();
        // Waiting for the offline callback keeps the next test's login from racing this
        // disconnect.
        status.await("deviceOnlineStatus " + ID + " 0");
    }

    @Test
    public void loginGoesOnlineReportsAndGoesOfflineOnClose() throws Exception {
        status.await("deviceOnlineStatus " + ID + " 1");
        status.await("deviceVersionInfor " + ID + " X9-STUB 2.1.0 HW-3");
        status.await("deviceSwitchStaus " + ID + " 1");
        // Switch 1 and brightness 100 are the stub's starting values.
        status.await("deviceDimmStatus " + ID + " 100");
        assertEquals(1, DeviceInforX9Var.getX9DeviceOnlineStatus(ID).getData());
        assertEquals("play1", x9.playId);
        // The stub sets clockOffset from the time the server sends with command 6, read as GMT, so
        // an offset under 5 s means the server sent its current clock.
        assertTrue(Math.abs(x9.clockOffset) < 5000);

        x9.close();
        status.await("deviceOnlineStatus " + ID + " 0");
        assertEquals(0, DeviceInforX9Var.getX9DeviceOnlineStatus(ID).getData());

        // This id was never registered with initX9DeviceInfor, so the server is expected to drop
        // the connection; the loop gives it up to 5 s.
        X9ControllerStub stranger = new X9ControllerStub("127.0.0.1", port, "FFFFFFFFFFFFFFFF");
        stranger.login("X9-STUB", "2.1.0", "HW-3");
        for (int i = 0; i < 50 && !stranger.isClosed(); i++) Thread.sleep(100);
        assertTrue("an unregistered controller is disconnected", stranger.isClosed());

        DeviceInforX9Var.initX9DeviceInfor("0000000000000003", "");
        X9ControllerStub noPlayList = new X9ControllerStub("127.0.0.1", port, "0000000000000003");
        noPlayList.login("X9-STUB", "2.1.0", "HW-3");
        // awaitFrame returns the unescaped frame: head, 8 id bytes, 2 number bytes, flag and
        // command make 13 bytes, then the payload, sum and tail, so 16 bytes leave exactly one
        // payload byte, at index 13.
        byte[] answer = noPlayList.awaitFrame(0x81, 3000);
        noPlayList.close();
        assertEquals("the login answer holds one byte, 0: no play list", 16, answer.length);
        assertEquals(0, answer[13]);
        // The offline callback for ID is already recorded from the close above; clearing it and
        // logging in again gives logout() a live connection and a fresh offline callback to wait
        // for.
        status.clear();
        x9 = new X9ControllerStub("127.0.0.1", port, ID); // for logout()
        x9.login("X9-STUB", "2.1.0", "HW-3");
    }

    @Test
    public void everyControlCommandIsAnswered() throws Exception {
        // control asserts the success message and code 0; commands 1 and 2 reach the stub as
        // switch and brightness settings, checked just below.
        control(1, "switchVal", "0");
        control(2, "dimmVal", "40");
        assertEquals(0, x9.switchValue);
        assertEquals(40, x9.brightness);
        // Status type 3 asks for the switch and 5 for the brightness; the callbacks echo the
        // values just set.
        control(6, "statusType", "3");
        status.await("deviceSwitchStaus " + ID + " 0");
        control(6, "statusType", "5");
        status.await("deviceDimmStatus " + ID + " 40");
        control(7);
        // The recorder joins arguments with single spaces, so "play1" followed by three empty
        // texts and an empty list gives four spaces before "[]".
        status.await("devicePlayStatus " + ID + " play1    []");
        control(3, "planId", "plan9");
        control(4, "programId", "p1", "playType", "1", "startTime", "20261218120000", "oldPlayAction", "0", "playTime", "10");
        control(5, "timeInterval", "60", "percentage", "50");
        control(8);
        control(9);
        // The source "ab" reaches the stub as parameter 8 of a 0x18 frame, which it keeps in
        // environmentSource.
        control(10, "sourceType", "1", "channel", "0", "upload", "1", "source", "ab");
        assertEquals("ab", x9.environmentSource);
        control(11);
        control(12, "taskId", "t1", "upgradeFile", "a.bin", "upgradeType", "1", "upgradeTime", "20261218120000");
    }

    @Test
    public void controlParametersAndUnknownOrOfflineControllersAreRefused() {
        // Each value lies one past the range stated in the expected message; a refusal must carry
        // code 1 and that exact text.
        refused(1, "开关值参数范围：0 - 3", "switchVal", "4");
        refused(2, "调光值参数范围：0 - 100", "dimmVal", "101");
        refused(3, "播放计划ID必填");
        refused(4, "紧急插播播放类型，取值范围 0 - 2 ", "programId", "p", "playType", "3");
        refused(5, "上报画面的缩放比例(百分比) ,取值范围：0 -100", "timeInterval", "1", "percentage", "101");
        refused(6, "状态类型取值范围：0 - 13", "statusType", "14");
        refused(10, "设备通道取值范围：0 - 1", "sourceType", "0", "channel", "2");
        refused(12, "升级类型取值范围：0-1", "taskId", "t", "upgradeFile", "f", "upgradeType", "2");
        // 13 is past the last command number handled, so it gets the unsupported-command message.
        refused(13, "不支持的命令字，请查看说明文档");
        // An id never passed to initX9DeviceInfor gives the "not initialised" message, while an id
        // registered but with no open connection gives the "offline" message.
        assertEquals("X9控制器未进行初始化，不可进行任何操作",
                X9DeviceControl.x9DeviceControlDeal("0000000000000001", 9, new HashMap<>()).getMessage());
        DeviceInforX9Var.initX9DeviceInfor("0000000000000002", "p");
        assertEquals("X9控制器离线，不可进行任何操作",
                X9DeviceControl.x9DeviceControlDeal("0000000000000002", 9, new HashMap<>()).getMessage());
    }

    @Test
    public void environmentRequestIsAnsweredWithTheCallersData() throws Exception {
        // The frame number returned by send is what the server's answer has to echo back.
        int folNum = x9.environmentRequest("sensor");
        status.await("environmentDataReq " + ID + " sensor " + folNum);
        RetrunData rd = X9DeviceControl.environmentDataToX9(ID, folNum, Collections.singletonMap("temp", "25"));
        assertEquals(0, rd.getCode());
        byte[] answer = x9.awaitFrame(0x9C, 3000);
        assertNotNull(answer);
        // The number sits big endian in frame bytes 9 and 10; number 5, for example, comes back as
        // 0x00 0x05.
        assertEquals(folNum, ((answer[9] & 0xff) << 8) | (answer[10] & 0xff));
        assertEquals(Collections.singletonMap("temp", "25"), x9.environmentData);
        // Text lengths are counted in UTF-8 bytes, so multi-byte keys and values must survive the
        // round trip too.
        X9DeviceControl.environmentDataToX9(ID, folNum, Collections.singletonMap("温度", "二十五度"));
        assertNotNull(x9.awaitFrame(0x9C, 3000));
        assertEquals(Collections.singletonMap("温度", "二十五度"), x9.environmentData);
    }

    @Test
    public void reportsReachTheCallbackAndAreAcknowledged() throws Exception {
        x9.heartbeat();
        // Status 7 is not kept by the stub, so it is sent as unsupported with no data; status 11
        // now carries width 640.
        x9.width = 640;
        x9.statusReport(11, 7);
        status.await("deviceResolution " + ID + " 1080 640");
        // Three type and value pairs are sent, but the expected list holds only types 1 and 13, so
        // the pair with type 99 must not reach the callback.
        x9.faults(1, 0, 13, 2, 99, 1);
        status.await("deviceFaultStatus " + ID + " [{type=1, value=0}, {type=13, value=2}]");
        // A raw 0x1E payload of length-prefixed texts "play1", "p7" and an empty one, then a plan
        // count of 0.
        x9.send(0x1E, 1, new byte[] {5, 'p', 'l', 'a', 'y', '1', 2, 'p', '7', 0, 0});
        status.await("devicePlayStatus " + ID + " play1 p7 p7  []");
        Map<String, String> vars = new HashMap<>();
        vars.put("temp", "25");
        vars.put("hum", "60");
        x9.environmentVars(vars);
        status.await("environmentVar " + ID + " " + vars);
        x9.upgradeStatus("task1", 50, 2);
        status.await("deviceUpgradeStatus " + ID + " task1 50 2");
        x9.planExecuted("plan1", "item1", "20261218093000", 1, 80, 0, 0, "ok");
        status.await("devicePlanExecStatus " + ID + " plan1 item1 20261218093000 1 80 0 0 ok");
        x9.materialStatus("play1", "m1", "20261218093000", "20261218093100");
        status.await("materialStatusUpload " + ID + " play1 m1 20261218093000 20261218093100");
        // Each acknowledgement is the report's command with 0x80 set, from heartbeat 0x02 to
        // material 0x1D; awaitFrame removes each one as it is found.
        for (int ack : new int[] {0x82, 0x89, 0x8A, 0x9E, 0x9F, 0xAA, 0xAC, 0x9D}) {
            assertNotNull("acknowledgement " + Integer.toHexString(ack), x9.awaitFrame(ack, 3000));
        }
    }

    @Test
    public void planIsDownloadedStartedAndStopped() throws Exception {
        PlanItemInfor item = new PlanItemInfor();
        item.setItemId("item1");
        item.setExecTime(3600);
        item.setCtrlType(1);
        item.setCtrlValue(80);
        PlanInfor plan = new PlanInfor();
        plan.setPlanId("plan1");
        plan.setItemList(new ArrayList<>(Arrays.asList(item)));

        // Downloading must both store the plan (0x0B) and start it (0x0C) on the stub, as the two
        // checks below show.
        RetrunData rd = PlanDown.x9PlanTaskDown(ID, plan);
        assertEquals("计划任务下发成功", rd.getMessage());
        assertEquals(0, rd.getCode());
        assertTrue(x9.plans.containsKey("plan1"));
        assertTrue(x9.runningPlans.contains("plan1"));
        byte[] sent = x9.plans.get("plan1");
        // ISO-8859-1 maps each byte to one char, so the index found is the byte offset; the two
        // bytes right after "item1" hold the month flags.
        int month = new String(sent, StandardCharsets.ISO_8859_1).indexOf("item1") + 5;
        // No month was set on the item, so all twelve low bits are expected set.
        assertEquals("no month flag: every month", 0xfff, ((sent[month] & 0xff) << 8) | (sent[month + 1] & 0xff));

        PlanDown.x9PlanTaskCtrl(ID, "", 2); // stops no plan, deletes none
        assertTrue(x9.plans.containsKey("plan1"));
        assertTrue(x9.runningPlans.contains("plan1"));
        assertEquals("控制成功", PlanDown.x9PlanTaskCtrl(ID, "plan1", 2).getMessage());
        assertTrue(x9.runningPlans.isEmpty());
        assertEquals("控制成功", PlanDown.x9PlanTaskCtrl(ID, "plan1", 1).getMessage());
        assertTrue(x9.runningPlans.contains("plan1"));
        // The stub answers 1 when asked to start a plan it doesn't hold, and the SDK passes that
        // code into its failure message.
        assertEquals("控制失败，设备返回值：1", PlanDown.x9PlanTaskCtrl(ID, "nosuchplan", 1).getMessage());

        plan.setItemList(null);
        // The expected message ends with a newline.
        assertEquals("计划项必填\n", PlanDown.x9PlanTaskDown(ID, plan).getMessage());
        plan.setItemList(Arrays.asList(item));
        DeviceInforX9Var.initX9DeviceInfor("0000000000000002", "p");
        assertEquals("X9控制器离线，不可进行任何操作", PlanDown.x9PlanTaskDown("0000000000000002", plan).getMessage());
    }

    private static Map<String, String> params(String... kv) {
        Map<String, String> map = new HashMap<>();
        // Takes the arguments as key, value pairs; an odd count throws when the last key has no
        // value.
        for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
        return map;
    }

    private static void control(int cmd, String... kv) {
        RetrunData rd = X9DeviceControl.x9DeviceControlDeal(ID, cmd, params(kv));
        assertEquals("command " + cmd, "控制成功", rd.getMessage());
        assertEquals(0, rd.getCode());
    }

    private static void refused(int cmd, String message, String... kv) {
        RetrunData rd = X9DeviceControl.x9DeviceControlDeal(ID, cmd, params(kv));
        assertEquals(1, rd.getCode());
        assertEquals(message, rd.getMessage());
    }

    /** Records each callback as "method arg arg ...". */
    public static class Recorder implements DeviceRealStatus {
        private final List<String> calls = new ArrayList<>();

        synchronized void rec(Object... args) {
            // Element 1 of the stack trace is the caller, the callback method, so its name starts
            // each record without being spelled out in each callback.
            StringBuilder sb = new StringBuilder(new Throwable().getStackTrace()[1].getMethodName());
            for (Object a : args) sb.append(' ').append(a);
            calls.add(sb.toString());
            notifyAll();
        }

        synchronized void clear() {
            calls.clear();
        }

        /**
         * Waits up to 5 s in all for an exact string match, spaces included; the loop also
         * re-checks after wakeups caused by other records, and on timeout the failure lists every
         * call seen.
         */
        synchronized void await(String call) throws InterruptedException {
            long end = System.currentTimeMillis() + 5000;
            while (!calls.contains(call)) {
                long left = end - System.currentTimeMillis();
                assertTrue("no callback " + call + " in " + calls, left > 0);
                // wait releases the lock, so the server's threads can record callbacks meanwhile.
                wait(left);
            }
        }

        public void deviceOnlineStatus(String id, int f) { rec(id, f); }
        public void deviceVersionInfor(String id, String p, String s, String h) { rec(id, p, s, h); }
        public void deviceTimeZone(String id, String z, String g, String s) { rec(id, z, g, s); }
        public void deviceTimeParam(String id, int t, String p) { rec(id, t, p); }
        public void environmentParam(String id, int t, int c, int u, String s) { rec(id, t, c, u, s); }
        public void deviceSwitchStaus(String id, int s) { rec(id, s); }
        public void deviceDimmStatus(String id, int d) { rec(id, d); }
        public void deviceResolution(String id, int h, int w) { rec(id, h, w); }
        public void devicePlayStatus(String id, String p, String a, String n, String g, List<Map> l) { rec(id, p, a, n, g, l); }
        public void environmentDataReq(String id, String s, int f) { rec(id, s, f); }
        public void environmentVar(String id, Map<String, String> m) { rec(id, m); }
        public void deviceUpgradeStatus(String id, String t, int p, int s) { rec(id, t, p, s); }
        public void deviceFaultStatus(String id, List<Map<String, Integer>> l) { rec(id, l); }
        public void devicePlanExecStatus(String id, String p, String i, String t, int ct, int cv, int r, int e, String m) { rec(id, p, i, t, ct, cv, r, e, m); }
        public void materialStatusUpload(String id, String p, String m, String s, String e) { rec(id, p, m, s, e); }
    }
}
