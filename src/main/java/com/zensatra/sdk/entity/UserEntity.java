/*
 * Mutable holder for the logged-in user. All six fields are strings and stay null until set.
 * HeartBeatManager.sendRequestStatus reads uid, token and gid from the instance that JZInfo
 * returns.
 */
package com.zensatra.sdk.entity;

/**
 * 当前登录用户的信息。
 */
public class UserEntity {

    private String gid;
    private String uid;
    private String token;
    private String username;
    private String roleid;
    private String mhtOrderNo;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getMhtOrderNo() {
        return mhtOrderNo;
    }

    public void setMhtOrderNo(String mhtOrderNo) {
        this.mhtOrderNo = mhtOrderNo;
    }
}
