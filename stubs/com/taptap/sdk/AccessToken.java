// Stand-in for the TapTap login SDK (a sign-in service, not rebuilt): the token a sign-in grants.
package com.taptap.sdk;

public class AccessToken {
    public final String accessToken;

    AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
