/*
 * Checks the database layer by writing rows through the managers, using the same maps and beans
 * the app builds, then reading them back with SqlUtils' generic selects and comparing every column
 * before updating and deleting. The @Before step runs before each test and gives it an empty
 * database file, because DataBaseHelper is a single shared instance that would otherwise carry
 * rows from one test into the next. only() turns a query result into its single row. The path
 * captured in @Before also lets one test write an old-schema file by hand, which the helper then
 * upgrades when it next opens it.
 */
package com.zy.timetoolsgp.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zy.timetoolsgp.beans.BacklogBean;
import com.zy.timetoolsgp.beans.ClassifyBean;
import com.zy.timetoolsgp.beans.DairyBean;
import com.zy.timetoolsgp.beans.DjsInfo;
import com.zy.timetoolsgp.beans.TomatoClockBean;
import com.zy.timetoolsgp.manager.BacklogMgr;
import com.zy.timetoolsgp.manager.ClassifyMgr;
import com.zy.timetoolsgp.manager.DairyMgr;
import com.zy.timetoolsgp.manager.DjsMg;
import com.zy.timetoolsgp.manager.TomatoMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each table of DataBaseHelper's schema written and read back through SqlUtils, with the maps the
 * managers and screens build.
 */
@RunWith(RobolectricTestRunner.class)
public class SqlUtilsTest {
    /**
     * Robolectric's application object, passed to the managers that take a Context.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Where the helper keeps its file; kept so the upgrade test can create a file at the exact
     * place the helper will open next.
     */
    private String mPath;

    /** The helper outlives a test in this JVM and keeps its first file: start from a new one. */
    @Before
    public void newDatabase() {
        // Opening the database makes sure the file exists, so its path can be read before the
        // helper is closed.
        mPath = DataBaseHelper.getInstance().getWritableDatabase().getPath();
        // Closed first so the file is not held open while it is deleted; the helper's next open
        // finds no file and builds the schema from scratch.
        DataBaseHelper.getInstance().close();
        // deleteDatabase also removes SQLite's journal and WAL side files, so no leftover state
        // reaches the new file.
        SQLiteDatabase.deleteDatabase(new File(mPath));
    }

    /**
     * Fails on zero rows as well as on duplicates; the list's toString is the message, so a
     * failure shows which rows were actually found.
     */
    private static <T> T only(List<T> rows) {
        assertEquals(rows.toString(), 1, rows.size());
        return rows.get(0);
    }

