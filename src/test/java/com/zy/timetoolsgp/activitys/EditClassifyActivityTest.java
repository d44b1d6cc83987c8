/*
 * Tests categories: adding one from the home screen's drawer, and renaming or deleting one through
 * the swipe menu of EditClassifyActivity. A new category's icon is either a preset or a gallery
 * picture run through the crop screen. Every test starts from a fresh install through DsrScreens,
 * and the add or edit dialog is found as an AddNewClassifyDialog fragment. Results are checked
 * both on screen and in ClassifyMgr and DjsMg.
 */
package com.zy.timetoolsgp.activitys;

import static com.zy.timetoolsgp.fragments.DsrScreens.find;
import static com.zy.timetoolsgp.fragments.DsrScreens.launch;
import static com.zy.timetoolsgp.fragments.DsrScreens.started;
import static com.zy.timetoolsgp.fragments.DsrScreens.swipeMenu;
import static com.zy.timetoolsgp.fragments.DsrScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.StartApp;
import com.zy.timetoolsgp.beans.ClassifyBean;
import com.zy.timetoolsgp.beans.DjsInfo;
import com.zy.timetoolsgp.dialogs.AddNewClassifyDialog;
import com.zy.timetoolsgp.fragments.DsrScreens;
import com.zy.timetoolsgp.manager.ClassifyMgr;
import com.zy.timetoolsgp.manager.DjsMg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/** J9 categories: added from the drawer, renamed and deleted in EditClassifyActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditClassifyActivityTest {

    @Before
    public void freshInstall() throws Exception {
        DsrScreens.freshInstall();
    }

    /**
     * The idle lets the dialog fragment's transaction commit before it is looked up; the Dialog of
     * the found fragment is returned.
     */
    private static Dialog openAddDialog(FragmentActivity activity, View addButton) throws Exception {
        addButton.performClick();
        StartApp.idle(300);
        return find(activity.getSupportFragmentManager(), AddNewClassifyDialog.class).getDialog();
    }

    private static ClassifyBean last() {
        List<ClassifyBean> all = ClassifyMgr.getInstance().getClassifyBeans();
        // The newest category is the last one in ClassifyMgr's list; this needs at least one
        // category.
        return all.get(all.size() - 1);
    }

    @Test
    public void addFromDrawerWithPresetIconOrPicture() throws Exception {
        MainActivity main = launch();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        StartApp.idle(300);
        Dialog dialog = openAddDialog(main, main.findViewById(R.id.add_classify_ll));
        DsrScreens.shot("classify_add", dialog);
        dialog.findViewById(R.id.add_iv).performClick();
        // The name is checked first, then the icon; each refusal shows a toast and leaves the
        // dialog open.
        assertEquals("Enter a category name", toast());
        ((EditText) dialog.findViewById(R.id.tittle_et)).setText("Travel");
        dialog.findViewById(R.id.add_iv).performClick();
        assertEquals("Choose an icon", toast());
        RecyclerView icons = dialog.findViewById(R.id.classify_head_rv);
        icons.getChildAt(3).performClick(); // the third preset
        dialog.findViewById(R.id.add_iv).performClick();
        StartApp.idle(300);
        assertFalse(dialog.isShowing());
        assertEquals("Travel", last().getName());
        // Cell 3 is saved as head_3; cell 0 opens the gallery instead, as the second half of the
        // test shows.
        assertEquals("R.mipmap.head_3", last().getClassify_ico_path());
        RecyclerView drawer = main.findViewById(R.id.classify_rv);
        assertEquals("Travel", ((TextView) drawer.getChildAt(5).findViewById(R.id.classify_name)).getText().toString());

        // A picture: the gallery, then the crop screen, which writes the icon file. On a device the
        // public Pictures folder lies in external storage; Robolectric keeps the two apart.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        dialog = openAddDialog(main, main.findViewById(R.id.add_classify_ll));
        ((EditText) dialog.findViewById(R.id.tittle_et)).setText("Sea");
        ((RecyclerView) dialog.findViewById(R.id.classify_head_rv)).getChildAt(0).performClick();
        // Activities started for a result are queued on the shadow, and results are handed back
        // through receiveResult.
        ShadowActivity shadow = shadowOf(main);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A picked gallery image makes the activity start the crop screen next.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // content://…fileprovider/external/…
        // Turns the provider URI back into a file: the path after "/external/" is relative to the
        // external storage folder set above.
        File picture = new File(Environment.getExternalStorageDirectory(), out.getPath().substring("/external/".length()));
        // The test plays the crop screen itself and writes the cropped picture that screen would
        // produce.
        try (OutputStream o = new FileOutputStream(picture)) {
            Bitmap teal = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            teal.eraseColor(0xff00897b);
            teal.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadow.receiveResult(crop, Activity.RESULT_OK, null);
        dialog.findViewById(R.id.add_iv).performClick();
        StartApp.idle(300);
        assertEquals("Sea", last().getName());
        // A picture icon is stored as its file path, whereas a preset is stored by name.
        assertEquals(picture.getPath(), last().getClassify_ico_path());
        ImageView icon = drawer.getChildAt(6).findViewById(R.id.classify_iv);
        for (int i = 0; i < 30 && icon.getDrawable() == null; i++) StartApp.idle(100); // Glide decodes off the main thread
        assertNotNull(icon.getDrawable());
        StartApp.show("classify_drawer", main);
    }

    @Test
    public void renameAndDeleteThroughSwipeMenu() throws Exception {
        MainActivity main = launch();
        ClassifyMgr.getInstance().addClassify("Travel", "R.mipmap.head_3"); // id 5
        // The countdown Trip is put in the new category, so deleting the category has to move it.
        DsrScreens.addRow("Trip", 5, 1, 0);
        main.findViewById(R.id.edit_classify_ll).performClick();
        EditClassifyActivity edit = Robolectric.buildActivity(EditClassifyActivity.class,
                started(main, EditClassifyActivity.class)).setup().get();
        StartApp.idle(300);
        StartApp.show("classify_edit", edit);
        ListView list = edit.findViewById(R.id.classify_lv);

        // The last argument picks the menu action: 0 edits, 1 deletes, as the inline comments
        // show.
        swipeMenu(list, 0, 0); // edit "Life"
        Dialog dialog = find(edit.getSupportFragmentManager(), AddNewClassifyDialog.class).getDialog();
        ((EditText) dialog.findViewById(R.id.tittle_et)).setText("Home");
        dialog.findViewById(R.id.add_iv).performClick();
        StartApp.idle(300);
        assertEquals("Home", ((TextView) list.getChildAt(0).findViewById(R.id.classify_name)).getText().toString());
        assertEquals("Home", ClassifyMgr.getInstance().getClassifyBeans().get(0).getName());

        swipeMenu(list, 0, 1); // ids below 5 stay
        assertEquals("This category can't be deleted", toast());
        // Still 5 rows: the refused delete removed nothing.
        assertEquals(5, list.getCount());

        swipeMenu(list, 4, 1); // "Travel" goes, its countdown moves to category 1
        // One row fewer after Travel is deleted.
        assertEquals(4, list.getCount());
        assertFalse(ClassifyMgr.getInstance().checkClassifyExitById(5));
        // Every countdown titled Trip must now sit in category 1.
        for (DjsInfo info : DjsMg.getAllDjsList()) {
            if (info.title.equals("Trip")) assertEquals(1, info.classify_id);
        }
    }
}
