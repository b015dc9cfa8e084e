/*
 * Drives sign-in through real screens against the shared server. It covers routing to the login
 * screen when no token is stored, input checks and the code-button countdown, filling the code
 * from a broadcast SMS, expiry of a rejected token, and logout from settings. Codes are read from
 * the server, not the UI. SMS are built as raw PDUs and broadcast to the application.
 * loginsStarted pumps the looper until the open tabs' replies have come in, so a duplicate login
 * screen would be counted.
 */
package com.zenberel.fixboxclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.zenberel.fixboxclient.bean.RefreshCurrentPageEvent;
import com.zenberel.fixboxclient.bean.User;
import com.zenberel.fixboxclient.ui.AgreementActivity;
import com.zenberel.fixboxclient.ui.LoginActivity;
import com.zenberel.fixboxclient.ui.MainActivity;
import com.zenberel.fixboxclient.ui.MoreSettingActivity;
import com.zenberel.fixboxclient.ui.SplashActivity;
import com.zenberel.fixboxclient.ui.StartActivity;
import com.zenberel.fixboxclient.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

/**
 * Sign in with phone and SMS code, the code read from the SMS, session expiry, log out.
 */
public class LoginSessionTest extends AppTestBase {

    /**
     * The asserts mask intent flags with this value, so both flags must be set and any other flags
     * are ignored.
     */
    private static final int NEW_TASK_CLEAR_TASK = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    private final Application app = RuntimeEnvironment.getApplication();

    /** Counts the page reloads that a sign-in asks for (EventBus 2.4 needs a public class). */
    public static class Reloads {
        public int count;

        /**
         * EventBus 2 finds handlers by the onEvent name and the parameter's event type.
         */
        public void onEvent(RefreshCurrentPageEvent event) {
            count++;
        }
    }

