/*
 * Holder for the red dot API response: status code, message, hide_day, an int is_show_red flag and
 * a list of per-menu counts.
 */
package com.zensatra.sdk.entity;

import java.util.List;

/**
 * 红点接口返回的数据。
 */
public class RedDotEntity {

    private int statusCode;
    private String message;
    private String hide_day;
    private int is_show_red;
    private List<MenusBean> menus;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public String getHide_day() {
        return hide_day;
    }

    public int getIs_show_red() {
        return is_show_red;
    }

    public List<MenusBean> getMenus() {
        return menus;
    }

    public static class MenusBean {

        private String menu;
        private int red_num;
        private int reduce_num;

        public String getMenu() {
            return menu;
        }

        public int getRed_num() {
            return red_num;
        }

        /**
         * red_num is the only writable field in MenusBean, so a menu's count can be changed after
         * parsing. menu and reduce_num stay as parsed.
         */
        public void setRed_num(int red_num) {
            this.red_num = red_num;
        }

        public int getReduce_num() {
            return reduce_num;
        }
    }
}
