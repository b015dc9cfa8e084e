/*
 * Popup with two linked pickers for booking a slot: one for a date among today and the next six
 * days, and one for a two-hour range within working hours. Picking a date rebuilds the time list,
 * which starts at the next hour for today and at the opening hour for later days. The time
 * picker's listener records the chosen range and whether it is a real slot. The confirm button
 * asks getDateTime() for the combined value, and only when it gets one and a listener is set does
 * it pass the value and label on and close.
 */
package com.zenberel.fixboxclient.ui.widgets.date;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zenberel.fixboxclient.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DateView extends PopupWindow {

    public interface OnDateTimeListener {
        void onDateTime(String value, String label);
    }

    public static final String DEFAULT_LABEL = "非工作时间";
    public static final String DEFAULT_VALUE = "invalidvalue";
    private static final String FORMAT_ORIGIN = "yyyy-MM-dd HH:mm:ss";
    private static final String FORMAT_DATE_VALUE = "yyyy-MM-dd";
    private static final String FORMAT_DATE_LABEL = "MM月dd日";
    private static final String FORMAT_TIME_VALUE = "HH:00:00";
    private static final String FORMAT_TIME_LABEL = "HH:00";
    /**
     * Slots start every HOUR_INTERVAL hours from HOUR_START and the last one must end by HOUR_END,
     * which gives 9-11, 11-13, 13-15, 15-17 and 17-19 on any later day.
     */
    private static final int HOUR_INTERVAL = 2;
    private static final int HOUR_START = 9;
    private static final int HOUR_END = 19;
    private static final String VALUE = "value";
    private static final String LABEL = "label";
    /**
     * Current selection: valueDate comes from the date picker, valueTime and labelTime come from
     * the time picker, and labelDateTime is built only in getDateTime().
     */
    private String valueDate, labelDateTime, valueTime, labelTime;
    /**
     * Set by the time picker's listener, and false while the placeholder entry is selected.
     */
    private boolean validDateTime = false;
    private List<HashMap<String, String>> listDate, listTime;
    private PickerView pickerDate, pickerTime;
    private Button btnSure;
    private Button btnCancel;

    /**
     * Fallback values that init() replaces from resources before the pickers are styled.
     */
    private int sizeMin = 12, sizeMax = 20;
    private int colorOther = 0xFF888888;
    private int colorSelect = 0xFF00FF00;
    private Resources res;

    private Context context;
    private OnDateTimeListener dateTimeListener;

    public DateView(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    private void init(final Context context) {

        View view = LayoutInflater.from(context).inflate(R.layout.layout_date, null);
        btnSure = (Button) view.findViewById(R.id.sure);
        btnSure.setOnClickListener(sureClick);
        btnCancel = (Button) view.findViewById(R.id.cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        pickerDate = (PickerView) view.findViewById(R.id.date);
        pickerTime = (PickerView) view.findViewById(R.id.time);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        update();

        res = context.getResources();
        sizeMax = res.getDimensionPixelSize(R.dimen.text_size_large);
        sizeMin = res.getDimensionPixelSize(R.dimen.text_size_small);
        colorOther = res.getColor(R.color.body_text_hint);
        colorSelect = res.getColor(R.color.colorSelected);

        initDatePicker();
    }

    /**
     * When getDateTime() returns null it has already shown a toast, and the popup stays open; it
     * also stays open when no listener is set.
     */
    private View.OnClickListener sureClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String value = getDateTime();
            if (dateTimeListener != null && !TextUtils.isEmpty(value)) {
                dateTimeListener.onDateTime(value, labelDateTime);
                DateView.this.dismiss();
            }
        }
    };


    private void initDatePicker() {
        // Seven entries, each at now plus i times 86400000 ms, and each value is that day's
        // yyyy-MM-dd.
        final int nextDay = 7;
        SimpleDateFormat formatDate = new SimpleDateFormat(FORMAT_DATE_LABEL);
        final SimpleDateFormat formatValue = new SimpleDateFormat(FORMAT_DATE_VALUE);

        listDate = new ArrayList<HashMap<String, String>>();
        final Date nowDate = new Date();
        final long DAY_LONG = 86400000;

        for (int i = 0; i < nextDay; i++) {

            Date date = new Date(nowDate.getTime() + DAY_LONG * i);
            HashMap<String, String> map = new HashMap<String, String>();

            map.put(VALUE, formatValue.format(date));
            // The first three days get fixed word labels, and later days show the month and day.
            if (i == 0) {
                map.put(LABEL, "今天");
            } else if (i == 1) {
                map.put(LABEL, "明天");
            } else if (i == 2) {
                map.put(LABEL, "后天");
            } else {
                map.put(LABEL, formatDate.format(date));
            }

            listDate.add(map);
        }

        // First selectable hour today is one past the current hour. At 14:20 it is 15, so today's
        // slots are 15-17 and 17-19.
        final int nowHour = nowDate.getHours() + 1;

        pickerDate.setData(listDate);
        initTimePicker(nowHour);
        pickerDate.setTextStyle(sizeMin, sizeMax, colorOther, colorSelect);
        pickerDate.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text, String label) {
                valueDate = text;

                // Matched on the yyyy-MM-dd value, so only today's date limits the slots to the
                // coming hours.
                if (text.equals(formatValue.format(nowDate))) {
                    initTimePicker(nowHour);
                } else {
                    initTimePicker(HOUR_START);
                }

                // The time list was just replaced, so the time selection is pushed again to keep
                // the stored time fields in step with it.
                pickerTime.performSelect();
            }
        });
        // Run once after the listener is set, because the selection state that getDateTime() reads
        // is filled only through these listeners.
        pickerDate.performSelect();
    }

    private void initTimePicker(int hour) {

        final SimpleDateFormat formatLabel = new SimpleDateFormat(FORMAT_TIME_LABEL);
        SimpleDateFormat formatValue = new SimpleDateFormat(FORMAT_TIME_VALUE);

        if (listTime == null) {
            listTime = new ArrayList<HashMap<String, String>>();
        }
        listTime.clear();

        int startHour;
        // Early hours start at HOUR_START: at 06:10 nowHour is 7, so the list starts at 9.
        if (hour > HOUR_START) {
            startHour = hour;
        } else {
            startHour = HOUR_START;
        }

        StringBuilder stringBuilder = new StringBuilder();
        Date date = new Date();
        for (int i = startHour; i <= HOUR_END - HOUR_INTERVAL; i += HOUR_INTERVAL) {
            // Only the hour of the reused Date changes, and the minutes and seconds never show
            // because both formats print a literal 00.
            date.setHours(i);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(VALUE, formatValue.format(date));

            stringBuilder.append(formatLabel.format(date));
            stringBuilder.append("-");
            // The same Date is moved to the slot end for the second half of the label, e.g.
            // 09:00-11:00, while the value keeps the start time 09:00:00.
            date.setHours(i + HOUR_INTERVAL);
            stringBuilder.append(formatLabel.format(date));


            map.put(LABEL, stringBuilder.toString());

            listTime.add(map);
            stringBuilder.delete(0, stringBuilder.length());
        }

        // The list is empty once today's next hour passes 17. At 17:30 nowHour is 18, so the loop
        // ends at once, and a single placeholder entry keeps the picker from being empty.
        if (listTime.size() == 0) {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put(LABEL, "非工作时间");
            map.put(VALUE, "invalidvalue");
            listTime.add(map);
        }

        pickerTime.setData(listTime);
        pickerTime.setTextStyle(sizeMin, sizeMax, colorOther, colorSelect);
        pickerTime.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text, String label) {
                // The placeholder's value is what marks the selection as not a working slot.
                if (text.equals("invalidvalue")) {
                    validDateTime = false;
                } else {
                    validDateTime = true;
                }
                valueTime = text;
                labelTime = label;
            }
        });
    }

    /**
     * Returns the date and the slot start as yyyy-MM-dd HH:00:00 and sets labelDateTime from the
     * date value plus the range label. For the placeholder slot it shows a toast and returns null.
     */
    public String getDateTime() {

        String value = null;

        if (validDateTime) {
            labelDateTime = valueDate + "  " + labelTime;
            value = valueDate + " " + valueTime;
        } else {
            Toast.makeText(context, "请选择工作时间", Toast.LENGTH_SHORT).show();
        }

        return value;
    }

    public void setDateTimeListener(OnDateTimeListener listener) {
        this.dateTimeListener = listener;
    }
}
