/*
 * Holds one fixed encoded string, available as a constant and through getData, which
 * TouTiaoAdvert.init decodes when analytics data is the text "null".
 */
package com.zensatra.sdk.plugin.toutiao;

public class PluginContent {
    public static final String PLUGIN_DATA =
            "eyJhcHBpZCI6IjE5MjkwOSIsImFwcG5hbWUiOiJqemp5anhoYmIwMSIsImNoYW5uZWxfbmFtZSI6InRvdXRpYW8ifQ==";

    public static String getData(){
        return "eyJhcHBpZCI6IjE5MjkwOSIsImFwcG5hbWUiOiJqemp5anhoYmIwMSIsImNoYW5uZWxfbmFtZSI6InRvdXRpYW8ifQ==";
    }
}
