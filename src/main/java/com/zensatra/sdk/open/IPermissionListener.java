/*
 * Callback for a permission request, receiving the granted and the denied permission lists.
 */
package com.zensatra.sdk.open;

import java.util.List;

/**
 * 权限申请结果回调。
 */
public interface IPermissionListener {

    void hasPermission(List<String> grantedList, boolean isAll);

    void noPermission(List<String> deniedList, boolean quick);
}
