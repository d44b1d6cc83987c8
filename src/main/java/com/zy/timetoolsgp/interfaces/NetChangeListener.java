/*
 * Callback for the network becoming connected or disconnected.
 */
package com.zy.timetoolsgp.interfaces;

public interface NetChangeListener {
    /**
     * 网络连接
     */
    void onConnect();

    /**
     * 网络断开
     */
    void onDisConnect();
}
