/*
 * Lets the user create a new contact address or edit or delete an existing one, choosing the mode
 * from the "view_id" intent extra. An optional serialized address from the intent pre-fills the
 * form. Its id is sent with edit and delete requests. Tapping the location field opens
 * SearchAddrActivity, whose result replaces the address text and the coordinates. Save runs the
 * field checks in order and posts either an add or an edit form. The menu action asks for
 * confirmation before posting a delete. Each of the three response listeners reacts only when
 * success == 1: it shows a toast, sets MyAddressListFragment.RESQULT_CODE_OK as the result and
 * finishes.
 */
package com.zenberel.fixboxclient.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.baidu.mapapi.SDKInitializer;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.AddressInfo;
import com.zenberel.fixboxclient.bean.BaseInfo;
import com.zenberel.fixboxclient.service.FixBoxApi;
import com.zenberel.fixboxclient.service.GsonRequest;
import com.zenberel.fixboxclient.ui.fragment.profile.MyAddressListFragment;
import com.zenberel.fixboxclient.ui.widgets.FixDialog;

import java.util.HashMap;

public class EditAddressActivity extends BaseActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Mode values compared against mCurrentViewID. Because onCreate reads "view_id" with a default
     * of 1, a missing extra opens the screen in edit mode.
     */
    public static final int VIEW_ID_EDIT_ADDRESS = 1;
    public static final int VIEW_ID_ADD_ADDRESS = 2;
    /**
     * Request code matched in onActivityResult to pick up the address chosen in
     * SearchAddrActivity.
     */
    public static final int REQUEST_ADDR_SEARCH = 100;
    private EditText mName;
    private EditText mPhoneNumber;
    private RadioButton mBtnMan;
    private RadioButton mBtnFemale;

    private TextView mLocationAddress;
    private EditText mHouseNumber;
    private EditText mTips;
    private Button mBtnSave;
    private FixDialog dialog;
    /**
     * Holds the active mode once initView has run. Save only acts for VIEW_ID_ADD_ADDRESS or
     * VIEW_ID_EDIT_ADDRESS, so any other value makes the save button do nothing.
     */
    private int mCurrentViewID = 0;
    /**
     * 0 for man, 1 for female, kept in step with the radio buttons by onCheckedChanged and sent as
     * the "gander" form field.
     */
    private int gander = 0;
    /**
     * Coordinates kept as strings. They stay null until an address is loaded or a search returns,
     * and null is sent as "0".
     */
    private String latitude;
    private String longitude;
    /**
     * Address passed in by the caller. Edit and delete read its id, so those paths expect it to be
     * present.
     */
    private AddressInfo.Address mAdress;
    private String mark;

    /**
     * A response whose success is not 1 leaves the screen open with no message.
     */
    private Response.Listener<BaseInfo> responseUpdateListener = new Response.Listener<BaseInfo>() {
        @Override
        public void onResponse(BaseInfo response) {
            if (response.success == 1) {
                Toast.makeText(getApplicationContext(), R.string.tip_success_save, Toast.LENGTH_SHORT).show();
                setResult(MyAddressListFragment.RESQULT_CODE_OK);
                finish();
            }
        }
    };
    private Response.Listener<BaseInfo> responseAddListener = new Response.Listener<BaseInfo>() {
        @Override
        public void onResponse(BaseInfo response) {
            if (response.success == 1) {
                Toast.makeText(getApplicationContext(), R.string.tip_success_add, Toast.LENGTH_SHORT).show();
                setResult(MyAddressListFragment.RESQULT_CODE_OK);
                finish();
            }
        }
    };
    private Response.Listener<BaseInfo> responseDeleteListener = new Response.Listener<BaseInfo>() {
        @Override
        public void onResponse(BaseInfo response) {
            if (response.success == 1) {
                Toast.makeText(getApplicationContext(), R.string.tip_address_delete, Toast.LENGTH_SHORT).show();
                setResult(MyAddressListFragment.RESQULT_CODE_OK);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Baidu map SDK is initialized with the application context before the layout is
        // inflated.
        SDKInitializer.initialize(getApplicationContext());

        setContentView(R.layout.activity_set_address);
        Intent intent = getIntent();
        mCurrentViewID = intent.getIntExtra("view_id", 1);
        // The address extra may be absent. initView then leaves the fields empty.
        mAdress = (AddressInfo.Address) intent.getExtras().getSerializable("address");
        mName = (EditText) findViewById(R.id.content_contact_name);
        mPhoneNumber = (EditText) findViewById(R.id.content_phone_number);
        /**
         * 初始化radiobutton
         */
        mBtnMan = (RadioButton) findViewById(R.id.btn_man);
        mBtnFemale = (RadioButton) findViewById(R.id.btn_female);
        mLocationAddress = (TextView) findViewById(R.id.content_location_address);
        mLocationAddress.setOnClickListener(this);
        mHouseNumber = (EditText) findViewById(R.id.content_house_number);
        mTips = (EditText) findViewById(R.id.content_tips);
        mBtnSave = (Button) findViewById(R.id.btn_address_save);
        mBtnSave.setOnClickListener(this);
        mBtnMan.setOnCheckedChangeListener(this);
        mBtnFemale.setOnCheckedChangeListener(this);

        // Checking the man button fires onCheckedChanged, so gander starts at 0. A loaded address
        // can switch it in initView.
        mBtnMan.setChecked(true);
        initView(mCurrentViewID);
        // Called after initView so the keyboard opens on the name field.
        showInPutMethod();
    }

    /**
     * Sets the title per mode and fills the form from mAdress. Only edit mode asks for the delete
     * menu icon, and its click reaches onClick through the R.id.ll_menu case.
     */
    private void initView(int viewid) {
        mCurrentViewID = viewid;
        if (mCurrentViewID == VIEW_ID_EDIT_ADDRESS) {
            getMenu(this, R.drawable.ic_delete);
            setTitle(R.string.tip_address_edit);
        } else if (mCurrentViewID == VIEW_ID_ADD_ADDRESS) {
            setTitle(R.string.my_address);
        }
        mBtnSave.setText(R.string.tip_save);
        mBtnSave.setBackgroundResource(R.drawable.green_list_background_selector);
        if (mAdress != null) {
            mName.setText(mAdress.nickName == null ? "" : mAdress.nickName);
            // Places the cursor after the pre-filled name, for example at index 5 for a
            // five-letter name.
            mName.setSelection(mAdress.nickName == null ? 0 : mAdress.nickName.length());
            mPhoneNumber.setText(mAdress.contact == null ? "" : mAdress.contact);
            mLocationAddress.setText(mAdress.address1 == null ? "" : mAdress.address1);
            mHouseNumber.setText(mAdress.address2 == null ? "" : mAdress.address2);
            // String concatenation turns the numeric coordinate into text, for example 31.2
            // becomes "31.2".
            latitude = "" + mAdress.latitude;
            longitude = "" + mAdress.longitude;
            // true maps to the man button (0) and false to female (1). setChecked also triggers
            // onCheckedChanged, which writes the same value.
            if (mAdress.gender == true) {
                gander = 0;
                mBtnMan.setChecked(true);
            } else {
                gander = 1;
                mBtnFemale.setChecked(true);
            }
            mark = mAdress.mark;
            mTips.setText(mark);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.content_location_address:
                //to search address
                Intent intent = new Intent(this, SearchAddrActivity.class);
                // The current location text is passed to the search screen as its starting query.
                intent.putExtra("search", mLocationAddress.getText().toString());
                startActivityForResult(intent, REQUEST_ADDR_SEARCH);
                break;
            case R.id.btn_address_save:
                // Validation runs before either request, so an invalid form sends nothing and
                // shows the error on the first failing field.
                if (mCurrentViewID == VIEW_ID_ADD_ADDRESS) {
                    if (validateParameter()) {
                        addAddress();
                    }
                } else if (mCurrentViewID == VIEW_ID_EDIT_ADDRESS) {
                    if (validateParameter()) {
                        updateAddress();
                    }
                }

                break;
            case R.id.ll_menu:
                deleteAddress();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case REQUEST_ADDR_SEARCH:
                // A cancelled or empty result leaves the previous address and coordinates
                // unchanged.
                if (resultCode == RESULT_OK && null != data) {
                    mLocationAddress.setText(data.getStringExtra("address_detail"));
                    // Missing "lat" or "lon" extras default to 0, stored as "0.0".
                    latitude = String.valueOf(data.getDoubleExtra("lat", 0));
                    longitude = String.valueOf(data.getDoubleExtra("lon", 0));
                }
                break;
            default:break;
        }
    }

    /**
     * The && chain short-circuits: fields are checked top to bottom, and only the first empty or
     * invalid one gets an error.
     */
    private boolean validateParameter() {
        return validateName()
                && validatePhoneNumber()
                && validateLocationAddress()
                && validateHouseNumber();
    }


    /**
     * Builds the same form as updateAddress but without an id, so the server creates a new entry.
     */
    private void addAddress() {
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("nickName", mName.getText().toString());
        parameter.put("contact", mPhoneNumber.getText().toString());
        parameter.put("address1", mLocationAddress.getText().toString());
        parameter.put("address2", mHouseNumber.getText().toString());
        parameter.put("gander", "" + gander);
        parameter.put("latitude", latitude == null ? "0" : latitude);
        parameter.put("longitude", longitude == null ? "0" : longitude);
        parameter.put("mark", mTips.getText().toString());
        addRequest(new GsonRequest<>(
                FixBoxApi.USER_ADD_ADDRESS_LIST,
                parameter,
                BaseInfo.class,
                responseAddListener));
    }


    /**
     * Hides the keyboard before the dialog appears. The dialog is built once and reused, and no
     * request is sent until the user confirms.
     */
    private void deleteAddress() {
        hideInputMethod();
        if (dialog == null) {
            dialog = new FixDialog(this);
        }
        dialog.sure("确认删除该地址?", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                HashMap<String, String> parameter = new HashMap<>();
                parameter.put("id", "" + mAdress.id);
                addRequest(new GsonRequest<>(
                        FixBoxApi.USER_DELETE_ADDRESS_LIST,
                        parameter,
                        BaseInfo.class,
                        responseDeleteListener));
            }
        });
    }

    /**
     * Sends every form field plus the loaded address id to the edit endpoint.
     */
    private void updateAddress() {
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("id", "" + mAdress.id);
        parameter.put("nickName", mName.getText().toString());
        parameter.put("contact", mPhoneNumber.getText().toString());
        parameter.put("address1", mLocationAddress.getText().toString());
        parameter.put("address2", mHouseNumber.getText().toString());
        parameter.put("gander", "" + gander);
        parameter.put("latitude", latitude == null ? "0" : latitude);
        parameter.put("longitude", longitude == null ? "0" : longitude);
        parameter.put("mark", mTips.getText().toString());
        addRequest(new GsonRequest<>(
                FixBoxApi.USER_EDIT_ADDRESS_LIST,
                parameter,
                BaseInfo.class,
                responseUpdateListener));
    }

    private boolean validateName() {
        String name = mName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            mName.setError(getString(R.string.tip_input_name));
            return false;
        }
        return true;
    }

    private boolean validatePhoneNumber() {
        String s = mPhoneNumber.getText().toString().trim();
        if (TextUtils.isEmpty(s)) {
            mPhoneNumber.setError(getString(R.string.tip_input_contact));
            return false;
        }

        // Only the length is checked: 11 characters (for example "13800000000") or 8 (for example
        // "12345678") pass, while 10 characters fail.
        if (s.length() != 11 && s.length() != 8) {
            mPhoneNumber.setError(getString(R.string.tip_input_mobile));
            return false;
        }
        return true;
    }

    private boolean validateLocationAddress() {
        String address = mLocationAddress.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            mLocationAddress.setError(getString(R.string.tip_location_need));
            return false;
        }
        return true;
    }

    private boolean validateHouseNumber() {
        String housenumber = mHouseNumber.getText().toString().trim();
        if (TextUtils.isEmpty(housenumber)) {
            mHouseNumber.setError(getString(R.string.tip_input_addrnum));
            return false;
        }
        return true;
    }

    /**
     * Runs for every check-state change, including unchecks and programmatic setChecked calls;
     * each button maps its own state (man 0, female 1), so the order of the two calls does not matter.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.btn_man) {
            gander = isChecked ? 0 : 1;
        } else if (buttonView.getId() == R.id.btn_female) {
            gander = isChecked ? 1 : 0;
        }
        // Gets a Log.e call with an empty tag and an empty message.
        Log.e("", "");
    }

    /**
     * Deferring the request by 100 ms on a Handler created on the main thread gives the window
     * time to show before forcing the keyboard onto the name field.
     */
    private void showInPutMethod() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                InputMethodManager imm = (InputMethodManager) mName.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mName, InputMethodManager.SHOW_FORCED);
            }
        }, 100);
    }

    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mName.getWindowToken(), 0);
    }

    /**
     * Leaving the screen hides the keyboard and closes any open delete confirmation.
     */
    @Override
    protected void onPause() {
        super.onPause();
        hideInputMethod();
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
