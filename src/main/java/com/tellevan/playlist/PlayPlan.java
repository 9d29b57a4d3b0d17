/*
 * Holds one plan: a named list of pages with an optional time plan. checkParam requires the ID,
 * the name and a non-empty page list. It then runs each page's check and joins the failures, each
 * tagged with the page ID, into one result whose code is 0 only when nothing failed.
 */
package com.tellevan.playlist;

import com.tellevan.playlist.entry.TimePlan;
import com.tellevan.tools.RetrunData;

import java.util.List;

/**
 * 播放表-播放计划
 */
public class PlayPlan {
    private String id;//播放计划ID
    private String name;//播放计划名
    private TimePlan timePlan;//播放计划的播放时间

    private List<PageItem> pageItemList;//播放计划页面数据集合

    /**
     * Leaves timePlan null. checkParam never inspects timePlan, so a plan without one can still
     * pass.
     */
    public PlayPlan(String id, String name, List<PageItem> pageItemList) {
        this.id = id;
        this.name = name;
        this.pageItemList = pageItemList;
    }

    public PlayPlan(String id, String name, TimePlan timePlan, List<PageItem> pageItemList) {
        this.id = id;
        this.name = name;
        this.timePlan = timePlan;
        this.pageItemList = pageItemList;
    }


    /**
     * 参数检测（返回码 0 成功，1 失败）
     */
    public RetrunData checkParam() {
        RetrunData rd = new RetrunData();
        rd.setCode(1);
        String errorMes = "";
        // Null is tested before length and size, so a missing field yields the required-field
        // message instead of an exception.
        if (id == null || name == null || pageItemList == null || id.length() == 0
                || name.length() == 0 || pageItemList.size() == 0
        ) {
            errorMes += "计划唯一ID、计划名称、页面项等必填；";
        } else {

            RetrunData checkRd = null;
            // Pages are checked in list order and every failure is kept. With three pages where
            // only the second fails, only that page's ID appears in the message.
            for (int i = 0; i < pageItemList.size(); i++) {
                PageItem item = pageItemList.get(i);
                checkRd = item.checkParam();
                if (checkRd.getCode() != 0) {
                    errorMes += "页面项错误信息：页面项ID：" + item.getId() + "；" + checkRd.getMessage();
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

    public TimePlan getTimePlan() {
        return timePlan;
    }

    public void setTimePlan(TimePlan timePlan) {
        this.timePlan = timePlan;
    }

    public List<PageItem> getPageItemList() {
        return pageItemList;
    }

    public void setPageItemList(List<PageItem> pageItemList) {
        this.pageItemList = pageItemList;
    }
}
