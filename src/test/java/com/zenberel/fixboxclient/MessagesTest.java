/*
 * Follows unread messages across MainActivity, MessageCenterActivity and MessageDetailActivity.
 * Two of three messages start unread, so the menu badge and the profile badge both show 2 and drop
 * together as messages are opened. follow() picks up each activity the previous one started, and
 * waitFor polls because badge updates come after server replies. A final refresh checks that
 * reloading leaves three items rather than adding them again.
 */
package com.zenberel.fixboxclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenberel.fixboxclient.ui.MainActivity;
import com.zenberel.fixboxclient.ui.MessageCenterActivity;
import com.zenberel.fixboxclient.ui.MessageDetailActivity;

import org.junit.Test;

/** The message center, reading a message and the unread badges. */
public class MessagesTest extends AppTestBase {

    @Test
    public void readingUnreadMessagesLowersBothBadgesAndOpensTheDetail() throws Exception {
        signIn("13980000101");
        MainActivity main = launch(MainActivity.class, new Intent());
        TextView badge = (TextView) main.findViewById(R.id.menu_prompt);
        TextView profileBadge = (TextView) main.findViewById(R.id.btn_message_center).findViewById(R.id.prompt);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // Two unread messages for this account, shown the same on both badges.
        assertEquals("2", badge.getText().toString());
        assertEquals("2", profileBadge.getText().toString());

        main.findViewById(R.id.menu_img).performClick();
        Activity center = follow();
        assertTrue(center instanceof MessageCenterActivity);
        ListView list = (ListView) center.findViewById(R.id.listview);
        // The center lists all three messages, read and unread.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertTrue(screenText(center).contains("新人礼包"));

        // the newest message comes first; an unread one is marked read, once
        for (int i = 0; i < 2; i++) {
            // Position 0 is opened twice: the first opening lowers the badge to 1, and the second
            // must leave it at 1.
            list.performItemClick(null, 0, 0);
            Activity detail = follow();
            assertTrue(detail instanceof MessageDetailActivity);
            String text = screenText(detail);
            assertTrue(text, text.contains("消息详情") && text.contains("新人礼包") && text.contains("FIXBOX20"));
            waitFor(() -> badge.getText().toString().equals("1"));
            assertEquals("1", profileBadge.getText().toString());
        }

        // Position 1 is the other unread message; opening it clears the last unread count.
        list.performItemClick(null, 1, 1);
        assertTrue(screenText(follow()).contains("欢迎使用Fixbox"));
        // At zero the two badges hide differently: the menu badge goes GONE while the profile
        // badge becomes INVISIBLE.
        waitFor(() -> badge.getVisibility() == View.GONE);
        assertEquals(View.INVISIBLE, profileBadge.getVisibility());
        // Spaces are stripped, then the negative lookahead rejects any "isRead":0 anywhere in the
        // reply while requiring at least one "isRead":1.
        assertTrue(post("Advert/getMyMsgs", "").replace(" ", "").matches("(?s)(?!.*\"isRead\":0).*\"isRead\":1.*"));

        // loaded again: the same three messages, not each twice
        ((MessageCenterActivity) center).onRefresh();
        // Pending requests are completed and the looper drained so the refresh reply is applied
        // before counting.
        finishRequests();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getCount());
    }
}
