/*
 * Checks the countdown home-screen widgets under Robolectric, using native graphics and a fixed
 * screen size. The statically imported WidgetHost calls place widgets, redraw them, return their
 * views and the intents their taps send, and open the activities those intents start. A stub
 * server is started once for the class so the style screen can download a font. One test follows
 * an empty 2x2 widget through the choice list, the editor and the style screen to the saved
 * WidgetModelBean and the redrawn widget. The others check the list widgets: the pinned countdown,
 * row titles, what a row tap opens under a chosen category, and row pictures. index() maps a title
 * to its position in DjsMg's list, which the widget list follows.
 */
package com.zy.timetoolsgp.widgets;

import static com.zy.timetoolsgp.widgets.WidgetHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.StartApp;
import com.zy.timetoolsgp.StubServerProcess;
import com.zy.timetoolsgp.activitys.DetailActivity;
import com.zy.timetoolsgp.activitys.EditDsrActivity;
import com.zy.timetoolsgp.activitys.MainActivity;
import com.zy.timetoolsgp.activitys.Widget2x2DsrChoiceActivity;
import com.zy.timetoolsgp.activitys.Widget2x2DsrStyleActivity;
import com.zy.timetoolsgp.beans.DjsInfo;
import com.zy.timetoolsgp.beans.WidgetModelBean;
import com.zy.timetoolsgp.fragments.DsrScreens;
import com.zy.timetoolsgp.manager.DjsMg;
import com.zy.timetoolsgp.manager.DsrRows;
import com.zy.timetoolsgp.manager.NetDataMgr;
import com.zy.timetoolsgp.manager.TTFManager;
import com.zy.timetoolsgp.manager.WidgetMgr;
import com.zy.timetoolsgp.services.WidgetDsrListService;
import com.zy.timetoolsgp.util.SharedPreferencesUtil;
import com.zy.timetoolsgp.util.TimeUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** J36 configurable 2x2 countdown widget; J37 countdown widgets 1x1, 4x1, 4x2, 4x4. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DsrWidgetTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs once before any test in the class, so the font link can be fetched.
        StubServerProcess.start();
    }

    /**
     * J36: an empty 2x2 widget opens the choice list; a countdown added there is chosen, styled
     * and saved, and the next tick draws that style on the widget, whose tap opens the style again.
     */
    @Test
    public void emptyWidgetChoosesAddsAndStylesCountdown() throws Exception {
        // Returns the new widget's id, which every later call uses to find it.
        int widget = place(DsrWidget2x2New.class, R.layout.widget_dsr_2x2_new_layout);
        redraw();
        view(widget).findViewById(R.id.empty_ll).performClick();
        open(tapped());
        Intent choose = started(Widget2x2DsrChoiceActivity.class);
        // The widget id travels with the intent, so the choice and style screens save against this
        // particular widget.
        assertEquals(widget, choose.getIntExtra("widget_id", 0));
        ActivityController<Widget2x2DsrChoiceActivity> choice = Robolectric.buildActivity(Widget2x2DsrChoiceActivity.class, choose).setup();
        StartApp.show("widget2x2_choice", choice.get());

        // Add a countdown through the editor; the list takes it in
        RecyclerView list = choice.get().findViewById(R.id.dsr_rv);
        // Counted before the add, so the check below can show exactly one new row.
        int before = list.getAdapter().getItemCount();
        choice.get().findViewById(R.id.add_new).performClick();
        // The editor is started for a result, which is handed back to the choice screen by hand
        // below.
        ShadowActivity.IntentForResult toEditor = shadowOf(choice.get()).getNextStartedActivityForResult();
        EditDsrActivity editor = Robolectric.buildActivity(EditDsrActivity.class, toEditor.intent).setup().get();
        ((EditText) editor.findViewById(R.id.djs_title_et)).setText("Widget exam");
        editor.findViewById(R.id.right_tv).performClick();
        // A non-VIP save waits for the interstitial, which times out here after 10 s
        StartApp.idle(11000);
        // The editor sets 200 when it saves; passing that result to the choice screen makes the
        // list reload.
        assertEquals(200, shadowOf(editor).getResultCode());
        shadowOf(choice.get()).receiveResult(toEditor.intent, 200, null);
        StartApp.idle(300);
        assertEquals(before + 1, list.getAdapter().getItemCount());
        // The list is in DjsMg's order, so index() gives the row's adapter position.
        int exam = index("Widget exam");
        // RecyclerView only creates holders for rows on screen, so without scrolling the holder
        // lookup could return null.
        list.scrollToPosition(exam);
        StartApp.idle(300);
        list.findViewHolderForAdapterPosition(exam).itemView.performClick();

        // Tapping a row opens the style screen for a result, carrying the chosen countdown.
        ShadowActivity.IntentForResult toStyle = shadowOf(choice.get()).getNextStartedActivityForResult();
        Widget2x2DsrStyleActivity style = Robolectric.buildActivity(Widget2x2DsrStyleActivity.class, toStyle.intent).setup().get();
        StartApp.idle(500);
        ViewPager pages = style.findViewById(R.id.vp);
        RecyclerView templates = (RecyclerView) pages.getChildAt(0);
        // Template child 2 is the third of the nine and is saved below as widget_2x2_type_3.
        assertEquals(9, templates.getAdapter().getItemCount());
        templates.getChildAt(2).performClick();
        // Switching tabs and idling lets the background page be laid out before its children are
        // read.
        style.findViewById(R.id.tab_bg).performClick();
        StartApp.idle(300);
        ((RecyclerView) style.findViewById(R.id.bg_pic_rv)).getChildAt(2).performClick();
        ((SeekBar) style.findViewById(R.id.mh_sb)).setProgress(40);
        ((SeekBar) style.findViewById(R.id.zz_sb)).setProgress(60);
        style.findViewById(R.id.tab_text).performClick();
        StartApp.idle(300);
        ((RecyclerView) style.findViewById(R.id.color_rv)).getChildAt(1).performClick();
        // The second font is fetched from the server before it is applied
        ((RecyclerView) style.findViewById(R.id.ttf_rv)).getChildAt(1).performClick();
        // The file path is derived from the second font entry's link, the same index as the tapped
        // child 1.
        File font = new File(TTFManager.getTTFCachePath(NetDataMgr.getInstance().getTTFEntities().get(1).getLink()));
        // Waits up to 100 × 100 ms, that is 10 seconds, for the download to write the file.
        for (int t = 0; t < 100 && !font.exists(); t++) StartApp.idle(100);
        StartApp.idle(300);
        StartApp.show("widget2x2_style", style);
        // Saving shows a toast and finishes the screen; the style screen's result code, handed to
        // the choice screen, makes it finish too.
        style.findViewById(R.id.right_iv).performClick();
        assertEquals(style.getString(R.string.save_successful), toast());
        assertTrue(style.isFinishing());
        shadowOf(choice.get()).receiveResult(toStyle.intent, shadowOf(style).getResultCode(), null);
        assertTrue(choice.get().isFinishing());

        WidgetModelBean saved = WidgetMgr.getInstance().getWidget2x2InfoById(widget);
        assertEquals("Widget exam", saved.getInfo().title);
        assertEquals(R.layout.widget_2x2_type_3, saved.getXml_id());
        // The background is stored as the drawable resource id in text form; child 2 corresponds
        // to widget_bg_2.
        assertEquals(String.valueOf(R.mipmap.widget_bg_2), saved.getBg_pic_path());
        assertEquals(40, saved.getBlur_progress());
        assertEquals(60, saved.getMask_progress());
        // Colour child 1 is black, and the font path is the cached file that was downloaded above.
        assertEquals(Color.BLACK, saved.getText_color());
        assertEquals(font.getPath(), saved.getTypeface_path());
        redraw();
        ImageView drawn = view(widget).findViewById(R.id.widget_content_iv);
        assertEquals(View.VISIBLE, drawn.getVisibility());
        assertEquals(View.GONE, view(widget).findViewById(R.id.empty_ll).getVisibility());
        // After redraw the style is rendered into one bitmap and the empty state is hidden.
        assertTrue(drawn.getDrawable() instanceof BitmapDrawable);
        drawn.performClick();
        // The widget's tap now carries the set_2x2_dsr action together with this widget's id.
        assertEquals("widget://dsr?action=set_2x2_dsr&widget_id=" + widget, tapped().getDataString());
    }

    /**
     * J36: styled from a countdown's page with no widget placed (id 0): a colour chosen after a
     * picture stays when the blur moves; saving only says so.
     */
    @Test
    public void styleWithoutWidgetIsNotSaved() throws Exception {
        open(launcher());
        // show_ad set to false keeps the detail page from showing its ad.
        Intent page = new Intent(app(), DetailActivity.class).putExtra("show_ad", false);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, page).setup().get();
        detail.findViewById(R.id.detail_widget).performClick();
        Intent toStyle = started(Widget2x2DsrStyleActivity.class);
        // The fallback is -1, so a missing extra cannot pass for the expected id 0.
        assertEquals(0, toStyle.getIntExtra("widget_id", -1));
        Widget2x2DsrStyleActivity style = Robolectric.buildActivity(Widget2x2DsrStyleActivity.class, toStyle).setup().get();
        // With no widget to save to, the screen shows its not-added notice.
        assertEquals(View.VISIBLE, style.findViewById(R.id.not_add).getVisibility());
        style.findViewById(R.id.tab_bg).performClick();
        StartApp.idle(300);
        ((RecyclerView) style.findViewById(R.id.bg_pic_rv)).getChildAt(2).performClick();
        ImageView bg = style.findViewById(R.id.widget_bg_iv);
        // The picture loads asynchronously, so this waits up to 10 seconds for a bitmap to appear.
        for (int t = 0; t < 100 && !(bg.getDrawable() instanceof BitmapDrawable); t++) StartApp.idle(100);
        assertTrue(bg.getDrawable() instanceof BitmapDrawable);
        ((RecyclerView) style.findViewById(R.id.bg_color_rv)).getChildAt(1).performClick();
        ((SeekBar) style.findViewById(R.id.mh_sb)).setProgress(40);
        // The colour replaced the picture and is still shown after the blur changed.
        assertTrue(bg.getDrawable() instanceof GradientDrawable);
        style.findViewById(R.id.right_iv).performClick();
        // The screen stays open and nothing is stored, because there is no widget to save to.
        assertEquals(style.getString(R.string.not_add_widget), toast());
        assertFalse(style.isFinishing());
        assertTrue(WidgetMgr.getInstance().getWidgetModelBeanList().isEmpty());
    }

    private static String toast() {
        // Relies on the latest toast's view being a TextView.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** J37: the widgets show the top entry and the list; a row opens that row's countdown, "+" the editor. */
    @Test
    public void listWidgetRowOpensThatCountdown() throws Exception {
        open(launcher());
        // A copy of the countdown list; the test needs at least two countdowns to exist after
        // launch.
        List<DjsInfo> rows = new ArrayList<>(DjsMg.getAllDjsList());
        assertTrue(rows.size() >= 2);
        // The user pins the entry that is second in the list
        DjsMg.setTopId(rows.get(1).id);
        // All four sizes are placed, and one redraw updates them all.
        int w1x1 = place(DsrWidget1x1.class, R.layout.widget_dsr_1x1_layout);
        int w4x1 = place(DsrWidget4x1.class, R.layout.widget_dsr_4x1_layout);
        int w4x2 = place(DsrWidget4x2.class, R.layout.widget_dsr_4x2_layout);
        int w4x4 = place(DsrWidget4x4.class, R.layout.widget_dsr_4x4_layout);
        redraw();

        View small = view(w1x1);
        assertEquals(rows.get(1).title, ((TextView) small.findViewById(R.id.titleTv)).getText().toString());
        // The absolute day difference, so a date in the past still shows a positive count.
        int days = Math.abs(TimeUtils.getDayNumberToSomeDay(rows.get(1).getRingDetailDate()));
        assertEquals(String.valueOf(days), ((TextView) small.findViewById(R.id.daysTv)).getText().toString());
        for (int id : new int[]{w4x1, w4x2, w4x4}) {
            assertEquals(View.VISIBLE, view(id).findViewById(R.id.dsr_lv).getVisibility());
            assertEquals(View.GONE, view(id).findViewById(R.id.empty_tv).getVisibility());
        }

        // Fills the ListView from the list service's factory, which is how the 4x2 widget gets its
        // rows.
        ListView list = fill(view(w4x2), R.id.dsr_lv, Robolectric.buildService(WidgetDsrListService.class).create().get());
        for (int i = 0; i < rows.size(); i++) {
            // Rows appear in DjsMg's order, with the pinned countdown kept at its own position.
            assertEquals(rows.get(i).title, ((TextView) list.getChildAt(i).findViewById(R.id.title_tv)).getText().toString());
        }
        // The first row (not the pinned entry) opens its own countdown
        tapRow(list, 0);
        open(tapped());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, started(DetailActivity.class)).setup().get();
        StartApp.idle(500);
        assertEquals(rows.get(0).title, shown(detail.getWindow().getDecorView(), R.id.detail_tittle_tv));

        view(w4x4).findViewById(R.id.add_iv).performClick();
        // The "+" tap carries the add_dsr action.
        assertEquals("widget://dsr?action=add_dsr", tapped().getDataString());
    }

    /** J37: with a category chosen, a row of any category opens its own countdown; one of another category shows all. */
    @Test
    public void rowOpensItsCountdownWhateverCategoryIsChosen() throws Exception {
        MainActivity main = open(launcher());
        // Pairs of title and category id: two countdowns in category 4, one in 3 and one in 2.
        String[][] rows = {{"Marathon", "4"}, {"Review", "4"}, {"My birthday", "3"}, {"Wedding", "2"}};
        for (String[] r : rows) {
            Map<String, Object> row = DsrRows.row(r[0], 30);
            row.put("classify_id", Integer.parseInt(r[1]));
            DjsMg.addDsr(main, row);
        }
        // Pins "Marathon", so the widget's top entry differs from the rows being tapped.
        DjsMg.setTopId(DjsMg.getAllDjsList().get(index("Marathon")).id);
        int w4x4 = place(DsrWidget4x4.class, R.layout.widget_dsr_4x4_layout);
        redraw();
        ListView list = fill(view(w4x4), R.id.dsr_lv, Robolectric.buildService(WidgetDsrListService.class).create().get());
        TextView title = DsrScreens.dsr(main).findViewById(R.id.tittle_tv);
        for (String tapped : new String[]{"Review", "My birthday", "Wedding"}) {
            ((RecyclerView) main.findViewById(R.id.classify_rv)).getChildAt(4).performClick();
            StartApp.idle(300);
            assertEquals("Countdown · Work", title.getText().toString());
            tapRow(list, index(tapped));
            open(tapped());
            DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, started(DetailActivity.class)).setup().get();
            StartApp.idle(500);
            assertEquals(tapped, shown(detail.getWindow().getDecorView(), R.id.detail_tittle_tv));
        }
        assertEquals("Countdown", title.getText().toString());
        // "Wedding" was opened last and is in another category, so all is stored as -1; the
        // fallback of 4 makes sure -1 was actually written.
        assertEquals(-1, SharedPreferencesUtil.getInt("SHOW_CLASSIFY_ID", 4));
    }

    /** J37: a countdown's own picture shows in its row. */
    @Test
    public void rowShowsTheCountdownsOwnPicture() throws Exception {
        MainActivity main = open(launcher());
        // A real 40×40 PNG in the cache directory, so the row has a file it can decode.
        File picture = new File(app().getCacheDir(), "holiday.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Map<String, Object> row = DsrRows.row("Holiday", 30);
        // The countdown's path column points at that file.
        row.put("path", picture.getPath());
        DjsMg.addDsr(main, row);
        int w4x4 = place(DsrWidget4x4.class, R.layout.widget_dsr_4x4_layout);
        redraw();
        ListView list = fill(view(w4x4), R.id.dsr_lv, Robolectric.buildService(WidgetDsrListService.class).create().get());
        ImageView avatar = list.getChildAt(index("Holiday")).findViewById(R.id.head_iv);
        assertTrue(avatar.getDrawable() instanceof BitmapDrawable);
    }

    /** The row of this countdown in the widget's list, which holds every countdown. */
    private static int index(String title) {
        // Returns -1 when the title is absent; callers then get a null row view or a bad position.
        List<DjsInfo> all = DjsMg.getAllDjsList();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).title.equals(title)) return i;
        }
        return -1;
    }
}