    @Test
    public void firstLaunchWithoutTokenOpensLoginOnce() throws Exception {
        launch(StartActivity.class, new Intent());
        assertTrue(follow() instanceof SplashActivity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(follow() instanceof MainActivity);

        List<Intent> logins = loginsStarted();
        assertEquals(1, logins.size());
        assertEquals(NEW_TASK_CLEAR_TASK, logins.get(0).getFlags() & NEW_TASK_CLEAR_TASK);
        assertFalse(AppData.lauchLogin);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInChecksInputCountsDownRejectsWrongCodeThenOpensMain() throws Exception {
        AppData.lauchLogin = false;              // as after the redirect to the login screen
        Reloads reloads = new Reloads();
        EventBus.getDefault().register(reloads);
        String phone = "13970000001";
        LoginActivity login = launch(LoginActivity.class, new Intent());
        EditText phoneField = (EditText) login.findViewById(R.id.edit_phone_number);
        EditText codeField = (EditText) login.findViewById(R.id.edit_verification_code);
        Button getCode = (Button) login.findViewById(R.id.btn_verification_code);

        login.findViewById(R.id.tv_fixbox_agreement).performClick();
        assertEquals(AgreementActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // With an empty field, and with 7 or 12 digits, the button only sets an error on the phone
        // field. It starts no countdown.
        getCode.performClick();
        assertEquals(login.getString(R.string.tip_mobile_null), phoneField.getError().toString());
        for (String wrongLength : new String[] {"1397000", "139700000011"}) {
            phoneField.setText(wrongLength);
            getCode.performClick();
            assertEquals(login.getString(R.string.tip_mobile_error), phoneField.getError().toString());
        }
        assertFalse(getCode.getText().toString().contains("秒"));

        phoneField.setText(phone);
        getCode.performClick();
        // The code request goes out through Volley. waitFor pumps the looper until the server has
        // issued a code, which is then read directly.
        waitFor(() -> SERVER.verifyCode(phone) != null);
        String code = SERVER.verifyCode(phone);
        waitFor(() -> login.getString(R.string.tip_verfycode_comming).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("60秒后重新获取", getCode.getText().toString());
        getCode.performClick();                  // a second tap while counting down sends nothing
        // Thirty seconds of looper time, then a real sleep and an idle, give any request from the
        // second tap time to reach the server. An unchanged code shows none was sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(code, SERVER.verifyCode(phone));
        assertTrue(getCode.getText().toString().endsWith("秒后重新获取"));
        assertFalse(getCode.isEnabled());
        // Another 31 seconds takes the countdown past 60 in total, which restores the button text
        // and enables it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.tip_verfycode_null), codeField.getError().toString());
        // A six-digit code certain to differ from the real one: 000001 if the real code is 000000,
        // otherwise 000000.
        codeField.setText(code.equals("000000") ? "000001" : "000000");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A rejected code keeps the screen open and stores no token.
        assertNull(PrefUtils.getString(app, "accessToken"));

        codeField.setText(code);
        login.findViewById(R.id.btn_login).performClick();
        // Success finishes the login screen; the reload count of 1 shows exactly one refresh event
        // was posted on the fresh bus.
        waitFor(login::isFinishing);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, main.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
        assertNotNull(PrefUtils.getString(app, "accessToken"));
        assertEquals(phone, PrefUtils.getString(app, "phoneNumber"));
        assertEquals(1, reloads.count);
        assertTrue(AppData.lauchLogin);
        // the stored token is the user's: a signed-in call succeeds
        assertTrue(post("User/getUserInfo", "").contains("\"success\":1"));
    }

    @Test
    public void codeFromTheSmsFillsTheCodeFieldAndDoneSignsIn() throws Exception {
        String phone = "13970000002";
        LoginActivity login = launch(LoginActivity.class, new Intent());
        EditText codeField = (EditText) login.findViewById(R.id.edit_verification_code);
        ((EditText) login.findViewById(R.id.edit_phone_number)).setText(phone);
        login.findViewById(R.id.btn_verification_code).performClick();
        waitFor(() -> SERVER.verifyCode(phone) != null);
        String code = SERVER.verifyCode(phone);

        // The first two messages must leave the field empty: the code text from another sender,
        // and the accepted sender without a code. Only the third, from that sender with the code,
        // fills the field.
        receiveSms("10690123456789", "【修一修】您的验证码是" + code);
        receiveSms("10690000000000000", "【修一修】欢迎使用修一修");
        assertEquals("", codeField.getText().toString());
        receiveSms("10690000000000000", "【修一修】您的验证码是" + code + "，10分钟内有效");
        assertEquals(code, codeField.getText().toString());

        // The keyboard's done action on the code field signs in just as the login button does.
        codeField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(phone, PrefUtils.getString(app, "phoneNumber"));
    }

    @Test
    public void expiredSessionClearsUserAndTokenAndOpensLoginOnce() throws Exception {
        // A stored token the server does not accept, plus a user in memory. The replies to the
        // main screen's requests are then expected to end the session.
        PrefUtils.putString(app, "accessToken", "no-such-token");
        AppData.setUser(new User());
        launch(MainActivity.class, new Intent());

        List<Intent> logins = loginsStarted();
        // Exactly one login screen, even though several of the screen's replies come back
        // rejected.
        assertEquals(1, logins.size());
        assertEquals(NEW_TASK_CLEAR_TASK, logins.get(0).getFlags() & NEW_TASK_CLEAR_TASK);
        assertNull(AppData.getmCurrentUser());
        assertNull(PrefUtils.getString(app, "accessToken"));
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsTheSessionOnlyOnTheReply() throws Exception {
        signIn("13970000003");
        AppData.setUser(new User());
        MoreSettingActivity settings = launch(MoreSettingActivity.class, new Intent());

        // Right after the tap nothing is cleared. User and token go only once the logout reply has
        // arrived and finished the screen.
        settings.findViewById(R.id.btn_logout).performClick();
        assertNotNull(AppData.getmCurrentUser());
        assertNotNull(PrefUtils.getString(app, "accessToken"));
        waitFor(settings::isFinishing);
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertNull(AppData.getmCurrentUser());
        assertNull(PrefUtils.getString(app, "accessToken"));
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(NEW_TASK_CLEAR_TASK, login.getFlags() & NEW_TASK_CLEAR_TASK);
    }

    /** The login screens started while the open screens' replies come in. */
    private List<Intent> loginsStarted() throws Exception {
        // Each pass drains every started intent and keeps only login screens. waitFor repeats this
        // until one appears. The half-second real sleep lets later replies come in, and the second
        // waitFor drains whatever they started.
        List<Intent> logins = new ArrayList<>();
        Callable<Boolean> collect = () -> {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent().getClassName().equals(LoginActivity.class.getName())) {
                    logins.add(next);
                }
            }
            return !logins.isEmpty();
        };
        waitFor(collect);
        Thread.sleep(500);                       // the other tabs' replies
        waitFor(collect);
        return logins;
    }

    /** An SMS as the phone delivers it: a GSM SMS-DELIVER PDU (UCS-2 text) in "pdus". */
    private void receiveSms(String sender, String body) {
        // Built byte by byte as a GSM SMS-DELIVER PDU.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                         // no service centre
        pdu.write(0x04);                         // SMS-DELIVER
        // The address length counts digits, not bytes.
        pdu.write(sender.length());
        pdu.write(0x81);                         // unknown type, ISDN numbering
        // Digits are packed two per byte, low nibble first, with F padding an odd count. For
        // example, "10" becomes 0x01 and "69" becomes 0x96, and the 17-digit sender gets a final
        // 0xF? byte.
        String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0x00);                         // protocol id
        pdu.write(0x08);                         // UCS-2
        // The timestamp field is always seven bytes; a fixed value is written.
        pdu.write(new byte[] {0x51, 0x50, 0x10, 0x21, 0x43, 0x65, 0x00}, 0, 7);
        // UCS-2 text is written as UTF-16 big-endian. For this encoding the user-data length byte
        // counts octets, so it is text.length.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        // Sent as the system sends it: the PDU goes in the "pdus" array with the 3gpp format.
        // Idling the main looper delivers the broadcast before the caller checks the field.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu.toByteArray()})
                .putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
