/*
 * Mutable holder for one menu tab: a name, an int id and an int count, num. The ints default to 0
 * until set.
 */
package com.zensatra.sdk.entity;

/**
 * 悬浮窗菜单的一个标签。
 */
public class TabEntity {

    private String tabName;
    private int tabId;
    private int num;

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public int getTabId() {
        return tabId;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
