package com.zy.timetoolsgp;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs stubs/server/StubServer.java on loopback for the start and the tests, and points the app
 * at it through the timetools.api.host / timetools.cdn.host settings.
 */
public final class StubServerProcess {
    public static final File FEEDBACK = new File("target/feedback.log");
    private static Process process;
    private static String url;
    /** The verify codes the server printed (no SMS here), by phone number. */
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final String CODE_LINE = "StubServer verify code for ";

    public static synchronized String start() throws Exception {
        if (process == null) {
            String java = System.getProperty("java.home") + "/bin/java";
            process = new ProcessBuilder(java, "stubs/server/StubServer.java", "0", "stubs/server/data",
                    FEEDBACK.getPath()).redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = out.readLine()) != null && !line.contains("listening on ")) { }
            if (line == null) throw new IllegalStateException("StubServer did not start");
            url = line.substring(line.indexOf("http://")).trim();
            Thread drain = new Thread(() -> {
                try {
                    for (String l; (l = out.readLine()) != null; ) {
                        if (l.startsWith(CODE_LINE)) {
                            String[] phoneCode = l.substring(CODE_LINE.length()).split(": ");
                            CODES.put(phoneCode[0], phoneCode[1].trim());
                        }
                    }
                } catch (Exception ignored) { }
            });
            drain.setDaemon(true);
            drain.start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        }
        System.setProperty("timetools.api.host", url);
        System.setProperty("timetools.cdn.host", url);
        return url;
    }

    /** The last verify code the server sent to this phone, or null. */
    public static String verifyCode(String phone) {
        return CODES.get(phone);
    }
}
