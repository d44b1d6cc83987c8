/*
 * Starts a local HTTP server as a child JVM, one per data folder, and points the app's API and CDN
 * hosts at it. start waits on the child's merged output until the line that announces the
 * listening address, and takes the URL from that line. It then hands the same reader to a daemon
 * thread, which keeps reading so the child never stalls on a full pipe and records any verify
 * codes the child prints. The URL map is only touched inside the synchronized start methods. The
 * code map is concurrent because drain threads write it while tests read it.
 */
package com.zy.timetoolsgp;

import com.zy.timetoolsgp.util.NetWorkUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs stubs/server/StubServer.java on loopback for the start and the tests, and points the app
 * at it through the timetools.api.host / timetools.cdn.host settings.
 */
public final class StubServerProcess {
    public static final File FEEDBACK = new File("target/feedback.log");
    public static final File DATA = new File("stubs/server/data");
    /** One server per data folder, by its path. */
    private static final Map<String, String> urls = new HashMap<>();
    /** The verify codes the server printed (no SMS here), by phone number. */
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final String CODE_LINE = "StubServer verify code for ";

    public static synchronized String start() throws Exception {
        return start(DATA);
    }

    /**
     * Runs a server on the given data folder (e.g. a test's changed copy of {@link #DATA}) unless
     * one already runs there, and points the app at it.
     */
    public static synchronized String start(File dataDir) throws Exception {
        // Keyed by absolute path, so a relative and an absolute form of one folder share a server;
        // a repeat call for the same folder only re-points the hosts below.
        String url = urls.get(dataDir.getAbsolutePath());
        if (url == null) {
            String java = System.getProperty("java.home") + "/bin/java";
            // Port 0 lets the server take any free port, which is why the URL has to be read from
            // its output rather than built here.
            Process process = new ProcessBuilder(java, "stubs/server/StubServer.java", "0", dataDir.getPath(),
                    FEEDBACK.getPath()).redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String line;
            // Skips all startup output; the loop stops at the announcement, or at end of stream if
            // the child exits first.
            while ((line = out.readLine()) != null && !line.contains("listening on ")) { }
            if (line == null) throw new IllegalStateException("StubServer did not start");
            url = line.substring(line.indexOf("http://")).trim();
            Thread drain = new Thread(() -> {
                try {
                    for (String l; (l = out.readLine()) != null; ) {
                        if (l.startsWith(CODE_LINE)) {
                            // A line "StubServer verify code for 5551234: 4321" splits into
                            // "5551234" and "4321"; a later code for the same phone replaces the
                            // earlier one.
                            String[] phoneCode = l.substring(CODE_LINE.length()).split(": ");
                            CODES.put(phoneCode[0], phoneCode[1].trim());
                        }
                    }
                } catch (Exception ignored) { }
            });
            drain.setDaemon(true);
            drain.start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            urls.put(dataDir.getAbsolutePath(), url);
        }
        // Set on every call, even when the server already runs, so switching between data folders
        // re-targets the app each time.
        System.setProperty("timetools.api.host", url);
        System.setProperty("timetools.cdn.host", url);
        // NetWorkUtils reads the settings once, when it loads: a later server is set on it directly
        NetWorkUtils.API_HOST = url;
        NetWorkUtils.CDN_HOST = url;
        return url;
    }

    /** The last verify code the server sent to this phone, or null. */
    public static String verifyCode(String phone) {
        return CODES.get(phone);
    }
}