    /**
     * Date parts are written as separate columns and come back grouped into arrays:
     * year/month/date become start_date, hour/min become choice_time, the repeat fields become
     * target_date, and the widget fields become widget_refresh_date.
     */
    @Test
    public void countdownWithItsStyleAndDiary() {
        // As EditDsrActivity saves a new countdown
        Map<String, Object> row = new HashMap<>();
        row.put("title", "Exam");
        row.put("year", 2030);
        row.put("month", 6);
        row.put("date", 15);
        row.put("hour", 8);
        row.put("min", 30);
        row.put("repeatYear", 2031);
        row.put("repeatMonth", 6);
        row.put("repeatDate", 15);
        row.put("widget_year", 2026);
        row.put("widget_month", 1);
        row.put("widget_date", 2);
        row.put("remindType", 3);
        row.put("repeatType", 4);
        // isTop is written as the integer 1 and read back as a boolean, which is checked below.
        row.put("isTop", 1);
        row.put("lastAlertTime", 0L);
        row.put("defaultColor", "#3f92ff");
        row.put("path", "R.mipmap.head_3");
        row.put("event_id", 0L);
        row.put("detail_type", 2);
        row.put("blurProgress", 40);
        row.put("maskProgress", 10);
        row.put("textColor", "#000000");
        row.put("fontName", "");
        row.put("classify_id", 3);
        row.put("detail_bg_id", "http://127.0.0.1/files/bg/sea.png");
        DjsMg.addDsr(mContext, row);

        // Only the table name decides which rows are read; the type argument just sets the element
        // type the compiler expects.
        DjsInfo saved = only(SqlUtils.<DjsInfo>selectAllFormTable("djs_tb"));
        assertEquals("Exam", saved.title);
        // For example, year 2030, month 6 and date 15 come back as {2030, 6, 15}.
        assertArrayEquals(new int[]{2030, 6, 15}, saved.start_date);
        assertArrayEquals(new int[]{8, 30}, saved.choice_time);
        // The repeat fields use 2031 rather than 2030, so this check fails if target_date were
        // filled from the start columns.
        assertArrayEquals(new int[]{2031, 6, 15}, saved.target_date);
        assertArrayEquals(new int[]{2026, 1, 2}, saved.widget_refresh_date);
        assertEquals(3, saved.remindType);
        assertEquals(4, saved.repeatType);
        assertTrue(saved.isTop);
        assertEquals("#3f92ff", saved.defaultColor);
        assertEquals("R.mipmap.head_3", saved.path);
        assertEquals(3, saved.classify_id);
        assertEquals(2, saved.detail_type);
        assertEquals(40, saved.blurProgress);
        assertEquals(10, saved.maskProgress);
        assertEquals("#000000", saved.textColor);
        assertEquals("http://127.0.0.1/files/bg/sea.png", saved.detail_bg_id);

        // As EditDsrStyleActivity.save restyles it
        Map<String, Object> style = new HashMap<>();
        style.put("detail_type", 3);
        style.put("blurProgress", 60);
        style.put("maskProgress", 25);
        style.put("textColor", "#ff7b79");
        style.put("fontName", "/data/ttf/Sans.ttf");
        style.put("detail_bg_id", "/sdcard/Pictures/me.jpg");
        // refreshDsr receives the row id and only the style columns; the checks that follow
        // confirm that the columns it was not given are left untouched.
        DjsMg.refreshDsr(mContext, saved.id, style);

        DjsInfo styled = only(SqlUtils.<DjsInfo>selectAllFormTable("djs_tb"));
        assertEquals(3, styled.detail_type);
        assertEquals(60, styled.blurProgress);
        assertEquals(25, styled.maskProgress);
        assertEquals("#ff7b79", styled.textColor);
        assertEquals("/data/ttf/Sans.ttf", styled.fontName);
        assertEquals("/sdcard/Pictures/me.jpg", styled.detail_bg_id);
        // The rest of the row is kept
        assertEquals("Exam", styled.title);
        // Still 2031, so the restyle did not touch the repeat columns.
        assertArrayEquals(new int[]{2031, 6, 15}, styled.target_date);

        // A diary entry for it, read back as DairyMgr.getDairyListByDjsId asks, then rewritten
        DairyBean dairy = new DairyBean();
        dairy.setDjs_id(saved.id);
        dairy.setContent("Revised chapter 3");
        dairy.setDairyDates(2030, 5, 1);
        DairyMgr.addDairy(dairy);
        // A second entry with the next countdown id; the djs_id filter below must leave it out.
        DairyBean other = new DairyBean();
        other.setDjs_id(saved.id + 1);
        other.setContent("Not this one");
        other.setDairyDates(2030, 5, 1);
        DairyMgr.addDairy(other);

        Map<String, Object> byCountdown = new HashMap<>();
        byCountdown.put("djs_id", saved.id);
        // The map acts as the where clause, one key per column to match.
        DairyBean read = only(SqlUtils.<DairyBean>selectByValue("dairy_tb", byCountdown));
        assertEquals("Revised chapter 3", read.getContent());
        assertArrayEquals(new int[]{2030, 5, 1}, read.getDairyDates());

        read.setContent("Revised chapters 3 and 4");
        // This bean was read from the table, so saving it rewrites that row; only() on the next
        // line fails if a second row was added instead.
        DairyMgr.addDairy(read);
        assertEquals("Revised chapters 3 and 4", only(SqlUtils.<DairyBean>selectByValue("dairy_tb", byCountdown)).getContent());

        // Removing the countdown by id leaves its table empty; the diary rows are not checked.
        DjsMg.deleteInfoById(saved.id);
        assertTrue(SqlUtils.selectAllFormTable("djs_tb").isEmpty());
    }

