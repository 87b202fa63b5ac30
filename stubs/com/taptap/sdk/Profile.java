// Stand-in for the TapTap login SDK (a sign-in service, not rebuilt): the signed-in user's profile.
package com.taptap.sdk;

public class Profile {
    public final String name;
    public final String avatar;
    public final String openid;
    public final String unionid;

    Profile(String name, String avatar, String openid, String unionid) {
        this.name = name;
        this.avatar = avatar;
        this.openid = openid;
        this.unionid = unionid;
    }
}
