/*
 * User info handed to the game after login. uid and token are fixed at construction, and getUserID
 * and getUid both return uid. nickname and avatar can be set later but have no getters here.
 */
package com.zensatra.sdk.open;

/**
 * 登录成功后返回给游戏的用户信息。
 */
public class SDKUser {

    private final String uid;
    private final String token;
    private String nickname;
    private String avatar;

    public SDKUser(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUserID() {
        return uid;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
