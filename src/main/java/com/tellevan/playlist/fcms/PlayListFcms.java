/*
 * Turns page models, made of areas that hold text, picture or video play items, into playlist
 * files, and lists the material files those pages use. createFcmsPlayList first runs the page's
 * own checkParam and then checkFcmsPlayItemParam, refuses to overwrite an existing file, and then
 * writes a GBK key=value list with one line per area setting and one per item. Each item line
 * comes from fcmsItemSet, which calls animationToFcmsSwitch and calFcmsParamTime before
 * calFcmsDelayTime, because the delay is computed from the other two results. createScenesPlayList
 * instead writes a UTF-8 JSON file from a map built by PlayListX9. The class has no fields, so
 * calls share no state; every method reports through a RetrunData whose code is 0 for success or 1
 * with a message.
 */
package com.tellevan.playlist.fcms;

import com.alibaba.fastjson.TypeReference;
import com.tellevan.playlist.AreaItem;
import com.tellevan.playlist.PageItem;
import com.tellevan.playlist.PlayItem;
import com.tellevan.playlist.entry.Animation;
import com.tellevan.playlist.entry.AreaPositon;
import com.tellevan.playlist.entry.Background;
import com.tellevan.playlist.entry.BaseColour;
import com.tellevan.playlist.entry.PictureBase;
import com.tellevan.playlist.entry.PlayTimeBase;
import com.tellevan.playlist.entry.TextBase;
import com.tellevan.playlist.entry.VideoBase;
import com.tellevan.playlist.x9.PlayListX9;
import com.tellevan.tools.RetrunData;
import com.tellevan.tools.json.FastjsonUtil;
import com.tellevan.tools.time.DateFormat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
FCMS及多场景播放表生成
*/
public class PlayListFcms {
    
    /**
     * 获取项目所创建的素材文件
     * @param playJson
     * @param fileDir
     * @return
     */
    public static RetrunData scenesCheckFileExist(String playJson, String fileDir)
    {
        // Scans fileDir and keeps each plain file whose name occurs in playJson, returning a list
        // that alternates the file's local path with a device-side path of the form
        // ./<suffix>/<name>.
        RetrunData rd = new RetrunData();
        List<String> resList = new ArrayList<String>();
        
        File traFile = new File(fileDir);
        // listFiles returns only the direct entries of fileDir, so files in subdirectories are
        // never looked at, and directories themselves are dropped by the isFile test below.
        File[] fs = traFile.listFiles();
        for(File f : fs)
        {
            if(f.isFile())
            {
                // 取出文件路径字符串
                String tmpFileName = f.getName();
                
                //判断是否是播放表中的文件名称
                if(playJson.contains(tmpFileName))          
                {
                    // The match above is a plain substring test on the whole JSON text, so a file
                    // counts if its name appears anywhere in it. Splitting on the dot must give
                    // exactly two parts, so "logo.jpg" passes while "logo.v2.jpg" or "readme" is
                    // skipped; suffixes are compared case-sensitively, so "logo.JPG" is not
                    // mapped.
                    String[] nameArray = tmpFileName.split("\\.");
                    // Stays empty for any suffix not in the list below, which makes the length
                    // test further down skip the file.
                    String devFileName = "";
                    if(nameArray.length == 2)
                    {
                        String suffixName = nameArray[1];
                        if(suffixName.equals("bmp")) // bmp
                        {
                            devFileName = "./bmp/" + tmpFileName;
                        }
                        else if(suffixName.equals("jpg")) // jpg
                        {
                            devFileName = "./jpg/" + tmpFileName;
                        }
                        else if(suffixName.equals("gif")) // gif
                        {
                            devFileName = "./gif/" + tmpFileName;
                        }
                        else if(suffixName.equals("mpg")) // mpg
                        {
                            devFileName = "./mpg/" + tmpFileName;
                        }
                        else if(suffixName.equals("mp4")) // mp4
                        {
                            devFileName = "./mp4/" + tmpFileName;
                        }
                        else if(suffixName.equals("png")) // png
                        {
                            devFileName = "./png/" + tmpFileName;
                        }
                        else if(suffixName.equals("rds")) // rds
                        {
                            devFileName = "./rds/" + tmpFileName;
                        }
                        
                        if((devFileName != null) && (devFileName.length() > 0))
                        {
                            // The duplicate test looks for the device path, and both entries are
                            // added together, so the list keeps its path/device-path pairing.
                            // Example: fileDir "/data" holding "a.jpg" adds "/data/a.jpg" and then
                            // "./jpg/a.jpg".
                            if(!resList.contains(devFileName))
                            {
                                resList.add(f.toString());
                                resList.add(devFileName);
                            }             
                        }
                    }
                }
            }
        }
        
        // The code is 0 whether or not anything matched; an empty list means no file in fileDir
        // was named in playJson.
        rd.setCode(0);
        rd.setData(resList);
        
        return rd;
    }
    
