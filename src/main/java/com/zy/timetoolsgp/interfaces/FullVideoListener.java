/*
 * Callback for a full-screen video ad being shown and then closed.
 */
package com.zy.timetoolsgp.interfaces;

public interface FullVideoListener {
    /**
     * 广告展示
     */
    void show();

    /**
     * 广告关闭
     */
    void end();
}
