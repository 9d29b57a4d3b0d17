/*
 * Describes one entry an area plays (a text, picture or video payload with its order number, play
 * time and optional animation) and validates it. Each typed constructor stores its payload and
 * sets materialType to match: 1 for text, 2 for picture, 3 for video. checkParam uses that type to
 * decide which payload must be present and checked. It then checks the animation if one is set and
 * the play time in every case. Failures are gathered into one message, and the result code is 0
 * only when none were found.
 */
package com.tellevan.playlist;

import com.tellevan.playlist.entry.Animation;
import com.tellevan.playlist.entry.PictureBase;
import com.tellevan.playlist.entry.PlayTimeBase;
import com.tellevan.playlist.entry.TextBase;
import com.tellevan.playlist.entry.VideoBase;
import com.tellevan.tools.RetrunData;

/**
 * 播放表-播放计划-页面-区域-播放项 内容详细
 */
public class PlayItem {

    private Integer x;//区域位置横坐标
    private Integer y;//区域位置纵坐标
    private Integer playNo;//播放序号，从1开始
    private Integer materialType;//素材类型 1 文本；2 图片；3 视频
    private String id;//播放项ID
    private String name;//播放项名称
    private PlayTimeBase playTime;//播放时间
    private Animation animation;//动画效果
    private TextBase textBase;//文本基础数据
    private PictureBase pictureBase;//图片基础数据
    private VideoBase videoBase;//视频基础数

    /**
     * Leaves every field null, so checkParam reports the required-field error until playNo,
     * materialType, id, name and playTime are set.
     */
    public PlayItem() {
    }

    /**
     * The TextBase overload fixes materialType at 1; the payload itself is not checked until
     * checkParam runs.
     */
    public PlayItem(int playNo, String id, String name, TextBase textBase, PlayTimeBase playTime) {
        this.playNo = playNo;
        this.id = id;
        this.name = name;
        this.textBase = textBase;
        this.playTime = playTime;
        this.materialType = 1;
    }

    /**
     * The picture overload sets type 2. A bare null as the fourth argument does not compile,
     * because three constructors differ only in that parameter's type.
     */
    public PlayItem(int playNo, String id, String name, PictureBase pictureBase, PlayTimeBase playTime) {
        this.playNo = playNo;
        this.id = id;
        this.name = name;
        this.pictureBase = pictureBase;
        this.playTime = playTime;
        this.materialType = 2;
    }

    /**
     * The video overload sets type 3.
     */
    public PlayItem(int playNo, String id, String name, VideoBase videoBase, PlayTimeBase playTime) {
        this.playNo = playNo;
        this.id = id;
        this.name = name;
        this.videoBase = videoBase;
        this.playTime = playTime;
        this.materialType = 3;
    }

    /**
     * 参数检测【1  文本  ；2 图片 ；3  视频】（返回码 0 成功，1 失败）
     */
    public RetrunData checkParam() {
        RetrunData rd = new RetrunData();
        rd.setCode(1);
        String errorMes = "";
        // playNo and materialType are Integer, so they are null-checked here before the unboxing
        // comparisons below.
        if (playNo == null || materialType == null || id == null || name == null || id.length() == 0
                || name.length() == 0 || playTime == null
        ) {
            errorMes += "播放项唯一ID、播放项名称、播放序号、素材类型、播放时间等必填；";
        } else if (playNo <= 0) {
            errorMes += "播放序号必填从1开始；";
        } else {
            RetrunData checkRd = null;

            // Only the payload that matches materialType is required and checked. For example,
            // type 2 with pictureBase set and textBase null passes, because textBase is ignored.
            if (materialType == 1) {//文本材料
                if (textBase == null) {
                    errorMes += "文本素材信息必填；";
                } else {
                    checkRd = textBase.checkParam();
                    if (checkRd.getCode() != 0) {
                        errorMes += "播放项文本信息错误：" + checkRd.getMessage();
                    }
                }
            } else if (materialType == 2) {//图片材料
                if (pictureBase == null) {
                    errorMes += "图片素材信息必填；";
                } else {
                    checkRd = pictureBase.checkParam();
                    if (checkRd.getCode() != 0) {
                        errorMes += "播放项图片信息错误：" + checkRd.getMessage();
                    }
                }
            } else if (materialType == 3) {//视频材料
                if (videoBase == null) {
                    errorMes += "视频素材信息必填；";
                } else {
                    checkRd = videoBase.checkParam();
                    if (checkRd.getCode() != 0) {
                        errorMes += "播放项视频信息错误：" + checkRd.getMessage();
                    }
                }
            } else {
                // Any other type, say 4, adds this error but still goes on to the animation and
                // play-time checks.
                errorMes += "素材类型不支持，取值范围：1 - 3；";
            }
            //动画效果【可为空】
            if (animation != null) {
                checkRd = animation.checkParam();
                if (checkRd.getCode() != 0) {
                    errorMes += "播放项动画效果错误：" + checkRd.getMessage();
                }
            }
            //播放时间
            checkRd = playTime.checkParam();
            if (checkRd.getCode() != 0) {
                errorMes += "播放项播放时间错误：" + checkRd.getMessage();
            }


        }
        // The code 1 set at the start stands whenever any text was appended.
        if (errorMes != null && errorMes.length() != 0) {
            rd.setMessage(errorMes);
        } else {
            rd.setCode(0);
        }
        return rd;
    }

    public Integer getMaterialType() {
        return materialType;
    }

    public void setMaterialType(Integer materialType) {
        this.materialType = materialType;
    }

    public Integer getPlayNo() {
        return playNo;
    }

    public void setPlayNo(Integer playNo) {
        this.playNo = playNo;
    }

    public TextBase getTextBase() {
        return textBase;
    }

    public void setTextBase(TextBase textBase) {
        this.textBase = textBase;
    }

    public PictureBase getPictureBase() {
        return pictureBase;
    }

    public void setPictureBase(PictureBase pictureBase) {
        this.pictureBase = pictureBase;
    }

    public VideoBase getVideoBase() {
        return videoBase;
    }

    public void setVideoBase(VideoBase videoBase) {
        this.videoBase = videoBase;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Animation getAnimation() {
        return animation;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public PlayTimeBase getPlayTime() {
        return playTime;
    }

    public void setPlayTime(PlayTimeBase playTime) {
        this.playTime = playTime;
    }

    public Integer getY() {
        return y;
    }

    public void setY(Integer y) {
        this.y = y;
    }

    public Integer getX() {
        return x;
    }

    public void setX(Integer x) {
        this.x = x;
    }
}
