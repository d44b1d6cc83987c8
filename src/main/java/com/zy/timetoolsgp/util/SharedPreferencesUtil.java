/*
 * Static wrapper over one private SharedPreferences file, held in a field that stays null until
 * init fills it. Writes go through apply, so later reads see them at once while they reach disk in
 * the background. putObject stores an object as a string: Java serialisation, then Base64, then
 * putString.
 */
package com.zy.timetoolsgp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * The app's settings and counters in one SharedPreferences file. MainApplication calls init before
 * anything else reads or writes.
 */
public class SharedPreferencesUtil {
    private static final String FILE_NAME = "time_tools_sp";
    private static SharedPreferences sSp;

    public static void init(Context context) {
        sSp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sSp.getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return sSp.getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return sSp.getLong(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sSp.edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        sSp.edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        sSp.edit().putLong(key, value).apply();
    }

    public static void putString(String key, String value) {
        sSp.edit().putString(key, value).apply();
    }

    /**
     * Stores a Serializable object as Base64 of its Java serialisation. An object that cannot be
     * serialised is logged and not stored.
     */
    public static void putObject(String key, Object value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream at the end of the try flushes its buffered block data into bytes,
        // which is why the array is read only after the block.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            LogUtil.e("putObject " + key + " failed: " + e);
            return;
        }
        // NO_WRAP keeps the whole encoding on one line.
        putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
    }
}
