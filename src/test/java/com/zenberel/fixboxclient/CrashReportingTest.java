/*
 * Tests the crash path end to end. Each start simulates a fresh process by clearing CrashHandler's
 * static instance and installing a recording default handler before StartActivity runs. Each crash
 * throws an uncaught exception on a new thread, and the test then inspects the server's crash
 * reports and what reached the recording handler. Online, one crash per process is expected to
 * produce one report and one pass-on, and the process is then killed. Offline, the crash is
 * expected to be held back and sent inside the next report from a later start. The JVM's own
 * default handler is saved before and restored after each test.
 */
package com.zenberel.fixboxclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;

import com.testin.agent.crash.CrashHandler;
import com.zenberel.fixboxclient.ui.StartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Crash reporting: the start installs Testin's CrashHandler, which reports an uncaught exception
 * to the stand-in's /cpi/crash and passes it on to the handler that was there before.
 */
public class CrashReportingTest extends AppTestBase {

    /** What reached the handler Android had installed before the app started. */
    private final List<Throwable> passedOn = new ArrayList<>();
    /**
     * Needed because startApp replaces the JVM-wide default handler, which would otherwise leak
     * into every later test class.
     */
    private Thread.UncaughtExceptionHandler jvmHandler;

    @Before
    public void keepJvmHandler() {
        jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void restoreJvmHandler() {
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }

    @Test
    public void aCrashIsReportedOnceThenPassedOn() throws Exception {
        startApp();
        // Counts are compared with this starting value because the server, and its list of
        // reports, is shared by all tests in the run.
        int reports = SERVER.crashReports().size();
        crash("job12-crash-once");
        assertEquals(reports + 1, SERVER.crashReports().size());
        assertTrue(last().contains("job12-crash-once"));
        assertEquals("job12-crash-once", passedOn.get(0).getMessage());

        // a further crash is not reported again: the process ends
        crash("job12-crash-again");
        // Still exactly one report and one pass-on: the second crash reaches neither the server
        // nor the earlier handler.
        assertEquals(reports + 1, SERVER.crashReports().size());
        assertEquals(1, passedOn.size());
        // Robolectric's ShadowProcess records the kill of this pid instead of ending the JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void offlineTheCrashIsCachedAndSentWithTheNextReport() throws Exception {
        startApp();
        setOnline(false);
        int reports = SERVER.crashReports().size();
        crash("job12-crash-offline");
        // Offline, the server gets nothing, yet the crash still reaches the earlier handler.
        assertEquals(reports, SERVER.crashReports().size());
        assertEquals(1, passedOn.size());

        // the app is started again, online, and crashes again
        setOnline(true);
        // The restart clears the crash handler again and installs a new recording lambda. That
        // lambda adds to the same passedOn list, hence the total of 2 below.
        startApp();
        crash("job12-crash-online");
        assertEquals(reports + 1, SERVER.crashReports().size());
        assertTrue(last().contains("job12-crash-online"));
        // One report carries both messages: the crash cached while offline goes out together with
        // the new one.
        assertTrue(last().contains("job12-crash-offline"));
        assertEquals(2, passedOn.size());
    }

    /** A new app process: Android's own handler is in place before the start runs TestinAgent.init. */
    private void startApp() throws Exception {
        // Clearing the static instance lets the start install a new handler, as it would in a new
        // process.
        Field instance = CrashHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Set before the launch, so the handler the start installs finds this lambda as the
        // previous handler and forwards to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        launch(StartActivity.class, new Intent());
    }

    /** An exception nothing catches, on a thread of the app. */
    private static void crash(String message) throws InterruptedException {
        // A separate thread makes the exception uncaught, so it goes to the default handler. join
        // returns only after that handler has run on the dying thread, so the asserts that follow
        // see its effects.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        thread.join();
    }

    private static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The last argument is isConnected, so offline means both a DISCONNECTED state and no
        // connection, on Wi-Fi.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, online));
    }

    /**
     * The newest report, the one the last crash produced.
     */
    private static String last() {
        List<String> reports = SERVER.crashReports();
        return reports.get(reports.size() - 1);
    }
}
