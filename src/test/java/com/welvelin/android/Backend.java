package com.welvelin.android;

import android.os.Looper;

import com.google.gson.Gson;
import com.welvelin.android.bean.UserInfo;
import com.welvelin.android.utils.CommonUtils;
import com.welvelin.android.utils.NoFastClickUtils;
import com.welvelin.host.BackendServer;

import butterknife.internal.DebouncingOnClickListener;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The backend stand-in for tests: one server on a free port of this machine, which the app's one backend
 * setting points at, and what it printed (its SMS codes).
 */
public class Backend {
    private static BackendServer server;
    private static final ByteArrayOutputStream log = new ByteArrayOutputStream();

    public static synchronized void start() {
        openTaps();
        if (server == null) {
            final PrintStream out = System.out;
            System.setOut(new PrintStream(new java.io.OutputStream() {
                @Override
                public void write(int b) {
                    out.write(b);
                    synchronized (log) {
                        log.write(b);
                    }
                }
            }, true));
            server = BackendServer.start(0);
            System.setProperty("welvelin.backend", "http://127.0.0.1:" + server.port());
        }
    }

    /** The last code the backend "texted" to the phone. */
    public static String smsCode(String phone) {
        String text;
        synchronized (log) {
            text = log.toString();
        }
        Matcher m = Pattern.compile("SMS code for " + Pattern.quote(phone) + ": (\\d+)").matcher(text);
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** Runs the main thread, its clock moving on with real time (delayed posts), until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Signs the phone in through the real API (SMS code, login) and stores the user as the app does. */
    public static UserInfo signIn(String phone) throws Exception {
        start();
        OkHttpClient http = new OkHttpClient();
        http.newCall(new Request.Builder().url(GlobalConfig.BASE_URL + "/api/user/sms")
                .post(new FormBody.Builder().add("phone", phone).build()).build()).execute().close();
        okhttp3.Response reply = http.newCall(new Request.Builder().url(GlobalConfig.BASE_URL + "/api/user/login")
                .post(new FormBody.Builder().add("phone", phone).add("code", smsCode(phone)).build()).build()).execute();
        UserInfo user = new Gson().fromJson(reply.body().string(), UserInfo.class);
        CommonUtils.setUserInfo(user);
        return user;
    }

    /**
     * Opens the app's tap guards, whose state is static and outlives a test: ButterKnife drops taps until the main
     * thread has run after the last one, and NoFastClickUtils drops taps within 500 ms of real time.
     */
    public static void openTaps() {
        try {
            Field last = NoFastClickUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
