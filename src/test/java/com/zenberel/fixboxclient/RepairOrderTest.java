/*
 * Robolectric tests of the older repair-ordering path: choosing a tag, recording and playing
 * voice, adding camera and album photos, the submit screen with its uploads and its time and
 * address checks, and the order the server creates. Helpers at the end stand in for the user and
 * the system: MediaProvider answers the media store, picture writes a real JPEG, record holds the
 * record button for a set time, and tap and find locate views by the text they show. The static
 * upload lists of both submit fragments are cleared before each test. Network steps are awaited
 * through toast or screen text, and results of activities started for a result are delivered by
 * hand.
 */
package com.zenberel.fixboxclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenberel.fixboxclient.bean.Order;
import com.zenberel.fixboxclient.bean.OrderInfos;
import com.zenberel.fixboxclient.bean.Skill;
import com.zenberel.fixboxclient.bean.SkillInputTips;
import com.zenberel.fixboxclient.bean.UserInfo;
import com.zenberel.fixboxclient.bean.VoiceRecord;
import com.zenberel.fixboxclient.listener.VoicePlayClickListener;
import com.zenberel.fixboxclient.ui.MainActivity;
import com.zenberel.fixboxclient.ui.ModuleActivity;
import com.zenberel.fixboxclient.ui.OrderEditActivity;
import com.zenberel.fixboxclient.ui.PhotoViewActivity;
import com.zenberel.fixboxclient.ui.fragment.createorder.OrderSubmitFragment;
import com.zenberel.fixboxclient.ui.fragment.createorder.OrderSubmitFragment01;
import com.zenberel.fixboxclient.ui.widgets.RepairTypeTextView;
import com.zenberel.fixboxclient.ui.widgets.soundrecord.RecorderService;
import com.zenberel.fixboxclient.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The older ordering path, service types (ModuleActivity type 9) -> describing the
 * repair (OrderEditActivity) -> the submit screen with its media (ModuleActivity type 8).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RepairOrderTest extends AppTestBase {

    /** The uploads list is static: a test that stopped midway must not hold back the next one's. */
    @Before
    public void noUploadsLeft() {
        OrderSubmitFragment01.mUploadInfos = null;
        OrderSubmitFragment.mUploadInfos = null;
    }

    /**
     * Covers the whole path in one run, so the media added on the edit screen can be seen to reach
     * the created order.
     */
    @Test
    public void repairDescribedWithTagTextVoiceAndPhotosIsCreatedWithItsMediaAndOpened() throws Exception {
        signIn("13913000001");
        // Gives the user an address, which the submit screen later shows as 王先生.
        post("AddressCard/addMyAddress", "nickName=王先生&contact=13913000001&address1=上海市静安区&address2=1号"
                + "&mark=&gander=0&latitude=31.2&longitude=121.4");
        // The controller is kept so the success intent can later be delivered to this MainActivity
        // through newIntent.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        waitFor(() -> AppData.getmCurrentUser() != null);
        // Clears the application's queue, so the success intent read after submitting is not an
        // earlier one.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // Service types: the groups with all their services shown.
        Activity types = launch(ModuleActivity.class, new Intent().putExtra("type", 9).putExtra("transcation_id", 1));
        waitFor(() -> screenText(types).contains("油烟机"));
        // Checks the order as well as the content: the title, then each group followed by its
        // services.
        assertTrue(screenText(types).startsWith("服务类型\n家用电器\n电视机\n洗衣机\n冰箱\n厨卫电器\n热水器\n"));
        tap(root(types), "洗衣机");
        OrderEditActivity edit = (OrderEditActivity) follow();

        // Tags: the skill's tips and "其他", one checked at a time; "其他" alone cannot be released.
        assertTrue(screenText(edit).contains("不进水\n不脱水\n漏水\n其他\n"));
        Button release = (Button) edit.findViewById(R.id.btn_order_release);
        EditText text = (EditText) edit.findViewById(R.id.et_repair_des);
        // With only "其他" checked, release needs text that is not blank: it turns on for "一直漏水" and
        // off again for " ".
        tap(root(edit), "其他");
        assertFalse(release.isClickable());
        text.setText("一直漏水");
        assertTrue(release.isClickable());
        text.setText(" ");
        assertFalse(release.isClickable());
        // Checking a real tag turns release on even with blank text, and unchecks "其他", since only
        // one tag is checked at a time.
        tap(root(edit), "漏水");
        assertTrue(release.isClickable());
        assertFalse(((RepairTypeTextView) find(root(edit), "其他")).isChecked());
        // Text is set again so that the order reads "漏水  一直漏水": the tag and the text joined by two
        // spaces.
        text.setText("一直漏水");

        // Voice: too short a hold is refused; a longer one is kept, played with its animation, deleted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        List<DataSource> played = new ArrayList<>();
        // Every source opened by the player is logged, and each one reports a length of 5000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(5000, 0);
        });
        edit.findViewById(R.id.iv_switch_record).performClick();
        View voice = edit.findViewById(R.id.iv_voice);
        // 300 ms is under the 3 s minimum, so nothing is kept and the voice icon stays hidden.
        record(edit, 300);
        assertEquals("录音时间过短,必须超过3秒钟!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, voice.getVisibility());
        File first = record(edit, 4000);
        // The first click starts playback and its running animation. The second stops it before
        // the delete.
        voice.performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ll_play_record).getVisibility());
        assertTrue(((AnimationDrawable) ((ImageView) edit.findViewById(R.id.iv_record_play)).getDrawable()).isRunning());
        voice.performClick();
        edit.findViewById(R.id.btn_delete_voice).performClick();
        assertFalse(first.exists());
        assertEquals(View.GONE, voice.getVisibility());
        File second = record(edit, 4000);
        voice.performClick();
        // After the delete and a new recording, playback opens the second file, not the deleted
        // first one.
        assertEquals(DataSource.toDataSource(second.getAbsolutePath()), played.get(played.size() - 1));
        voice.performClick();
        // A recorder error broadcast is shown as a toast holding its error_code, here "3".
        edit.sendBroadcast(new Intent("com.android.soundrecorder.broadcast").putExtra("error_code", 3));
        waitFor(() -> "3".equals(ShadowToast.getTextOfLatestToast()));

        // Photos: a camera shot that is no picture is refused; one from the camera and one from
        // the album are added; the viewer deletes the first.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        edit.findViewById(R.id.iv_camera).performClick();
        TextView count = (TextView) edit.findViewById(R.id.picture_size);
        // Nothing has been written at the camera's output path yet, so the result fails to
        // compress and the count stays hidden.
        Intent camera = pickPhoto(edit, 0, "相机");
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent());
        waitFor(() -> "压缩图片失败!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, count.getVisibility());
        camera = pickPhoto(edit, 0, "相机");
        // Writes a real JPEG at the EXTRA_OUTPUT path, which is where the screen reads the
        // camera's shot.
        picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent());
        waitFor(() -> "1".equals(count.getText().toString()));
        Intent album = pickPhoto(edit, 1, "相册");
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // Whatever Uri is given, MediaProvider.query answers with this file's path, so it becomes
        // the album pick.
        picture(new File(edit.getCacheDir(), "album.jpg"));
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(edit).receiveResult(album, Activity.RESULT_OK, new Intent().setData(uri));
        waitFor(() -> "2".equals(count.getText().toString()));
        GridView grid = (GridView) edit.findViewById(R.id.add_pic_grid);
        // Cell 0 now holds a photo, so clicking it opens the viewer for a result instead of the
        // chooser.
        grid.performItemClick(null, 0, 0);
        Intent viewer = shadowOf(edit).getNextStartedActivityForResult().intent;
        Activity photos = Robolectric.buildActivity(PhotoViewActivity.class, viewer).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting in the viewer shows "删除" and drops the edit screen's count from 2 to 1.
        photos.findViewById(R.id.photo_bt_del).performClick();
        assertEquals("删除", ShadowToast.getTextOfLatestToast());
        assertEquals("1", count.getText().toString());
        photos.findViewById(R.id.photo_bt_exit).performClick();
        assertTrue(photos.isFinishing());

        // Release -> the submit screen: photo and voice upload at once; the estimate; time; address.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        release.performClick();
        Activity submit = follow();
        // The estimate ends in "起" for this repair service. It appears once the submit screen has
        // loaded.
        waitFor(() -> screenText(submit).contains("￥30~60起"));
        String shown = screenText(submit);
        assertTrue(shown, shown.contains("洗衣机") && shown.contains("漏水  一直漏水") && shown.contains("王先生"));
        // One photo is left after the delete, and the voice recording is attached too.
        assertEquals("1", ((TextView) submit.findViewById(R.id.tv_picture_num)).getText().toString());
        assertEquals(View.VISIBLE, submit.findViewById(R.id.iv_voice_thum).getVisibility());
        // The time is checked first: with no time set, the submit only shows a toast.
        submit.findViewById(R.id.btn_order_submit).performClick();
        assertEquals("请设置上门时间!", ShadowToast.getTextOfLatestToast());
        pickTime(submit);
        submit.findViewById(R.id.btn_order_submit).performClick();
        waitFor(() -> "订单创建成功!".equals(ShadowToast.getTextOfLatestToast()));

        // MainActivity opens the new order's detail.
        Intent success = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Order order = (Order) success.getSerializableExtra("order_detail");
        // The created order carries both media, of types 1 and 2 in that order.
        assertEquals(2, order.medias.length);
        assertEquals(1, order.medias[0].type);
        assertEquals(2, order.medias[1].type);
        // Passes the success intent to the kept MainActivity, which opens the detail of the new
        // order.
        main.newIntent(success);
        Activity detail = follow();
        waitFor(() -> screenText(detail).contains(order.orderId));
        assertTrue(screenText(detail).contains("漏水  一直漏水"));
    }

    /**
     * Cleaning services go straight to the submit screen: no description, photos or parts note,
     * an estimate without "起"; the time and address checks; the address picked in the book.
     */
    @Test
    public void cleaningServiceIsSubmittedWithAnAddressFromTheBook() throws Exception {
        signIn("13913000002");
        post("AddressCard/addMyAddress", "nickName=李女士&contact=13913000002&address1=上海市徐汇区&address2=2号"
                + "&mark=&gander=1&latitude=31.2&longitude=121.4");
        // "transcation_id" is the extra key as the screen reads it. Value 2 lists the cleaning
        // group.
        Activity types = launch(ModuleActivity.class, new Intent().putExtra("type", 9).putExtra("transcation_id", 2));
        waitFor(() -> screenText(types).contains("保洁服务\n日常保洁\n油烟机清洗\n冰箱清洗"));
        tap(root(types), "油烟机清洗");
        Activity submit = follow();
        // This estimate has no "起". The "\n" ensures the text ends right after the range.
        waitFor(() -> screenText(submit).contains("￥120~240\n"));
        // Cleaning hides the description, the parts note and the photo row.
        assertEquals(View.GONE, submit.findViewById(R.id.order_des_lin).getVisibility());
        assertEquals(View.GONE, submit.findViewById(R.id.tv_order_no_parts).getVisibility());
        assertEquals(View.GONE, submit.findViewById(R.id.rl_repair_photo).getVisibility());

        submit.findViewById(R.id.btn_order_submit).performClick();
        assertEquals("请设置上门时间!", ShadowToast.getTextOfLatestToast());
        pickTime(submit);
        submit.findViewById(R.id.btn_order_submit).performClick();
        // Once the time is set, the next check is the address: none has been chosen on this screen
        // yet.
        assertEquals("请选择设置维修地址!", ShadowToast.getTextOfLatestToast());

        submit.findViewById(R.id.ll_visit_location).performClick();
        Intent book = shadowOf(submit).getNextStartedActivityForResult().intent;
        // The address book is opened with calling_activity 8, and a tap on an address ends it with
        // that address as its result.
        assertEquals(8, book.getIntExtra("calling_activity", 0));
        Activity addresses = Robolectric.buildActivity(ModuleActivity.class, book).setup().get();
        waitFor(() -> find(root(addresses), "李女士") != null);
        tap(root(addresses), "李女士");
        assertTrue(addresses.isFinishing());
        // The book's result code and intent are delivered back by hand against the intent it was
        // started with.
        shadowOf(submit).receiveResult(book, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        assertTrue(screenText(submit).contains("李女士"));

        submit.findViewById(R.id.btn_order_submit).performClick();
        waitFor(() -> "订单创建成功!".equals(ShadowToast.getTextOfLatestToast()));
        Order order = (Order) shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getSerializableExtra("order_detail");
        assertEquals(2, order.transactionId);
        // Nothing was attached, so the order has no media.
        assertEquals(0, order.medias.length);
    }

    /** An upload the server refuses goes back to idle and is sent again when the order is submitted. */
    @Test
    public void refusedUploadIsSentAgainOnSubmit() throws Exception {
        refusedUploadIsSentAgain(false, "13913000003");
    }

    /** The same on the first submit screen (OrderSubmitFragment): the refused upload does not stay "uploading". */
    @Test
    public void refusedUploadIsSentAgainOnSubmitOfTheFirstScreen() throws Exception {
        refusedUploadIsSentAgain(true, "13913000004");
    }

    /** A failed upload waits for the submit; it is not sent again at once, over and over. */
    @Test
    public void failedUploadIsNotSentAgainAtOnce() throws Exception {
        // Runs once for each submit screen, the type 8 screen and then OrderSubmitFragment.
        for (boolean first : new boolean[] {false, true}) {
            // The file is never written, so the upload fails.
            openSubmit(first, cached("deleted.jpg"));            // the photo is gone from the phone
            waitFor(() -> ShadowToast.shownToastCount() > 0);
            // Half a second of waiting with the looper run must still leave just the one toast,
            // which shows the failed upload was not retried by itself.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, ShadowToast.shownToastCount());
            // Reset so the next round starts counting from zero.
            ShadowToast.reset();
        }
    }

    @Test
    public void anOrderLeftUnsentGivesNoMediaToTheNext() throws Exception {
        leftOrderGivesNoMediaToTheNext(false, "13913000005");
    }

    @Test
    public void anOrderLeftUnsentOnTheFirstScreenGivesNoMediaToTheNext() throws Exception {
        leftOrderGivesNoMediaToTheNext(true, "13913000006");
    }

    /** The server refuses the order (its address was deleted meanwhile): the dialog does not stay for good. */
    @Test
    public void refusedOrderClosesTheDialog() throws Exception {
        customer("13913000007");
        Activity submit = openSubmit(false).get();
        pickTime(submit);
        // Deletes the default address on the server after the screen has taken it, so the order is
        // refused with "地址不存在".
        post("AddressCard/deleteMyAddress", "id=" + AppData.getmCurrentUser().defaultAddr.id);
        submit.findViewById(R.id.btn_order_submit).performClick();
        waitFor(() -> "地址不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Right after the refusal the progress dialog is still up. Moving the looper's clock on
        // five minutes must close it, and the screen stays open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(submit.isFinishing());
    }

    /** A photo upload refused for an expired token, then the order submitted with a valid one: it carries the photo. */
    private void refusedUploadIsSentAgain(boolean first, String phone) throws Exception {
        String token = customer(phone);
        // An invalid token in preferences makes the photo's upload fail with the session-expired
        // toast.
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "accessToken", "expired");
        Activity submit = openSubmit(first, picture(cached("tv.jpg"))).get();
        waitFor(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));

        // With the real token back, submitting must send the refused photo again, so the order
        // ends up with one media.
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "accessToken", token);
        pickTime(submit);
        submit.findViewById(R.id.btn_order_submit).performClick();
        waitFor(() -> "订单创建成功!".equals(ShadowToast.getTextOfLatestToast()));
        Order order = (Order) shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getSerializableExtra("order_detail");
        assertEquals(1, order.medias.length);
    }

    /** A screen left without ordering, then a new order with two other photos: it carries those two. */
    private void leftOrderGivesNoMediaToTheNext(boolean first, String phone) throws Exception {
        customer(phone);
        // The first screen is finished and taken through its whole lifecycle to destroy without
        // ordering, leaving its upload state behind.
        ActivityController<ModuleActivity> left = openSubmit(first, picture(cached("old.jpg")));
        left.get().finish();
        left.pause().stop().destroy();

        Activity submit = openSubmit(first, picture(cached("new1.jpg")), picture(cached("new2.jpg"))).get();
        pickTime(submit);
        submit.findViewById(R.id.btn_order_submit).performClick();
        waitFor(() -> "订单创建成功!".equals(ShadowToast.getTextOfLatestToast()));
        Order order = (Order) shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getSerializableExtra("order_detail");
        // Only the two new photos: nothing from the screen that was left.
        assertEquals(2, order.medias.length);
    }

    /** Signs in with one address, the user's default; gives the token. */
    private String customer(String phone) throws Exception {
        // Signs in, adds one address, then reloads the user so that AppData holds it with
        // defaultAddr set, which the address deletion above relies on.
        String token = signIn(phone);
        post("AddressCard/addMyAddress", "nickName=张先生&contact=" + phone + "&address1=上海市浦东新区&address2=3号"
                + "&mark=&gander=0&latitude=31.2&longitude=121.4");
        AppData.setUser(new Gson().fromJson(post("User/getUserInfo", ""), UserInfo.class).result);
        return token;
    }

    /**
     * The submit screen of a TV repair with these photos, as ModuleActivity type 8 opens it, or with
     * the first submit screen (OrderSubmitFragment) in its place.
     */
    private static ActivityController<ModuleActivity> openSubmit(boolean first, File... photos) {
        // The order info of a TV repair, with skillId as a string.
        OrderInfos.Order info = new OrderInfos.Order();
        info.skillId = "11";
        info.orderTitle = "电视机";
        info.transactionId = 1;
        ArrayList<String> pictures = new ArrayList<>();
        for (File photo : photos) {
            pictures.add(photo.getAbsolutePath());
        }
        // Type -1 when first is true. The container is then replaced with OrderSubmitFragment.
        // Voice is an empty VoiceRecord.
        ActivityController<ModuleActivity> submit = Robolectric.buildActivity(ModuleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ModuleActivity.class).putExtra("type", first ? -1 : 8)
                        .putExtra("orderinfo", info).putStringArrayListExtra("medias_pic", pictures)
                        .putExtra("medias_rec", new VoiceRecord())).setup();
        if (first) {
            // commitNow puts the fragment in place before the controller is returned, so callers
            // find its views at once.
            submit.get().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, OrderSubmitFragment.newInstance()).commitNow();
        }
        return submit;
    }

    private static File cached(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    }

    /** A press right after a short one is timed alone: a 2 s hold is still too short. */
    @Test
    public void quickSecondPressIsTimedAlone() throws Exception {
        OrderEditActivity edit = recordingScreen();
        // 50 ms followed straight away by 2000 ms. Each press must be timed alone, so the 2 s hold
        // stays under the 3 s minimum.
        record(edit, 50);
        record(edit, 2000);
        assertEquals("录音时间过短,必须超过3秒钟!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, edit.findViewById(R.id.iv_voice).getVisibility());
    }

    /** A touch that a parent takes over (cancelled) ends the recording as a release does. */
    @Test
    public void cancelledTouchEndsTheRecording() throws Exception {
        View button = recordingScreen().findViewById(R.id.btn_start_record);
        long t = SystemClock.uptimeMillis();
        // A touch down starts recording, and an ACTION_CANCEL must stop it just as ACTION_UP does.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(RecorderService.isRecording());
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        assertFalse(RecorderService.isRecording());
    }

    /** A recording that cannot be opened is let go, so the next one plays. */
    @Test
    public void voiceThatFailsToOpenLetsTheNextOnePlay() throws Exception {
        OrderEditActivity edit = editScreen().get();
        ImageView view = (ImageView) edit.findViewById(R.id.iv_record_play);
        // Built directly on the screen's play view, with no separate animation view.
        VoicePlayClickListener player = new VoicePlayClickListener(edit, view);
        player.setPlayAnimationView(null, R.anim.record_play_animation);
        // Opening "/gone.amr" throws an IOException, while "/kept.amr" opens with a length of 5000
        // ms.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/gone.amr"), new IOException("gone"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/kept.amr"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        player.setRecordSrc("/gone.amr");
        player.onClick(view);
        // The failed open must leave the player not playing, so the next click starts the kept
        // file and its animation runs on the view.
        assertFalse(player.isPlaying());
        player.setRecordSrc("/kept.amr");
        player.onClick(view);
        assertTrue(view.getDrawable() instanceof AnimationDrawable && ((AnimationDrawable) view.getDrawable()).isRunning());
    }

    /** A closed description screen gets no more events. */
    @Test
    public void closedEditScreenLeavesTheEventBus() {
        ActivityController<OrderEditActivity> edit = editScreen();
        // After destroy, the activity must no longer be registered on EventBus.
        edit.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(edit.get()));
    }

    /** The system may recreate the screen while the camera is open; the picture still arrives. */
    @Test
    public void cameraPictureArrivesAfterTheScreenIsRecreated() throws Exception {
        ActivityController<OrderEditActivity> edit = editScreen();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Intent camera = pickPhoto(edit.get(), 0, "相机");
        picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // Recreating replaces the activity between the camera's start and its result, and
        // edit.get() then returns the new one.
        edit.recreate();
        shadowOf(edit.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
        waitFor(() -> "1".equals(((TextView) edit.get().findViewById(R.id.picture_size)).getText().toString()));
    }

    /** A gallery that gives no file path for the picked picture is told, not crashed on. */
    @Test
    public void albumPictureWithoutAPathIsRefused() throws Exception {
        OrderEditActivity edit = editScreen().get();
        Intent album = pickPhoto(edit, 0, "相册");
        // This Uri names an authority with no registered provider, so no file path can be found
        // for it and the screen shows a toast.
        shadowOf(edit).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/7")));
        assertEquals("获取图片路径失败", ShadowToast.getTextOfLatestToast());
    }

    /** The repair description screen of 洗衣机, opened as the service types open it. */
    private static ActivityController<OrderEditActivity> editScreen() {
        // Skill 12 with no tips, so the screen shows no skill tags.
        Skill skill = new Skill();
        skill.id = 12;
        skill.title = "洗衣机";
        skill.tips = new SkillInputTips[0];
        return Robolectric.buildActivity(OrderEditActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OrderEditActivity.class).putExtra("skill", skill)).setup();
    }

    /** The description screen switched to voice, with storage to record on. */
    private static OrderEditActivity recordingScreen() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        OrderEditActivity edit = editScreen().get();
        edit.findViewById(R.id.iv_switch_record).performClick();
        return edit;
    }

    /** Opens the visit-time picker and takes the first free time it offers. */
    private static void pickTime(Activity submit) {
        // The picker opens as a popup window, and its submit button takes the time it offers
        // first.
        submit.findViewById(R.id.ll_visit_time).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        picker.getContentView().findViewById(R.id.submit).performClick();
        // The visit time must now read as two digits, a dash, two digits, then two digits, a colon
        // and two digits.
        assertTrue(((TextView) submit.findViewById(R.id.tv_visit_time)).getText().toString()
                .matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
    }

    /**
     * The system's media store: scanning a camera's file gives back its file Uri, and it gives a picture picked
     * in the gallery as the file album.jpg in the cache.
     */
    public static class MediaProvider extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * Answers any call by returning a file Uri for arg under EXTRA_STREAM, which is the path
         * of the scanned file.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        /**
         * Ignores the Uri and the filters and gives a single row with the path of album.jpg.
         * addRow requires exactly one value per column, so the projection asked for must have one
         * column.
         */
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[] {new File(getContext().getCacheDir(), "album.jpg").getAbsolutePath()});
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Holds the record button for this long, and gives the file kept (null when refused). */
    private File record(OrderEditActivity edit, long millis) throws Exception {
        // The down and up events are sent with event times t and t + millis, and between them the
        // test thread really sleeps for millis.
        View button = edit.findViewById(R.id.btn_start_record);
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The recording animation must show once the press has been handled.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ic_record_animation).getVisibility());
        Thread.sleep(millis);
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.tv_record_hint).getVisibility());
        // Kept recordings are files named order_record_ followed by digits and ".amr" in the
        // record folder of external storage. The last one listed is returned, or null when there
        // are none.
        File[] kept = new File(Environment.getExternalStorageDirectory(), "creatyoung/temp/record")
                .listFiles((dir, name) -> name.matches("order_record_\\d+\\.amr"));
        return kept.length == 0 ? null : kept[kept.length - 1];
    }

    /** Taps the picture cell, then the chooser's entry; gives the intent started for its result. */
    private static Intent pickPhoto(Activity edit, int cell, String entry) {
        ((GridView) edit.findViewById(R.id.add_pic_grid)).performItemClick(null, cell, 0);
        // The chooser is the latest dialog, and the entry is found in it by its label.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), entry);
        return shadowOf(edit).getNextStartedActivityForResult().intent;
    }

    /** A real picture (a camera or the gallery would give one). */
    private static File picture(File file) throws Exception {
        // Creates any missing folders, then writes a 300 × 200 solid blue JPEG at quality 90, so
        // that decoding and compressing it succeed.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Taps the visible row or view showing exactly this text, as a finger would. */
    private static void tap(View root, String label) {
        // Walks up from the matched view. If one of its ancestors sits directly in an AdapterView,
        // that row gets an item click at its position. Otherwise the view itself is clicked.
        View view = find(root, label);
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) child.getParent();
                list.performItemClick(child, list.getPositionForView(child), 0);
                return;
            }
        }
        view.performClick();
    }

    /**
     * Searches depth first, parents before children. It returns the first TextView whose own
     * visibility is VISIBLE and whose text equals the label exactly, or null. Visibility is
     * checked on the matching view only, not on its ancestors.
     */
    private static View find(View root, String label) {
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView
                && label.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
