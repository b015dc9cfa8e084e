/*
 * Checks VerificationCodeButton's 60-second countdown in fake main-looper time. start disables the
 * button and shows the seconds left. Once the time is up, the button is enabled again and shows
 * its original text.
 */
package com.zenberel.fixboxlib.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VerificationCodeButtonTest {

    @Test
    public void countsDownThenRestores() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VerificationCodeButton button = new VerificationCodeButton(activity, null);
        button.setText("获取验证码");

        button.start();
        assertTrue(button.isLoading());
        assertFalse(button.isEnabled());
        // The countdown text begins with the seconds left, which is 60 at the start.
        assertTrue(button.getText().toString().startsWith("60"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(button.isLoading());
        // After 30 s the text starts with 30, which is 60 − 30.
        assertTrue(button.getText().toString().startsWith("30"));

        // 30 + 31 = 61 s, one second past the 60 s countdown, so the last tick has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(button.isLoading());
        assertTrue(button.isEnabled());
        // The text set before start is shown again.
        assertEquals("获取验证码", button.getText().toString());
    }
}
