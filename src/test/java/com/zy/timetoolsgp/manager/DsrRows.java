/*
 * Test helpers that seed and read countdown rows by going through SqlUtils and the DjsMg and
 * LocalDataMgr managers directly instead of the screens. The intended order is clear, then add one
 * or more rows built by row, then start, because start loads whatever the table holds at that
 * moment. find reloads before searching, so it sees changes made after start. serverData points
 * NetWorkUtils at the server from StubServerProcess and waits until fonts and backgrounds have
 * arrived.
 */
package com.zy.timetoolsgp.manager;

import android.database.sqlite.SQLiteDatabase;

import com.zy.timetoolsgp.StartApp;
import com.zy.timetoolsgp.StubServerProcess;
import com.zy.timetoolsgp.beans.DjsInfo;
import com.zy.timetoolsgp.util.DataBaseHelper;
import com.zy.timetoolsgp.util.NetWorkUtils;
import com.zy.timetoolsgp.util.SharedPreferencesUtil;
import com.zy.timetoolsgp.util.SqlUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Countdown rows for the countdown tests, stored with the columns EditDsrActivity writes, and the
 * start of the app's data as SplashActivity runs it. The database and the managers outlive a test
 * in Robolectric, so each test begins with {@link #clear()}.
 */
public final class DsrRows {

    /**
     * No instances: every member is static.
     */
    private DsrRows() {
    }

    /** Empties the countdown and diary tables; no sample rows are added on the next start. */
    public static void clear() {
        SqlUtils.tableIsExist("djs_tb", true);
        SqlUtils.tableIsExist("dairy_tb", true);
        SQLiteDatabase db = DataBaseHelper.getInstance().getWritableDatabase();
        db.delete("djs_tb", null, null);
        db.delete("dairy_tb", null, null);
        db.close();
        SharedPreferencesUtil.putBoolean("IS_FIRST_IN_APP", false);
    }

    /** A one-off countdown at 09:00, 'days' from today (negative: in the past), no reminder. */
    public static Map<String, Object> row(String title, int days) {
        // Calendar.add rolls over month and year ends. From 29 December 2024, days = 5 gives year
        // 2025, month 1, date 3.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        Map<String, Object> m = new HashMap<>();
        m.put("title", title);
        m.put("year", c.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, so 1 is added to store January as 1.
        m.put("month", c.get(Calendar.MONTH) + 1);
        m.put("date", c.get(Calendar.DAY_OF_MONTH));
        m.put("hour", 9);
        m.put("min", 0);
        // The repeat date starts equal to the target date. Tests that change repeatType or
        // remindType overwrite those keys afterwards.
        m.put("repeatYear", c.get(Calendar.YEAR));
        m.put("repeatMonth", c.get(Calendar.MONTH) + 1);
        m.put("repeatDate", c.get(Calendar.DAY_OF_MONTH));
        m.put("repeatType", 1);
        m.put("remindType", 1);
        m.put("defaultColor", "#3f92ff");
        m.put("mipmap_id", -1);
        m.put("path", "");
        m.put("detail_bg_id", "");
        m.put("fontName", "");
        m.put("textColor", "#ffffff");
        m.put("classify_id", -1);
        return m;
    }

    public static void add(Map<String, Object> row) {
        SqlUtils.addSQLData("djs_tb", row);
    }

    /** The app's start: LocalDataMgr.init loads the rows (DjsMg.init) as the splash does. */
    public static void start() {
        LocalDataMgr.getInstance().init();
    }

    public static DjsInfo find(String title) {
        // Reloads first, so rows changed in the database by ticks or alert checks are read fresh.
        // It returns the first title match, or null.
        DjsMg.reGetData();
        for (DjsInfo info : DjsMg.getAllDjsList()) {
            if (title.equals(info.title)) return info;
        }
        return null;
    }

    /** Backgrounds and fonts from the stand-in server, fetched once per run as the splash does. */
    public static void serverData() throws Exception {
        String url = StubServerProcess.start();
        // Both hosts point at the same base URL returned by start.
        NetWorkUtils.API_HOST = url;
        NetWorkUtils.CDN_HOST = url;
        NetDataMgr net = NetDataMgr.getInstance();
        // The managers outlive a test, so the fetch chain is started only when fonts are still
        // missing. Later calls in the same run just wait.
        if (net.getTTFEntities() == null) NetWorkUtils.getApiToken();
        // Waits up to 150 rounds of 100 ms, about 15 s, for fonts and a non-empty background list.
        for (int i = 0; i < 150 && (net.getTTFEntities() == null || net.getDetailBGBeanList().isEmpty()); i++) {
            StartApp.idle(100);
        }
    }
}
