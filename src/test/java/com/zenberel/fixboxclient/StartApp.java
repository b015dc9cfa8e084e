/*
 * Drives the app from StartActivity to the main screen, printing each screen's text with
 * show(follow()) and idling the main looper past the splash delay. When no accessToken is stored,
 * it fills the login form with PHONE and the verification code the server records for that number.
 * It then waits for the main screen's text, idles past the location timeout and prints the screen
 * again. save draws it to a PNG at the configured display size. hasStarted only peeks at the
 * application's next started intent, so the following follow() can still take it.
 */
package com.zenberel.fixboxclient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.zenberel.fixboxclient.ui.LoginActivity;
import com.zenberel.fixboxclient.ui.MainActivity;
import com.zenberel.fixboxclient.ui.StartActivity;
import com.zenberel.fixboxclient.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the app under Robolectric (its host) against the backend stand-in, from the
 * manifest's launcher activity through the screens it opens, signs in with the code the stand-in
 * "texts" and prints the screen reached; a picture of it goes to target/start-screen.png.
 * Run with: mvn -B -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    /**
     * Typed into the login form and also used to look up the server's code, so both uses must stay
     * the same number.
     */
    private static final String PHONE = "13800138000";

    @Test
    public void start() throws Exception {
        Activity screen = launch(StartActivity.class, new Intent());
        screen = show(follow());                                   // first launch: the splash
        // Advances the paused main looper's clock by two seconds so the splash's delayed work
        // runs; the show(follow()) below depends on the next screen having been started by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen = show(follow());                                   // the main screen
        // The sign-in branch runs only when PrefUtils holds no accessToken; with a token, screen
        // is already the main screen and the branch is skipped.
        if (PrefUtils.getString(RuntimeEnvironment.getApplication(), "accessToken") == null) {
            // without a token the server refuses the tabs' requests and the app asks to sign in
            waitFor(() -> hasStarted(LoginActivity.class));
            screen = show(follow());
            ((EditText) screen.findViewById(R.id.edit_phone_number)).setText(PHONE);
            screen.findViewById(R.id.btn_verification_code).performClick();
            // The code is requested asynchronously, so this polls until the server holds one for
            // PHONE before it is read again on the next line.
            waitFor(() -> SERVER.verifyCode(PHONE) != null);
            ((EditText) screen.findViewById(R.id.edit_verification_code)).setText(SERVER.verifyCode(PHONE));
            screen.findViewById(R.id.btn_login).performClick();
            waitFor(() -> hasStarted(MainActivity.class));
            // Taken without show, so the main screen is printed only once, after it has settled.
            screen = follow();
        }
        // Copied into a final local so the waitFor lambda can capture it, since screen is
        // reassigned above.
        final Activity main = screen;
        waitFor(() -> screenText(main).contains("家电维修"));
        // no location fix here: after its timeout the app falls back to its default city
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        show(main);
        save(main, new File("target/start-screen.png"));
        // Holds whichever branch was taken, as long as the screen reached is MainActivity.
        assertTrue(main instanceof MainActivity);
    }

    /**
     * True only when the next intent started from the application targets cls;
     * peekNextStartedActivity leaves it queued for follow().
     */
    private boolean hasStarted(Class<? extends Activity> cls) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(cls.getName());
    }

    private Activity show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        System.out.print(screenText(activity.getWindow().getDecorView(), true));
        return activity;
    }

    /**
     * Lays out the root off screen with EXACTLY specs at the display's pixel size, which is
     * 720×1280 for w360dp-h640dp at xhdpi. Without the measure and layout steps the root could
     * draw at zero size. It then draws into an ARGB_8888 bitmap that is written as a PNG.
     */
    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = root.getResources().getDisplayMetrics().widthPixels;
        int h = root.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + file.getAbsolutePath());
    }
}
