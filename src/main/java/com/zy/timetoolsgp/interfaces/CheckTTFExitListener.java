package com.zy.timetoolsgp.interfaces;

/**
 * Tells whether the TTF font is already downloaded, giving its path if so.
 */
public interface CheckTTFExitListener {
    /**
     * TTF已经下载，获取所在地址
     *
     * @param path 存储地址
     */
    void exit(String path);

    /**
     * TTF没下载，没下载直接走下载流程
     */
    void notExit();
}
