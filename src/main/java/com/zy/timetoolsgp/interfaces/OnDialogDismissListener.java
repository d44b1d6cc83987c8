package com.zy.timetoolsgp.interfaces;

/**
 * Dismissal callback, telling whether the confirm button closed the dialog.
 */
public interface OnDialogDismissListener {
    /**
     * dialog dismiss
     *
     * @param isSurePress 是否是点击了确定按钮
     */
    void dismiss(boolean isSurePress);
}
