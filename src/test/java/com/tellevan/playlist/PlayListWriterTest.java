/*
 * JUnit tests for the play list writers: PlayListFcms for FCMS play.lst files and multi-scene
 * play.json, and PlayListX9 for X9 play projects. Each writer output goes into a TemporaryFolder
 * and is read back. fcmsPage builds one page with a red text and the picture r64.bmp in a 384 by
 * 192 area, and DeviceControlTest uses it as well. withPicture makes a folder holding r64.bmp,
 * since materials are looked up beside the output file. The tests cover written lines, the JSON
 * trailer pairing materials with device paths, and refusal messages.
 */
package com.tellevan.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tellevan.playlist.entry.Animation;
import com.tellevan.playlist.entry.AreaPositon;
import com.tellevan.playlist.entry.Background;
import com.tellevan.playlist.entry.BaseColour;
import com.tellevan.playlist.entry.PictureBase;
import com.tellevan.playlist.entry.PlayTimeBase;
import com.tellevan.playlist.entry.TextBase;
import com.tellevan.playlist.entry.TimePlan;
import com.tellevan.playlist.entry.VideoBase;
import com.tellevan.playlist.fcms.PlayListDemo;
import com.tellevan.playlist.fcms.PlayListFcms;
import com.tellevan.playlist.x9.PlayListX9;
import com.tellevan.tools.RetrunData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PlayListWriterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A page of PlayListDemo.testFcmsPlay's kind: a text and the picture r64.bmp in one area. */
    public static PageItem fcmsPage(String fontName) {
        Animation animation = new Animation();
        // One Animation instance goes on both items, so the checks for absent $ref show that
        // shared objects are written in full.
        animation.setInAnimation(3);
        animation.setInAnimationSpeed(20);
        TextBase textBase = new TextBase(0, "你好！FCMS ====测试");
        textBase.setFontSize("16,16");
        textBase.setFontName(fontName);
        textBase.setWordSpace(8);
        textBase.setFontColour(new BaseColour(255, 0, 0, 0, 0));
        PlayItem text = new PlayItem(1, "test", "31332", textBase, new PlayTimeBase(10000));
        text.setAnimation(animation);
        text.setX(10);
        text.setY(10);
        PlayItem picture = new PlayItem(2, "picture", "1321321", new PictureBase(0, "r64.bmp"), new PlayTimeBase(30000));
        picture.setAnimation(animation);
        // The expected lines show windows0_w=384 and windows0_h=192, so the third argument is the
        // height and the fourth the width.
        AreaItem area = new AreaItem("1213221", "321321", new AreaPositon(0, 0, 192, 384, 0), Arrays.asList(text, picture));
        Background background = new Background();
        background.setBackColour(new BaseColour(0, 0, 0, 0, 0));
        area.setBackground(background);
        return new PageItem("121321", "nasfafafa", Arrays.asList(area));
    }

    private File withPicture() throws Exception {
        File dir = tmp.newFolder();
        // Two bytes are enough, because the writers only need the file to exist.
        Files.write(new File(dir, "r64.bmp").toPath(), new byte[] {'B', 'M'});
        return dir;
    }

    @Test
    public void fcmsPlayListIsWrittenInGbkWithItsJsonLine() throws Exception {
        File lst = new File(withPicture(), "play.lst");
        RetrunData rd = new PlayListFcms().createFcmsPlayList(lst.getPath(), fcmsPage("f"));
        assertEquals("生成FCMS播放表成功", rd.getMessage());
        // The file must be GBK text with CRLF line ends for this split to give the expected lines.
        String[] lines = new String(Files.readAllBytes(lst.toPath()), "GBK").split("\r\n");
        assertEquals(Arrays.asList("[playlist]", "nwindows=1", "windows0_x=0", "windows0_y=0", "windows0_w=384",
                "windows0_h=192", "item_no=2",
                "item0=232,2,1,\\C010010\\b000000000000\\c255000000000\\S08\\ff1616你好！FCMS ====测试",
                "item1=2232,2,1,\\b000000000000\\Br64"), Arrays.asList(lines).subList(0, 9));
        // The tenth line is ';' followed by JSON, and it is the last line.
        assertTrue(lines[9].startsWith(";{"));
        assertFalse(lines[9].contains("$ref")); // the two items share one Animation
        assertEquals(10, lines.length);

        // read back: the JSON line pairs each material with its device path
        File dir = lst.getParentFile();
        // substring(1) drops the ';'. The result lists the local path, then the path on the sign.
        RetrunData check = PlayListFcms.uploadCheckFileExist(lines[9].substring(1), dir.getPath());
        assertEquals(0, check.getCode());
        assertEquals(Arrays.asList(dir.getPath() + "/r64.bmp", "./bmp/r64.bmp"), check.getData());
        new File(dir, "r64.bmp").delete();
        check = PlayListFcms.uploadCheckFileExist(lines[9].substring(1), dir.getPath());
        // A missing material gives code 1 and names the file.
        assertEquals(1, check.getCode());
        assertEquals("素材文件：r64.bmp  不存在；\n", check.getMessage());
    }

    @Test
    public void fcmsPlayListRefusesBadNamesItemsMaterialsAndExistingFiles() throws Exception {
        File dir = withPicture();
        PlayListFcms writer = new PlayListFcms();
        assertEquals("播放表名称必须：play.lst或由三个可见字符组成（例如：000、A00、z01等）",
                writer.createFcmsPlayList(new File(dir, "play.txt").getPath(), fcmsPage("f")).getMessage());
        assertEquals("播放项错误信息：播放项ID：test 字体支持范围：h,k,s,f；\n",
                writer.createFcmsPlayList(new File(dir, "abc").getPath(), fcmsPage("x")).getMessage());
        assertEquals(0, writer.createFcmsPlayList(new File(dir, "abc").getPath(), fcmsPage("h")).getCode());
        // Writing the same name twice is refused, even with valid content.
        assertEquals("播放表存储名称重复", writer.createFcmsPlayList(new File(dir, "abc").getPath(), fcmsPage("h")).getMessage());
        File empty = tmp.newFolder();
        assertEquals("播放项错误信息：播放项ID：picture 图片 r64.bmp 不存在；\n",
                writer.createFcmsPlayList(new File(empty, "play.lst").getPath(), fcmsPage("f")).getMessage());
        // When a material is missing, no file is written at all.
        assertFalse(new File(empty, "play.lst").exists());

        // only a preset video (type 0) is taken
        Files.write(new File(dir, "clip.mp4").toPath(), new byte[1]);
        PageItem video = fcmsPage("f");
        PlayItem clip = new PlayItem(3, "video", "v", new VideoBase(0, "clip.mp4"), new PlayTimeBase(5000));
        // The existing Animation is reused so that only the video item differs.
        clip.setAnimation(video.getAreaItemList().get(0).getItemList().get(0).getAnimation());
        video.getAreaItemList().get(0).setItemList(Arrays.asList(clip));
        assertEquals("生成FCMS播放表成功", writer.createFcmsPlayList(new File(dir, "vid").getPath(), video).getMessage());
        // The same VideoBase object is changed, so the second write sees type 1 and refuses it.
        clip.getVideoBase().setVideoType(1);
        assertEquals("播放项错误信息：播放项ID：video 视频类型只支持预置图片；\n",
                writer.createFcmsPlayList(new File(dir, "vi2").getPath(), video).getMessage());
    }

    @Test
    public void scenesPlayListIsPrettyJsonAndNamesItsFiles() throws Exception {
        File dir = withPicture();
        // other.bmp is present but referenced by nothing, so it must not appear in the file list
        // below.
        Files.write(new File(dir, "other.bmp").toPath(), new byte[1]);
        File json = new File(dir, "play.json");
        PlayListDemo.testScenesPlayList(json.getPath());
        String text = new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8);
        // A newline followed by a tab shows the JSON is pretty-printed.
        assertTrue(text.contains("\n\t"));
        JSONObject play = JSON.parseObject(text);
        assertEquals("UTF-8", play.getString("encoding"));
        assertEquals("xstudiopro_program", play.getString("file_type"));
        JSONObject scene = play.getJSONObject("Scenes").getJSONArray("Contents").getJSONObject(0);
        assertEquals(3, play.getJSONObject("Scenes").getJSONArray("Contents").size());
        // The second region starts at y 192.
        JSONObject region = scene.getJSONObject("Regions").getJSONArray("Contents").getJSONObject(1);
        assertEquals(192, region.getIntValue("y"));
        JSONObject content = region.getJSONObject("Items").getJSONArray("Contents").getJSONObject(0);
        assertEquals(3, content.getIntValue("type"));
        assertEquals("r64.bmp", content.getJSONObject("Content").getString("file"));

        RetrunData files = PlayListFcms.scenesCheckFileExist(text, dir.getPath());
        // Only referenced materials are listed, as local path then device path.
        assertEquals(Arrays.asList(new File(dir, "r64.bmp").getPath(), "./bmp/r64.bmp"), files.getData());

        // an area with a background and two items: the raw text writes the background once per item
        PlayListFcms writer = new PlayListFcms();
        File shared = new File(withPicture(), "play.json");
        assertEquals(0, writer.createScenesPlayList(shared.getPath(), Arrays.asList(fcmsPage("f"))).getCode());
        text = new String(Files.readAllBytes(shared.toPath()), StandardCharsets.UTF_8);
        assertFalse(text.contains("$ref"));
        // Splitting with limit -1 keeps trailing pieces, so pieces minus one counts occurrences.
        // For example, "a back_color b back_color c" gives 3 pieces, which means 2.
        assertEquals(2, text.split("back_color", -1).length - 1);

        // The duplicate-name and file-name checks come before page validation, since an empty page
        // list reaches them.
        assertEquals("播放表存储名称重复", writer.createScenesPlayList(json.getPath(), new ArrayList<>()).getMessage());
        assertEquals("播放表名称必须是：play.json", writer.createScenesPlayList(new File(dir, "scenes.json").getPath(), new ArrayList<>()).getMessage());
        PageItem empty = new PageItem("p", "p", new ArrayList<>());
        // A page without areas is refused.
        assertEquals("页面唯一ID、页面名称、区域项等必填；",
                writer.createScenesPlayList(new File(tmp.newFolder(), "play.json").getPath(), Arrays.asList(empty)).getMessage());
    }

    @Test
    public void x9PlayProjectCarriesThePlanTimes() throws Exception {
        // TestX9PlayList's tree, plus a page whose area has a background and two items
        PlayItem item = new PlayItem(1, "ite1", "111", new TextBase(0, "12131321312"), new PlayTimeBase(10000));
        AreaItem area = new AreaItem("areaitem1", "areaitem1", new AreaPositon(0, 0, 240, 240, 1), Arrays.asList(item));
        PageItem page = new PageItem("pageitem1", "pageitem1", Arrays.asList(area));
        // In the expected output, dashes in the dates become commas and ".000" is appended to each
        // time. The weekday and month-day flags pass through unchanged.
        TimePlan tp = new TimePlan(1, 127, Integer.MAX_VALUE, "2021-03-02", "2021-07-30", "00:00:00", "24:00:00");
        // One plan holds two pages: a plain one and fcmsPage, whose area has a background and two
        // items.
        PlayList playList = new PlayList("playlist", "playlist", Arrays.asList(new PlayPlan("playplan1", "playplan1", tp, Arrays.asList(page, fcmsPage("f")))));

        File file = new File(tmp.getRoot(), "x9play.txt");
        RetrunData rd = new PlayListX9().createXstudioPlayList(file.getPath(), playList);
        assertEquals("生成播放表成功", rd.getMessage());
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertFalse(text.contains("$ref"));
        // Only fcmsPage's area has a background, and it is written once per item, giving 2.
        assertEquals(2, text.split("back_color", -1).length - 1);
        JSONObject project = JSON.parseObject(text);
        assertEquals("xstudiopro_playproject", project.getString("file_type"));
        JSONObject table = project.getJSONObject("PlayTables").getJSONArray("Contents").getJSONObject(0);
        assertEquals(JSON.parseObject("{\"enable\":\"true\",\"start\":\"2021,03,02\",\"end\":\"2021,07,30\"}"), table.getJSONObject("DateRange"));
        assertEquals(JSON.parseObject("{\"enable\":\"true\",\"start\":\"00:00:00.000\",\"end\":\"24:00:00.000\"}"), table.getJSONObject("TimeRange"));
        assertEquals(127, table.getIntValue("DayOfWeek"));
        assertEquals(Integer.MAX_VALUE, table.getIntValue("DayOfMonth"));

        assertEquals("播放表存储名称重复", new PlayListX9().createXstudioPlayList(file.getPath(), playList).getMessage());
        File bad = new File(tmp.getRoot(), "bad.txt");
        // A play list with no plans is refused with code 1, and no file is written.
        rd = new PlayListX9().createXstudioPlayList(bad.getPath(), new PlayList("playlist", "playlist", Collections.emptyList()));
        assertEquals(1, rd.getCode());
        assertEquals("播放表唯一ID、播放表名称、播放计划信息等必填；", rd.getMessage());
        assertFalse(bad.exists());
    }
}
