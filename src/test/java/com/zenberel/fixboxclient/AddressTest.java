/*
 * Drives the address book screens end to end under Robolectric: listing, adding through the place
 * search, editing, deleting, picking for an order, the editor's input checks, and the
 * location-based search. Each test signs in with its own number, prepares server data through
 * post, then clicks views. Because Robolectric records started activities instead of running them,
 * results are handed back by hand with receiveResult. Assertions check toasts, result codes, field
 * errors and the server's stored list text. The helpers book, set and text keep the steps short.
 */
package com.zenberel.fixboxclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenberel.fixboxclient.bean.AddressInfo;
import com.zenberel.fixboxclient.ui.EditAddressActivity;
import com.zenberel.fixboxclient.ui.ModuleActivity;
import com.zenberel.fixboxclient.ui.SearchAddrActivity;
import com.zenberel.fixboxclient.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Locale;

public class AddressTest extends AppTestBase {

    /**
     * The add icon opens the editor; its location comes from a place search in the stored city;
     * the saved address shows in the reloaded list.
     */
    @Test
    public void addingAnAddressThroughThePlaceSearch() throws Exception {
        signIn("13922000001");
        // Stored under the key city before any screen starts, so the search screen can read it
        // when it opens.
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "city", "北京市");
        ModuleActivity list = book(0);
        // A new account has no addresses, so the empty view shows once loading ends; waiting for
        // it makes sure the first load is over before clicking.
        waitFor(() -> list.findViewById(R.id.empty).isShown());

        list.findViewById(R.id.ll_menu).performClick();
        // The add icon starts the editor for a result, and the intent is kept so that request can
        // be answered later with receiveResult. The add path sends view_id 2, while the edit path
        // in the next test sends 1.
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(2, edit.getIntExtra("view_id", 0));
        Activity editor = follow();
        set(editor, R.id.content_contact_name, "李四");
        set(editor, R.id.content_phone_number, "13800001111");
        editor.findViewById(R.id.btn_female).performClick();

