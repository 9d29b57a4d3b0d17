/*
 * JUnit tests that drive each DeviceControl operation over TCP against FcmsSignStub, with the
 * sign's file store in a temporary folder. Before each test a fresh stub is started, and the
 * static device registry is cleared and given one device, "sign", at the stub's port with block
 * size 2048. After each test the stub is closed. Tests set the stub's public fields (faultWord,
 * showText, answersLeft) to shape its replies and read its folder to confirm what was written.
 * Outcomes are checked through RetrunData codes, messages and data maps.
 */
package com.tellevan.fcms.devinfor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tellevan.fcms.protocol.FcmsDeviceControl;
import com.tellevan.main.FcmsMain;
import com.tellevan.playlist.PlayListWriterTest;
import com.tellevan.playlist.fcms.PlayListDemo;
import com.tellevan.playlist.fcms.PlayListFcms;
import com.tellevan.tools.RetrunData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.FcmsSignStub;

/** Every DeviceControl job against the sign stand-in in stubs/, on 127.0.0.1. */
public class DeviceControlTest {
    static final String ID = "sign";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    FcmsSignStub sign;
    File signDir;
    File local;

    @Before
    public void startSign() throws Exception {
        signDir = tmp.newFolder("sign");
        local = tmp.newFolder("local");
        sign = new FcmsSignStub(0, signDir, 2048);
        sign.start();
        // The registry is static, so clearing it keeps an ID left by another test from being
        // refused as a duplicate.
        DeviceVar.deviceInforClear();
        DeviceVar.deviceInforInit(ID, 1, "127.0.0.1", sign.getPort(), 2048);
    }

    @After
    public void stopSign() throws Exception {
        sign.close();
    }

    @SuppressWarnings("unchecked")
    private static <T> Map<String, T> data(RetrunData rd) {
        // A non-zero code fails with the call's message as the assertion text. The cast trusts the
        // caller's choice of T.
        assertEquals(rd.getMessage(), 0, rd.getCode());
        return (Map<String, T>) rd.getData();
    }

