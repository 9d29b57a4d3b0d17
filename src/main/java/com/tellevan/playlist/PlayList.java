/*
 * Root of the play-list tree: a named list of one or more plans. Its constructors fix the version
 * tag and the UTF-8 character set, neither of which has a setter. checkParam validates the root
 * fields and then each plan, and that check cascades down through pages, areas and items into one
 * combined result.
 */
package com.tellevan.playlist;

import com.tellevan.tools.RetrunData;

import java.util.List;

/**
 * 播放表
 */
public class PlayList {

    private String codeMode;//字符编码 默认UTF-8
    private String id;//播放表ID号
    private String name;//播放表名称


    private List<PlayPlan> playPlan;//播放表存在多个播放计划
    private String version;//版本号  当前：v2021-02-05-001

    public PlayList(String id, String name, List<PlayPlan> playPlan) {
        //版本号
        this.version = "v2021-02-05-001";
        this.codeMode = "UTF-8";
        this.id = id;
        this.name = name;
        this.playPlan = playPlan;
    }

    /**
     * Leaves playPlan null, so setPlayPlan must supply a non-empty list before checkParam can
     * pass.
     */
    public PlayList(String id, String name) {
        this.id = id;
        this.name = name;
        //版本号
        this.version = "v2021-02-05-001";
        this.codeMode = "UTF-8";
    }


    /**
     * 参数检测（返回码 0 成功，1 失败）
     */
    public RetrunData checkParam() {
        RetrunData rd = new RetrunData();
        rd.setCode(1);
        String errorMes = "";
        // Missing and empty values are treated alike; if any of them fails, the plans are not
        // visited.
        if (id == null || name == null || playPlan == null || id.length() == 0
                || name.length() == 0 || playPlan.size() == 0
        ) {
            errorMes += "播放表唯一ID、播放表名称、播放计划信息等必填；";
        } else {
            RetrunData checkRd = null;
            // Each failing plan contributes its ID and its own nested message, so the final text
            // can span every level of the tree.
            for (int i = 0; i < playPlan.size(); i++) {
                PlayPlan pp = playPlan.get(i);
                checkRd = pp.checkParam();
                if (checkRd.getCode() != 0) {
                    errorMes += "播放计划误信息：播放计划项ID：" + pp.getId() + "；" + checkRd.getMessage();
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public String getCodeMode() {
        return codeMode;
    }

    public List<PlayPlan> getPlayPlan() {
        return playPlan;
    }

    public void setPlayPlan(List<PlayPlan> playPlan) {
        this.playPlan = playPlan;
    }
}
