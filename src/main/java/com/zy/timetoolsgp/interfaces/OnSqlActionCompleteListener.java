/*
 * Callback invoked once a database operation has completed.
 */
package com.zy.timetoolsgp.interfaces;

public interface OnSqlActionCompleteListener {
    /**
     * sql操作成功监听
     */
    void complete();
}