    /** Diary rows read and deleted by two conditions at once. */
    @Test
    public void diaryByTwoConditions() {
        // Both entries share year 2030, so year alone would match both; only djs_id 2 combined
        // with the year narrows it to one row.
        for (int djsId : new int[]{1, 2}) {
            DairyBean dairy = new DairyBean();
            dairy.setDjs_id(djsId);
            dairy.setContent("Day " + djsId);
            dairy.setDairyDates(2030, 5, 1);
            DairyMgr.addDairy(dairy);
        }
        Map<String, Object> where = new HashMap<>();
        where.put("djs_id", 2);
        where.put("year", 2030);
        assertEquals("Day 2", only(SqlUtils.<DairyBean>selectByValue("dairy_tb", where)).getContent());
        // The same map is used as the delete condition, so only "Day 2" goes and "Day 1" is left.
        SqlUtils.deleteSQLDataByWhere("dairy_tb", where);
        assertEquals("Day 1", only(SqlUtils.<DairyBean>selectAllFormTable("dairy_tb")).getContent());
    }

    /** An install at schema version 10 (no categories yet) upgraded: its category table is made. */
    @Test
    public void upgradeFromVersion10MakesCategoryTable() {
        // Opened directly rather than through the helper, at the path that @Before emptied.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(mPath, null);
        // Removing the category column from the create statement gives the countdown table an
        // earlier shape; this relies on the constant containing that text exactly.
        old.execSQL(DataBaseHelper.CREATE_DJS_TABLE.replace(",classify_id integer default -1", ""));
        // Marking the file as version 10 makes the helper run its upgrade step when it opens the
        // file on the next line.
        old.setVersion(10);
        old.close();
        // Reaching version 11 shows that the upgrade ran, and the next check shows that it created
        // the category table.
        assertEquals(11, DataBaseHelper.getInstance().getReadableDatabase().getVersion());
        assertTrue(SqlUtils.tableIsExist("classify_tb", false));
    }

    @Test
    public void tomatoClock() {
        TomatoClockBean clock = new TomatoClockBean();
        clock.setName("Focus");
        // 25 minutes in milliseconds: 25 * 60 * 1000 = 1,500,000.
        clock.setTime(25 * 60 * 1000L);
        clock.setBg_source_id(2);
        clock.setBgm("http://127.0.0.1/files/bgm/rain.mp3");
        // Checked below with a delta of 0, so the value must come back exactly; 0.5 is exact in
        // binary floating point.
        clock.setRemaining(0.5f);
        clock.setFinish_times(3);
        // Today's first start has already reset the day's counts (LocalDataMgr.init)
        SharedPreferencesUtil.putLong("last_date", System.currentTimeMillis());
        TomatoMgr.getInstance().addNewBean(clock);

        TomatoClockBean saved = only(SqlUtils.<TomatoClockBean>selectAllFormTable("tomato_tb"));
        assertEquals("Focus", saved.getName());
        assertEquals(25 * 60 * 1000L, saved.getTime());
        assertEquals(2, saved.getBg_source_id());
        assertEquals("http://127.0.0.1/files/bgm/rain.mp3", saved.getBgm());
        assertEquals(0.5f, saved.getRemaining(), 0f);
        assertEquals(3, saved.getFinish_times());

        // A finished session, as TomatoActivity records it
        saved.setName("Deep focus");
        saved.setFinish_times(4);
        // The bean passed back is the one read from the table, so the update lands on that row and
        // the table still holds exactly one row.
        TomatoMgr.getInstance().refreshBean(saved);
        TomatoClockBean updated = only(SqlUtils.<TomatoClockBean>selectAllFormTable("tomato_tb"));
        assertEquals("Deep focus", updated.getName());
        assertEquals(4, updated.getFinish_times());

        TomatoMgr.getInstance().deleteBean(updated);
        assertTrue(SqlUtils.selectAllFormTable("tomato_tb").isEmpty());
    }

