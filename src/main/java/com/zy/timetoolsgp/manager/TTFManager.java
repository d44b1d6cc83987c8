/*
 * Turns a font download link into a local .ttf cache path. It then either passes an existing
 * cached file to the listener or downloads the font behind a progress dialog. The file name comes
 * from the text between the last slash and the last .ttf in the link. Callbacks that touch the
 * dialog or the listener run on the activity's UI thread.
 */
package com.zy.timetoolsgp.manager;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.zy.timetoolsgp.beans.TTFEntity;
import com.zy.timetoolsgp.dialogs.DownloadTTFDialog;
import com.zy.timetoolsgp.interfaces.CheckTTFExitListener;
import com.zy.timetoolsgp.interfaces.DownloadTTFListener;
import com.zy.timetoolsgp.util.FileUtils;
import com.zy.timetoolsgp.util.NetWorkUtils;

public class TTFManager {

    /**
     * For a/b/kai.ttf this gives kai; the link must contain .ttf after its last slash, otherwise
     * substring throws StringIndexOutOfBoundsException.
     */
    public static String getTTFName(String link){
        int startIndex = link.lastIndexOf("/") + 1;
        int endIndex = link.lastIndexOf(".ttf");
        return link.substring(startIndex, endIndex);
    }

    public static String getTTFCachePath(String link) {
        String ttfName = getTTFName(link);
        return FileUtils.TTF_DOWNLOAD_PATH + "/" + ttfName + ".ttf";
    }

    /**
     * 检测本地是否存在字体文件 没有则下载
     *
     * @param pActivity            pActivity
     * @param pTTF                 pTTF
     * @param pCheckTTFExitListener pCheckTTFExitListener
     */
    public static void checkNeedDownloadTTF(AppCompatActivity pActivity,
                                      TTFEntity.TTFBean pTTF,
                                      CheckTTFExitListener pCheckTTFExitListener) {
        int startIndex = pTTF.getLink().lastIndexOf("/") + 1;
        int endIndex = pTTF.getLink().lastIndexOf(".ttf");
        // 链接中没有有效的字体文件名时无法截取名称
        if (startIndex < 1 || endIndex < 0 || endIndex <= startIndex) {
            return;
        }
        String ttfName = getTTFName(pTTF.getLink());
        String path = getTTFCachePath(pTTF.getLink());

        Log.i("TTF", "字体文件:" + path);
        Log.i("TTF", "下载地址:" + pTTF.getLink());

        if (startIndex >= 1 && endIndex >= 0 && endIndex > startIndex) {
            // 检测路径是否有字体文件
            if (FileUtils.checkFileExit(path)) {
                Log.i("TTF", "字体文件已存在");
                if (pCheckTTFExitListener != null) {
                    pCheckTTFExitListener.exit(path);
                }
            } else {
                Log.i("TTF", "字体文件未找到，开始下载");

                // The dialog is shown before the download starts and is dismissed on both failure
                // and completion.
                DownloadTTFDialog lDownloadTTFDialog = DownloadTTFDialog.newInstance();
                lDownloadTTFDialog.show(pActivity.getSupportFragmentManager());

                NetWorkUtils.downloadTTF(pTTF.getLink(), path, new DownloadTTFListener() {
                    @Override
                    public void progress(int pProgress) {
                        // Dialog updates go through runOnUiThread, so they run on the activity's
                        // main thread whatever thread reports progress.
                        pActivity.runOnUiThread(() -> {
                            Log.i("下载ttf", pProgress + "%");
                            lDownloadTTFDialog.setProgress(pProgress);
                        });
                    }

                    @Override
                    public void fail(String msg) {
                        // On failure only the dialog closes; the listener is not called.
                        pActivity.runOnUiThread(() -> {
                            Log.i("下载ttf", "失败");
                            lDownloadTTFDialog.dismiss();
                        });
                    }

                    @Override
                    public void complete(String ttfPath) {
                        Log.i("下载ttf", "完成:" + ttfPath);
                        // The listener gets the path the download reports, on the main thread,
                        // after the dialog closes.
                        pActivity.runOnUiThread(() -> {
                            lDownloadTTFDialog.dismiss();
                            if (pCheckTTFExitListener != null) {
                                pCheckTTFExitListener.exit(ttfPath);
                            }
                        });
                    }
                });
            }
        }
    }

}
