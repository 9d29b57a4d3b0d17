/*
 * Holds one page as a named list of areas and validates it. checkParam rejects a missing or empty
 * ID, name or area list. Otherwise it runs each area's own check and joins the failures, each
 * prefixed with the area ID, into one message.
 */
package com.tellevan.playlist;

import com.tellevan.tools.RetrunData;

import java.util.List;

/**
 * 播放表-播放计划-页面播放代码
 */
public class PageItem {
    private String id;//页面唯一ID
    private String name;//页面名称
    private List<AreaItem> areaItemList;//页面区域数据集合

    public PageItem(String id, String name, List<AreaItem> areaItemList) {
        this.id = id;
        this.name = name;
        this.areaItemList = areaItemList;
    }

    /**
     * 参数检测（返回码 0 成功，1 失败）
     */
    public RetrunData checkParam() {
        RetrunData rd = new RetrunData();
        rd.setCode(1);
        String errorMes = "";
        // The null tests come before the length and size calls, so a missing value is reported as
        // an error instead of throwing NullPointerException.
        if (id == null || name == null || areaItemList == null ||
                id.length() == 0
                || name.length() == 0 || areaItemList.size() == 0) {
            errorMes += "页面唯一ID、页面名称、区域项等必填；";
        } else {
            RetrunData checkRd = null;
            for (int i = 0; i < areaItemList.size(); i++) {
                AreaItem item = areaItemList.get(i);
                checkRd = item.checkParam();
                if (checkRd.getCode() != 0) {
                    errorMes += "区域项错误信息：区域项ID：" + item.getId() + "；" + checkRd.getMessage();
                }
            }
        }
        // The code stays 1 whenever any text was appended; only a run with no errors sets it to 0.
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

    public List<AreaItem> getAreaItemList() {
        return areaItemList;
    }

    public void setAreaItemList(List<AreaItem> areaItemList) {
        this.areaItemList = areaItemList;
    }
}
