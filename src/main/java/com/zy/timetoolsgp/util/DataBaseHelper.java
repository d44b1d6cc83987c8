/*
 * Keeps the app's one SQLite database: a single helper instance, created when the class is
 * initialized from the application context, is handed out by getInstance, and the nested classes
 * and CREATE_* strings describe the tables. SQLiteOpenHelper calls onCreate when the database has
 * no schema version yet, which builds all five tables in one transaction. It calls onUpgrade when
 * the stored version is lower than the one passed to the constructor, and that method adds columns
 * and tables step by step. The constructor's version number, the create strings and the last
 * upgrade step must be changed together when the schema grows.
 */
package com.zy.timetoolsgp.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zy.timetoolsgp.MainApplication;

public class DataBaseHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "zytool.db";

    /**
     * Built eagerly during class initialization, which getInstance or reading a CREATE_* string
     * (these are not compile-time constants) will trigger, so MainApplication.getContext() must
     * already return a context by then. The constructor opens nothing; the file is opened, then
     * created or upgraded, on the first getReadableDatabase or getWritableDatabase call.
     */
    private static final DataBaseHelper mDBOpenHelper = new DataBaseHelper(MainApplication.getContext());

    private DataBaseHelper(Context context) {
        // Schema version 11: a database stored at a lower version goes through onUpgrade when it
        // is first opened. A null cursor factory gives the default cursors. Raising this number
        // needs a matching oldVersion step in onUpgrade.
        super(context, DB_NAME, null, 11);
    }

    public static DataBaseHelper getInstance() {
        return mDBOpenHelper;
    }

    /**
     * Column-name constants for djs_tb. Code that builds queries uses them, so each value must
     * equal the column name used in the SQL below.
     */
    public static class DjsTableInfo {
        public static final String tableName = "djs_tb";
        public static final String id = "id";
        /**
         * CREATE_DJS_TABLE defines new_title but no title column, so on a database built by
         * onCreate only new_title can be queried.
         */
        public static final String title = "title";//标题
        public static final String new_title = "new_title";//标题新
        public static final String defaultColor = "defaultColor";
        public static final String year = "year";
        public static final String month = "month";
        public static final String date = "date";
        public static final String hour = "hour";
        public static final String min = "min";
        public static final String repeatType = "repeatType";
        public static final String repeatYear = "repeatYear";
        public static final String repeatMonth = "repeatMonth";
        public static final String repeatDate = "repeatDate";
        public static final String remindType = "remindType";
        public static final String mipmap_id = "mipmap_id";
        public static final String lastAlertTime = "lastAlertTime";
        public static final String path = "path";
        public static final String detail_bg_id = "detail_bg_id";
        public static final String isTop = "isTop";
        public static final String widget_year = "widget_year";
        public static final String widget_month = "widget_month";
        public static final String widget_date = "widget_date";
        public static final String event_id = "event_id";//指向系统日历
        public static final String detail_type = "detail_type";//图片类型（纯颜色，模糊等）
        public static final String maskProgress = "maskProgress";
        public static final String blurProgress = "blurProgress";
        public static final String textColor = "textColor";//文字颜色
        public static final String fontName = "fontName";//自选字体
        public static final String classify_id = "classify_id";//分类id
    }

    /**
     * As with djs_tb, the create statement defines new_name but not name.
     */
    public static class TomatoTbInfo {
        public static final String tableName = "tomato_tb";
        public static final String id = "id";
        public static final String name = "name";//标题
        public static final String new_name = "new_name";//标题新
        public static final String source_id = "source_id";//资源id
        public static final String time = "time";//设定时间
        public static final String bgm = "bgm";//bgm路径
        public static final String remaining = "remaining";//剩余时间
        public static final String finish_times = "finish_times";//完成次数
    }

    public static class BacklogTbInfo {
        public static final String tableName = "backlog_tb";
        public static final String id = "id";
        public static final String name = "name";//事宜名
        public static final String new_name = "new_name";//事宜名新
        public static final String year = "year";
        public static final String month = "month";
        public static final String date = "date";
        public static final String hour = "hour";
        public static final String min = "min";
        public static final String remind_type = "remind_type";//闹钟类别
        public static final String is_finish = "is_finish";//是否完成
        public static final String is_ring = "is_ring";//是否还需要响了
    }

    public static class DairyTbInfo {
        public static final String tableName = "dairy_tb";
        public static final String id = "id";
        public static final String content = "content";
        public static final String djs_id = "djs_id";
        public static final String year = "year";
        public static final String month = "month";
        public static final String date = "date";
    }

    public static class ClassifyTbInfo {
        public static final String tableName = "classify_tb";
        public static final String id = "id";
        public static final String name = "name";
        public static final String classify_pic_path = "classify_pic_path";
    }

    /**
     * SQLite accepts type names such as long and varchar(50) through type affinity and does not
     * enforce the length, so varchar(10) does not cut longer strings. classify_id defaults to -1
     * here and in the version-11 upgrade step, so rows inserted without it read -1 on both paths.
     */
    public static String CREATE_DJS_TABLE = "create table djs_tb (id integer primary key autoincrement, new_title varchar(50), " +
            "defaultColor varchar(10), year integer, month integer, date integer, hour integer, min integer," +
            " repeatType integer, repeatYear integer, repeatMonth integer, repeatDate integer, remindType integer, mipmap_id int, lastAlertTime long," +
            " path varchar(100), detail_bg_id varchar(100), isTop int, widget_year integer, widget_month integer, widget_date integer," +
            "event_id long,detail_type integer,fontName varchar(50),maskProgress integer,blurProgress integer," +
            "textColor varchar(12),classify_id integer default -1)";

    /**
     * remaining is declared float, so it holds a REAL value; time is declared long, which gets
     * integer affinity.
     */
    public static String CREATE_TOMATO_TABLE = "create table tomato_tb (id integer primary key autoincrement, new_name varchar(50), source_id integer, time long, bgm varchar(100), remaining float, finish_times integer)";

    public static String CREATE_BACKLOG_TABLE = "create table backlog_tb (id integer primary key autoincrement, new_name " +
            "varchar(50), year int, month int, date int, hour int, min int, remind_type int, is_finish int, is_ring int)";

    /**
     * djs_id is a plain integer with no foreign key, so deleting a djs_tb row leaves its dairy_tb
     * rows in place unless other code removes them.
     */
    public static String CREATE_DAIRY_TABLE = "create table dairy_tb (id integer primary key autoincrement, djs_id " +
            "integer, content varchar(500), year int, month int, date int )";

    /**
     * onCreate and the version-11 upgrade step both run this string, so fresh and upgraded
     * databases get the same classify_tb.
     */
    public static String CREATE_CLASSIFY_TABLE = "create table classify_tb (id integer primary key autoincrement, name " +
            "varchar(20), classify_pic_path" +
            " varchar(100))";

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // All five creates share one transaction. If any statement throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back every table. The
        // exception is only logged, not rethrown.
        sqLiteDatabase.beginTransaction();

        try {
            sqLiteDatabase.execSQL(CREATE_DJS_TABLE);
            sqLiteDatabase.execSQL(CREATE_BACKLOG_TABLE);
            sqLiteDatabase.execSQL(CREATE_TOMATO_TABLE);
            sqLiteDatabase.execSQL(CREATE_DAIRY_TABLE);
            sqLiteDatabase.execSQL(CREATE_CLASSIFY_TABLE);
            sqLiteDatabase.setTransactionSuccessful();
            LogUtil.d("所有数据库创建成功");
        } catch (Exception e) {
            LogUtil.d("所有数据库创建失败");
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // The checks are separate ifs, not else-if, so an older database runs every later step in
        // order. For example, from version 8 the version 9, 10 and 11 steps all run.
        if (oldVersion < 6) {
            // Databases older than version 6 gain hour and min. ALTER TABLE leaves new columns
            // null, so every existing djs_tb row is then set to 9:00.
            sqLiteDatabase.execSQL("alter table djs_tb add column hour integer");
            sqLiteDatabase.execSQL("alter table djs_tb add column min integer");
            sqLiteDatabase.execSQL("UPDATE djs_tb set  hour = 9,min = 0");
        }
        if (oldVersion < 7) {
            sqLiteDatabase.execSQL("alter table djs_tb add column event_id long");
        }
        if (oldVersion < 8) {
            // The new title columns are added beside any old ones, and nothing here copies values
            // across.
            sqLiteDatabase.execSQL("alter table djs_tb add column new_title varchar(50)");
            sqLiteDatabase.execSQL("alter table tomato_tb add column new_name varchar(50)");
            sqLiteDatabase.execSQL("alter table backlog_tb add column new_name varchar(50)");
        }
        if (oldVersion < 9) {
            sqLiteDatabase.execSQL("alter table djs_tb add column detail_type integer");
            sqLiteDatabase.execSQL("alter table djs_tb add column maskProgress integer");
            sqLiteDatabase.execSQL("alter table djs_tb add column blurProgress integer");
            sqLiteDatabase.execSQL("alter table djs_tb add column textColor  varchar(12)");
            sqLiteDatabase.execSQL("alter table djs_tb add column fontName varchar(50)");
        }
        if (oldVersion < 10) {
            sqLiteDatabase.execSQL("alter table djs_tb add column repeatYear integer");
            sqLiteDatabase.execSQL("alter table djs_tb add column repeatMonth integer");
            sqLiteDatabase.execSQL("alter table djs_tb add column repeatDate integer");
        }
        if (oldVersion < 11) {
            // The default -1 is what existing rows read for the new column, and later inserts get
            // it too.
            sqLiteDatabase.execSQL("alter table djs_tb add column classify_id integer default -1");
            // classify_tb first appears at version 11, so older databases get it here from the
            // same string that onCreate uses.
            sqLiteDatabase.execSQL(CREATE_CLASSIFY_TABLE);
        }
    }
}
