/*
 * Mutable holder for channel information: five string fields, each with a getter and a setter. It
 * has no logic. Every field stays null until it is set, so code that fills it from data or from
 * defaults must set each field it later reads.
 */
package com.zensatra.sdk.entity;

/**
 * 渠道信息，来自 META-INF 的 data 或默认值。
 */
public class ChannelEntity {

    private String ctype;
    private String advertData;
    private String ver;
    private String ts;
    private String gos;

    public String getCtype() {
        return ctype;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    public String getAdvertData() {
        return advertData;
    }

    public void setAdvertData(String advertData) {
        this.advertData = advertData;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public String getGos() {
        return gos;
    }

    public void setGos(String gos) {
        this.gos = gos;
    }
}
