/*
 * Takes two roles: client_id, groupid and link have getters only and are filled from page data,
 * while oaid and msg have setters only and are filled when the object serves as an init result.
 */
package com.zensatra.sdk.entity;

/**
 * 网页传来的数据（client_id、groupid、link），也用作初始化成功的返回内容（oaid、msg）。
 */
public class DataEntity {

    private String oaid;
    private String msg;
    private String client_id;
    private String groupid;
    private String link;

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getClient_id() {
        return client_id;
    }

    public String getGroupid() {
        return groupid;
    }

    public String getLink() {
        return link;
    }
}