    /**
     * 检测界面上传的各个素材文件
     * @param playJson
     * @param fileDir
     * @return
     */
    public static RetrunData uploadCheckFileExist(String playJson, String fileDir)
    {
        // Parses playJson as one page, checks that every picture and video file it names exists
        // under fileDir, and on success returns the same local-path/device-path pairs as
        // scenesCheckFileExist. Missing files are collected into one message instead of stopping
        // at the first.
        RetrunData rd = new RetrunData();
        
        String errMessage = "";
        String materialName = "";
        String materialNamePath = "";
        List<String> resList = new ArrayList<String>();
        
        try
        {
            // Any exception from parsing or from walking the model, for example a picture item
            // with no picture section, is caught below and reported as a malformed playlist.
            PageItem pageItem = FastjsonUtil.from(playJson, new TypeReference<PageItem>(){}); 
            
            if(pageItem != null)
            {
                List<AreaItem> areaItemList = pageItem.getAreaItemList();
                for(int i = 0; i < areaItemList.size(); i++)
                {
                    AreaItem areaItem = areaItemList.get(i);

                    List<PlayItem> itemList = areaItem.getItemList();
                    for(int j = 0; j < itemList.size(); j++)
                    {
                        // Only material type 2 (picture) and type 3 (video) name a file. Every
                        // other type sets materialName to empty, so a name from an earlier item
                        // never carries over and the item is skipped.
                        PlayItem playItem = itemList.get(j);

                        // 素材名称获取
                        if(playItem.getMaterialType() == 2) // 图片
                        {
                            materialName = playItem.getPictureBase().getPicturePath();
                        }
                        else if(playItem.getMaterialType() == 3) // 视频
                        {
                            materialName = playItem.getVideoBase().getVideoPath();
                        }
                        else
                        {
                            materialName = "";
                        }
                        
                        // 素材文件检测是否存在
                        if((materialName != null) && (materialName.length() > 0))
                        {
                            // A missing file only adds a line to errMessage and the loop goes on,
                            // so a single call lists every missing material.
                            materialNamePath = fileDir + "/" + materialName;
                            
                            File cFile = new File(materialNamePath);  
                            if(!cFile.exists())
                            {
                                errMessage += "素材文件：" + materialName + "  不存在；\n";
                            }
                            else
                            {
                                // A file that exists but whose name does not split into exactly
                                // two parts passes the check yet is not added to the result list.
                                String[] nameArray = materialName.split("\\.");
                                String devFileName = "";
                                if(nameArray.length == 2)
                                {
                                    String suffixName = nameArray[1];
                                    if(suffixName.equals("bmp")) // bmp
                                    {
                                        devFileName = "./bmp/" + materialName;
                                    }
                                    else if(suffixName.equals("jpg")) // jpg
                                    {
                                        devFileName = "./jpg/" + materialName;
                                    }
                                    else if(suffixName.equals("gif")) // gif
                                    {
                                        devFileName = "./gif/" + materialName;
                                    }
                                    else if(suffixName.equals("mpg")) // mpg
                                    {
                                        devFileName = "./mpg/" + materialName;
                                    }
                                    else if(suffixName.equals("mp4")) // mp4
                                    {
                                        devFileName = "./mp4/" + materialName;
                                    }
                                    else if(suffixName.equals("png")) // png
                                    {
                                        devFileName = "./png/" + materialName;
                                    }
                                    else // rds
                                    {
                                        // Unlike scenesCheckFileExist, every suffix not listed above
                                        // is sent to ./rds/.
                                        devFileName = "./rds/" + materialName;
                                    }
                                    
                                    // Deduplication is by device path, so a material used by
                                    // several items, or in several areas, appears only once in the
                                    // result.
                                    if(!resList.contains(devFileName))
                                    {
                                        resList.add(materialNamePath);
                                        resList.add(devFileName);
                                    }                                    
                                }
                            }
                            
                        }
                    }
                }
            }
            else
            {
                errMessage += "播放表文件异常\n";
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            errMessage += "播放表文件异常，请使用SDK生成\n";
        }
        
        // Any collected message makes the whole call fail with code 1 and no data, even when most
        // files were found.
        if((errMessage != null) && (errMessage.length() != 0))
        {
            rd.setCode(1);
            rd.setMessage(errMessage);
        }
        else
        {
            rd.setCode(0);
            rd.setData(resList);
        }
        rd.setTime(DateFormat.getNowDataFormat());// 日期时间
        
        return rd;
    }
    
    /**
     * 计算fcms入动画时间长度
     * @param animation
     * @return
     */
    private int calFcmsParamTime(Animation animation)
    {
        // Converts the entry-animation speed into a step count: the speed divided by 20, rounded
        // up and capped at 49. Example: a speed of 50 gives 2 with remainder 10, so 3; a speed of
        // 1000 gives 50, which is cut to 49; a speed of 0 gives 0. The speed must be non-null,
        // since unboxing null throws.
        int param = 0;
        
        int speed = animation.getInAnimationSpeed();// 入动画运行速度
        param = speed / 20;
        if ((speed % 20) != 0) {
            param += 1;
        }
        
        // 49 is the largest parameter written; calFcmsDelayTime then turns it back into (49 + 1) *
        // 20 = 1000 per unit.
        if (param > 49) {
            param = 49;
        }
        
        return param;
    }
    
    /**
     * 设置入动画效果类型数字
     * @param animation
     * @return
     */
    private int animationToFcmsSwitch(Animation animation)
    {
        // Maps input animation codes to output transition codes: 0 gives 1, 3 to 6 give 2 to 5,
        // and 100 gives 0. Any other code is treated like 0. checkFcmsPlayItemParam accepts only
        // the input codes listed here, and it rejects a null code, which would make the switch
        // throw.
        int transition = 0;
        
        switch (animation.getInAnimation()) // 入动画效果
        {
            case 0: // 无动画效果
            {
                transition = 1;
                break;
            }
            case 3: // 向上移动
            {
                transition = 2;
                break;
            }
            case 4: // 向下移动
            {
                transition = 3;
                break;
            }
            case 5: // 向左移动
            {
                transition = 4;
                break;
            }
            case 6: // 向右移动
            {
                transition = 5;
                break;
            }
            // Random is the only input that maps to output 0; calFcmsDelayTime treats 0 like "no
            // animation" and subtracts nothing for it.
            case 100: // 随机动画效果
            {
                transition = 0;
                break;
            }
            default: // 无动画效果
            {
                transition = 1;
                break;
            }
        }
        
        return transition;
    }
    
    /**
     * 计算fcms播放时间
     * @param playTime
     * @param transition
     * @param param
     * @param width
     * @param height
     * @return
     */
    private int calFcmsDelayTime(PlayTimeBase playTime, int transition, int param, int width, int height)
    {
        // Subtracts the entry animation's running time from the item's total time and divides the
        // rest by 10. The running time is (param + 1) * 20 times the area height for vertical
        // moves or the width for horizontal moves, and zero for random or no animation.
        int delayTime = 0;
        
        int totalTime = playTime.getTotalTime();
        // Example: param 3 gives 80; with transition 2 and height 16 this becomes 1280, so a
        // totalTime of 5000 yields (5000 - 1280) / 10 = 372. With transition 1 the same totalTime
        // yields 500.
        int speed = (param + 1 ) * 20;
        switch(transition) // 入动画类型
        {
            case 2: // 向上移动
            case 3: // 向下移动
            {
                speed = speed * height;
                break;
            }
            case 4: // 向左移动
            case 5: // 向右移动
            {
                speed = speed * width;
                break;
            }
            case 0: // 随机动画
            case 1: // 无动画效果
            default:
            {
                speed = 0;
                break;
            }
        }
        // The result is not clamped: a running time longer than totalTime gives a negative value,
        // and integer division truncates toward zero.
        delayTime = totalTime - speed;
        delayTime = delayTime / 10;
        
        return delayTime;
    }
    
    /**
     * 设置FCMS播放项内容
     * @param pItem
     * @return
     */
    private String fcmsItemSet(PlayItem pItem, AreaPositon areaPositon, Background background)
    {
        // Builds one item line: "delay,transition,param," followed by optional tags for position,
        // area background and the material itself, each tag starting with a backslash and a
        // letter. Animation, play time and area position must be non-null, since they are read
        // without checks.
        String itemStr = "";
        
        Animation animation = pItem.getAnimation();
        PlayTimeBase playTime = pItem.getPlayTime();
        
        // 1、设置入动画参数
        int transition = animationToFcmsSwitch(animation);// 入动画类型（0:随机动画,1:无动画效果,2:向上移动,3:向下移动,4:向左移动,5:向右移动）
        int param = calFcmsParamTime(animation); // 入动画运行参数，最大49; 注：入动画运行速度的ms数/20（余数有则+1）
        // This must run after the two calls above because it uses both results, together with the
        // area's own width and height.
        int delay = calFcmsDelayTime(playTime, transition, param, areaPositon.getWidth(), areaPositon.getHeight()); // 停留总时间减去入动画时间后/10
        // 入动画参数赋值
        itemStr = delay + "," + transition + "," + param + ",";
        
        // The position tag appears only when both coordinates are set. Each coordinate is
        // zero-padded to three digits, so x=0, y=20 gives \C000020; a value above 999 widens the
        // field and shifts the digits that follow.
        if((pItem.getX() != null) && (pItem.getY() != null)) 
        {
            // 2、设置显示位置坐标
            String showPositionStr = String.format("\\C%03d%03d", pItem.getX(), pItem.getY());// \\C[000000]
            itemStr = itemStr + showPositionStr;// \\C000020
        }
        
        // 3、设置单色屏背景色
        if((background != null) && (background.getBackColour() != null))
        {
            // The background belongs to the area, so the same tag is repeated on every item of
            // that area.
            BaseColour baseColour = background.getBackColour();
            String backgroundStr = String.format("\\b%03d%03d%03d%03d", baseColour.getRed(), baseColour.getGreen(), baseColour.getBlue(), baseColour.getAmber());
            itemStr = itemStr + backgroundStr;// \\b255255255255
        }

        // 4、素材类型判定
        if(pItem.getMaterialType() == 1) // 文本
        {
            // For text, the optional colour, spacing and font tags come first, in that order, and
            // the text itself is appended last.
            TextBase textBase = pItem.getTextBase();

            // 设置字体颜色
            BaseColour fontColour = textBase.getFontColour();
            if(fontColour != null)
            {
                String fontColourStr = String.format("\\c%03d%03d%03d%03d", fontColour.getRed(), fontColour.getGreen(), fontColour.getBlue(), fontColour.getAmber());
                itemStr = itemStr + fontColourStr;
            }
            
            // 设置字体间距
            if(textBase.getWordSpace() != null)
            {
                // %02d pads to two places: 7 gives "07", while -5 gives "-5";
                // checkFcmsPlayItemParam limits the value to -9..99.
                String wordSpaceStr = String.format("\\S%02d", textBase.getWordSpace());
                itemStr = itemStr + wordSpaceStr;
            }
            
            // 设置字体
            if(textBase.getFontName() != null)
            {
                // fontSize is read only when a font name is set, and must then be non-null.
                // Example: font "h" with size "16,16" becomes \fh1616.
                String fontSize = textBase.getFontSize();// 字体大小 16,16
                fontSize = fontSize.replaceAll(",", "");// 去掉“,”
                String fontStr = String.format("\\f%s%s", textBase.getFontName(), fontSize);// 字体类型和大小设置
                itemStr = itemStr + fontStr;
            }
            
            // The text is appended as stored, with no escaping, so any backslash in it is read as
            // the start of a tag.
            itemStr = itemStr + textBase.getTextPath();
        }
        else if(pItem.getMaterialType() == 2) // 图片
        {
            // 素材类型，只支持预置的图片
            String pictureName = pItem.getPictureBase().getPicturePath();
            // Picture tags drop the suffix and pick the letter from it: bmp gives B, jpg J, gif G,
            // png P, and any other suffix X. Example: "logo.png" becomes \Plogo.
            String[] nameArray = pictureName.split("\\.");
            if(nameArray.length == 2)
            {
                String suffixName = nameArray[1];
                if(suffixName.equals("bmp"))
                {
                    itemStr = itemStr + String.format("\\B%s", nameArray[0]);
                }
                else if(suffixName.equals("jpg"))
                {
                    itemStr = itemStr + String.format("\\J%s", nameArray[0]);
                }
                else if(suffixName.equals("gif"))
                {
                    itemStr = itemStr + String.format("\\G%s", nameArray[0]);
                }
                else if(suffixName.equals("png"))
                {
                    itemStr = itemStr + String.format("\\P%s", nameArray[0]);
                }
                else // rds
                {
                    itemStr = itemStr + String.format("\\X%s", nameArray[0]);
                }
            }
            else
            {
                // A name without exactly two dot-separated parts falls back to \X with the part
                // before the first dot; "a.b.bmp" becomes \Xa.
                itemStr = itemStr + String.format("\\X%s", nameArray[0]);
            }
        }
        else if(pItem.getMaterialType() == 3) // 视频
        {
            // 素材类型，只支持预置的视频
            String videoName = pItem.getVideoBase().getVideoPath();
            // Video tags follow the same scheme: mpg gives M, mp4 gives V, and anything else X,
            // again without the suffix.
            String[] nameArray = videoName.split("\\.");
            if(nameArray.length == 2)
            {
                String suffixName = nameArray[1];
                if(suffixName.equals("mpg"))
                {
                    itemStr = itemStr + String.format("\\M%s", nameArray[0]);
                }
                else if(suffixName.equals("mp4"))
                {
                    itemStr = itemStr + String.format("\\V%s", nameArray[0]);
                }
                else
                {
                    itemStr = itemStr + String.format("\\X%s", nameArray[0]);
                }
            }
            else
            {
                itemStr = itemStr + String.format("\\X%s", nameArray[0]);
            }
        }
        
        // A material type other than 1, 2 or 3 returns only the animation prefix and any position
        // and background tags; checkFcmsPlayItemParam rejects such items before this point.
        return itemStr;
    }
    
    /**
     * Checks every item of every area against the limits of the output format and collects one
     * message line per problem. Returns code 1 with all messages, or code 0 if none were found.
     * Play time and animation must be present, the animation code must be one
     * animationToFcmsSwitch names, and picture and video files must exist under fileDir.
     */
    private RetrunData checkFcmsPlayItemParam(PageItem pageItem, String fileDir)
    {
        RetrunData rd = new RetrunData();
        
        String errMessage = "";
        
        List<AreaItem> areaItemList = pageItem.getAreaItemList();
        for(int i = 0; i < areaItemList.size(); i++)
        {
            AreaItem areaItem = areaItemList.get(i);
            
            List<PlayItem> itemList = areaItem.getItemList();
            for(int j = 0; j < itemList.size(); j++)
            {
                PlayItem playItem = itemList.get(j);
                
                // 播放项基础信息检测
                // 1、播放项停留时间检测
                if(playItem.getPlayTime().getTotalTime() == null) // 播放总时间
                {
                    errMessage += "播放项错误信息：播放项ID：" + playItem.getId() + " 播放总时间必填；\n";
                }
                else // 值范围判断
                {
                    // The range is checked after dividing by 10 with truncation, so raw totals
                    // from 20 up to 300009 pass. Example: 15 becomes 1 and is rejected, 20 becomes
                    // 2 and passes.
                    int totalTime = playItem.getPlayTime().getTotalTime();
                    totalTime = totalTime / 10; // 播放时间对10取整
                    if (totalTime < 2 || totalTime > 30000) {
                        errMessage += "播放项错误信息：播放项ID：" + playItem.getId() + " 播放总时间范围[2 - 30000]；\n";
                    }
                }
                                
                // 2、入动画类型检测
                if(playItem.getAnimation() == null) // 入动画
                {
                    errMessage += "播放项错误信息：播放项ID：" + playItem.getId() + " 入动画必填；\n";
                }
                else // 值范围判断
                {
                    Animation animation = playItem.getAnimation();
                    // Both the effect and its speed are required, because calFcmsParamTime and
                    // animationToFcmsSwitch unbox them without checks.
                    if(((animation.getInAnimation() == null) || (animation.getInAnimationSpeed() == null)))
                    {
                        errMessage += "播放项错误信息：播放项ID：" + playItem.getId() + " 入动画必填；\n";
                    }
                    else
                    {
                        // These six codes are exactly the ones animationToFcmsSwitch maps
                        // explicitly; anything else is reported here, not silently treated as no
                        // animation.
                        switch (animation.getInAnimation()) // 入动画效果
                        {
                            case 0: // 无动画效果
                            case 3: // 向上移动
                            case 4: // 向下移动
                            case 5: // 向左移动
                            case 6: // 向右移动
                            case 100: // 随机动画效果
                            {
                                break;
                            }
                            default: // 其他，提示值范围
                            {
                                errMessage += "播放项错误信息：播放项ID：" + playItem.getId() + " 入动画值范围；[0,3,4,5,6,100]\n";
                                break;
                            }
                        }
                    }
                }
                
                // 素材内容检测
                if(playItem.getMaterialType() == 1) // 素材类型：文本
                {
                    TextBase textBase = playItem.getTextBase();
                    
                    // 字间距判定
                    if(textBase.getWordSpace() != null)
                    {
                        // -9..99 keeps the value within what the \S%02d tag in fcmsItemSet writes
                        // as at most two characters.
                        int wordSpace = textBase.getWordSpace();
                        if(wordSpace < -9 || wordSpace > 99)
                        {
                            errMessage += "播放项错误信息：播放项ID：" + playItem.getId() + " 字间距范围：-9-99；\n";
                        }
                    }
                    
                    // 字体判定（h,k,s,f）
                    if(textBase.getFontName() != null)
                    {
                        String fontName = textBase.getFontName();
                        // The test is a substring match against "hksf", so each single letter
                        // passes, as does any run of adjacent letters from that string, such as
                        // "hk".
                        if(!"hksf".contains(fontName))
                        {
                            errMessage += "播放项错误信息：播放项ID：" + playItem.getId() + " 字体支持范围：h,k,s,f；\n";
                        }
                    }
                    
                    // 文本类型判断，fcms播放表只支持文字内容
                    if(textBase.getTextType() != 0)
                    {
                        errMessage += "播放项错误信息：播放项ID：" + playItem.getId() + " 文本类型只支持文字内容；\n";
                    }
                }
                else if(playItem.getMaterialType() == 2) // 素材类型：图片
                {
                    PictureBase pictureBase = playItem.getPictureBase();
                    
                    // 判断图片类型，仅仅支持预置类型
                    if(pictureBase.getPictureType() != 0)
                    {
                        errMessage += "播放项错误信息：播放项ID：" + playItem.getId() + " 图片类型只支持预置图片；\n";
                    }
                    else // 判断图片是否存在
                    {
                        // fileDir is the folder that holds the playlist file, so preset pictures
                        // must sit next to it; a picture path with subfolders is resolved relative
                        // to that folder.
                        String pCheckFile = fileDir + "/" + pictureBase.getPicturePath();
                        File pfile = new File(pCheckFile);
                        if (!pfile.exists()) {
                            errMessage += "播放项错误信息：播放项ID：" + playItem.getId()
                                    + " 图片 " + pictureBase.getPicturePath() + " 不存在；\n";
                        }
                    }
                }
                else if(playItem.getMaterialType() == 3) // 素材类型：视频
                {
                    VideoBase videoBase = playItem.getVideoBase();
                    
                    // 判断视频类型
                    if(videoBase.getVideoType() != 0)
                    {
                        errMessage += "播放项错误信息：播放项ID：" + playItem.getId() + " 视频类型只支持预置图片；\n";
                    }
                    else // 判断视频是否存在
                    {
                        String pCheckFile = fileDir + "/" + videoBase.getVideoPath();
                        File pfile = new File(pCheckFile);
                        if (!pfile.exists()) {
                            errMessage += "播放项错误信息：播放项ID：" + playItem.getId()
                                    + " 视频 " + videoBase.getVideoPath() + " 不存在；\n";
                        }
                    }
                }
                else // 其他“素材类型”
                {
                    // Every item needs a material type of 1, 2 or 3; any other value, including
                    // one matched by none of the branches above, lands here.
                    errMessage += "播放项错误信息：播放项ID：" + playItem.getId() + " 不存在的素材类型；\n";
                }
            }
        }
        
        if(errMessage.length() > 0)
        {
            rd.setCode(1);// 播放项信息不正确
            rd.setMessage(errMessage);
        }
        else
        {
            rd.setCode(0);// 播放项信息正确
        }
        rd.setTime(DateFormat.getNowDataFormat());// 日期时间
        
        return rd;
    }
    
    /**
     * 生成FCMS播放表
     * @param fileName
     * @return
     */
    public RetrunData createFcmsPlayList(String fileName, PageItem pageItem)
    {
        // Validates the page, writes it as a GBK playlist and reports the outcome. The file's
        // parent folder is also where material files are looked for. On any failure after the file
        // is created, the file is deleted.
        RetrunData rd = new RetrunData();
        
        rd.setCode(0);
        
        File file = new File(fileName);
        String fileDir = file.getParent();
        String tempFileName = file.getName();       
        // Accepts "play.lst" or any three-character name; the characters themselves are not
        // checked, so "a b" passes as well.
        if(!(tempFileName.equals("play.lst") || (tempFileName.length() == 3)))
        {
            rd.setCode(1);
            rd.setMessage("播放表名称必须：play.lst或由三个可见字符组成（例如：000、A00、z01等）");
            return rd;
        }
                
        // 判断播放项参数是否正常
        RetrunData checkRd = pageItem.checkParam();        
        // The page's general checks run first; the format-specific checks and file lookups run
        // only if they pass, and each stage's message is passed through unchanged.
        if(checkRd.getCode() == 0)
        {
            // 检测播放项参数及所对应素材文件是否存在
            checkRd = checkFcmsPlayItemParam(pageItem, fileDir);
            if(checkRd.getCode() == 0)
            {
                // 判断文件是否存在
                if (file.exists()) 
                {
                    // An existing file is never overwritten; the call fails and leaves it
                    // untouched.
                    rd.setCode(1);
                    rd.setMessage("播放表存储名称重复");
                } 
                else // 可以开始生成播放表
                {
                    try
                    {
                        BufferedWriter w = null;
                        OutputStreamWriter write = null;
                        
                        try 
                        {
                            // From here on a failure leaves a partial file, which the check at the
                            // end deletes.
                            file.createNewFile(); // 创建文件
    
                            // 将内容写入到文件中
                            // 构造OutputStreamWriter和BufferedWriter对象，指定格式为GBK
                            write = new OutputStreamWriter(new FileOutputStream(file), "GBK");
                            w = new BufferedWriter(write);
                            
                            // 播放表预置一行信息
                            w.write("[playlist]" + "\r\n");
                            
                            // 获取窗口数量
                            List<AreaItem> areaItemList = pageItem.getAreaItemList();
                            // Area order sets the window numbers: the first area is window 0, the
                            // second window 1, and so on.
                            int windowNum = areaItemList.size();
                            String fcmsPlayStr = "nwindows=" + windowNum + "\r\n";
                            w.write(fcmsPlayStr);
                            
                            for(int i = 0; i < windowNum; i++)
                            {                               
                                AreaItem aItem = areaItemList.get(i);
                                
                                // 播放窗口x坐标
                                fcmsPlayStr = "windows" + i + "_x=" + aItem.getAreaPositon().getX() + "\r\n";
                                w.write(fcmsPlayStr);
                                // 播放窗口y坐标
                                fcmsPlayStr = "windows" + i + "_y=" + aItem.getAreaPositon().getY() + "\r\n";
                                w.write(fcmsPlayStr);
                                // 播放窗口宽度
                                fcmsPlayStr = "windows" + i + "_w=" + aItem.getAreaPositon().getWidth() + "\r\n";
                                w.write(fcmsPlayStr);
                                // 播放窗口高度
                                fcmsPlayStr = "windows" + i + "_h=" + aItem.getAreaPositon().getHeight() + "\r\n";
                                w.write(fcmsPlayStr);
                                
                                List<PlayItem> playItemList = aItem.getItemList();
                                int playItemNum = playItemList.size();
                                
                                // 播放项数量设置
                                if(i > 0)
                                {
                                    // Window 0 uses unprefixed keys, other windows are prefixed.
                                    // Example with two areas: "item_no=3", "item0=..." up to
                                    // "item2=...", then "windows1_item_no=2",
                                    // "windows1_item0=...".
                                    fcmsPlayStr = "windows" + i + "_item_no=" + playItemNum + "\r\n";
                                }
                                else
                                {
                                    fcmsPlayStr = "item_no=" + playItemNum + "\r\n";
                                }
                                w.write(fcmsPlayStr);
                                
                                for(int j = 0; j < playItemNum; j++)
                                {
                                    // 播放项内容转成FC播放表格式
                                    PlayItem pItem = playItemList.get(j);
                                    // Each item line takes the area's position, used for the
                                    // delay, and its background, written into every item's tag
                                    // list.
                                    String fcmsItemStr = fcmsItemSet(pItem, aItem.getAreaPositon(), aItem.getBackground());
                                    // Encoding to GBK and decoding back replaces any character GBK
                                    // cannot represent with '?', so the text in the string matches
                                    // what the writer will store.
                                    fcmsItemStr = new String(fcmsItemStr.getBytes("GBK"), "GBK");
                                        
                                    if(i > 0)
                                    {
                                        fcmsPlayStr = "windows" + i + "_item" + j + "=" + fcmsItemStr + "\r\n";
                                    }
                                    else
                                    {
                                        fcmsPlayStr = "item" + j + "=" + fcmsItemStr + "\r\n";
                                    }
                                    w.write(fcmsPlayStr);
                                }
                            }
                            
                            // 将播放项全部信息写到最后一行
                            String planJson = FastjsonUtil.to(pageItem);
                            // The whole page is written after a ';' as a single JSON line with no
                            // line break after it, after all window and item lines.
                            planJson = ";" + planJson;
                            w.write(planJson); // 写入播放项内容
    
                        } catch (IOException e) {
                            e.printStackTrace();
                            rd.setCode(1);
                            rd.setMessage("操作播放表文件异常");
                        } finally {
                            // Closing the BufferedWriter also closes the wrapped stream writer, also
                            // after any other exception, before the outer catch deletes the file.
                            // An exception from close reaches the outer catch and turns the result
                            // into a failure.
                            if(w != null)
                                w.close();
                            if(write != null)
                                write.close();
                        }
                        
                        // Code 1 here means the IOException handler ran; otherwise the result is
                        // marked as a success.
                        if(rd.getCode() != 1)
                        {
                            rd.setCode(0);
                            rd.setMessage("生成FCMS播放表成功");
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        rd.setCode(1);
                        rd.setMessage("生成播放表异常");
                    }
                    
                    // 删除生成失败的播放表
                    if(rd.getCode() != 0)
                    {
                        // Removes the file created above when writing, closing or any other step
                        // failed, so no half-written playlist remains.
                        file.delete();
                    }
                }
            }
            else
            {
                rd.setCode(1);
                rd.setMessage(checkRd.getMessage());
            }
        }
        else
        {
            rd.setCode(1);
            rd.setMessage(checkRd.getMessage());
        }
        rd.setTime(DateFormat.getNowDataFormat());// 日期时间
        
        return rd;
    }
    
    /**
     * 生成多场景播放表
     * @param fileName 播放表存放路径和名称
     * @param pageItemList 播放场景列表信息
     * @return
     */
    public RetrunData createScenesPlayList(String fileName, List<PageItem> pageItemList)
    {
        // Checks every scene and writes them all into one UTF-8 JSON file named play.json, using
        // the map built by PlayListX9. Unlike createFcmsPlayList, this method neither checks
        // material files nor sets a timestamp on the result.
        RetrunData rd = new RetrunData();
        
        rd.setCode(0);
        
        File file = new File(fileName);
        String tempFileName = file.getName();
        // Only the name is checked; the folder part of fileName can be anything.
        if(!tempFileName.equals("play.json"))
        {
            rd.setCode(1);
            rd.setMessage("播放表名称必须是：play.json");
            return rd;
        }
        
        // An existing play.json is never overwritten; the call fails with a duplicate-name
        // message.
        if(!file.exists()) 
        {
            // 判断播放项参数是否正常
            int sceneSize = pageItemList.size();// 场景总条数
            
            int i = 0;
            // Stops at the first scene that fails its own checkParam, and only that scene's
            // message is reported.
            for(i = 0; i < sceneSize; i++)
            {
                PageItem tPageItem = pageItemList.get(i);
                RetrunData checkRd = tPageItem.checkParam();
                
                if(checkRd.getCode() != 0)
                {
                    rd.setCode(1);
                    rd.setMessage(checkRd.getMessage());
                    break;
                }
            }
            
            // i reaches sceneSize only if no scene failed; an empty list also passes, since 0 >=
            // 0, and is written.
            if(i >= sceneSize)
            {
                // 开始生成播放表信息
                PlayListX9 playListX9 = new PlayListX9();
                // The whole map is built before the file is created, so an exception here leaves
                // no file behind.
                Map playMap = playListX9.fcmsprogramScenesSet(pageItemList);// 生成FCMS格式播放表
               
                BufferedWriter w = null;
                OutputStreamWriter write = null;
                try 
                {
                    file.createNewFile(); // 创建文件
                    
                    // 将内容写入到文件中
                    // 构造OutputStreamWriter和BufferedWriter对象，指定格式为utf-8
                    write = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
                    w = new BufferedWriter(write);
                    
                    // 将内容写入表单
                    String playMapStr = FastjsonUtil.to(playMap);// 转json字符串
                    // The JSON is formatted before it is written, so the file holds indented text,
                    // not a single line.
                    w.write(FastjsonUtil.format(playMapStr));// 写入播放项内容
                    
                    // 标记写入成功
                    i = -1;
                } catch (IOException e) {
                    e.printStackTrace();
                } 
                
                // Each writer is closed separately and close errors are only printed, so success
                // is judged only by the flag set inside the try block.
                if(w != null)
                {
                    try {
                        w.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(write != null)
                {
                    try {
                        write.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                
                // i is set to -1 only after the write call returns, so -1 means the content was
                // handed to the writer without an IOException.
                if(i == -1)
                {
                    rd.setCode(0);
                    rd.setMessage("生成多场景播放表成功");
                }
                else
                {
                    rd.setCode(1);
                    rd.setMessage("写文件出现异常");
                }
            }
        } 
        else 
        {
            rd.setCode(1);
            rd.setMessage("播放表存储名称重复");
        }
        
        return rd;
    }
}
