/*
 * Holds the reply from the activity popup page, read through getters only, with DataBean mapping
 * the nested data object. ExtBean has only a setter and carries the SDK version as the ext
 * parameter of a popup request.
 */
package com.zensatra.sdk.entity;

/**
 * 活动弹窗页面回传的数据：{"statusCode":"50x","data":{"apk":..,"tap_name":..,"url":..}}。
 */
public class ActiveEntity {

    private String statusCode;
    private DataBean data;

    public String getStatusCode() {
        return statusCode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String apk;
        private String tap_name;
        private String url;

        public String getApk() {
            return apk;
        }

        public String getTap_name() {
            return tap_name;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * 请求弹窗时附带的 ext 参数。
     */
    public static class ExtBean {

        private String sdk_ver;

        public void setSdk_ver(String sdk_ver) {
            this.sdk_ver = sdk_ver;
        }
    }
}
