/*
 * Turns a PlayList into a nested tree of Maps and Lists, serialises it to JSON with FastjsonUtil
 * and writes it to a new UTF-8 file. createXstudioPlayList first validates the PlayList, then
 * calls playProjectSet. That goes through playTableSet for each plan, programSceneSet for its
 * pages, regionsSet for each page's areas and showContentSet for each area's items. Small helpers
 * turn transition, font, background, duration and video time-range objects into sub-maps. Each
 * level puts its child list under a "Contents" key inside a named wrapper map. The class holds no
 * fields, so calls share no state.
 */
package com.tellevan.playlist.x9;

import com.tellevan.playlist.AreaItem;
import com.tellevan.playlist.PageItem;
import com.tellevan.playlist.PlayItem;
import com.tellevan.playlist.PlayList;
import com.tellevan.playlist.PlayPlan;
import com.tellevan.playlist.entry.Animation;
import com.tellevan.playlist.entry.Background;
import com.tellevan.playlist.entry.BaseColour;
import com.tellevan.playlist.entry.PictureBase;
import com.tellevan.playlist.entry.PlayArea;
import com.tellevan.playlist.entry.PlayTimeBase;
import com.tellevan.playlist.entry.TextBase;
import com.tellevan.playlist.entry.TimePlan;
import com.tellevan.playlist.entry.VideoBase;
import com.tellevan.tools.RetrunData;
import com.tellevan.tools.json.FastjsonUtil;
import com.tellevan.tools.time.DateFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayListX9 {

    /**
     * Returns null unless validFlag is exactly 1; showContentSet then leaves out the "TimeRange"
     * key. The enable flag is stored as the string "true", not a boolean.
     */
    private Map videoTimeRangeMapSet(PlayArea pa){
        if(pa != null && pa.getValidFlag() != null && pa.getValidFlag() == 1){
            Map map = new HashMap();
            map.put("start",pa.getStartPosition());
            map.put("end",pa.getEndPosition());
            map.put("enable","true");
            return map;
        }
        return null;
    }

    /**
     * Only flag 0 can produce a map, and only when both the in-animation and its speed are
     * non-null. Every other case returns null and the caller adds no "Transition" key. For
     * example, in-animation 3 at speed 20 gives {type:3, speed:20}.
     */
    private Map transitionMapSet(Animation am,int flag){
        if(am != null && flag == 0){
            if(am.getInAnimation() != null && am.getInAnimationSpeed() !=null){

            }else{
                return null;
            }
        }else {
            return null;
        }
        // This point is reached only with a non-null am, flag 0 and both values set.
        Map map = new HashMap();
        map.put("type",am.getInAnimation());
        map.put("speed",am.getInAnimationSpeed());
        return map;
    }

    /**
     * tb must be non-null. Only non-null fields are written, so the map can be empty, and
     * showContentSet skips "Font" in that case.
     */
    private Map fontMapSet(TextBase tb){

        Map map = new HashMap();
        if(tb.getFontName()!=null) {
            map.put("name", tb.getFontName());
        }
        if(tb.getFontSize() !=null) {
            map.put("size", tb.getFontSize());
        }
        if(tb.getFontColour() !=null){
            BaseColour fontColour = tb.getFontColour();
            // The colour is written as five comma-joined integers: red, green, blue, alpha, amber.
            // For example, red 255 with the rest 0 gives "255,0,0,0,0".
            String fontColourStr = String.format("%d,%d,%d,%d,%d",
                    fontColour.getRed(),
                    fontColour.getGreen(),
                    fontColour.getBlue(),
                    fontColour.getAlpha(),
                    fontColour.getAmber());
            map.put("color",fontColourStr);
        }
        return map;
    }

    /**
     * Returns null for a null background, and showContentSet then adds no "BackGround" key. When
     * set, transparency defaults to 0.
     */
    private Map backgroundSet(Background background){
        Map map = new HashMap();
        if(background == null){
            return null;
        }
        if(background.getTransparentFlag()!=null){
            map.put("transparent",background.getTransparentFlag());
        }else{
            map.put("transparent",0);
        }
        if(background.getBackColour() !=null){
            BaseColour backColour = background.getBackColour();
            String backColourStr = String.format("%d,%d,%d,%d,%d",
                    backColour.getRed(),
                    backColour.getGreen(),
                    backColour.getBlue(),
                    backColour.getAlpha(),
                    backColour.getAmber());
            // The same colour string is used for both the back colour and the colour key.
            map.put("back_color",backColourStr);
            map.put("color_key",backColourStr);
        }
        // show_mode is written only together with a back image, and only when the picture has one.
        if(background.getBackPicture() != null){
            PictureBase pb = background.getBackPicture();
            map.put("back_image",pb.getPicturePath());
            if(pb.getShowMode() != null){
                map.put("show_mode",pb.getShowMode());
            }
        }
        return map;
    }

    /**
     * playTime must be non-null. Unset fields are left out, so an empty map is still written as
     * "Duration".
     */
    private Map durationSet(PlayTimeBase playTime){
        Map map = new HashMap();
        if(playTime.getTotalTime() != null){
            map.put("total",playTime.getTotalTime());
        }
        if(playTime.getPlayNum() != null) {
            map.put("play_count", playTime.getPlayNum());
        }
        if(playTime.getStopTime() != null) {
            map.put("delay", playTime.getStopTime());
        }
        return map;
    }

    /**
     * Builds one map per item, in list order. The background map is built once and the same
     * instance is put into every item of the area.
     */
    private List<Map> showContentSet(List<PlayItem> itemList,Background background){
        List<Map> contentListMap = new ArrayList<Map>();
        Map backgroundMap = backgroundSet(background);
        for(int i=0;i< itemList.size();i++) {
            PlayItem item = itemList.get(i);
            Map itemMap = new HashMap();
            if(backgroundMap != null){
                itemMap.put("BackGround",backgroundMap);
            }
            Map transitionMap = transitionMapSet(item.getAnimation(),0);
            if(transitionMap != null) {
                itemMap.put("Transition", transitionMap);
            }
            if(item.getPlayTime() != null) {
                itemMap.put("Duration", durationSet(item.getPlayTime()));
            }
            Map contentMap = new HashMap();
            // Material types 1, 2 and 3 are text, picture and video. Any other value gives an item
            // with no "type" and an empty "Content".
            switch (item.getMaterialType()) {
                case 1:
                    TextBase textBase = item.getTextBase();
                    // Text types map as follows: 0 becomes type 0 with inline "text", 1 becomes
                    // type 2 with a "file" path, and 2 becomes type 1 with inline "text". Other
                    // values write no type and no content key.
                    switch (textBase.getTextType()){
                        case 0:
                            itemMap.put("type", 0);
                            contentMap.put("text", textBase.getTextPath());
                            break;
                        case 1:
                            itemMap.put("type", 2);
                            contentMap.put("file", textBase.getTextPath());
                            break;
                        case 2:
                            itemMap.put("type", 1);
                            contentMap.put("text", textBase.getTextPath());
                            break;
                    }
                    // A missing audit defaults to 0 for text and for pictures. Video, below,
                    // leaves it out instead.
                    if(textBase.getAudit() !=null) {
                        itemMap.put("audit", textBase.getAudit());
                    }else{
                        itemMap.put("audit", 0);
                    }
                    if(textBase.getShowFlag()!=null) {
                        itemMap.put("align", textBase.getShowFlag());
                    }
                    if(textBase.getWordSpace()!=null) {
                        itemMap.put("fspace", textBase.getWordSpace());
                    }
                    if(textBase.getLineSpace()!=null) {
                        itemMap.put("lspace", textBase.getLineSpace());
                    }
                    Map fontMap = fontMapSet(textBase);
                    if(!fontMap.isEmpty()) {
                        itemMap.put("Font", fontMap);
                    }
                    break;
                case 2:
                    PictureBase pictureBase = item.getPictureBase();
                    // Picture type 2 becomes type 16 with a "url" and an optional "update" cycle.
                    // Every other picture type becomes type 3 with a "file" path.
                    if(pictureBase.getPictureType() == 2){
                        itemMap.put("type", 16);
                        contentMap.put("url", pictureBase.getPicturePath());
                        if(pictureBase.getUpdateCycle() != null) {
                            contentMap.put("update", pictureBase.getUpdateCycle());
                        }
                    }else{
                        itemMap.put("type", 3);
                        contentMap.put("file", pictureBase.getPicturePath());
                    }
                    if(pictureBase.getAudit() !=null) {
                        itemMap.put("audit", pictureBase.getAudit());
                    }else{
                        itemMap.put("audit", 0);
                    }
                    if(pictureBase.getShowMode() !=null) {
                        itemMap.put("show_mode", pictureBase.getShowMode());
                    }
                    break;
                // Video always gets type 4. audit, zoom and volume are written only when non-null.
                case 3:
                    VideoBase videoBase = item.getVideoBase();
                    itemMap.put("type", 4);
                    if(videoBase.getAudit() !=null) {
                        itemMap.put("audit", videoBase.getAudit());
                    }
                    if(videoBase.getZoom()!=null) {
                        itemMap.put("zoom", videoBase.getZoom());
                    }
                    if(videoBase.getVolume()!=null) {
                        itemMap.put("volume", videoBase.getVolume());
                    }
                    Map videoTimeRangeMap = videoTimeRangeMapSet(videoBase.getPlayArea());
                    if(videoTimeRangeMap != null){
                        itemMap.put("TimeRange", videoTimeRangeMap);
                    }
                    contentMap.put("file", videoBase.getVideoPath());
                    break;
            }
            // "Content" is added even when it is empty, so every item map has the key.
            itemMap.put("Content",contentMap);
            contentListMap.add(itemMap);
        }
        return contentListMap;
    }

    /**
     * Builds one region map per area, in list order. Position and id come from the area's
     * AreaPositon, and last_frame is always 1. An AreaItem used on several pages is serialised
     * again each time, giving equal but separate maps.
     */
    private List<Map> regionsSet(List<AreaItem> areaItemList){
        List<Map> contentListMap = new ArrayList<Map>();
        for(int i=0;i< areaItemList.size();i++){
            AreaItem areaItem = areaItemList.get(i);
            Map areaMap = new HashMap();
            areaMap.put("name",areaItem.getName());
            areaMap.put("id",areaItem.getAreaPositon().getAreaIndex());
            areaMap.put("x",areaItem.getAreaPositon().getX());
            areaMap.put("y",areaItem.getAreaPositon().getY());
            areaMap.put("width",areaItem.getAreaPositon().getWidth());
            areaMap.put("height",areaItem.getAreaPositon().getHeight());
            areaMap.put("last_frame",1);
            List<Map> playItemsMap = showContentSet(areaItem.getItemList(),areaItem.getBackground());
            Map itemsMap = new HashMap();
            itemsMap.put("Contents",playItemsMap);
            areaMap.put("Items",itemsMap);
            contentListMap.add(areaMap);
        }
        return contentListMap;
    }

    /**
     * Scenes follow page order. Each scene has type 0, an empty duration and its regions under
     * "Regions"/"Contents". The result holds only the "Scenes" key, and playTableSet places it
     * inside a program list.
     */
    private Map programSceneSet(List<PageItem> pageItemList){
        Map map = new HashMap();
        List<Map> sceneMapList = new ArrayList<>();
        for(int i=0;i< pageItemList.size();i++){
            PageItem pageItem = pageItemList.get(i);
            Map sceneMap = new HashMap();
            sceneMap.put("type",0);
            sceneMap.put("name",pageItem.getName());
            sceneMap.put("duration","");
            Map regionsMap = new HashMap();
            List<Map> regionsListMap = regionsSet(pageItem.getAreaItemList());
            regionsMap.put("Contents",regionsListMap);
            sceneMap.put("Regions",regionsMap);
            sceneMapList.add(sceneMap);
        }
        Map scenesContentsMap = new HashMap();
        scenesContentsMap.put("Contents",sceneMapList);
        map.put("Scenes",scenesContentsMap);
        return map;
    }

    /**
     * Builds the same scene tree as programSceneSet, with encoding, file_type and version header
     * keys added at the top level. No method in this class calls it.
     */
    public Map fcmsprogramScenesSet(List<PageItem> pageItemList){
        Map map = new HashMap();
        map.put("encoding","UTF-8");
        map.put("file_type","xstudiopro_program");
        map.put("version","1");
        List<Map> sceneMapList = new ArrayList<>();
        for(int i=0;i< pageItemList.size();i++){
            PageItem pageItem = pageItemList.get(i);
            Map sceneMap = new HashMap();
            sceneMap.put("type",0);
            sceneMap.put("name",pageItem.getName());
            sceneMap.put("duration","");
            Map regionsMap = new HashMap();
            List<Map> regionsListMap = regionsSet(pageItem.getAreaItemList());
            regionsMap.put("Contents",regionsListMap);
            sceneMap.put("Regions",regionsMap);
            sceneMapList.add(sceneMap);
        }
        Map scenesContentsMap = new HashMap();
        scenesContentsMap.put("Contents",sceneMapList);
        map.put("Scenes",scenesContentsMap);
        return map;
    }

    /**
     * Each play plan becomes one play table. Its schedule keys are written only when a TimePlan
     * exists, and each null TimePlan field falls back to the default written in its else branch.
     */
    private Map playTableSet(PlayPlan playPlan){
        Map map = new HashMap();
        map.put("type",0);
        map.put("name",playPlan.getName());
        TimePlan timePlan = playPlan.getTimePlan();
        if(timePlan != null){
            Map dateRangeMap = new HashMap();
            Map timeRangeMap = new HashMap();
            // A validFlag of exactly 0 disables both ranges. A null flag or any other value
            // enables them.
            if(timePlan.getValidFlag()!=null && timePlan.getValidFlag()==0){
                dateRangeMap.put("enable","false");
                timeRangeMap.put("enable","false");
            }else{
                dateRangeMap.put("enable","true");
                timeRangeMap.put("enable","true");
            }

            if(timePlan.getStartDate()!=null){
                String startDate = timePlan.getStartDate();
                // Hyphens become commas, so "Y-M-D" is written as "Y,M,D".
                dateRangeMap.put("start",startDate.replaceAll("-", ","));
            }else{
                dateRangeMap.put("start","2020,01,01");
            }

            if(timePlan.getEndDate()!=null){
                String endDate = timePlan.getEndDate();
                dateRangeMap.put("end",endDate.replaceAll("-", ","));
            }else{
                dateRangeMap.put("end","3000,01,01");
            }

            if(timePlan.getStartTime()!=null) {
                String startTime = timePlan.getStartTime();
                // Milliseconds are appended, so "08:30:00" becomes "08:30:00.000".
                startTime += ".000";
                timeRangeMap.put("start", startTime);
            }else{
                timeRangeMap.put("start","00:00:00.000");
            }
            if(timePlan.getEndTime()!=null) {
                String endTime = timePlan.getEndTime();
                endTime += ".000";
                timeRangeMap.put("end", endTime);
            }else{
                timeRangeMap.put("end","24:00:00.000");
            }

            if(timePlan.getWeekFlag()!=null) {
                map.put("DayOfWeek", timePlan.getWeekFlag());
            }else{
                map.put("DayOfWeek", 127);
            }

            if(timePlan.getMonthFlag()!=null) {
                map.put("DayOfMonth", timePlan.getMonthFlag());
            }else{
                map.put("DayOfMonth", Integer.MAX_VALUE);
            }

            map.put("DateRange", dateRangeMap);
            map.put("TimeRange", timeRangeMap);
        }
        // The programs list always holds exactly one program, built from all of the plan's pages.
        Map programMap = programSceneSet(playPlan.getPageItemList());
        List<Map> programListMap = new ArrayList<>();
        Map pMap = new HashMap();
        programListMap.add(programMap);
        pMap.put("Contents",programListMap);
        map.put("Programs",pMap);
        return map;
    }

    /**
     * Adds the header keys, then one play table per PlayPlan in list order, wrapped as
     * "PlayTables"/"Contents".
     */
    private Map playProjectSet(PlayList playList){
        Map map = new HashMap();
        map.put("encoding","UTF-8");
        map.put("file_type","xstudiopro_playproject");
        map.put("version","1");
        List<Map> playTableList = new ArrayList<>();
        for(int i=0;i< playList.getPlayPlan().size();i++){
            PlayPlan pp = playList.getPlayPlan().get(i);
            Map programMap = playTableSet(pp);
            playTableList.add(programMap);
        }
        Map ptMap = new HashMap();
        ptMap.put("Contents",playTableList);
        map.put("PlayTables",ptMap);
        return map;
    }

    /**
     * Returns 0 only on success and 1 otherwise. The time stamp is set on every path.
     */
    public RetrunData createXstudioPlayList(String filePath, PlayList playList) {

        RetrunData rd = new RetrunData();
        // Validation runs first. A non-zero check code becomes code 1 with the check's message,
        // and nothing is built or written.
        RetrunData checkRd = playList.checkParam();
        if(checkRd.getCode() != 0){
            rd.setCode(1);
            rd.setMessage(checkRd.getMessage());
        }else{
            try{
                Map playListMap = playProjectSet(playList);
                // The whole tree is serialised to one JSON string, and it is also printed to
                // standard output.
                String playListStr = FastjsonUtil.to(playListMap);
                System.out.println(playListStr);
                File file = new File(filePath);
                // An existing file is never overwritten; the call returns code 1 with a "duplicate
                // storage name" message instead.
                if(file.exists()){
                    rd.setCode(1);
                    rd.setMessage("播放表存储名称重复");
                }else{
                    Writer w = null;
                    try{
                        file.createNewFile();
                        w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
                        w.write(playListStr);
                        rd.setCode(0);
                        rd.setMessage("生成播放表成功");
                    }catch (IOException e) {
                        e.printStackTrace();
                        rd.setCode(1);
                        rd.setMessage("创建播放表文件异常");
                    }
                    // The writer is closed after the write attempt, whether or not writing
                    // succeeded.
                    if(w!=null){
                        w.close();
                    }
                    // A failed write deletes the new file, so a retry with the same path does not
                    // fail the existence check.
                    if(rd.getCode()!=0){
                        file.delete();
                    }
                }
            }catch(Exception e){
                rd.setCode(1);
                rd.setMessage("生成播放表异常");
            }

        }
        rd.setTime(DateFormat.getNowDataFormat());
        return rd;
    }
}
