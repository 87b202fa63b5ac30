/*
 * Mutable pair of game parameters, gid and gkey, each null until set.
 */
package com.zensatra.sdk.entity;

/**
 * 游戏参数：gid 和 gkey。
 */
public class SDKEntity {

    private String gid;
    private String gkey;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getGkey() {
        return gkey;
    }

    public void setGkey(String gkey) {
        this.gkey = gkey;
    }
}
