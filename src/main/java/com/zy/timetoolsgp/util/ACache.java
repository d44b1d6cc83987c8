package com.zy.timetoolsgp.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A small key/value store of strings kept as files in one directory, one file per key, so values
 * outlive the process.
 */
public class ACache {
    private final File mDir;

    public ACache(File dir) {
        mDir = dir;
        mDir.mkdirs();
    }

    /**
     * Writes to a temporary file first and renames it, so a crash mid-write keeps the old value.
     */
    public synchronized void put(String key, String value) {
        File tmp = new File(mDir, key + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtil.e("ACache put " + key + " failed: " + e);
            return;
        }
        if (!tmp.renameTo(new File(mDir, key))) {
            LogUtil.e("ACache put " + key + " failed: rename");
        }
    }

    /**
     * Returns null when nothing was stored under the key.
     */
    public synchronized String getAsString(String key) {
        File file = new File(mDir, key);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtil.e("ACache get " + key + " failed: " + e);
            return null;
        }
    }
}
