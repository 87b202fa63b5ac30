// Stand-in for the TapTap login SDK (a sign-in service, not rebuilt).
package com.taptap.sdk;

public class LoginSdkConfig {
    public RegionType regionType = RegionType.CN;
}
