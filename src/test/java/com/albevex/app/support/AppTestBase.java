package com.albevex.app.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.albevex.app.bean.GlobalProfile;
import com.albevex.app.network.Login;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs the app under Robolectric against one backend stand-in a JVM, set back to its seed data
 * before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendServer server;

    /**
     * The app's requests that have not ended. The client's pool counts them: a request has posted
     * all of its answer to the main looper by the time it ends.
     */
    private static final AtomicInteger requestsUnderWay = new AtomicInteger();

    private static final class RequestPool extends ThreadPoolExecutor {
        RequestPool() {
            super(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<>());
        }

        @Override
        public void execute(Runnable request) {
            requestsUnderWay.incrementAndGet();
            super.execute(request);
        }

        @Override
        protected void afterExecute(Runnable request, Throwable thrown) {
            requestsUnderWay.decrementAndGet();
        }
    }

    @Before
    public void startServer() throws Exception {
        // The app keeps its database helper in a static field: each test gets a fresh one.
        java.lang.reflect.Field helper = Class.forName("com.albevex.app.db.DatabaseHelper").getDeclaredField("singleton");
        helper.setAccessible(true);
        helper.set(null, null);
        if (server == null) {
            server = BackendServer.start();
            // Read when AsyncHttp is loaded, so it must be set before the app sends anything.
            System.setProperty("albevex.server", server.url());
        }
        if (!(com.albevex.app.network.AsyncHttp.mClient.getThreadPool() instanceof RequestPool)) {
            com.albevex.app.network.AsyncHttp.mClient.setThreadPool(new RequestPool());
        }
        server.store.reset();
        GlobalProfile.info.setProfile(null);
    }

    /** No answer to a test's request is handled in the next test. */
    @After
    public void endRequests() {
        waitForNetwork();
    }

    /**
     * Runs the main looper until the app has no request under way and the condition holds, as the
     * app's HTTP answers arrive there. While the stand-in holds back its answers, only the
     * condition is waited on. A condition that meets no list adapter yet is waited on.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        NullPointerException unread = null;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Thread.holdsLock(server.store) || requestsUnderWay.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                try {
                    if (condition.getAsBoolean()) {
                        return;
                    }
                } catch (NullPointerException e) {
                    unread = e;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting", unread);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the steps while the stand-in holds back its answers (it answers under its store's lock). */
    protected static void beforeAnswers(Runnable steps) {
        synchronized (server.store) {
            steps.run();
        }
    }

    /** Waits until no request of the app is under way and their answers have been handled. */
    protected static void waitForNetwork() {
        waitFor(() -> true);
    }

    /** The last dialog shown that is still showing, progress dialogs left out. */
    protected static android.app.AlertDialog dialog() {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.app.Dialog d = shown.get(i);
            if (d instanceof android.app.AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing()) {
                return (android.app.AlertDialog) d;
            }
        }
        throw new AssertionError("no dialog showing");
    }

    /** The text of the activity's TextView with the id. */
    protected static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens CommonFragmentActivity with the page of the key, as the app's screens do. */
    protected static com.albevex.app.activity.CommonFragmentActivity page(int key, int intExtra) {
        return pageController(key, intExtra).get();
    }

    /** The same page, with its controller for the lifecycle steps a test takes it through. */
    protected static org.robolectric.android.controller.ActivityController<com.albevex.app.activity.CommonFragmentActivity> pageController(int key, int intExtra) {
        Intent intent = new Intent(com.albevex.app.AlbevexContext.getInstance(), com.albevex.app.activity.CommonFragmentActivity.class)
                .putExtra(com.albevex.app.activity.CommonFragmentActivity.KEY, key)
                .putExtra(com.albevex.app.activity.CommonFragmentActivity.EXTRA_INT_KEY, intExtra);
        return Robolectric.buildActivity(com.albevex.app.activity.CommonFragmentActivity.class, intent).setup();
    }

    /** Drags down on a pull-to-refresh view from its top and lets go. */
    protected static void pull(android.view.View pullToRefresh) {
        long t = android.os.SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{android.view.MotionEvent.ACTION_DOWN, 10}, {android.view.MotionEvent.ACTION_MOVE, 120},
                {android.view.MotionEvent.ACTION_MOVE, 300}, {android.view.MotionEvent.ACTION_UP, 300}}) {
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t, step[0], 100, step[1], 0);
            pullToRefresh.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Taps the view and lets the main looper run what the tap posted. */
    protected static void click(android.view.View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity a, int id, String text) {
        ((android.widget.TextView) a.findViewById(id)).setText(text);
    }

    /** Taps a button of the activity's action bar. */
    protected static void actionBar(com.albevex.app.activity.BaseActivity a, int id) {
        click(a.getActionBarCustomView().getView().findViewById(id));
    }

    /** Opens EditorActivity with the editor of the type, as the app's screens do. */
    protected static com.albevex.app.module.editor.EditorActivity editor(String type, android.os.Bundle extra) {
        Intent intent = new Intent(com.albevex.app.AlbevexContext.getInstance(), com.albevex.app.module.editor.EditorActivity.class)
                .putExtra("editor_type", type).putExtra("editor_extra", extra);
        return Robolectric.buildActivity(com.albevex.app.module.editor.EditorActivity.class, intent).setup().get();
    }

    protected static android.os.Bundle bundle(String... keysAndValues) {
        android.os.Bundle b = new android.os.Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            b.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return b;
    }

    /** The list's own adapter, without the header and footer rows the list adds around it. */
    protected static android.widget.ListAdapter data(android.widget.ListView list) {
        android.widget.ListAdapter a = list.getAdapter();
        return a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Waits for a toast with this text. */
    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for a toast and gives its text. */
    protected static String waitForToast() {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Sends a request to the stand-in directly, as another device would; gives the body. */
    protected static String call(String method, String path, String... params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        boolean query = method.equals("GET") || method.equals("DELETE");
        URL url = new URL(server.url() + "/api/v3" + path + (query && form.length() > 0 ? "?" + form : ""));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod(method);
        if (!query) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Logs in as the app does after its login screen, storing the account; gives the token. */
    protected static String login(String phone, String password) throws IOException {
        String body = call("POST", "/session.json", "login", phone, "password", password);
        if (!Login.updateContent(body)) {
            throw new AssertionError("login refused: " + body);
        }
        return GlobalProfile.info.getProfile().getToken();
    }

    /**
     * The intent the activity started for a result. Robolectric also keeps it among all started
     * activities, so it is taken from there too.
     */
    protected static Intent startedForResult(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).getNextStartedActivity();
        return intent;
    }

    /** The activity the given one started last, built and resumed. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + intent);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
