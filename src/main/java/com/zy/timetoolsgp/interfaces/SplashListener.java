/*
 * Callback for a splash ad being shown, closed or failing.
 */
package com.zy.timetoolsgp.interfaces;

public interface SplashListener {
    /**
     * 广告展示
     */
    void show();

    /**
     * 广告关闭
     */
    void close();

    /**
     * 广告错误
     */
    void error();
}
