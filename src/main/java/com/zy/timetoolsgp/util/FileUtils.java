/*
 * Static file helpers for the app's storage: folder paths resolved once from the application
 * context, recursive creation and deletion of files and folders, JPEG saving of bitmaps, shareable
 * file URIs, and writing a downloaded response body to disk with progress. The saveImage methods
 * ask getNewJPGFile for a target path, which on API 30 and later also inserts a MediaStore row,
 * then compress the bitmap into that path and can trigger a media scan. Deletion works top-down:
 * DeleteFolder and deleteDirectoryFile hand each entry to deleteFile or to deleteDirectory, which
 * calls itself for subfolders. Failures are mostly logged and reported through null, false or
 * empty-string results rather than thrown.
 */
package com.zy.timetoolsgp.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.zy.timetoolsgp.MainApplication;
import com.zy.timetoolsgp.interfaces.DownloadTTFListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * 文件操作
 */
public class FileUtils {
    //文件夹
    public static final String CACHE_FILE_PATH = MainApplication.getContext().getExternalFilesDir("").getPath() ;
    /**
     * These paths are computed during class initialization, so MainApplication.getContext() must
     * return a context before FileUtils is first used. They do not change afterwards.
     */
    public static final String CACHE_IMAGE_PATH = MainApplication.getContext().getExternalCacheDir().getPath();
    /**
     * Fonts go under the app-specific external files folder, which the system removes when the app
     * is uninstalled.
     */
    public static final String TTF_DOWNLOAD_PATH = FileUtils.CACHE_FILE_PATH + "/ttf";
    public static final String UPDATE_PATH = Environment.getExternalStorageDirectory().getPath() + "/Download/";
    public static final String TAKE_PIC_CACHE_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
    /**
     * Holds the JPEG copies written by cacheSharePic. It sits in the external cache folder, which
     * the system may clear.
     */
    public static final String EDIT_CACHE_PATH = FileUtils.CACHE_IMAGE_PATH + "/edit_cache";
    //文件操作buffer大小
    private static int sBufferSize = 8192;

    /**
     * Returns the app-specific external files folder. Below API 30, getNewJPGFile puts its capture
     * folder under it.
     */
    public static File getAppRootDirPath() {
        return MainApplication.getContext().getExternalFilesDir(null).getAbsoluteFile();
    }

