/*
 * Checks that the 2x2 widget entries WidgetMgr keeps are written to the ACache in
 * Constants.sWidgetACache, and that init reads them back when a new ACache opens the same
 * directory. setUp empties that directory and runs a first start, so every test begins with no
 * widgets. Calling restart between steps separates what was only held in memory from what was
 * stored. Lookups are tested by widget id and by the countdown id inside DjsInfo.
 */
package com.zy.timetoolsgp.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.zy.timetoolsgp.Constants;
import com.zy.timetoolsgp.beans.DjsInfo;
import com.zy.timetoolsgp.beans.WidgetModelBean;
import com.zy.timetoolsgp.util.ACache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/**
 * J36: the 2x2 widget settings are kept in Constants.sWidgetACache and come back after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetMgrTest {
    /**
     * The one directory that every ACache in a test opens. It sits under the app's files dir, so
     * it outlasts each simulated restart.
     */
    private File mCacheDir;

    @Before
    public void setUp() {
        mCacheDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "widget_cache");
        // listFiles returns null when the directory does not exist yet, and then the loop is
        // skipped. Only the files directly under it are deleted.
        File[] old = mCacheDir.listFiles();
        if (old != null) {
            for (File f : old) f.delete();
        }
        restart();
    }

    /**
     * A new process: a fresh store on the same directory, as MainApplication makes, then init.
     */
    private void restart() {
        // A new store on the same directory comes before init, so init reads whatever the previous
        // store wrote there.
        Constants.sWidgetACache = new ACache(mCacheDir);
        WidgetMgr.getInstance().init();
    }

    /**
     * Varies widget id, countdown id, title and blur per call so the assertions can tell which
     * write survived. The target date and background path are fixed.
     */
    private static WidgetModelBean widget(int widgetId, int djsId, String title, int blur) {
        DjsInfo info = new DjsInfo();
        info.id = djsId;
        info.title = title;
        info.target_date = new int[]{2030, 5, 17};
        WidgetModelBean bean = new WidgetModelBean();
        bean.setWidget_id(widgetId);
        bean.setInfo(info);
        bean.setBlur_progress(blur);
        bean.setBg_pic_path("/pics/sea.jpg");
        return bean;
    }

    @Test
    public void widgetsSurviveRestart() {
        // setUp cleared the directory, so the first load finds no widgets.
        assertTrue(WidgetMgr.getInstance().getWidgetModelBeanList().isEmpty());

        WidgetMgr.getInstance().addWidget2x2Id(widget(7, 3, "Exam", 40));
        WidgetMgr.getInstance().addWidget2x2Id(widget(9, 4, "Trip", 0));
        // The same widget id again keeps the first entry
        WidgetMgr.getInstance().addWidget2x2Id(widget(7, 5, "Other", 99));
        // Restyling widget 9
        WidgetMgr.getInstance().refreshWidget2x2Bean(widget(9, 4, "Trip", 60));

        restart();

        List<WidgetModelBean> list = WidgetMgr.getInstance().getWidgetModelBeanList();
        // Two entries in order 7 and 9. The duplicate id 7 was not added, and the refresh of
        // widget 9 replaced its entry instead of appending a third.
        assertEquals(2, list.size());
        assertEquals(7, list.get(0).getWidget_id());
        assertEquals(9, list.get(1).getWidget_id());

        WidgetModelBean exam = WidgetMgr.getInstance().getWidget2x2InfoById(7);
        // Countdown 3 and blur 40 come from the first add for id 7, not from the later one with
        // countdown 5 and blur 99.
        assertEquals(3, exam.getInfo().id);
        assertEquals("Exam", exam.getInfo().title);
        assertEquals(2030, exam.getInfo().target_date[0]);
        assertEquals(17, exam.getInfo().target_date[2]);
        assertEquals(40, exam.getBlur_progress());
        assertEquals("/pics/sea.jpg", exam.getBg_pic_path());
        // The refreshed blur of 60, not the 0 the widget was added with, reached the store.
        assertEquals(60, WidgetMgr.getInstance().getWidget2x2InfoById(9).getBlur_progress());

        // Only the id is set on this probe, so the match to widget 9 rests on the countdown id
        // alone.
        DjsInfo trip = new DjsInfo();
        trip.id = 4;
        assertEquals(1, WidgetMgr.getInstance().getWidget2x2InfoByDjsInfo(trip).size());
    }

    @Test
    public void removedWidgetsStayRemovedAfterRestart() {
        WidgetMgr.getInstance().addWidget2x2Id(widget(7, 3, "Exam", 40));
        WidgetMgr.getInstance().addWidget2x2Id(widget(9, 4, "Trip", 0));

        // Widget 7 was taken off the home screen
        WidgetMgr.getInstance().checkWidgetIsExit(new int[]{9});
        restart();

        assertEquals(1, WidgetMgr.getInstance().getWidgetModelBeanList().size());
        assertNull(WidgetMgr.getInstance().getWidget2x2InfoById(7));
        assertEquals("Trip", WidgetMgr.getInstance().getWidget2x2InfoById(9).getInfo().title);
    }
}
