package com.zensatra.common.permissions;

import java.util.List;

/**
 * 权限申请结果。
 */
public interface OnPermission {

    /** granted: 已授予的权限；isAll: 是否全部授予。 */
    void hasPermission(List<String> granted, boolean isAll);

    /** denied: 被拒绝的权限；quick: 是否有权限被永久拒绝（不再询问）。 */
    void noPermission(List<String> denied, boolean quick);
}
