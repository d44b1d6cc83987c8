/*
 * Provides static helpers that create, read, insert, update and delete rows in five SQLite tables
 * (dairy_tb, djs_tb, backlog_tb, tomato_tb, classify_tb) reached through the DataBaseHelper
 * singleton. Several entry points first call tableIsExist with isCreate true, so a missing table
 * is built from the matching DataBaseHelper CREATE_ statement before the real work runs. Reads
 * pick a bean type by comparing the table name, map each cursor row onto it, and return an
 * unchecked generic list that the caller must type correctly. Writes rename title or name keys to
 * new_title or new_name for three tables, and reads prefer those columns when they hold text.
 * Apart from tableIsExist, each operation runs in its own transaction and closes the database in
 * finally.
 */
package com.zy.timetoolsgp.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.zy.timetoolsgp.beans.BacklogBean;
import com.zy.timetoolsgp.beans.ClassifyBean;
import com.zy.timetoolsgp.beans.DairyBean;
import com.zy.timetoolsgp.beans.DjsInfo;
import com.zy.timetoolsgp.beans.TomatoClockBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 自定义的Sql工具类
 */
public class SqlUtils {
    /**
     * Looks the trimmed name up in sqlite_master and returns true when a table of that name
     * exists. When it is absent and isCreate is true, it runs the CREATE statement matching the
     * name in a separate writable transaction and reports true once that transaction is marked
     * successful.
     */
    public static boolean tableIsExist(String tableName, boolean isCreate) {
        boolean result = false;
        // A null or empty name returns false without opening the database.
        if (TextUtils.isEmpty(tableName)) {
            return false;
        }
        try {
            String sqlStr = "select count(*) as c from sqlite_master where type ='table' and name =?;";
            SQLiteDatabase db = DataBaseHelper.getInstance().getReadableDatabase();
            db.beginTransaction();
            // The name is bound as a query argument, and count(*) yields exactly one row, so
            // moveToNext succeeds whenever the query itself runs.
            Cursor c = db.rawQuery(sqlStr, new String[]{tableName.trim()});
            if (c.moveToNext()) {
                int count = c.getInt(0);
                // The cursor and the read transaction are finished before the writable database
                // starts its own transaction for the creation step.
                c.close();
                db.endTransaction();
                if (count > 0) {
                    result = true;
                } else if (isCreate) {
                    SQLiteDatabase sqLiteDatabase = DataBaseHelper.getInstance().getWritableDatabase();
                    sqLiteDatabase.beginTransaction();
                    try {
                        // The switch compares the untrimmed name, so creation only happens when
                        // the name matches one of these five strings exactly. A name matching no
                        // case runs no statement but still reaches the success path below.
                        switch (tableName) {
                            case "dairy_tb":
                                sqLiteDatabase.execSQL(DataBaseHelper.CREATE_DAIRY_TABLE);
                                break;
                            case "djs_tb":
                                sqLiteDatabase.execSQL(DataBaseHelper.CREATE_DJS_TABLE);
                                break;
                            case "backlog_tb":
                                sqLiteDatabase.execSQL(DataBaseHelper.CREATE_BACKLOG_TABLE);
                                break;
                            case "tomato_tb":
                                sqLiteDatabase.execSQL(DataBaseHelper.CREATE_TOMATO_TABLE);
                                break;
                            case "classify_tb":
                                sqLiteDatabase.execSQL(DataBaseHelper.CREATE_CLASSIFY_TABLE);
                                break;
                        }

                        // Marking success lets endTransaction in finally commit the new table. If
                        // execSQL throws, this line and the result assignment are skipped, the
                        // creation rolls back and the method returns false.
                        sqLiteDatabase.setTransactionSuccessful();
                        LogUtil.i("数据库表：" + tableName + "创建成功");
                        // 新建成功后视为存在
                        result = true;
                    } catch (Exception e) {
                        LogUtil.i("数据库表：" + tableName + "创建失败");
                        e.printStackTrace();
                    } finally {
                        sqLiteDatabase.endTransaction();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as the database failing to open, is printed, and the method
            // returns the result set so far, which is false unless the count was already positive.
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Ensures the table exists, creating it if needed, then reads every row and maps it onto the
     * bean type for that table name. A name outside the five known tables yields an empty list.
     * The list is reversed before returning, so rows read in cursor order A, B, C come back as C,
     * B, A.
     */
    public static <T> List<T> selectAllFormTable(String tableName) {
        List<T> list = new ArrayList<>();
        if (!tableIsExist(tableName, true)) {
            // The table could not be found or created; reversing an empty list changes nothing,
            // and the caller gets an empty list.
            Collections.reverse(list);
            return list;
        }
        SQLiteDatabase db = DataBaseHelper.getInstance().getReadableDatabase();
        db.beginTransaction();

        try {
            String readSql = "select * from " + tableName;
            Cursor cursor = db.rawQuery(readSql, null);
            Log.e("1", "-----------------------------------------------");
            Log.e("2", "------    " + tableName + " 表中所有数据      ------");
            Log.e("3", "-----------------------------------------------");
            while (cursor.moveToNext()) {
                // The table name is tested again for every row; only the branch matching the name
                // adds a bean.
                if (tableName.equals("djs_tb")) {
                    DjsInfo bean = new DjsInfo();
                    bean.id = cursor.getInt(cursor.getColumnIndex("id"));
                    // new_title wins when it holds text, and title is the fallback. addSQLData and
                    // updateColumnByWhere store incoming title values in new_title, so rows they
                    // write are read back from there.
                    String new_title = cursor.getString(cursor.getColumnIndex("new_title"));
                    if (TextUtils.isEmpty(new_title)) {
                        bean.title = cursor.getString(cursor.getColumnIndex("title"));
                    } else {
                        bean.title = new_title;
                    }
                    bean.defaultColor = cursor.getString(cursor.getColumnIndex("defaultColor"));
                    bean.remindType = cursor.getInt(cursor.getColumnIndex("remindType"));
                    bean.repeatType = cursor.getInt(cursor.getColumnIndex("repeatType"));
                    bean.mipmap_id = cursor.getInt(cursor.getColumnIndex("mipmap_id"));
                    bean.path = cursor.getString(cursor.getColumnIndex("path"));
                    bean.detail_bg_id = cursor.getString(cursor.getColumnIndex("detail_bg_id"));
                    // isTop is stored as an integer; only the value 1 becomes true, and 0 or any
                    // other number becomes false.
                    bean.isTop = cursor.getInt(cursor.getColumnIndex("isTop")) == 1;
                    bean.lastAlertTime = cursor.getLong(cursor.getColumnIndex("lastAlertTime"));
                    bean.start_date[0] = cursor.getInt(cursor.getColumnIndex("year"));
                    bean.start_date[1] = cursor.getInt(cursor.getColumnIndex("month"));
                    bean.start_date[2] = cursor.getInt(cursor.getColumnIndex("date"));
                    bean.choice_time[0] = cursor.getInt(cursor.getColumnIndex("hour"));
                    bean.choice_time[1] = cursor.getInt(cursor.getColumnIndex("min"));
                    bean.target_date[0] = cursor.getInt(cursor.getColumnIndex("repeatYear"));
                    bean.target_date[1] = cursor.getInt(cursor.getColumnIndex("repeatMonth"));
                    bean.target_date[2] = cursor.getInt(cursor.getColumnIndex("repeatDate"));
                    // A repeat date of all zeros means none was stored, so target_date copies the
                    // start date. For example, repeatYear, repeatMonth and repeatDate of 0, 0, 0
                    // with year, month, date of 5, 3, 9 give a target_date of 5, 3, 9. If any one
                    // of the three is nonzero, the stored values are kept as they are.
                    if (bean.target_date[0] == 0 && bean.target_date[1] == 0 && bean.target_date[2] == 0) {
                        bean.target_date[0] = bean.start_date[0];
                        bean.target_date[1] = bean.start_date[1];
                        bean.target_date[2] = bean.start_date[2];
                    }
                    bean.widget_refresh_date[0] = cursor.getInt(cursor.getColumnIndex("widget_year"));
                    bean.widget_refresh_date[1] = cursor.getInt(cursor.getColumnIndex("widget_month"));
                    bean.widget_refresh_date[2] = cursor.getInt(cursor.getColumnIndex("widget_date"));
                    bean.event_id = cursor.getLong(cursor.getColumnIndex("event_id"));
                    bean.detail_type = cursor.getInt(cursor.getColumnIndex("detail_type"));
                    bean.maskProgress = cursor.getInt(cursor.getColumnIndex("maskProgress"));
                    bean.blurProgress = cursor.getInt(cursor.getColumnIndex("blurProgress"));
                    bean.fontName = cursor.getString(cursor.getColumnIndex("fontName"));
                    String color = cursor.getString(cursor.getColumnIndex("textColor"));
                    // A null or empty textColor falls back to "#ffffff", so every bean carries a
                    // color string.
                    if (TextUtils.isEmpty(color)) {
                        color = "#ffffff";
                    }
                    bean.textColor = color;

                    bean.classify_id = cursor.getInt(cursor.getColumnIndex("classify_id"));

                    // The cast is unchecked. If the caller's T does not match DjsInfo, the error
                    // only shows up where an element is used.
                    list.add((T) bean);
                    Log.e(tableName, bean.toString());
                } else if (tableName.equals("backlog_tb")) {
                    BacklogBean bean = new BacklogBean();
                    bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    // Same rule as new_title above: new_name, written by the insert and update
                    // helpers, overrides name when it is non-empty.
                    String new_name = cursor.getString(cursor.getColumnIndex("new_name"));
                    if (TextUtils.isEmpty(new_name)) {
                        bean.setName(cursor.getString(cursor.getColumnIndex("name")));
                    } else {
                        bean.setName(new_name);
                    }
                    bean.setYear(cursor.getInt(cursor.getColumnIndex("year")));
                    bean.setMonth(cursor.getInt(cursor.getColumnIndex("month")));
                    bean.setDate(cursor.getInt(cursor.getColumnIndex("date")));
                    bean.setHour(cursor.getInt(cursor.getColumnIndex("hour")));
                    bean.setMin(cursor.getInt(cursor.getColumnIndex("min")));
                    bean.setRemind_type(cursor.getInt(cursor.getColumnIndex("remind_type")));
                    // is_finish and is_ring become true only when they hold 1.
                    bean.setFinish(cursor.getInt(cursor.getColumnIndex("is_finish")) == 1);
                    bean.setRing(cursor.getInt(cursor.getColumnIndex("is_ring")) == 1);
                    list.add((T) bean);
                    Log.e(tableName, bean.toString());
                } else if (tableName.equals("tomato_tb")) {
                    TomatoClockBean bean = new TomatoClockBean();
                    bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    String new_name = cursor.getString(cursor.getColumnIndex("new_name"));
                    if (TextUtils.isEmpty(new_name)) {
                        bean.setName(cursor.getString(cursor.getColumnIndex("name")));
                    } else {
                        bean.setName(new_name);
                    }
                    // The source_id column feeds the bean's bg_source_id property.
                    bean.setBg_source_id(cursor.getInt(cursor.getColumnIndex("source_id")));
                    bean.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                    // remaining is read as a float, matching the Float type addSQLData accepts for
                    // stored values.
                    bean.setRemaining(cursor.getFloat(cursor.getColumnIndex("remaining")));
                    bean.setFinish_times(cursor.getInt(cursor.getColumnIndex("finish_times")));
                    bean.setBgm(cursor.getString(cursor.getColumnIndex("bgm")));
                    list.add((T) bean);
                    Log.e(tableName, bean.toString());
                } else if (tableName.equals("dairy_tb")) {
                    DairyBean bean = new DairyBean();
                    bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    bean.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    bean.setDjs_id(cursor.getInt(cursor.getColumnIndex("djs_id")));
                    // The three date columns are passed together to setDairyDates rather than set
                    // one by one.
                    bean.setDairyDates(cursor.getInt(cursor.getColumnIndex("year")),
                            cursor.getInt(cursor.getColumnIndex("month")),
                            cursor.getInt(cursor.getColumnIndex("date")));
                    list.add((T) bean);
                    Log.e(tableName, bean.toString());
                } else if (tableName.equals("classify_tb")) {
                    ClassifyBean bean = new ClassifyBean();

                    bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    bean.setName(cursor.getString(cursor.getColumnIndex("name")));
                    // The column classify_pic_path fills the bean's classify_ico_path property;
                    // the two names differ.
                    bean.setClassify_ico_path(cursor.getString(cursor.getColumnIndex("classify_pic_path")));

                    list.add((T) bean);
                    Log.e(tableName, bean.toString());
                }
            }
            Log.e("4", "-----------------------------------------------");
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The transaction is ended and the database closed whether or not the read failed.
            db.endTransaction();
            db.close();
        }
        Collections.reverse(list);
        return list;
    }

    /**
     * 查询表中所有数据（排序）
     *
     * @param tableName djs_tb
     * @param <T>
     */
    public static <T> List<T> selectAllSortFormTable(String tableName) {
        // Reads a whole table ordered by year, then month, then date ascending, and only maps
        // djs_tb rows, so any other table name returns an empty list. Unlike selectAllFormTable,
        // it does not check for or create the table and does not reverse the result. For example,
        // rows with (year, month, date) of (5,1,1) and (4,12,31) come back with (4,12,31) first.
        List<T> list = new ArrayList<>();
        SQLiteDatabase db = DataBaseHelper.getInstance().getReadableDatabase();
        db.beginTransaction();

        try {
            // The ORDER BY needs year, month and date columns. A table without them, or a missing
            // table, makes rawQuery throw, which is caught below and leaves the list empty.
            String readSql = "select * from " + tableName + " order by year ASC,month ASC,date ASC";
            Cursor cursor = db.rawQuery(readSql, null);
            Log.e("1", "-----------------------------------------------");
            Log.e("2", "------    " + tableName + " 表中所有数据      ------");
            Log.e("3", "-----------------------------------------------");
            while (cursor.moveToNext()) {
                if (tableName.equals("djs_tb")) {
                    DjsInfo bean = new DjsInfo();
                    bean.id = cursor.getInt(cursor.getColumnIndex("id"));
                    String new_title = cursor.getString(cursor.getColumnIndex("new_title"));
                    if (TextUtils.isEmpty(new_title)) {
                        bean.title = cursor.getString(cursor.getColumnIndex("title"));
                    } else {
                        bean.title = new_title;
                    }
                    bean.defaultColor = cursor.getString(cursor.getColumnIndex("defaultColor"));
                    bean.remindType = cursor.getInt(cursor.getColumnIndex("remindType"));
                    bean.repeatType = cursor.getInt(cursor.getColumnIndex("repeatType"));
                    bean.mipmap_id = cursor.getInt(cursor.getColumnIndex("mipmap_id"));
                    bean.path = cursor.getString(cursor.getColumnIndex("path"));
                    bean.detail_bg_id = cursor.getString(cursor.getColumnIndex("detail_bg_id"));
                    bean.isTop = cursor.getInt(cursor.getColumnIndex("isTop")) == 1;
                    bean.lastAlertTime = cursor.getLong(cursor.getColumnIndex("lastAlertTime"));
                    bean.start_date[0] = cursor.getInt(cursor.getColumnIndex("year"));
                    bean.start_date[1] = cursor.getInt(cursor.getColumnIndex("month"));
                    bean.start_date[2] = cursor.getInt(cursor.getColumnIndex("date"));
                    bean.choice_time[0] = cursor.getInt(cursor.getColumnIndex("hour"));
                    bean.choice_time[1] = cursor.getInt(cursor.getColumnIndex("min"));
                    bean.target_date[0] = cursor.getInt(cursor.getColumnIndex("repeatYear"));
                    bean.target_date[1] = cursor.getInt(cursor.getColumnIndex("repeatMonth"));
                    bean.target_date[2] = cursor.getInt(cursor.getColumnIndex("repeatDate"));
                    // Same fallback as in selectAllFormTable: an all-zero repeat date takes the
                    // start date.
                    if (bean.target_date[0] == 0 && bean.target_date[1] == 0 && bean.target_date[2] == 0) {
                        bean.target_date[0] = bean.start_date[0];
                        bean.target_date[1] = bean.start_date[1];
                        bean.target_date[2] = bean.start_date[2];
                    }
                    bean.widget_refresh_date[0] = cursor.getInt(cursor.getColumnIndex("widget_year"));
                    bean.widget_refresh_date[1] = cursor.getInt(cursor.getColumnIndex("widget_month"));
                    bean.widget_refresh_date[2] = cursor.getInt(cursor.getColumnIndex("widget_date"));
                    bean.event_id = cursor.getLong(cursor.getColumnIndex("event_id"));
                    bean.detail_type = cursor.getInt(cursor.getColumnIndex("detail_type"));
                    bean.maskProgress = cursor.getInt(cursor.getColumnIndex("maskProgress"));
                    bean.blurProgress = cursor.getInt(cursor.getColumnIndex("blurProgress"));

                    bean.fontName = cursor.getString(cursor.getColumnIndex("fontName"));

                    String color = cursor.getString(cursor.getColumnIndex("textColor"));
                    // An empty textColor defaults to "#ffffff" here as well, keeping both readers
                    // consistent.
                    if (TextUtils.isEmpty(color)) {
                        color = "#ffffff";
                    }
                    bean.textColor = color;

                    bean.classify_id = cursor.getInt(cursor.getColumnIndex("classify_id"));
                    Log.e(tableName, bean.toString());
                    list.add((T) bean);
                }
            }
            Log.e("4", "-----------------------------------------------");
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        // The list is returned in the database's ascending date order.
        return list;
    }

    /**
     * Creates the table if it is missing, turns the map into ContentValues and inserts one row.
     * Values must be Integer, Long, Float or String; any other type fails the String cast, and
     * that exception reaches the caller after the transaction rolls back.
     */
    public static void addSQLData(String tableName, Map<String, Object> map) {
        if (!tableIsExist(tableName, true)) {
            return;
        }
        SQLiteDatabase db = DataBaseHelper.getInstance().getWritableDatabase();
        db.beginTransaction();
        try {

            ContentValues values = new ContentValues();
            for (String key : map.keySet()) {
                Object value = map.get(key);
                // For djs_tb the key title is stored as new_title, and for tomato_tb and
                // backlog_tb name is stored as new_name, matching the columns the readers check
                // first. These renamed keys are put even when the value is null.
                if (tableName.equals("djs_tb") && key.equals("title")) {
                    key = "new_title";
                    values.put(key, (String) value);
                } else if (tableName.equals("tomato_tb") && key.equals("name")) {
                    key = "new_name";
                    values.put(key, (String) value);
                } else if (tableName.equals("backlog_tb") && key.equals("name")) {
                    key = "new_name";
                    values.put(key, (String) value);
                } else {
                    // Other null values are skipped entirely, so their columns take whatever
                    // default the table defines.
                    if (value == null) {
                        continue;
                    }
                    if (value instanceof Integer) {
                        values.put(key, (Integer) value);
                    } else if (value instanceof Long) {
                        values.put(key, (Long) value);
                    } else if (value instanceof Float) {
                        values.put(key, (Float) value);
                    } else {
                        values.put(key, (String) value);
                    }
                }
            }

            LogUtil.d("数据库 表：" + tableName + " 添加数据：" + values.toString());
            // insert returns the new row id, or -1 on failure rather than throwing; that value is
            // not used here.
            db.insert(tableName, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * 删除单条数据
     *
     * @param tableName
     * @param id
     */
    public static void deleteSQLData(String tableName, int id) {
        // Deletes rows whose id equals the given int. Because the id is an int, the concatenated
        // SQL always holds a plain number. The table is not checked first, so a missing table
        // makes execSQL throw after rollback. Matching zero rows is not an error.
        SQLiteDatabase database = DataBaseHelper.getInstance().getWritableDatabase();
        database.beginTransaction();
        try {
            String sql = "delete from " + tableName + " where id=" + id;
            database.execSQL(sql);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.close();
        }
    }

    /**
     * 删除符合条件的数据
     *
     * @param tableName
     * @param where
     */
    public static void deleteSQLDataByWhere(String tableName, Map where) {
        // A null map or empty table name returns without touching the database.
        if (where == null || TextUtils.isEmpty(tableName)) {
            return;
        }
        SQLiteDatabase database = DataBaseHelper.getInstance().getWritableDatabase();
        database.beginTransaction();
        try {
            StringBuilder sql = new StringBuilder();
            // Builds a statement of the form delete from t where k1=? and k2=?, with keys joined
            // by and in the map's iteration order and values bound as arguments.
            sql.append("delete from ").append(tableName).append(" where ");
            Object[] args = new Object[where.size()];
            int i = 0;
            for (Object key : where.keySet()) {
                if (i > 0) {
                    sql.append(" and ");
                }
                // Keys are appended as written, so they must be real column names of the table.
                sql.append((String) key).append("=?");
                // Each value is bound as text through String.valueOf, so a null value becomes the
                // text null and only matches that literal.
                args[i++] = String.valueOf(where.get(key));
            }
            Log.i("sql", sql.toString());

            // An empty map leaves the statement ending in where, which SQLite rejects; the
            // exception is caught, printed and nothing is deleted.
            database.execSQL(sql.toString(), args);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
            database.close();
        }
    }

    /**
     * 根据条件查询数据
     * map中的参数对应数据库表中字段
     *
     * @param tableName
     * @param map
     * @param <T>
     * @return
     */
    public static <T> List<T> selectByValue(String tableName, Map<String, Object> map) {
        // Creates the table if needed, then selects rows where every map key equals its value,
        // joined with and. Only dairy_tb rows are turned into beans, so any other table yields an
        // empty list. Results are not reversed.
        List<T> list = new ArrayList<>();
        Log.i("selectByValue", tableName);
        if (!tableIsExist(tableName, true)) {
            return list;
        }
        SQLiteDatabase db = DataBaseHelper.getInstance().getReadableDatabase();
        db.beginTransaction();
        try {
            String readSql = "select * from " + tableName + " where ";
            StringBuilder stringBuilder = new StringBuilder(readSql);
            // The args array is sized from the map, one placeholder per key. A null map throws
            // here inside the try, and an empty map produces a statement ending in where; either
            // way the error is caught and an empty list is returned.
            String[] args = new String[map.size()];
            int i = 0;
            for (String key : map.keySet()) {
                if (i > 0) {
                    stringBuilder.append(" and ");
                }
                stringBuilder.append(key).append("=?");
                args[i++] = String.valueOf(map.get(key));
            }
            Cursor cursor = db.rawQuery(stringBuilder.toString(), args);
            Log.e("1", "-----------------------------------------------");
            Log.e("2", "------    " + tableName + " 表中查询数据      ------");
            // This logs readSql, the base statement without the conditions added by the loop.
            Log.e("2", "------    sql：" + readSql);
            Log.e("3", "-----------------------------------------------");
            while (cursor.moveToNext()) {
                if (tableName.equals("dairy_tb")) {
                    DairyBean bean = new DairyBean();
                    bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    bean.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    bean.setDjs_id(cursor.getInt(cursor.getColumnIndex("djs_id")));
                    bean.setDairyDates(cursor.getInt(cursor.getColumnIndex("year")),
                            cursor.getInt(cursor.getColumnIndex("month")),
                            cursor.getInt(cursor.getColumnIndex("date")));
                    list.add((T) bean);
                    Log.e(tableName, bean.toString());
                }
            }
            Log.e("4", "-----------------------------------------------");
            cursor.close();
            // The read transaction is marked successful before the finally block ends it.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        return list;
    }

    /**
     * 判断数据表中是否存在 id为传入参数的数据
     *
     * @param tableName
     * @param id
     * @return
     */
    public static boolean isExitById(String tableName, int id) {
        // Returns true when at least one row has the given id. The table is not checked first: a
        // missing table makes rawQuery throw, which is caught, so the method returns false.
        boolean result = false;
        SQLiteDatabase db = DataBaseHelper.getInstance().getReadableDatabase();
        db.beginTransaction();
        try {
            String readSql = "select * from " + tableName + " where id=" + id;
            Cursor cursor = db.rawQuery(readSql, null);
            // getCount counts every matching row, so duplicate ids still give true.
            result = cursor.getCount() > 0;
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        return result;
    }

    /**
     * Updates the row only after isExitById confirms it exists, then delegates with id as the
     * condition column and the id as a string. Each of the two calls opens and closes the database
     * on its own. When the row is absent, only a log line is written.
     */
    public static void updateColumnByID(String tableName, int id, Map<String, Object> map) {
        if (isExitById(tableName, id)) {
            LogUtil.i(tableName + "表中 id=" + id + " 存在");
            updateColumnByWhere(tableName, "id", String.valueOf(id), map);
        } else {
            LogUtil.i(tableName + "表中 id=" + id + " 不存在");
        }
    }


    /**
     * 修改表中的数据
     *
     * @param tableName   表名
     * @param key         条件字段
     * @param value       条件字段的值
     * @param updateDatas 需修改的数据
     */
    public static void updateColumnByWhere(String tableName, String key, String value, Map<String, Object> updateDatas) {
        // Creates the table if missing, then updates the matching rows using a statement built as
        // UPDATE t SET c1 = ?, c2 = ? WHERE key = ?. For example, djs_tb with the map {title:
        // "A"}, key id and value "7" becomes UPDATE djs_tb SET new_title = ? WHERE id = ? with
        // params ["A", "7"].
        if (!tableIsExist(tableName, true)) {
            return;
        }
        SQLiteDatabase database = DataBaseHelper.getInstance().getWritableDatabase();
        database.beginTransaction();
        try {
            StringBuilder builder = new StringBuilder("UPDATE " + tableName + " SET ");
            // One slot is kept for each updated column plus a final slot for the WHERE value.
            Object[] params = new Object[updateDatas.size() + 1];
            int i = 0;
            for (String column : updateDatas.keySet()) {
                // The value is read with the original key before the column is renamed, since the
                // map holds title or name, not the new column name.
                params[i] = updateDatas.get(column);
                // The same renames as addSQLData, so updates reach the columns the readers prefer.
                if (tableName.equals("djs_tb") && column.equals("title")) {
                    column = "new_title";
                } else if ((tableName.equals("tomato_tb") && column.equals("name"))
                        || (tableName.equals("backlog_tb") && column.equals("name"))) {
                    column = "new_name";
                }
                builder.append(column).append(" = ").append("?").append(", ");
                i++;
            }
            // Drops the trailing ", " left by the loop. With an empty map the cut removes part of
            // SET instead, the statement fails, the error is caught and no row changes.
            StringBuilder sql = new StringBuilder(builder.substring(0, builder.length() - 2));
            sql.append(" WHERE ").append(key).append(" = ").append("?");
            // The condition value fills the last slot and binds to the WHERE placeholder.
            params[i] = value;
            LogUtil.i("sql：" + sql);
            database.execSQL(sql.toString(), params);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
            database.close();
        }
    }
}
