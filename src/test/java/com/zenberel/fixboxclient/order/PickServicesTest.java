/*
 * Tests the service selection screen (ModuleActivity type 21) for several transaction ids. open
 * signs in and waits for the grid, tapCell and tick click cells and tips and then idle, and
 * openSelected shows the list of chosen rows. commit presses the commit button and returns the
 * repairlist sent on to the type 22 confirm screen. The screen and grid fields are set by open and
 * read by every helper, so open must run first in each test.
 */
package com.zenberel.fixboxclient.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenberel.fixboxclient.AppTestBase;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.OrderInfos;
import com.zenberel.fixboxclient.ui.ModuleActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Choosing repair items, cleaning/installation and air-conditioner services. */
public class PickServicesTest extends AppTestBase {

    /**
     * Set by open and shared by all helpers.
     */
    private Activity screen;
    private RecyclerView grid;

    @Test
    public void repairTipsBuildOneOrderPerApplianceWithQuantities() throws Exception {
        open("13900000001", 1);
        screen.findViewById(R.id.btn_commit).performClick();
        // Committing with nothing chosen only shows a toast and starts nothing.
        assertEquals(screen.getString(R.string.repair_select_service), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        tapCell(0);                                       // 电视机: its tips open in the next row
        assertTrue(screenText(grid), screenText(grid).contains("屏幕有条纹\n其他\n"));
        tick(0);
        tick(3);                                          // "其他"
        tapCell(1);                                       // 洗衣机
        tick(0);
        tick(2);
        tick(0);                                          // unticked again
        // 电视机 has tips 0 and 3 ticked and 洗衣机 only tip 2, since ticking tip 0 twice cancels it;
        // one chosen appliance each gives 2.
        assertEquals("2", badge());

        ListView selected = openSelected();
        // Each row's desc is its ticked tips, each followed by ';'.
        assertEquals("电视机\n无法开机;其他;\n−\n1\n+\n洗衣机\n漏水;\n−\n1\n+\n", screenText(selected));
        selected.getChildAt(0).findViewById(R.id.num_plus).performClick();
        selected.getChildAt(1).findViewById(R.id.num_reduce).performClick();   // 0 drops 洗衣机
        // 电视机 at 2 plus the removed 洗衣机 keeps the badge at 2, because it sums quantities rather
        // than counting rows.
        assertEquals("2", badge());

        ArrayList<OrderInfos.Order> list = commit();
        assertEquals(1, list.size());
        // row() prints title, desc, num and transaction id; the 1 at the end is the transaction
        // opened.
        assertEquals("电视机 无法开机;其他; 2 1", row(list.get(0)));
    }

    @Test
    public void installServicesToggleAndKeepTheirQuantities() throws Exception {
        open("13900000002", 3);
        assertTrue(screenText(grid).contains("灯具安装\n￥50/个\n"));
        tapCell(0);
        tapCell(1);
        tapCell(2);
        tapCell(1);                                       // tapped again: no longer chosen
        ListView selected = openSelected();
        selected.getChildAt(1).findViewById(R.id.num_plus).performClick();
        selected.getChildAt(1).findViewById(R.id.num_plus).performClick();
        // Cells 0 and 2 stay chosen; the second row raised from 1 to 3, plus the first at 1, gives
        // 4.
        assertEquals("4", badge());

        ArrayList<OrderInfos.Order> list = commit();
        assertEquals(2, list.size());
        assertEquals("灯具安装 null 1 3", row(list.get(0)));
        // Install rows carry no desc, so it prints as null.
        assertEquals("水龙头安装 null 3 3", row(list.get(1)));
    }

    @Test
    public void airQuantitiesStayWithin0To999AndZeroRowsGoWhenTheKeyboardCloses() throws Exception {
        open("13900000003", 7);
        tapCell(0);
        tapCell(1);
        tapCell(2);
        ListView selected = openSelected();
        EditText first = (EditText) selected.getChildAt(0).findViewById(R.id.num);
        first.requestFocus();
        first.setText("999");
        // Plus at 999 keeps it at 999; with the other two rows at 1 the badge is 999+1+1 = 1001.
        selected.getChildAt(0).findViewById(R.id.num_plus).performClick();
        assertEquals("999", first.getText().toString());
        assertEquals("1001", badge());
        first.setText("1000");                            // three digits at most
        assertEquals("100", first.getText().toString());
        first.setText("");                                // an empty field counts as 1
        // The empty field counts as 1, so the badge is 1+1+1 = 3.
        assertEquals("3", badge());

        selected.getChildAt(2).findViewById(R.id.num_reduce).performClick();   // 空调加氟 to 0: gone
        assertEquals(2, selected.getAdapter().getCount());

        keyboard(true);
        first.setText("0");                               // kept while the user is typing
        assertEquals(2, selected.getAdapter().getCount());
        keyboard(false);
        // Closing the keyboard drops the row at 0, leaving only 空调移机 at 1.
        assertEquals(1, selected.getAdapter().getCount());
        assertEquals("1", badge());

        ArrayList<OrderInfos.Order> list = commit();
        assertEquals("空调移机 null 1 7", row(list.get(0)));
    }

    @Test
    public void aQuantityFieldReusedForAnotherRowLeavesTheFirstOrdersNumber() throws Exception {
        open("13900000004", 7);
        tapCell(0);
        tapCell(1);
        ListView selected = openSelected();
        View firstRow = selected.getChildAt(0);
        EditText first = (EditText) firstRow.findViewById(R.id.num);
        first.requestFocus();
        first.setText("5");
        // getView with the first row's view as convertView rebinds the focused field to row 2, so
        // the 5 typed must already be stored in the first order.
        selected.getAdapter().getView(1, firstRow, selected);   // scrolled off and reused for row 2
        ArrayList<OrderInfos.Order> list = commit();
        assertEquals(5, list.get(0).num);
        assertEquals(1, list.get(1).num);
    }

    @Test
    public void servicesShowOnceWhenTheirViewIsMadeAgain() throws Exception {
        // Each transaction signs in its own phone, 13900000013 and 13900000017.
        for (int transaction : new int[]{3, 7}) {
            open("1390000001" + transaction, transaction);
            int cells = grid.getAdapter().getItemCount();
            FragmentManager manager = ((FragmentActivity) screen).getSupportFragmentManager();
            Fragment services = manager.getFragments().get(0);
            // Detaching and re-attaching rebuilds the fragment's view; the cell count afterwards
            // must equal the first, not double it.
            manager.beginTransaction().detach(services).commitNow();
            manager.beginTransaction().attach(services).commitNow();
            // Lets any reload started by the rebuilt view finish before the cells are counted.
            finishRequests();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView again = (RecyclerView) screen.findViewById(R.id.list_category);
            assertEquals(cells, again.getAdapter().getItemCount());
        }
    }

    private void open(String phone, int transaction) throws Exception {
        signIn(phone);
        screen = launch(ModuleActivity.class, new Intent().putExtra("type", 21).putExtra("transcation_id", transaction));
        grid = (RecyclerView) screen.findViewById(R.id.list_category);
        // Cells come from a server request, so this polls until the grid has laid out a child.
        waitFor(() -> grid.getChildCount() > 0);
    }

    private void tapCell(int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ticks a malfunction tip in the open row of tips. */
    private void tick(int tip) {
        // Ticks the tip in every child that has a tips GridView; the open row is expected to be
        // the only one.
        for (int i = 0; i < grid.getChildCount(); i++) {
            GridView tips = (GridView) grid.getChildAt(i).findViewById(R.id.gridview);
            if (tips != null) {
                tips.performItemClick(tips.getChildAt(tip), tip, tip);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String badge() {
        return ((TextView) screen.findViewById(R.id.text_selected_num)).getText().toString();
    }

    private ListView openSelected() {
        screen.findViewById(R.id.container_bottom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) screen.findViewById(R.id.list_selected);
    }

    /** The soft keyboard as SoftKeyboardStateHelper sees it: the root view taller than the visible frame. */
    private void keyboard(boolean open) {
        View root = screen.getWindow().getDecorView();
        int height = screen.getResources().getDisplayMetrics().heightPixels;
        // A height of height + 600 makes the keyboard read as open, and the plain display height
        // as closed; dispatchOnGlobalLayout delivers the change to listeners at once.
        root.layout(0, 0, root.getWidth(), open ? height + 600 : height);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @SuppressWarnings("unchecked")
    private ArrayList<OrderInfos.Order> commit() {
        screen.findViewById(R.id.btn_commit).performClick();
        // getNextStartedActivity removes the intent from the queue, so each commit reads only the
        // start it caused.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ModuleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(22, next.getIntExtra("type", -1));
        // The list is read back from the serializable extra the screen put in.
        return (ArrayList<OrderInfos.Order>) next.getSerializableExtra("repairlist");
    }

    private static String row(OrderInfos.Order order) {
        return order.orderTitle + " " + order.desc + " " + order.num + " " + order.transactionId;
    }
}
