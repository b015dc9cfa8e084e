/*
 * Starts one FixboxServer for the whole test JVM in a static block and publishes its URL through
 * the fixbox.base_url and testin.base_url system properties, so the values are set before any
 * subclass runs a test. Before each test, static app state is reset: touch mode, the login flag,
 * the current user, the WeChat pay result and EventBus's default bus. After each test, the app's
 * in-flight Volley requests are drained. Helpers let subclasses sign in and call the server over
 * plain HTTP with the stored token, launch or follow activities through Robolectric, pump the main
 * looper until a condition holds, and read the visible text of a view tree.
 */
package com.zenberel.fixboxclient;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.zenberel.fixboxclient.service.RequestManager;
import com.zenberel.fixboxclient.utils.PrefUtils;
import com.zenberel.fixboxclient.wxapi.WXPayEntryActivity;
import com.zenberel.fixboxserver.FixboxServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

/**
 * Base of the job tests: one backend stand-in for the whole run (FixBoxApi reads its URL once),
 * a fresh app state per test, and the waits a user's eyes would do.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static, so the server and everything it has recorded live for the whole run. Data left by
     * one test is still there for later ones.
     */
    protected static final FixboxServer SERVER = new FixboxServer();

    static {
        try {
            // A failure is rethrown unchecked because a static initializer cannot throw checked
            // exceptions. Every subclass then fails to load instead of running against no server.
            SERVER.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String base = SERVER.baseUrl();
        System.setProperty("fixbox.base_url", base);
        // The testin property gets baseUrl() minus its final character. Since post appends paths
        // like "User/sendVerify" straight onto baseUrl(), that final character is the trailing
        // separator.
        System.setProperty("testin.base_url", base.substring(0, base.length() - 1));
    }

    @Before
    public void resetAppState() throws Exception {
        // windows open in touch mode, as on a phone: no list row is selected by a relayout
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // The login flag goes back to true for each test. LoginSessionTest expects it to be false
        // after a redirect to the login screen and true again after a sign-in.
        AppData.lauchLogin = true;
        AppData.setUser(null);
        // A preset cancel result, so no test inherits another test's pay outcome.
        WXPayEntryActivity.setResultForTest("cancel");
        // Clearing EventBus's private static defaultInstance makes the next getDefault() build a
        // fresh bus. Subscribers registered by an earlier test, such as LoginSessionTest.Reloads,
        // then stop receiving events.
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Lets the app's last requests be delivered before the looper is reset: Volley holds back
     * every later request to a URL whose earlier request was never delivered.
     */
    @After
    public void finishRequests() throws Exception {
        // RequestManager's queue is a static field read by reflection. Null means no queue exists
        // yet, so nothing can be pending.
        Field queueField = RequestManager.class.getDeclaredField("mRequestQueue");
        queueField.setAccessible(true);
        Object queue = queueField.get(null);
        if (queue == null) {
            return;
        }
        // mCurrentRequests is Volley's set of requests that were added but not yet finished.
        // waitFor pumps the main looper, where replies are delivered, until the set is empty or
        // ten seconds pass.
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        final Set<?> requests = (Set<?>) current.get(queue);
        waitFor(() -> {
            // The set is changed from Volley's own threads, so the check locks on it to read a
            // consistent state.
            synchronized (requests) {
                return requests.isEmpty();
            }
        });
    }

    /** Signs a new user in as the login screen would, and stores the token. */
    protected String signIn(String phone) throws Exception {
        // Two synchronous HTTP calls: the server first issues a code for this phone, then the
        // login uses the code read straight from the server. No SMS and no screen are involved.
        post("User/sendVerify", "phoneNumber=" + phone);
        String reply = post("User/loginOrRigester",
                "phoneNumber=" + phone + "&verifyCode=" + SERVER.verifyCode(phone));
        // Pulls the accessToken value out of the JSON reply with a regex, where (?s) lets .* cross
        // newlines. For example, a reply of {"accessToken":"abc","success":1} yields "abc".
        String token = reply.replaceAll("(?s).*\"accessToken\"\\s*:\\s*\"([^\"]+)\".*", "$1");
        // Stored under the preference keys the app reads, so the app's later requests and post()
        // both carry this token.
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "accessToken", token);
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "phoneNumber", phone);
        return token;
    }

    /** A call to the stand-in as the app would make it, with the stored token. */
    protected String post(String path, String form) throws Exception {
        // With no token stored, the form goes out as given, as with sendVerify before sign-in. The
        // token is URL-encoded because it is appended to a form body.
        String token = PrefUtils.getString(RuntimeEnvironment.getApplication(), "accessToken");
        if (token != null) {
            form = form + "&accessToken=" + URLEncoder.encode(token, "UTF-8");
        }
        // Runs on the test thread through HttpURLConnection, not the app's Volley queue, so it
        // needs no looper pumping and returns only after the server has answered.
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // setDoOutput makes this a POST. The body is written and the stream closed before the
        // reply is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // An error status makes getInputStream throw, which fails the test. The \A delimiter makes
        // next() return the whole body as one token, and an empty body gives "".
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    /**
     * The passed intent is re-pointed at cls. setup() then runs create, start and resume, and the
     * live activity is returned.
     */
    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls))
                .setup().get();
    }

    /** Opens the screen the app last started, as Android would. */
    protected Activity follow() {
        // Each call consumes one started intent, so successive calls follow successive starts in
        // order.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            fail("no screen was started");
        }
        try {
            // The activity class is looked up by the component's name and built with the very
            // intent the app sent, so its extras and flags reach the new screen.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (replies arrive on it), or fails. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds of wall-clock time. Each pass first runs all due main-looper tasks and then
        // checks, so a condition already true after one idle returns without sleeping. The 10 ms
        // sleep gives the server and Volley threads time to answer.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /** The texts a user sees on the screen, in order, one per line. */
    protected static String screenText(View view) {
        return screenText(view, false);
    }

    /** With onScreenOnly, the texts of laid-out views outside the screen (other pager pages) are left out. */
    protected static String screenText(View view, boolean onScreenOnly) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb, onScreenOnly);
        return sb.toString();
    }

    protected static String screenText(Activity activity) {
        return screenText(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first, children in index order, so lines follow the view tree's order.
     */
    private static void collect(View view, StringBuilder sb, boolean onScreenOnly) {
        // An INVISIBLE or GONE view hides its whole subtree. With onScreenOnly, a laid-out view
        // with an empty global visible rectangle, such as an off-screen pager page, is pruned too.
        // A view not yet laid out is kept.
        if (view.getVisibility() != View.VISIBLE
                || (onScreenOnly && view.isLaidOut() && !view.getGlobalVisibleRect(new Rect()))) {
            return;
        }
        // Empty texts add no blank lines. Buttons and EditTexts are TextViews, so their texts
        // count as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb, onScreenOnly);
            }
        }
    }
}
