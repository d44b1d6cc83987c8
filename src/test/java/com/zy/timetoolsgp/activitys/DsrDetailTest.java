/*
 * Tests the countdown detail pages: the four page styles with their backgrounds, masks and fonts,
 * sharing a page as a PNG through FileProvider, and restyling a page in EditDsrStyleActivity. Each
 * test seeds countdown rows, opens MainActivity, clicks the matching list row and builds
 * DetailActivity from the intent it queued. Expected background colours are read from the server's
 * own PNG files. Glide loads asynchronously, so the checks poll with StartApp.idle until the
 * expected value appears or the wait runs out.
 */
package com.zy.timetoolsgp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.StartApp;
import com.zy.timetoolsgp.adapters.ViewPagerFragmentAdapter;
import com.zy.timetoolsgp.beans.DjsInfo;
import com.zy.timetoolsgp.manager.DsrRows;
import com.zy.timetoolsgp.manager.NetDataMgr;
import com.zy.timetoolsgp.manager.TTFManager;
import com.zy.timetoolsgp.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/**
 * J14 the detail pages, J15 sharing a page as a picture, J16 styling a page; opened as a user
 * does, from a row of the countdown list. Backgrounds and fonts come from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DsrDetailTest {
    /** The view only style N (detail_type N-1) has. */
    private static final int[] STYLE_MARK = {R.id.days_rl, R.id.content_ll, R.id.days_tv, R.id.year_num_tv};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        DsrRows.serverData();
        DsrRows.clear();
    }

    /**
     * Builds a fresh home screen and clicks every row whose title matches. Only the first started
     * intent is taken, and it must target DetailActivity.
     */
    private DetailActivity openDetail(String title) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartApp.idle(300);
        ListView list = main.findViewById(R.id.djs_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof DjsInfo && title.equals(((DjsInfo) item).title)) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, next).setup().get();
        StartApp.idle(600);
        return detail;
    }

    private static View page(DetailActivity detail, int index) {
        ViewPager vp = detail.findViewById(R.id.detail_vp);
        // The page's view comes from the adapter's fragment, so the index follows the adapter's
        // order.
        return ((ViewPagerFragmentAdapter) vp.getAdapter()).getItem(index).getView();
    }

    /** The top-left pixel of the page background, once Glide has set the one expected. */
    private static int bgPixel(View page, int expected) throws Exception {
        // Up to 50 rounds of 100 ms. If no match arrives, the last pixel read is returned, so a
        // failed assertion shows the colour actually drawn.
        int pixel = 0;
        for (int i = 0; i < 50 && pixel != expected; i++) {
            StartApp.idle(100);
            Drawable d = ((ImageView) page.findViewById(R.id.bg_iv)).getDrawable();
            // Only a BitmapDrawable is read; a drawable of any other type leaves the previous
            // value in place.
            if (d instanceof BitmapDrawable) pixel = ((BitmapDrawable) d).getBitmap().getPixel(0, 0);
        }
        return pixel;
    }

    private static int serverPixel(int bg) throws Exception {
        // Index 0 to 3 picks the server's background files in this order; bgUrl relies on
        // getDetailBGBeanList listing them in the same order.
        String[] names = {"bg_01_sky", "bg_02_mint", "bg_03_peach", "bg_04_slate"};
        return decode(new File("stubs/server/data/bg/" + names[bg] + ".png")).getPixel(0, 0);
    }

    private static Bitmap decode(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static String bgUrl(int bg) {
        return NetDataMgr.getInstance().getDetailBGBeanList().get(bg).getImg();
    }

    private static String toast() {
        // Expects the latest toast's view to be a TextView; any other view makes the cast throw.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void detailPagesShowEachStyleOverItsBackground() throws Exception {
        String[] titles = {"Exam", "Trip", "Party", "Wedding"};
        for (int type = 0; type < 4; type++) {
            // Start dates 10, 20, 30 and 40 days away, with detail_type 0 to 3.
            Map<String, Object> row = DsrRows.row(titles[type], 10 * (type + 1));
            row.put("detail_type", type);
            // Only Wedding gets style settings; the other rows keep the defaults of DsrRows.row.
            if (type == 3) {
                row.put("detail_bg_id", bgUrl(2));
                row.put("blurProgress", 60);
                row.put("maskProgress", 40);
                row.put("fontName", new File("stubs/server/data/ttf/Serif.ttf").getAbsolutePath());
            }
            DsrRows.add(row);
        }
        DsrRows.start();
        DetailActivity detail = openDetail("Party");
        StartApp.show("dsr_detail", detail);

        // The newest row is on top, then the others: Wedding, Party, Trip, Exam; Party is page 2.
        assertEquals("2/4", ((TextView) detail.findViewById(R.id.page_tittle)).getText().toString());
        // ViewPager items count from zero, so page 2 is item 1.
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.detail_vp)).getCurrentItem());
        for (int i = 0; i < 4; i++) {
            // Pages run newest first, so page i shows the row added with type 3 - i.
            int type = 3 - i;
            View style = ((ViewGroup) page(detail, i).findViewById(R.id.mid_rl)).getChildAt(0);
            assertEquals(titles[type], ((TextView) style.findViewById(R.id.detail_tittle_tv)).getText().toString());
            // Each style's layout holds a view the others lack, so finding it proves which layout
            // was inflated.
            assertNotNull("style " + (type + 1), style.findViewById(STYLE_MARK[type]));
        }
        // Wedding: its own background and mask, and the downloaded font; Party: the first server
        // background, the lightest mask and the default font.
        assertEquals(serverPixel(2), bgPixel(page(detail, 0), serverPixel(2)));
        // maskProgress 40 shows as alpha 0.4; the unstyled page's 0.2 is the default mask.
        assertEquals(0.4f, page(detail, 0).findViewById(R.id.mask_iv).getAlpha(), 0.001f);
        assertEquals(serverPixel(0), bgPixel(page(detail, 1), serverPixel(0)));
        assertEquals(0.2f, page(detail, 1).findViewById(R.id.mask_iv).getAlpha(), 0.001f);
        TextView fancy = page(detail, 0).findViewById(R.id.detail_tittle_tv);
        TextView plain = page(detail, 1).findViewById(R.id.detail_tittle_tv);
        // Only inequality is checked: the downloaded font just has to give a different Typeface
        // from the default.
        assertNotEquals(plain.getTypeface(), fancy.getTypeface());

        // The screen reused for another page (the ad flag at its default) turns to that page
        detail.onNewIntent(new Intent(app, DetailActivity.class).putExtra("curr", 3));
        StartApp.idle(300);
        assertEquals(3, ((ViewPager) detail.findViewById(R.id.detail_vp)).getCurrentItem());
        assertEquals("4/4", ((TextView) detail.findViewById(R.id.page_tittle)).getText().toString());
    }

    @Test
    public void shareSendsThePageAsAPicture() throws Exception {
        DsrRows.add(DsrRows.row("Exam", 10));
        DsrRows.start();
        DetailActivity detail = openDetail("Exam");
        // A process keeps the folders FileUtils read when it loaded, while Robolectric gives each
        // test new ones: this test's storage is pointed back at them, and FileProvider reads them.
        ShadowEnvironment.setExternalStorageDirectory(new File(FileUtils.CACHE_IMAGE_PATH).getParentFile().toPath());
        // FileProvider caches its path roots in a static map; clearing it makes the roots be
        // rebuilt from the storage folder just set, not from an earlier test's folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        detail.findViewById(R.id.detail_share).performClick();
        Intent chooser = null;
        // The picture is saved before the chooser starts, so the wait polls for up to 5 s.
        for (int i = 0; i < 50 && chooser == null; i++) {
            StartApp.idle(100);
            chooser = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zy.timetoolsgp.fileprovider", uri.getAuthority());
        // The last segment of the content URI is the file name inside the edit cache folder.
        Bitmap shot = decode(new File(FileUtils.EDIT_CACHE_PATH, uri.getLastPathSegment()));
        // The shared picture is as wide as the page's content area.
        assertEquals(page(detail, 0).findViewById(R.id.content_rl).getWidth(), shot.getWidth());

        // Where the storage permission is asked for and refused
        detail.onRequestPermissionsResult(12345, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("not permission", toast());
    }

    @Test
    public void styleIsSavedAndShownOnTheDetailPage() throws Exception {
        DsrRows.add(DsrRows.row("Exam", 10));
        DsrRows.start();
        DetailActivity detail = openDetail("Exam");
        detail.findViewById(R.id.detail_bg).performClick();
        EditDsrStyleActivity edit = Robolectric.buildActivity(EditDsrStyleActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        StartApp.idle(500);
        ((ViewPager) edit.findViewById(R.id.style_vp)).setCurrentItem(3);
        edit.findViewById(R.id.tab_other).performClick();
        StartApp.idle(300);
        // The second font is not on the phone yet: DownloadTTFDialog shows the download to 100 %
        RecyclerView fonts = edit.findViewById(R.id.ttf_rv);
        // The local cache path of the second font's link. Deleting the file makes the click below
        // start a download.
        String font = TTFManager.getTTFCachePath(NetDataMgr.getInstance().getTTFEntities().get(1).getLink());
        new File(font).delete(); // an earlier test in this JVM may have downloaded it
        fonts.getChildAt(1).performClick();
        StartApp.idle(100);
        Dialog progress = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The download dialog is the shown dialog holding progress_tv; if there are several,
            // the last one wins.
            if (d.findViewById(R.id.progress_tv) != null) progress = d;
        }
        // Waits up to 5 s for the dialog to close after the download.
        for (int i = 0; i < 50 && progress.isShowing(); i++) StartApp.idle(100);
        assertEquals("100%", ((TextView) progress.findViewById(R.id.progress_tv)).getText().toString());
        // Over 1000 bytes shows that font data arrived, not an empty body.
        assertTrue(new File(font).length() > 1000);
        ((RecyclerView) edit.findViewById(R.id.color_rv)).getChildAt(2).performClick();
        ((SeekBar) edit.findViewById(R.id.mh_sb)).setProgress(60);
        ((SeekBar) edit.findViewById(R.id.zz_sb)).setProgress(40);
        edit.findViewById(R.id.tab_bg).performClick();
        StartApp.idle(300);
        // The background tab's first page is the RecyclerView of background cells.
        RecyclerView backgrounds = (RecyclerView) ((ViewPager) edit.findViewById(R.id.vp)).getChildAt(0);
        // Cell 4 is server background 3, as the saved detail_bg_id checks below.
        backgrounds.getChildAt(4).performClick(); // cell 0 is the own-picture button
        StartApp.idle(300);
        StartApp.show("dsr_style", edit);
        edit.findViewById(R.id.right_iv).performClick();
        StartApp.idle(500);

        assertEquals(edit.getString(R.string.edit_successful), toast());
        assertTrue(edit.isFinishing());
        DjsInfo saved = DsrRows.find("Exam");
        assertEquals(3, saved.detail_type);
        assertEquals(font, saved.fontName);
        assertEquals("#F44236", saved.textColor);
        assertEquals(60, saved.blurProgress);
        assertEquals(40, saved.maskProgress);
        assertEquals(bgUrl(3), saved.detail_bg_id);
        // Event 2100 has rebuilt the open detail page in style 4, red, over the new background
        View page = page(detail, 0);
        TextView title = page.findViewById(R.id.detail_tittle_tv);
        assertNotNull(page.findViewById(R.id.year_num_tv));
        // The saved "#F44236" at full opacity.
        assertEquals(0xFFF44236, title.getCurrentTextColor());
        assertEquals(0.4f, page.findViewById(R.id.mask_iv).getAlpha(), 0.001f);
        assertEquals(serverPixel(3), bgPixel(page, serverPixel(3)));
        StartApp.show("dsr_detail_styled", detail);
    }
}