    /**
     * 通过FileProvider获取file URI
     */
    public static Uri getFileProviderUri(Context context, File file) {
        // The authority must match the one declared for FileProvider in the manifest, and the file
        // must lie under one of its configured paths, or getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * Names the file IMG_ plus the current time in milliseconds, so two calls within the same
     * millisecond get the same name.
     */
    public static File getNewJPGFile(Context context) {
        return getNewJPGFile(context, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    public static File getNewJPGFile(Context context, String newFileName) {
        // Only a path is returned; the file itself is created later, when a stream opens it. Any
        // exception yields null, which both saveImage methods check.
        File file = null;
        try {
            File camera = new File(getAppRootDirPath() + File.separator + "capture");
            if (!camera.exists()) {
                camera.mkdirs();
            }


            // From API 30 the file goes into the shared Pictures directory, and a MediaStore row
            // for it (its name, in Pictures/) is inserted before any data is written; the store
            // refuses a path given in _data. Older versions use the capture directory, which is
            // created above on every call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {// Android 11
                 file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + newFileName);
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, newFileName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            } else {
                 file = new File(camera.getAbsolutePath() + File.separator + newFileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    public static Uri getUriForFile(Context context, File file) {
        Uri fileUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileprovider", file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }

    /**
     * 创建文件
     *
     * @param file
     */
    public static String createFile(File file) {
        // Returns the absolute path only when the parent folder already existed. When createDir
        // has to make the parent, the file is still created but execution reaches the end and
        // returns an empty string, the same value an exception gives. createNewFile's result is
        // ignored, so an existing file also goes down the success branch.
        try {
            if (file.getParentFile().exists()) {
                LogUtil.i("----- 创建文件" + file.getAbsolutePath());
                file.createNewFile();
                return file.getAbsolutePath();
            } else {
                createDir(file.getParentFile().getAbsolutePath());
                file.createNewFile();
                LogUtil.i("----- 创建文件" + file.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 以命名的方式创建文件夹
     *
     * @param dirName
     */
    public static String createDir(String dirName) {
        // Recurses up to the nearest existing ancestor and creates each missing level on the way
        // back. For /a/b/c with only /a present, createDir(/a/b) makes b, then c is made. mkdir
        // results are ignored, so a path comes back whether or not creation worked. A path with no
        // parent throws a NullPointerException, which is caught, and dirName is returned.
        try {
            File file = new File(dirName);
            if (file.getParentFile().exists()) {
                LogUtil.i("----- 创建文件夹" + file.getAbsolutePath());
                file.mkdir();
                return file.getAbsolutePath();
            } else {
                createDir(file.getParentFile().getAbsolutePath());
                LogUtil.i("----- 创建文件夹" + file.getAbsolutePath());
                file.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dirName;
    }

    /**
     * 删除文件
     *
     * @param filePath
     */
    public static boolean deleteFile(String filePath) {
        // Gives false for a folder or a missing path; otherwise it gives the result of
        // File.delete.
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * 删除文件夹
     *
     * @param filePath
     */
    public static boolean deleteDirectory(String filePath) {
        // Deletes depth-first and stops at the first entry that fails, leaving the remaining
        // entries and the folder itself in place. An empty folder skips the loop and is deleted.
        // If listFiles returns null, the resulting exception is caught and false is returned.
        boolean flag = false;
        try {
            //如果filePath不以文件分隔符结尾，自动添加文件分隔符
            if (!filePath.endsWith(File.separator)) {
                filePath = filePath + File.separator;
            }
            File dirFile = new File(filePath);
            if (!dirFile.exists() || !dirFile.isDirectory()) {
                return false;
            }
            flag = true;
            File[] files = dirFile.listFiles();
            //遍历删除文件夹下的所有文件(包括子目录)
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    //删除子文件
                    flag = deleteFile(files[i].getAbsolutePath());
                    if (!flag) {
                        break;
                    }
                } else {
                    //删除子目录
                    flag = deleteDirectory(files[i].getAbsolutePath());
                    if (!flag) {
                        break;
                    }
                }
            }
            if (!flag) {
                return false;
            }
            //删除当前空目录
            return dirFile.delete();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 删除文件夹下的所有文件及子目录(保留该文件夹本身)
     *
     * @param filePath
     */
    public static boolean deleteDirectoryFile(String filePath, Context context) {
        // Empties the folder but keeps it; an empty folder returns false although nothing failed.
        // For files, only deleteFile's result counts; deletePic then removes the matching
        // MediaStore row, and its outcome is ignored. The loop stops at the first failure, and an
        // exception inside it returns the flag reached so far.
        boolean flag = true;
        File dirFile;
        try {
            //如果filePath不以文件分隔符结尾，自动添加文件分隔符
            if (!filePath.endsWith(File.separator)) {
                filePath = filePath + File.separator;
            }
            dirFile = new File(filePath);
            if (!dirFile.exists() || !dirFile.isDirectory()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        try {
            File[] files = dirFile.listFiles();
            if (files.length == 0) {
                return false;
            }
            //遍历删除文件夹下的所有文件(包括子目录)
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    //删除子文件
                    flag = deleteFile(files[i].getAbsolutePath());
                    deletePic(files[i].getAbsolutePath(), context);
                } else {
                    //删除子目录
                    flag = deleteDirectory(files[i].getAbsolutePath());
                }
                if (!flag) {
                    break;
                }
            }
        } catch (Exception e) {
            // 出错时返回当前的删除结果
        }
        return flag;
    }

    /**
     * 根据路径删除指定的目录或文件，无论存在与否
     *
     * @param filePath 要删除的目录或文件
     * @return 删除成功返回 true，否则返回 false。
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static boolean DeleteFolder(String filePath) {
        // Dispatches on type: a file goes to deleteFile, and a folder goes to deleteDirectory,
        // which removes the folder as well. A missing path gives false.
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        } else {
            if (file.isFile()) {
                // 为文件时调用删除文件方法
                return deleteFile(filePath);
            } else {
                // 为目录时调用删除目录方法
                return deleteDirectory(filePath);
            }
        }
    }

    /**
     * Removes MediaStore image rows whose DATA column, the stored absolute path, equals path, so
     * the gallery stops listing a file already deleted from disk. Empty or null paths are skipped.
     */
    private static void deletePic(String path, Context context) {
        if (!TextUtils.isEmpty(path)) {
            String where = MediaStore.Images.Media.DATA + "=?";
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            context.getContentResolver().delete(uri, where, new String[]{path});
        }
    }

    public static String cacheSharePic(Bitmap bitmap) {
        //创建一个空的白色图片
        Bitmap share = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // JPEG has no alpha, so transparency is flattened onto white: the mutable copy is painted
        // white and the original is drawn over it. A fully transparent pixel ends up white, and a
        // half-transparent black one becomes mid gray.
        Canvas canvas = new Canvas(share);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);

        // The file is named with the current milliseconds and placed in EDIT_CACHE_PATH. Any
        // failure while creating or writing it returns null instead of the path.
        String fileName = System.currentTimeMillis() + ".jpg";
        File dirFile = new File(EDIT_CACHE_PATH);
        if (!dirFile.exists()) {
            try {
                dirFile.mkdirs();
            } catch (Exception e) {
                return null;
            }
        }
        File file = new File(dirFile, fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        FileOutputStream outStream;
        try {
            outStream = new FileOutputStream(file);
            outStream.write(BitmapUtils.getCompressBitMap(share, Bitmap.CompressFormat.JPEG, 100));
            outStream.flush();
            outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getPath();
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into the path from getNewJPGFile and returns that
     * path. An IOException shows a toast and returns null; a null from getNewJPGFile returns null
     * with no toast.
     */
    public static String saveImage(Context context, Bitmap bitmap, boolean isBroadCast) {
        File photo = getNewJPGFile(context);
        if (photo == null) {
            return null;
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(photo);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            if (isBroadCast) {
                // Besides the media scan below, this overload also inserts the image through
                // MediaStore, below API 30; from API 30 getNewJPGFile has inserted its row. The
                // overload that takes a file name only scans.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    try {
                        MediaStore.Images.Media.insertImage(context.getContentResolver(), photo.getAbsolutePath(), photo.getName(), null);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                // The scan callback gets the content Uri the scanner assigned and rebroadcasts it
                // with ACTION_MEDIA_SCANNER_SCAN_FILE.
                MediaScannerConnection.scanFile(context, new String[]{photo.getAbsolutePath()}, null, (path, uri) -> {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(uri);
                    context.sendBroadcast(mediaScanIntent);
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showToast("图片保存失败");
            return null;
        }
        return photo.getPath();
    }

    /**
     * Same steps as the overload above, but with a caller-chosen name. FileOutputStream replaces
     * any existing file of that name.
     */
    public static String saveImage(Context context, Bitmap bitmap, String newFileName, boolean isBroadCast) {
        File photo = getNewJPGFile(context, newFileName);
        if (photo == null) {
            return null;
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(photo);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            if (isBroadCast) {
                MediaScannerConnection.scanFile(context, new String[]{photo.getAbsolutePath()}, null, (path, uri) -> {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(uri);
                    context.sendBroadcast(mediaScanIntent);
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showToast("图片保存失败");
            return null;
        }
        return photo.getPath();
    }

    /**
     * 检查文本文件是否存在
     *
     * @param path
     */
    public static boolean checkFileExit(String path) {
        // Returns true for folders too, not only for files.
        File file = new File(path);
        return file.exists();
    }

    /**
     * Blocks until the whole body has been read, on whatever thread calls it. The listener first
     * gets progress 0, then a percentage after each read of up to 8192 bytes, then complete with
     * the absolute path, or fail on an IOException. response.body() must be non-null, as it is for
     * a successful response.
     */
    public static void writeResponseToDisk(String path, Response<ResponseBody> response, DownloadTTFListener progressResponseCallBack) {
        File file = new File(path);
        InputStream is = response.body().byteStream();
        long total = response.body().contentLength();
        progressResponseCallBack.progress(0);
        if (!file.exists()) {
            if (!file.getParentFile().exists()) {
                // mkdir creates only one level, so the grandparent folder must already exist.
                file.getParentFile().mkdir();
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                progressResponseCallBack.fail("createNewFile IOException");
            }
        }
        OutputStream os = null;
        try {
            long sum = 0;
            os = new BufferedOutputStream(new FileOutputStream(file));
            byte data[] = new byte[sBufferSize];
            int len;
            while ((len = is.read(data, 0, sBufferSize)) != -1) {
                os.write(data, 0, len);
                sum += len;
                // sum is a long, so sum * 100 does not overflow for large files. For example, 8192
                // of 200000 bytes gives 819200 / 200000 = 4 percent. An unknown length (-1)
                // reports 0.
                int progress = total > 0 ? (int) (sum * 100 / total) : 0;
                // 下载中
                progressResponseCallBack.progress(progress);
            }
            // The buffered bytes reach the file before the listener reads it.
            os.flush();
            progressResponseCallBack.complete(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            progressResponseCallBack.fail("IOException");
        } finally {
            try {
                // Closing happens on both the success and the failure path, and the response
                // stream is closed first.
                is.close();
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
