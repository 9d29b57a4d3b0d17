/*
 * Holds one area of a page (its position, an optional default background and its list of play
 * items) and validates that subtree. checkParam first checks the required fields. It then asks the
 * position, each play item and the background, if set, to check themselves. Every failure is
 * gathered into one message rather than stopping at the first.
 */
package com.tellevan.playlist;

import com.tellevan.playlist.entry.AreaPositon;
import com.tellevan.playlist.entry.Background;
import com.tellevan.tools.RetrunData;

import java.util.List;

/**
 * 播放表-计划-页面-区域数据项集合
 */
public class AreaItem {

    private AreaPositon areaPositon;//区域项位置信息
    private String id;//区域唯一ID号


    private Background background;//区域项默认背景
    private List<PlayItem> itemList;//区域项播放素材集合
    private String name;//区域名称


    /**
     * Background may be null; the four-argument constructor leaves it null, and checkParam then
     * skips the background check.
     */
    public AreaItem(String id, String name, AreaPositon areaPositon, List<PlayItem> itemList, Background background) {
        this.id = id;
        this.name = name;
        this.areaPositon = areaPositon;
        this.itemList = itemList;
        this.background = background;
    }

    public AreaItem(String id, String name, AreaPositon areaPositon, List<PlayItem> itemList) {
        this.id = id;
        this.name = name;
        this.areaPositon = areaPositon;
        this.itemList = itemList;
    }


    /**
     * 参数检测（返回码 0 成功，1 失败）
     */
    public RetrunData checkParam() {
        // The result starts at code 1 and flips to 0 only when no error text was gathered, so any
        // appended message means failure.
        RetrunData rd = new RetrunData();
        rd.setCode(1);
        String errorMes = "";
        // An empty list or string counts as missing. When a required field fails, the nested
        // checks are skipped, so areaPositon and itemList are never dereferenced while null.
        if (id == null || name == null || areaPositon == null ||
                itemList == null || id.length() == 0
                || name.length() == 0 || itemList.size() == 0) {
            errorMes += "区域唯一ID、区域名称、区域位置、区域播放项等必填；";
        } else {
            //区域位置
            RetrunData checkRd = null;
            checkRd = areaPositon.checkParam();
            if (checkRd.getCode() != 0) {
                errorMes += "区域位置信息错误：" + checkRd.getMessage();
            }
            //播放项
            for (int i = 0; i < itemList.size(); i++) {
                PlayItem item = itemList.get(i);
                checkRd = item.checkParam();
                if (checkRd.getCode() != 0) {
                    errorMes += "播放项错误信息：播放项ID：" + item.getId() + "；" + checkRd.getMessage();
                }
            }
            //背景检测
            if (background != null) {
                checkRd = background.checkParam();
                if (checkRd.getCode() != 0) {
                    errorMes += "区域背景信息错误：" + checkRd.getMessage();
                }
            }

        }
        if (errorMes != null && errorMes.length() != 0) {
            rd.setMessage(errorMes);
        } else {
            rd.setCode(0);
        }
        return rd;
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

    public AreaPositon getAreaPositon() {
        return areaPositon;
    }

    public void setAreaPositon(AreaPositon areaPositon) {
        this.areaPositon = areaPositon;
    }


    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public List<PlayItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<PlayItem> itemList) {
        this.itemList = itemList;
    }
}
