/*
 * Read-only holder for the popup API response: a status code and a list of DataBean entries, one
 * per popup. times, template_id, size_x and size_y are kept as strings, so callers must parse them
 * before doing arithmetic.
 */
package com.zensatra.sdk.entity;

import java.util.List;

/**
 * 弹窗接口返回的数据。
 */
public class PopupEntity {

    private int status;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        // Returns the stored list itself, so callers must handle null.
        return data;
    }

    public static class DataBean {

        /**
         * is_show and cancelable stay false unless the parsed data sets them.
         */
        private boolean is_show;
        private String times;
        private int times_ways;
        private String date;
        private String template_id;
        private String size_x;
        private String size_y;
        private String url;
        private String content;
        private String redirect;
        private boolean cancelable;

        public boolean isIs_show() {
            return is_show;
        }

        public String getTimes() {
            return times;
        }

        public int getTimes_ways() {
            return times_ways;
        }

        public String getDate() {
            return date;
        }

        public String getTemplate_id() {
            return template_id;
        }

        public String getSize_x() {
            return size_x;
        }

        public String getSize_y() {
            return size_y;
        }

        public String getUrl() {
            return url;
        }

        public String getContent() {
            return content;
        }

        public String getRedirect() {
            return redirect;
        }

        public boolean isCancelable() {
            return cancelable;
        }
    }
}
