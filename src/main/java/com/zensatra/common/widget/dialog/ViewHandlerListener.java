package com.zensatra.common.widget.dialog;

/**
 * 弹窗视图处理回调（BaseDialogFragment.viewHandler() 的返回类型）
 */
public interface ViewHandlerListener {
}
