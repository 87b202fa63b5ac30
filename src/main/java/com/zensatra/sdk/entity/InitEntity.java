/*
 * Mutable holder for values from the init response. Most fields have both a getter and a setter.
 * addict_onoff has only a setter, so this class never returns it. String fields are null and
 * numeric fields are 0 until set, and the boolean is false.
 */
package com.zensatra.sdk.entity;

/**
 * 初始化接口返回的信息。
 */
public class InitEntity {

    private String gid;
    private String deviceID;
    private String deviceNo;
    private boolean addict_onoff;
    private String gtype;
    private String gparams;
    /**
     * Kept as an int, while popups_template_id is kept as a String, so the two ids are compared
     * differently.
     */
    private int template_id;
    private String dotUrl;
    private String popups_template_id;
    private String tip_status;
    /**
     * An int that stays 0 until set.
     */
    private int reg_popup;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public void setAddict_onoff(boolean addict_onoff) {
        this.addict_onoff = addict_onoff;
    }

    public String getGtype() {
        return gtype;
    }

    public void setGtype(String gtype) {
        this.gtype = gtype;
    }

    public String getGparams() {
        return gparams;
    }

    public void setGparams(String gparams) {
        this.gparams = gparams;
    }

    public int getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(int template_id) {
        this.template_id = template_id;
    }

    public String getDotUrl() {
        return dotUrl;
    }

    public void setDotUrl(String dotUrl) {
        this.dotUrl = dotUrl;
    }

    public String getPopups_template_id() {
        return popups_template_id;
    }

    public void setPopups_template_id(String popups_template_id) {
        this.popups_template_id = popups_template_id;
    }

    public String getTip_status() {
        return tip_status;
    }

    public void setTip_status(String tip_status) {
        this.tip_status = tip_status;
    }

    public int getReg_popup() {
        return reg_popup;
    }

    public void setReg_popup(int reg_popup) {
        this.reg_popup = reg_popup;
    }
}