        editor.findViewById(R.id.content_location_address).performClick();
        Intent search = shadowOf(editor).getNextStartedActivityForResult().intent;
        Activity searcher = follow();
        set(searcher, R.id.edit, "广场");
        ListView places = (ListView) searcher.findViewById(R.id.list);
        // Search results arrive asynchronously, so the test waits for rows before counting;
        // exactly one place is expected for this query.
        waitFor(() -> places.getAdapter().getCount() > 0);
        assertEquals(1, places.getAdapter().getCount());
        // Choosing row 0 ends the search with RESULT_OK and the place in the extras, which the
        // next lines check.
        places.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(searcher).getResultCode());
        Intent place = shadowOf(searcher).getResultIntent();
        assertEquals("北京市东城区东长安街", place.getStringExtra("address_detail"));
        assertEquals("天安门广场", place.getStringExtra("address_name"));
        assertEquals(116.3976, place.getDoubleExtra("lon", 0), 1e-9);

        // Passing back the same search intent makes the editor see the result for the request it
        // made.
        shadowOf(editor).receiveResult(search, Activity.RESULT_OK, place);
        // The location field shows address_detail, not address_name.
        assertEquals("北京市东城区东长安街", text(editor, R.id.content_location_address));
        set(editor, R.id.content_house_number, "1号");
        editor.findViewById(R.id.btn_address_save).performClick();
        waitFor(editor::isFinishing);
        assertEquals("地址添加成功", ShadowToast.getTextOfLatestToast());
        // The editor reports a successful save with result code 6, which is then passed to the
        // list by hand.
        assertEquals(6, shadowOf(editor).getResultCode());

        // The list's reload is awaited by looking for the new contact name in its text.
        shadowOf(list).receiveResult(edit, 6, null);
        waitFor(() -> screenText(list).contains("李四"));
        // The row shows the location detail with the house number appended.
        assertTrue(screenText(list).contains("北京市东城区东长安街1号"));
        String saved = post("AddressCard/getMyAddressList", "pageIndex=0");
        // The server copy keeps the latitude that came from the search and stores the female
        // choice as gander false.
        assertTrue(saved, saved.contains("\"latitude\":39.9055") && saved.contains("\"gander\":false"));
    }

    @Test
    public void editorChecksStopSaving() throws Exception {
        signIn("13922000002");
        EditAddressActivity editor = launch(EditAddressActivity.class, new Intent().putExtra("view_id", 2));
        // Each row holds contact name, phone, location text, the id of the field that should carry
        // the error, and the error text. Each row fills one more field, so each save stops at the
        // next check. The phone rows show that a lone space counts as empty, ten digits are
        // rejected and eight digits pass. The id is kept as text because the array holds strings,
        // and parseInt turns it back.
        String[][] steps = {
                {"", "", "", "" + R.id.content_contact_name, "请输入联系人姓名"},
                {"王五", " ", "", "" + R.id.content_phone_number, "请输入联系电话"},
                {"王五", "1380000111", "", "" + R.id.content_phone_number, "请输入正确的联系电话"},
                {"王五", "87654321", "", "" + R.id.content_location_address, "请选择所在位置"},
                {"王五", "87654321", "上海市黄浦区人民大道120号", "" + R.id.content_house_number, "请输入门牌号"},
        };
        for (String[] step : steps) {
            set(editor, R.id.content_contact_name, step[0]);
            set(editor, R.id.content_phone_number, step[1]);
            ((TextView) editor.findViewById(R.id.content_location_address)).setText(step[2]);
            editor.findViewById(R.id.btn_address_save).performClick();
            // The named field must carry an error, otherwise getError is null, toString throws,
            // and the test fails.
            assertEquals(step[4], ((TextView) editor.findViewById(Integer.parseInt(step[3]))).getError().toString());
        }
        // After the failed saves, the pause and the main looper idle let any posted work run, so a
        // save that got through would show as a finishing editor or a stored address.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editor.isFinishing());
        // totalCount is matched as the quoted string "0", as it appears in the server's reply.
        assertTrue(post("AddressCard/getMyAddressList", "pageIndex=0").contains("\"totalCount\":\"0\""));
    }

    /**
     * A row's edit opens the filled editor; saving keeps what was not changed; the editor's menu
     * deletes after asking; the list follows each time. A tap picks only for an order.
     */
    @Test
    public void editingDeletingAndPicking() throws Exception {
        signIn("13922000003");
        // The address is created on the server directly, so the list starts with one row without
        // going through the editor.
        post("AddressCard/addMyAddress", "nickName=赵六&contact=13800002222&address1=上海市黄浦区人民大道120号"
                + "&address2=2号&gander=0&latitude=31.2317&longitude=121.4752&mark=");
        ModuleActivity list = book(0);
        ListView rows = (ListView) list.findViewById(R.id.address_listview);
        waitFor(() -> screenText(list).contains("赵六"));
        // In list mode, calling_activity 0, tapping a row does not finish the screen; only picking
        // mode does, as the last part checks.
        rows.performItemClick(null, 0, 0);
        assertFalse(list.isFinishing());

        // getView builds a fresh row for position 0 so its edit area can be clicked without
        // waiting for layout.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.ll_edit_address).performClick();
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(1, edit.getIntExtra("view_id", 0));
        Activity editor = follow();
        // The editor opens filled from the stored address: the location detail and the sex radio
        // buttons.
        assertEquals("上海市黄浦区人民大道120号", text(editor, R.id.content_location_address));
        // The address was posted with gander=0, and the editor checks the male button for it.
        assertTrue(((RadioButton) editor.findViewById(R.id.btn_man)).isChecked());
        set(editor, R.id.content_contact_name, "赵六六");
        editor.findViewById(R.id.btn_address_save).performClick();
        waitFor(editor::isFinishing);
        assertEquals("地址保存成功", ShadowToast.getTextOfLatestToast());
        shadowOf(list).receiveResult(edit, 6, null);
        waitFor(() -> screenText(list).contains("赵六六"));
        String saved = post("AddressCard/getMyAddressList", "pageIndex=0");
        // After saving through the editor, the stored gander reads true, matching the male button,
        // and the latitude is unchanged.
        assertTrue(saved, saved.contains("\"gander\":true") && saved.contains("\"latitude\":31.2317"));

        rows.getAdapter().getView(0, null, rows).findViewById(R.id.ll_edit_address).performClick();
        // A new edit request is taken so the delete result answers this request.
        edit = shadowOf(list).getNextStartedActivityForResult().intent;
        Activity deleter = follow();
        // For an existing address the editor's menu icon deletes; a confirmation dialog comes
        // first, and its sure button carries out the delete.
        deleter.findViewById(R.id.ll_menu).performClick();
        assertEquals("确认删除该地址?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        waitFor(deleter::isFinishing);
        assertEquals("地址已删除", ShadowToast.getTextOfLatestToast());
        shadowOf(list).receiveResult(edit, 6, null);
        // With the only address deleted, the list returns to its empty view.
        waitFor(() -> list.findViewById(R.id.empty).isShown());

        post("AddressCard/addMyAddress", "nickName=钱七&contact=13800003333&address1=上海市静安区南京西路1686号"
                + "&address2=3号&gander=1&latitude=31.2233&longitude=121.4454&mark=");
        // calling_activity 8 opens the same list in picking mode.
        ModuleActivity picker = book(8);
        ListView pickRows = (ListView) picker.findViewById(R.id.address_listview);
        waitFor(() -> pickRows.getAdapter().getCount() > 1);
        // In picking mode a tap finishes the screen with result code 6 and the chosen address as a
        // serializable extra.
        pickRows.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        assertEquals(6, shadowOf(picker).getResultCode());
        assertEquals("钱七", ((AddressInfo.Address) shadowOf(picker).getResultIntent().getSerializableExtra("address")).nickName);
    }

    /**
     * No match tells so; with no fix the current location asks for GPS; after a fix it returns
     * the located address.
     */
    @Test
    public void searchWithoutMatchAndCurrentLocation() throws Exception {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With both providers off no fix can arrive, so the location row asks for GPS instead of
        // showing an address.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        SearchAddrActivity searcher = launch(SearchAddrActivity.class, new Intent());
        set(searcher, R.id.edit, "火星基地");
        waitFor(() -> "没有找到相关地址".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("请打开GPS后重新定位", text(searcher, R.id.location));
        // Tapping the row before any address is located leaves the screen open.
        searcher.findViewById(R.id.location).performClick();
        assertFalse(searcher.isFinishing());

        // Permission and GPS are turned on before relocating, so the new request can get a fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Address address = new Address(Locale.CHINA);
        address.setLocality("上海市");
        address.setAddressLine(0, "上海市徐汇区漕溪北路88号");
        // The geocoder is reached by reflection through the fields locationUtils and mGeocoder, so
        // renaming either field breaks this test; it is told to return the one prepared address.
        Object locator = ReflectionHelpers.getField(searcher, "locationUtils");
        shadowOf((Geocoder) ReflectionHelpers.getField(locator, "mGeocoder")).setFromLocation(Collections.singletonList(address));
        searcher.findViewById(R.id.relocation).performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.19);
        fix.setLongitude(121.43);
        fix.setTime(System.currentTimeMillis());
        // The simulated GPS fix goes to the screen's location request, and the screen then shows
        // the geocoded line.
        shadowOf(manager).simulateLocation(fix);
        waitFor(() -> text(searcher, R.id.location).equals("上海市徐汇区漕溪北路88号"));

        // Once an address is located, tapping the row finishes the search with that address and
        // the fix's coordinates.
        searcher.findViewById(R.id.location).performClick();
        assertTrue(searcher.isFinishing());
        Intent result = shadowOf(searcher).getResultIntent();
        assertEquals("上海市徐汇区漕溪北路88号", result.getStringExtra("address_detail"));
        // lat comes from the fix itself, 31.19, not from the geocoded address.
        assertEquals(31.19, result.getDoubleExtra("lat", 0), 1e-9);
    }

    /**
     * Opens ModuleActivity with type 1, which the tests use as the address list; calling_activity
     * 0 gives the plain list and 8 the picker.
     */
    private ModuleActivity book(int callingActivity) throws Exception {
        Intent intent = new Intent().putExtra("type", 1).putExtra("calling_activity", callingActivity);
        return launch(ModuleActivity.class, intent);
    }

    /**
     * setText notifies the field's text watchers as typing would, which is what starts the place
     * search.
     */
    private static void set(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