    private File randomFile(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding with the size makes the bytes the same on every run.
        new Random(size).nextBytes(bytes);
        File f = new File(local, name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    @Test
    public void versionAndFaultWord() {
        Map<String, String> version = data(DeviceControl.fcmsVersionRead(ID));
        assertEquals(FcmsSignStub.VERSION, version.get("version"));
        // The version string is also returned split into three two-digit parts.
        assertEquals("01", version.get("majorVersion"));
        assertEquals("02", version.get("middleVersion"));
        assertEquals("03", version.get("minorVersion"));
        sign.faultWord = 0x1A;
        // The fault word set on the stub, 0x1A, comes back as the integer 26 under the key
        // falutInfor.
        assertEquals(Integer.valueOf(26), data(DeviceControl.fcmsFaultQurey(ID)).get("falutInfor"));
    }

    @Test
    public void brightnessAndModeAreSetAndReadBack() {
        // setReturn 0 means the sign accepted the setting, which the query below then reads back.
        assertEquals(Integer.valueOf(0), data(DeviceControl.fcmsLightAndModeSet(ID, 1, 50)).get("setReturn"));
        Map<String, Integer> light = data(DeviceControl.fcmsLightAndModeQurey(ID));
        assertEquals(Integer.valueOf(1), light.get("lightMode"));
        assertEquals(Integer.valueOf(50), light.get("lightVal"));
        DeviceControl.fcmsLightAndModeSet(ID, 1, 6); // grade 1, not 0
        assertEquals(Integer.valueOf(6), data(DeviceControl.fcmsLightAndModeQurey(ID)).get("lightVal"));
        // Mode may only be 0 or 1 and brightness 0 to 100, so 2 and 101 each fall just outside.
        assertEquals("调节模式取值范围：0或1", DeviceControl.fcmsLightAndModeSet(ID, 2, 50).getMessage());
        assertEquals("亮度值取值范围：0 - 100", DeviceControl.fcmsLightAndModeSet(ID, 0, 101).getMessage());
    }

    @Test
    public void clockIsSetAndRead() throws Exception {
        assertEquals(Integer.valueOf(0), data(DeviceControl.fcmsTimeSet(ID)).get("setReturn"));
        String fcmsTime = DeviceControlTest.<String>data(DeviceControl.fcmsTimeRead(ID)).get("fcmsTime");
        long signTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(fcmsTime).getTime();
        // The sign's clock, set from local time, must read back within 3 seconds of now. This
        // allows for the round trip and for whole-second resolution.
        assertTrue(fcmsTime, Math.abs(signTime - System.currentTimeMillis()) < 3000);
    }

    @Test
    public void fileLongerThanOneBlockGoesUpAndComesBack() throws Exception {
        // With block size 2048, 5000 bytes need three blocks: 2048, 2048 and 904.
        File up = randomFile("a.bmp", 5000);
        RetrunData rd = DeviceControl.fcmsUploadFile(ID, up.getPath(), "a.bmp");
        assertEquals("上传文件成功", rd.getMessage());
        // A .bmp name is stored under bmp/ in the sign's folder.
        assertArrayEquals(Files.readAllBytes(up.toPath()), Files.readAllBytes(new File(signDir, "bmp/a.bmp").toPath()));
        File down = new File(local, "down/a.bmp");
        assertEquals("文件下载成功", DeviceControl.fcmsDownFile(ID, down.getPath(), "a.bmp").getMessage());
        assertArrayEquals(Files.readAllBytes(up.toPath()), Files.readAllBytes(down.toPath()));

        assertEquals("文件不存在，检查文件路径或文件是否正确， 路径格式：/xxxx/xxxx/ 或 D:\\xxx\\",
                DeviceControl.fcmsUploadFile(ID, new File(local, "none.bmp").getPath(), "a.bmp").getMessage());
        // Only the name on the sign is wrong here; the local file exists.
        assertEquals("设备上存储的文件名非法", DeviceControl.fcmsUploadFile(ID, up.getPath(), "a.txt").getMessage());
        assertEquals("文件不存在或网络超时", DeviceControl.fcmsDownFile(ID, new File(local, "b.bmp").getPath(), "b.bmp").getMessage());
        // A failed download must not leave a local file behind.
        assertFalse(new File(local, "b.bmp").exists());

        // The transfer cannot finish, so the call must return with code 1 instead of waiting on
        // the sign.
        sign.answersLeft = 1; // the sign goes silent after the first block
        rd = DeviceControl.fcmsUploadFile(ID, up.getPath(), "a.bmp");
        assertEquals("文件发送失败，请重试", rd.getMessage());
        assertEquals(1, rd.getCode());
    }

    @Test
    public void shownTextIsDecodedInItsCharset() throws Exception {
        // This uses its own connection, closed in finally even when an assertion fails.
        FcmsDeviceControl control = new FcmsDeviceControl("127.0.0.1", sign.getPort());
        try {
            sign.showText = "你好".getBytes("GBK");
            assertEquals("你好", data(control.fcmsShowInforQuery(DeviceVar.deviceInforMap.get(ID))).get("showContent"));
            // GBK bytes and UTF-16LE bytes with a byte-order mark must both decode to the same
            // text, so the query has to choose the charset from the bytes.
            sign.showText = "\uFEFF你好".getBytes("UTF-16LE"); // byte-order mark FF FE
            assertEquals("你好", data(control.fcmsShowInforQuery(DeviceVar.deviceInforMap.get(ID))).get("showContent"));
        } finally {
            control.closeSocketConnect();
        }
    }

    @Test
    public void currentPictureIsDownloaded() throws Exception {
        // The stub serves currentframe.bmp as the current picture; the four bytes must arrive
        // unchanged.
        Files.write(new File(signDir, "currentframe.bmp").toPath(), new byte[] {'B', 'M', 1, 2});
        File bmp = new File(local, "now.bmp");
        assertEquals("文件下载成功", DeviceControl.fcmsNowPictureQuery(ID, bmp.getPath()).getMessage());
        assertArrayEquals(new byte[] {'B', 'M', 1, 2}, Files.readAllBytes(bmp.toPath()));
        sign.close();
        // With the stub closed, a non-bmp target is still refused with the format message, so that
        // check is made without the device.
        assertEquals("存储文件格式必须是：bmp格式", DeviceControl.fcmsNowPictureQuery(ID, "now.png").getMessage());
    }

    @Test
    public void playListIsActivatedFileListedDeletedAndSignRebooted() throws Exception {
        // A three-character name is taken as a play list, which is what fcmsActivePlayList
        // activates below.
        assertEquals(0, DeviceControl.fcmsUploadFile(ID, randomFile("abc", 10).getPath(), "abc").getCode());
        assertEquals(0, DeviceControl.fcmsUploadFile(ID, randomFile("play.lst", 10).getPath(), "play.lst").getCode());
        assertEquals(0, DeviceControl.fcmsUploadFile(ID, randomFile("a.bmp", 10).getPath(), "a.bmp").getCode());
        assertEquals(Integer.valueOf(0), data(DeviceControl.fcmsActivePlayList(ID, "abc")).get("setReturn"));
        // Activating a list the sign does not hold returns setReturn 1.
        assertEquals(Integer.valueOf(1), data(DeviceControl.fcmsActivePlayList(ID, "xyz")).get("setReturn"));

        RetrunData files = DeviceControl.fcmsFileInfor(ID);
        assertEquals("获取设备文件信息成功", files.getMessage());
        // The listing gives play.lst at the root, pictures under ./bmp/ and three-character lists
        // under ./playlist/.
        assertEquals(java.util.Arrays.asList("./play.lst", "./bmp/a.bmp", "./playlist/abc"), files.getData());

        assertEquals(Integer.valueOf(0), data(DeviceControl.fcmsDeleteFile(ID, "./bmp/a.bmp")).get("setReturn"));
        assertFalse(new File(signDir, "bmp/a.bmp").exists());
        // Deleting the same path a second time returns setReturn 1.
        assertEquals(Integer.valueOf(1), data(DeviceControl.fcmsDeleteFile(ID, "./bmp/a.bmp")).get("setReturn"));
        assertEquals(Integer.valueOf(0), data(DeviceControl.fcmsReboot(ID)).get("setReturn"));
    }

    @Test
    public void fcmsPlayListGoesUpWithItsPicture() throws Exception {
        Files.write(new File(local, "r64.bmp").toPath(), new byte[] {'B', 'M', 7});
        File lst = new File(local, "play.lst");
        assertEquals(0, new PlayListFcms().createFcmsPlayList(lst.getPath(), PlayListWriterTest.fcmsPage("f")).getCode());
        // Uploading the list also sends every material it names, here r64.bmp into bmp/.
        assertEquals("上传播放表成功", DeviceControl.fcmsUploadPlayList(ID, lst.getPath()).getMessage());
        assertArrayEquals(Files.readAllBytes(lst.toPath()), Files.readAllBytes(new File(signDir, "play.lst").toPath()));
        assertArrayEquals(new byte[] {'B', 'M', 7}, Files.readAllBytes(new File(signDir, "bmp/r64.bmp").toPath()));

        new File(local, "r64.bmp").delete();
        // Once the picture is gone locally, the upload is refused with the missing material named.
        assertEquals("素材文件：r64.bmp  不存在；\n", DeviceControl.fcmsUploadPlayList(ID, lst.getPath()).getMessage());
    }

    @Test
    public void scenesPlayListGoesUpWithItsPicture() throws Exception {
        Files.write(new File(local, "r64.bmp").toPath(), new byte[] {'B', 'M', 8});
        File json = new File(local, "play.json");
        // The demo scenes reference r64.bmp, written just above into the same folder.
        PlayListDemo.testScenesPlayList(json.getPath());
        assertEquals("上传多场景播放表成功", DeviceControl.scenesPlayListUpload(ID, json.getPath()).getMessage());
        assertArrayEquals(Files.readAllBytes(json.toPath()), Files.readAllBytes(new File(signDir, "play.json").toPath()));
        assertArrayEquals(new byte[] {'B', 'M', 8}, Files.readAllBytes(new File(signDir, "bmp/r64.bmp").toPath()));
        assertEquals("多场景播放表名称必须是play.json", DeviceControl.scenesPlayListUpload(ID, new File(local, "x.json").getPath()).getMessage());
    }

    @Test
    public void fcmsMainUploadsTheDemoScenes() throws Exception {
        // FcmsMain registers its own device from the arguments, so the registry is emptied first.
        DeviceVar.deviceInforClear();
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured as UTF-8 so the Chinese prefix can be matched. stdout is restored in
        // finally even if main throws.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            FcmsMain.main(new String[] {"127.0.0.1", String.valueOf(sign.getPort()), local.getPath()});
        } finally {
            System.setOut(stdout);
        }
        assertTrue(printed.toString("UTF-8"), printed.toString("UTF-8").contains("上传播放表===={\"code\":0,"));
        assertTrue(new File(signDir, "play.json").exists());
    }

    @Test
    public void unknownUnreachableAndBusyDevicesAreRefused() throws Exception {
        assertEquals("设备信息未初始化", DeviceControl.fcmsReboot("nobody").getMessage());
        int closedPort;
        // A ServerSocket on port 0 gets a free port, and once it is closed nothing listens there,
        // so connecting fails.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        DeviceVar.deviceInforInit("gone", 1, "127.0.0.1", closedPort, 2048);
        assertEquals("未连接到设备，请首先与设备创建连接", DeviceControl.fcmsReboot("gone").getMessage());
        // controFlag 1 marks the device as busy with another control, and the call is refused.
        DeviceVar.deviceInforMap.get(ID).setControFlag(1);
        assertEquals("设备信息正在控制中，请稍后", DeviceControl.fcmsReboot(ID).getMessage());
    }
}