    @Test
    public void toDo() {
        // A to-do saved with a reminder time and a remind type, then ticked off, then deleted.
        BacklogBean todo = new BacklogBean();
        todo.setName("Call the bank");
        todo.setYear(2030);
        todo.setMonth(2);
        todo.setDate(28);
        todo.setHour(18);
        todo.setMin(5);
        todo.setRemind_type(2);
        BacklogMgr.getInstance().addNewBean(todo);

        BacklogBean saved = only(SqlUtils.<BacklogBean>selectAllFormTable("backlog_tb"));
        assertEquals("Call the bank", saved.getName());
        // All five time fields are compared in one array, so a mismatch shows every one of them at
        // once.
        assertArrayEquals(new int[]{2030, 2, 28, 18, 5},
                new int[]{saved.getYear(), saved.getMonth(), saved.getDate(), saved.getHour(), saved.getMin()});
        assertEquals(2, saved.getRemind_type());
        // A new to-do reads back as neither finished nor rung, since neither flag was set.
        assertFalse(saved.isFinish());
        assertFalse(saved.isRing());

        // Ticked off in the list, after its reminder rang
        saved.setFinish(true);
        saved.setRing(true);
        // Both flags are changed together, and the name check below shows that the rest of the row
        // survives the update.
        BacklogMgr.getInstance().refreshBean(saved);
        BacklogBean done = only(SqlUtils.<BacklogBean>selectAllFormTable("backlog_tb"));
        assertTrue(done.isFinish());
        assertTrue(done.isRing());
        assertEquals("Call the bank", done.getName());

        BacklogMgr.getInstance().deleteBean(done);
        assertTrue(SqlUtils.selectAllFormTable("backlog_tb").isEmpty());
    }

    @Test
    public void category() {
        ClassifyMgr.getInstance().addClassify("Exams", "R.mipmap.head_3");
        ClassifyMgr.getInstance().addClassify("Trips", "/sdcard/Pictures/beach.jpg");

        // The element type is inferred from the variable being assigned.
        List<ClassifyBean> saved = SqlUtils.selectAllFormTable("classify_tb");
        assertEquals(2, saved.size());
        // Read back newest first; the manager keeps them in the order they were added
        assertEquals("Trips", saved.get(0).getName());
        assertEquals("/sdcard/Pictures/beach.jpg", saved.get(0).getClassify_ico_path());
        // The manager's list is used from here on because its index 0 is the first category added.
        assertEquals("Exams", ClassifyMgr.getInstance().getClassifyBeans().get(0).getName());

        ClassifyBean exams = ClassifyMgr.getInstance().getClassifyBeans().get(0);
        // A new bean that carries the old id, so the update replaces both the name and the icon of
        // that row.
        ClassifyBean renamed = new ClassifyBean(exams.getId(), "Finals", "R.mipmap.head_4");
        ClassifyMgr.getInstance().updateClassify(renamed);
        // Index 1 in the manager's order is "Trips", so after this only the renamed "Exams"
        // remains.
        ClassifyMgr.getInstance().deleteClassify(ClassifyMgr.getInstance().getClassifyBeans().get(1));

        ClassifyBean left = only(SqlUtils.<ClassifyBean>selectAllFormTable("classify_tb"));
        // The id is unchanged, showing the update rewrote the row in place rather than replacing
        // it.
        assertEquals(exams.getId(), left.getId());
        assertEquals("Finals", left.getName());
        assertEquals("R.mipmap.head_4", left.getClassify_ico_path());
    }
}
