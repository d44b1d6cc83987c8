/*
 * Runs the app's startup network bootstrap and its font download against the local HTTP server
 * that StubServerProcess serves from its DATA folder. It then checks what NetDataMgr, Constants
 * and the file system hold. Before each test the server is started and newProcess empties the
 * statics the bootstrap fills, so until waits for fresh values rather than finding ones a previous
 * test left. launch and launchHome start the app through SplashActivity. until idles the main
 * looper while OkHttp answers on real threads, and get fetches a URL directly so served bytes and
 * replies can be compared.
 */
package com.zy.timetoolsgp.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zy.timetoolsgp.Constants;
import com.zy.timetoolsgp.R;
import com.zy.timetoolsgp.StartApp;
import com.zy.timetoolsgp.StubServerProcess;
import com.zy.timetoolsgp.activitys.EditDsrStyleActivity;
import com.zy.timetoolsgp.activitys.MainActivity;
import com.zy.timetoolsgp.activitys.SplashActivity;
import com.zy.timetoolsgp.beans.BgmBean;
import com.zy.timetoolsgp.beans.DetailBgBean;
import com.zy.timetoolsgp.beans.TTFEntity;
import com.zy.timetoolsgp.dialogs.NewVersionDialog;
import com.zy.timetoolsgp.interfaces.DownloadTTFListener;
import com.zy.timetoolsgp.manager.DjsMg;
import com.zy.timetoolsgp.manager.NetDataMgr;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * J42 (bootstrap after ApiToken, font download from the CDN) and J6 (update prompt), against the
 * server stand-in in stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServerBootstrapTest {
    /**
     * A per-test folder that JUnit deletes afterwards. It holds the download target and the copied
     * server data.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void server() throws Exception {
        StubServerProcess.start();
        newProcess();
    }

    @Test
    public void bootstrapFillsNetDataMgr() throws Exception {
        launch();
        NetDataMgr data = NetDataMgr.getInstance();
        // The bootstrap answers on network threads, so nothing is read until all four results have
        // arrived.
        until(() -> data.getUserInfoBean() != null && data.getBacklogBgmBean() != null && data.getTTFEntities() != null
                && Constants.sCheckUpdateBean != null);

        List<DetailBgBean.DataBean> bgs = data.getDetailBGBeanList();
        // Four backgrounds; the full image URL of the first ends with the server's bg path.
        assertEquals(4, bgs.size());
        assertTrue(bgs.get(0).getImg().endsWith("/files/bg/bg_01_sky.png"));
        // The thumbnail URL must serve exactly the bytes of bg/little/bg_01_sky.png in the
        // server's DATA folder.
        assertArrayEquals(Files.readAllBytes(new File(StubServerProcess.DATA, "bg/little/bg_01_sky.png").toPath()),
                get(bgs.get(0).getLittle()));

        List<TTFEntity.TTFBean> fonts = data.getTTFEntities();
        assertEquals(3, fonts.size());
        // The first font has an empty link. The second links to the Sans.ttf that the download
        // test fetches.
        assertEquals("", fonts.get(0).getLink());
        assertTrue(fonts.get(1).getLink().endsWith("/ttf/Sans.ttf"));

        BgmBean.DataBean.ListBean music = data.getBacklogBgmBean().getData().getList();
        // Both track lists hold two entries.
        assertEquals(2, music.get_$0().size());
        assertEquals(2, music.getEn().size());
        // the first track is free, the others locked until unlocked
        assertEquals(Arrays.asList(true, false), music.getIsUnClock());

        // The guest login's user name starts with Guest, and the server reports app version 1.
        assertTrue(data.getUserInfoBean().getUsername().startsWith("Guest"));
        assertEquals(1, Constants.sCheckUpdateBean.getData().getApp_version());
    }

    @Test
    public void fontDownloadsToTtfFolder() throws Exception {
        MainActivity main = launchHome();
        // the server has version 1, the one installed: no update prompt
        assertNull(dialog(main, NewVersionDialog.class));
        // The style editor opens on the first countdown, passed under djs_info.
        Intent style = new Intent(main, EditDsrStyleActivity.class).putExtra("djs_info", DjsMg.getDjsList(false).get(0));
        EditDsrStyleActivity activity = Robolectric.buildActivity(EditDsrStyleActivity.class, style).setup().get();
        // The tab_other tab brings up the font list ttf_rv.
        activity.findViewById(R.id.tab_other).performClick();
        StartApp.idle(500);
        RecyclerView fonts = activity.findViewById(R.id.ttf_rv);
        File file = new File(FileUtils.TTF_DOWNLOAD_PATH, "Sans.ttf");
        // Deleted first, so a file left by an earlier run cannot skip the download.
        file.delete();

        // the CDN out of reach: the download fails and its dialog closes
        String cdn = NetWorkUtils.CDN_HOST;
        // Nothing is expected to listen on loopback port 1, so the download fails quickly.
        // CDN_HOST is put back right after, so the next attempt reaches the server.
        NetWorkUtils.CDN_HOST = "http://127.0.0.1:1";
        int failed = ShadowDialog.getShownDialogs().size();
        fonts.findViewHolderForAdapterPosition(1).itemView.performClick();
        // This attempt has ended once a new dialog has been shown and has since closed.
        until(() -> ShadowDialog.getShownDialogs().size() > failed && !ShadowDialog.getLatestDialog().isShowing());
        NetWorkUtils.CDN_HOST = cdn;

        int dialogs = ShadowDialog.getShownDialogs().size();
        fonts.findViewHolderForAdapterPosition(1).itemView.performClick();
        until(() -> ShadowDialog.getShownDialogs().size() > dialogs && !ShadowDialog.getLatestDialog().isShowing());

        // the download dialog counted up to 100 % and closed
        TextView progress = ShadowDialog.getLatestDialog().findViewById(R.id.progress_tv);
        // The latest dialog is the download's progress dialog, and its text stays readable after
        // it closes.
        assertEquals("100%", progress.getText().toString());

        // The file on disk must equal the server's ttf/Sans.ttf byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(StubServerProcess.DATA, "ttf/Sans.ttf").toPath()),
                Files.readAllBytes(file.toPath()));

        // chosen again: the file is there, nothing downloads
        int shown = ShadowDialog.getShownDialogs().size();
        fonts.findViewHolderForAdapterPosition(1).itemView.performClick();
        StartApp.idle(500);
        // No new dialog shows that the existing file was used and no download started.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /** J42: a downloaded font is whole on disk when its completion is reported. */
    @Test
    public void downloadIsWholeWhenComplete() throws Exception {
        // A one-element array, so the anonymous listener can record the file length it sees at
        // completion.
        long[] written = {-1};
        // A 20000-byte body goes to a temporary file. The assertion right after the call expects
        // complete to have run by then, with all 20000 bytes already in the file.
        FileUtils.writeResponseToDisk(tmp.newFile("Sans.ttf").getPath(), Response.success(ResponseBody.create(null, new byte[20000])), new DownloadTTFListener() {
            @Override public void progress(int progress) { }
            @Override public void complete(String path) { written[0] = new File(path).length(); }
            @Override public void fail(String message) { }
        });
        assertEquals(20000, written[0]);
    }

    /** J6: an update check the server refuses (a token it no longer knows) is kept as refused. */
    @Test
    public void refusedUpdateCheckIsKept() throws Exception {
        // The server does not know this token. Its refusal must still be stored, with is_success
        // false.
        NetDataMgr.getInstance().setToken("expired");
        NetWorkUtils.checkUpdate();
        // Returns once checkUpdate has stored any answer, refused or not.
        until(() -> Constants.sCheckUpdateBean != null);
        assertFalse(Constants.sCheckUpdateBean.isIs_success());
    }

    @Test
    public void newerVersionOnServerOpensUpdateDialog() throws Exception {
        Path data = tmp.newFolder("data").toPath();
        // Copies the whole DATA tree into a temporary folder, so the version change below leaves
        // the shared data untouched.
        try (Stream<Path> files = Files.walk(StubServerProcess.DATA.toPath())) {
            // Files.walk yields each directory before its contents, so directories exist before
            // files are copied into them.
            for (Path f : (Iterable<Path>) files::iterator) {
                Path to = data.resolve(StubServerProcess.DATA.toPath().relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(to); else Files.copy(f, to);
            }
        }
        // Version 2 on the server against version 1 installed is what brings up the prompt.
        Files.write(data.resolve("version.txt"), "2\n".getBytes(StandardCharsets.UTF_8));
        StubServerProcess.start(data.toFile());

        MainActivity main = launchHome();

        NewVersionDialog update = dialog(main, NewVersionDialog.class);
        assertNotNull(update);
        assertTrue(update.getDialog().isShowing());
    }

    @Test
    public void requestWithBadSignIsRefused() throws Exception {
        launch();
        // Waits for the token from the launch's guest login; newProcess had set it to the empty
        // string.
        until(() -> !NetDataMgr.getInstance().getToken().isEmpty());
        // the map ApiVersion is sent, signed as the app signs it
        Map<String, Object> map = new HashMap<>();
        map.put("version", Constants.API_Version);
        // The same ANDROID_ID that newProcess stores, so the request matches the one the app
        // itself sends.
        map.put("phoneId", "5e1f0c2a9b7d4e31");
        map.put("token", NetDataMgr.getInstance().getToken());
        // getSign runs before sign is put, so it covers only the other three entries.
        map.put("sign", NetWorkUtils.getSign(map));
        assertTrue(apiVersion(map).contains("\"is_success\":true"));

        // Changing one signed field without signing again makes the server answer with wrong sign.
        map.put("phoneId", "another-phone");
        assertEquals("{\"is_success\":false,\"message\":\"wrong sign\"}", apiVersion(map));
    }

    private static String apiVersion(Map<String, Object> map) throws Exception {
        StringBuilder query = new StringBuilder();
        // TreeMap sorts the keys, giving the fixed order phoneId, sign, token, version. The values
        // are appended without URL encoding.
        for (Map.Entry<String, Object> e : new TreeMap<>(map).entrySet()) {
            query.append(query.length() == 0 ? "?" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        return new String(get(NetWorkUtils.API_HOST + "/Api/ApiVersion/" + query), StandardCharsets.UTF_8);
    }

    /**
     * A new app process in the reused test sandbox: the statics that the bootstrap fills are empty
     * again, EventBus is new (the old one may hold a main-thread post that the looper reset
     * dropped), and the device has its ANDROID_ID (the guest login's phoneId).
     */
    public static void newProcess() throws Exception {
        // With defaultInstance null, the next EventBus.getDefault builds a new bus.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // Reset so that the next launch does not treat a token request as already in flight.
        Field requestingToken = NetWorkUtils.class.getDeclaredField("isRequestingToken");
        requestingToken.setAccessible(true);
        requestingToken.set(null, false);
        NetDataMgr data = NetDataMgr.getInstance();
        // These are the fields until waits on. Left filled, the wait would pass at once on data
        // from an earlier test.
        for (String name : new String[]{"mDetailBGBeanList", "mBacklogBgmBean", "mTTFEntities", "mUserInfoBean"}) {
            Field f = NetDataMgr.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(data, null);
        }
        // Empty rather than null, because requestWithBadSignIsRefused calls isEmpty on the token
        // while waiting.
        data.setToken("");
        Constants.sCheckUpdateBean = null;
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2a9b7d4e31");
    }

    /** Starts the app from its launcher intent: the splash runs the bootstrap. */
    public static void launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher action and category, as a tap on the home screen sends them.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
    }

    /** Starts the app and returns the home screen once the splash has opened it. */
    public static MainActivity launchHome() throws Exception {
        launch();
        // Waits up to 15000 ms for the splash to start MainActivity, and takes that intent.
        Intent home = StartApp.waitForStart(RuntimeEnvironment.getApplication(), MainActivity.class, 15000);
        // MainActivity is built only after the user info has arrived, so it sees the bootstrap's
        // data.
        until(() -> NetDataMgr.getInstance().getUserInfoBean() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        StartApp.idle(500);
        return main;
    }

    /** Idles the main looper while the network threads answer, until the condition holds. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        // At most 600 rounds of 100 ms idle plus a 30 ms sleep, about 78 s, before the final
        // assert reports a timeout.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            StartApp.idle(100);
            Thread.sleep(30); // the server and OkHttp answer in real time, slower on a loaded machine
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T dialog(androidx.fragment.app.FragmentActivity activity, Class<T> type) {
        // Returns the first fragment of the given type in the support fragment manager, or null
        // when none matches.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        return null;
    }

    static byte[] get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // getInputStream throws for an HTTP error status, so a failed request fails the test
        // instead of returning a body.
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        } finally {
            // Runs even when reading throws, so the connection is always released.
            c.disconnect();
        }
    }
}
