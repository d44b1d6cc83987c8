package com.zy.timetoolsgp.interfaces;

/**
 * Progress, completion and failure callbacks for a TTF download.
 */
public interface DownloadTTFListener {
    /**
     * 下载进度
     *
     * @param progress 下载进度
     */
    void progress(int progress);

    /**
     * 下载完成
     *
     * @param filePath 下载地址
     */
    void complete(String filePath);

    /**
     * 下载失败
     *
     * @param failMsg 失败信息
     */
    void fail(String failMsg);

}
