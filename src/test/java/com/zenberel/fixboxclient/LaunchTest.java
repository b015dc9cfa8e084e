/*
 * Checks start-up routing. The first StartActivity launch leads to the splash screen, which after
 * two seconds of looper time opens MainActivity showing its four tab labels. A second launch in
 * the same test goes straight to MainActivity, so both halves must run in one test: resetAppState
 * runs between tests.
 */
package com.zenberel.fixboxclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zenberel.fixboxclient.ui.MainActivity;
import com.zenberel.fixboxclient.ui.SplashActivity;
import com.zenberel.fixboxclient.ui.StartActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class LaunchTest extends AppTestBase {

    @Test
    public void firstLaunchShowsSplashThenMainTabsAndLaterLaunchesGoStraightToMain() throws Exception {
        launch(StartActivity.class, new Intent());
        Activity splash = follow();
        assertTrue(splash instanceof SplashActivity);

        // idleFor advances the looper's clock, so the splash's delayed start runs without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity main = follow();
        assertTrue(main instanceof MainActivity);
        String text = screenText(main);
        for (String tab : new String[] {"首页", "订单", "优惠券", "我的"}) {
            assertTrue(text, text.contains(tab));
        }

        // Intents queued earlier are dropped, so the check below reads the one made by this second
        // launch.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        launch(StartActivity.class, new Intent());
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }
}
