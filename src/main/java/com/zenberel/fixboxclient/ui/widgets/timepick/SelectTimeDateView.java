/*
 * Pops up a day/hour/minute picker built from three WheelView widgets and reports the chosen
 * moment as a "yyyy-MM-dd HH:mm:ss" string. The constructor fixes a reference time, builds the
 * seven-day list, then builds the hour and half-hour lists starting at the first free slot after
 * that time, and only then attaches the change listeners. Moving the day wheel rebuilds the hour
 * and minute lists, and moving the hour wheel rebuilds the minute list. mCurHour and mCurMin are
 * shared state: the date parser and both listeners write them, and the list builders read them. On
 * submit, the wheel indices are mapped back through the same lists and the result goes to the
 * registered TimePickerClick.
 */
package com.zenberel.fixboxclient.ui.widgets.timepick;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zenberel.fixboxclient.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * 日期时间选择控件
 */
@SuppressLint("InflateParams") 
public class SelectTimeDateView extends PopupWindow implements View.OnClickListener
{
    private Activity mContext;
    /**
     * Wraps the inflated layout so that it can serve as this popup's content.
     */
    private ViewFlipper viewfipper;
    private View mMenuView;
    private Button btn_submit, btn_cancel;

    public interface TimePickerClick
    {
        void onOKClickCallBack(String date);
    }

    private TimePickerClick mOKBtnClickListener;

    /**
     * Must be called before the submit button is pressed, because onClick invokes this listener
     * without a null check.
     */
    public void setmOKBtnClickListener(TimePickerClick mOKBtnClickListener) {
        this.mOKBtnClickListener = mOKBtnClickListener;
    }

    /**
     * A separate popup that showAtLocation shows in addition to this popup itself.
     */
    protected final PopupWindow window;
    /**
     * mDate keeps the full reference time that every hour and minute recomputation parses;
     * dateAndTime keeps only its first ten characters and is only logged.
     */
    private String dateAndTime, mDate;
    private ArrayList<TimePickerDay> mOneWeekDays;
    private ArrayList<String> mOneWeeks;
    private ArrayList<String> mOneHourMin;
    private ArrayList<String> mOneDayHours;
    private WheelView hourWV, minuteWV, dayWV;

    // 加到当前小时上的偏移
    private static final int DEFAULT_PULL_OFF_TIME = 0;

    // 当前位置（0为今天）
    private int mCurDay = 0, mCurHour = 0, mCurMin = 0;

    /**
     * main construct
     * @param context
     * @param defaultDate 初始化时间 yyyy-MM-dd hh:mm:ss
     */
    public SelectTimeDateView(Activity context , String defaultDate)
    {
    	super(context);

        mContext = context;
        window = new PopupWindow(mContext);
        // A null or empty default falls back to the current time, in the same layout the parsers
        // below split on, such as "... 14:20:00".
        if (defaultDate == null || defaultDate.length() == 0) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            defaultDate = df.format(new Date());
        }

        mDate = defaultDate;
        // Takes the yyyy-MM-dd part; input shorter than ten characters throws here.
        dateAndTime = defaultDate.substring(0, 10);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mMenuView = inflater.inflate(R.layout.view_timepick, null);
        viewfipper = new ViewFlipper(context);
        viewfipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dayWV = (WheelView) mMenuView.findViewById(R.id.wv_day);
        hourWV = (WheelView) mMenuView.findViewById(R.id.wv_hour);
        minuteWV = (WheelView) mMenuView.findViewById(R.id.wv_minute);

        btn_submit = (Button) mMenuView.findViewById(R.id.submit);
        btn_cancel = (Button) mMenuView.findViewById(R.id.cancel);

        btn_submit.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        // The lists are filled before the listeners are attached, so the setCurrentItem calls
        // inside initData cannot reach mDayListener or mHourListener.
        initData(context);

        dayWV.addChangingListener(mDayListener);
        hourWV.addChangingListener(mHourListener);
        updateView();
    }

    /**
     * Rebuilds the hour and minute lists for the newly chosen day. Any day after the first offers
     * every hour and both half hours; the first day repeats the rounding of getOneWeekDate on
     * mDate, so 14:40 gives a first hour of 15 with "00" and "30".
     */
    private OnWheelChangedListener mDayListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {

            if (newValue > 0) {
                mCurHour = 0;
                mCurMin = 0;
            } else {
                // The hour is the two characters after the space, and the minute is the text
                // between the first and second colons.
                mCurHour = Integer.parseInt(mDate.split(" ")[1].substring(0, 2)) + DEFAULT_PULL_OFF_TIME;
                mCurMin = Integer.parseInt(mDate.split(":")[1]);
                // mCurMin is a flag, not a minute. A value of 1 means the first half hour has
                // passed, so only "30" is offered in that hour; 0 means the hour was bumped and
                // both "00" and "30" are offered.
                if (mCurMin < 30) {
                    mCurMin = 1;
                } else {
                    mCurMin = 0;
                    mCurHour++;
                }

                // An hour past 23 wraps to 0; in that case the first listed day is tomorrow (see
                // getOneWeekDate), so every hour applies.
                if(mCurHour >= 24){
                    mCurHour = 0;
                }
            }

            // initHour runs before initMinute and resets the hour wheel to its first item.
            initHour(mContext);
            initMinute(mContext);
        }
    };


    /**
     * Only the earliest hour of the first day keeps the half-hour limit taken from mDate; every
     * other hour offers both "00" and "30".
     */
    private OnWheelChangedListener mHourListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if(dayWV.getCurrentItem() == 0 && hourWV.getCurrentItem() == 0){
                mCurMin = Integer.parseInt(mDate.split(":")[1]);
                if (mCurMin < 30) {
                    mCurMin = 1;
                } else {
                    mCurMin = 0;
                }
            }else{
                mCurMin = 0;
            }
            initMinute(mContext);
        }
    };

    /**
     * Besides building the day labels, this resets mCurHour and mCurMin from mDate through
     * getOneWeekDate; initHour and initMinute then rely on those values.
     */
    private ArrayList<String> getOneWeek() {
        ArrayList<String> result = new ArrayList<String>();
        mOneWeekDays = getOneWeekDate(mDate);
        for (int i = 0; i < mOneWeekDays.size(); i++) {
            result.add(mOneWeekDays.get(i).display);
        }
        return result;
    }

    private TextWheelAdapter dayTextAdapter;
    private void initDay(Context context) {
        mOneWeeks = getOneWeek();

        dayTextAdapter = new DateTextAdapter(context, mOneWeeks, 0);
        dayWV.setViewAdapter(dayTextAdapter);
        dayWV.setCurrentItem(mCurDay);
    }

    /**
     * Lists two-digit hours from mCurHour through 23. For example, mCurHour 9 gives "09" to "23",
     * which is 15 entries, and mCurHour 0 gives all 24.
     */
    private ArrayList<String> getHours() {
        ArrayList<String> result = new ArrayList<String>();

        for (int i = mCurHour; i <= 23; i++) {
            if (i < 10) {
                result.add("0" + i);
            } else {
                result.add("" + i);
            }
        }

        return result;
    }

    private TextWheelAdapter hourTextAdapter;
    private void initHour(Context context) {
        mOneDayHours = getHours();

        hourTextAdapter = new DateTextAdapter(context, mOneDayHours, 0);
        hourWV.setViewAdapter(hourTextAdapter);
        hourWV.setCurrentItem(0);
    }

    /**
     * Returns only "30" when mCurMin is 1, otherwise "00" and "30"; minutes are offered in
     * half-hour steps only.
     */
    private ArrayList<String> getMinutes() {
        ArrayList<String> result = new ArrayList<String>();

        if(mCurMin == 0){
            result.add("00");
        }
        result.add("30");

        return result;
    }

    private TextWheelAdapter minuteTextAdapter;
    private void initMinute(Context context) {
        mOneHourMin = getMinutes();

        minuteTextAdapter = new DateTextAdapter(context, mOneHourMin, mCurMin);
        minuteWV.setViewAdapter(minuteTextAdapter);

        minuteWV.setCurrentItem(mCurMin);
    }

    private void initData(Context context)
    {
        initDay(context);
        initHour(context);
        initMinute(context);
    }

    /**
     * Produces a full-width, content-height, focusable popup with a transparent background.
     */
    private void updateView()
    {
        viewfipper.addView(mMenuView);
        viewfipper.setFlipInterval(6000000);
        setContentView(viewfipper);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        update();
    }

    /**
     * 获取一周时间
     *
     * @param date
     * @return
     */
    private ArrayList<TimePickerDay> getOneWeekDate(String date)
    {
        boolean bHaveToday = true;
        // Rounds mDate up to the first selectable slot. 14:20 gives hour 14 with only "30"; 14:40
        // gives hour 15 with both minutes; 23:40 gives hour 24, which is wrapped to 0 below and
        // drops today from the list.
        mCurHour = Integer.parseInt(date.split(" ")[1].substring(0, 2)) + DEFAULT_PULL_OFF_TIME;
        mCurMin = Integer.parseInt(date.split(":")[1]);

        if (mCurMin < 30) {
            mCurMin = 1;
        } else {
            mCurMin = 0;
            mCurHour++;
        }

        if(mCurHour >= 24){
            mCurHour = 0;

            bHaveToday = false;
        }

        ArrayList<TimePickerDay> dates = new ArrayList<TimePickerDay>(); // 装载每天的date和display，注：display会有显示不同
        TimePickerDay day = null;
        try
        {
            SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy年MM月dd日EE"); // E表示是星期
            String convert = "";
            // Parses only the leading yyyy-MM-dd, so the time of day is ignored; each step then
            // adds 24 hours in milliseconds.
            Date convertedDate = dateFormat1.parse(date); // 将需要转换的date字符串转换成date类型
            for (int cnt = 1; cnt <= 7; cnt++)
            {
                day = new TimePickerDay();
                convert = dateFormat2.format(convertedDate);
                // The first three days get the relative words for today, tomorrow and the day
                // after; later days show the month, day and weekday that follow the year marker.
                // day.date always keeps the full formatted string that getSelectDate parses back.
                if (cnt == 1)
                {
                    if(bHaveToday){
                        day.display = "今天";
                    }else{
                        // 跳过今天，日期仍需加1
                        convertedDate.setTime(convertedDate.getTime() + 1000 * 60 * 60 * 24);
                        // When today is skipped, the date still advances, so the entry for cnt 2
                        // is really tomorrow and the loop yields six entries.
                        continue;
                    }
                }
                else if (cnt == 2)
                {
                    day.display = "明天";
                }
                else if (cnt == 3)
                {
                    day.display = "后天";
                }
                else
                {
                    int pos = convert.indexOf("年");
                    day.display = convert.substring(pos + 1);
                }
                day.date = convert;
                convertedDate.setTime(convertedDate.getTime() + 1000 * 60 * 60 * 24); // +1，天数加1
                dates.add(day);
            }
            // Adds a seventh entry so that the list still holds seven days after today was
            // skipped.
            if(!bHaveToday)
            {
                // 补上第七天
                day = new TimePickerDay();
                convert = dateFormat2.format(convertedDate);
                convertedDate.setTime(convertedDate.getTime() + 1000 * 60 * 60 * 24); // +1，天数加1
                int pos = convert.indexOf("年");
                day.display = convert.substring(pos + 1);
                day.date = convert;
                dates.add(day);
            }
        }
        catch (Exception e)
        {} // 此处不作任何处理

        // A parse failure leaves this list empty or partial, and no exception is raised.
        return dates;
    }

    /**
     * Shows this popup as requested and also shows the separate window at the bottom; a BOTTOM
     * gravity first gives that window the preview animation style.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
    	super.showAtLocation(parent, gravity, x, y);
    	viewfipper.startFlipping();
    	if(gravity == Gravity.BOTTOM){
    		window.setAnimationStyle(R.style.AnimationPreview);
    		window.showAtLocation(parent, Gravity.BOTTOM, x, y);
    	}else{
    		window.showAtLocation(parent, Gravity.BOTTOM, x, y);
    	}
	}

    @Override
    public void onClick(View v)
    {
        // Only submit reports a result; any click, cancel included, dismisses the popup.
        switch (v.getId())
        {
            case R.id.submit: // 确认按钮事件
            {
                String result = getSelectDate();
                mOKBtnClickListener.onOKClickCallBack(result);
                break;
            }
        }
        dismiss();
        Log.i("TAG", dateAndTime);
    }

    /**
     * Returns true when the selected moment is at or after the current time, and false if the
     * selection string cannot be parsed.
     */
    private boolean validateDate()
    {
        String strSellectDate = getSelectDate();
        Date dSelectDate;
        try
        {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dSelectDate = df.parse(strSellectDate);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            return false;
        }

        Date currentDate = new Date();

        if (dSelectDate.getTime() >= currentDate.getTime())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Maps each wheel index back into the list that filled it and reformats the day's stored
     * "yyyy年MM月dd日EE" string as yyyy-MM-dd. Hour "15" and minute "30" give "<day> 15:30:00"; if
     * reparsing fails, the date part is empty and the result begins with a space.
     */
    private String getSelectDate()
    {
        int nDay = dayWV.getCurrentItem();
        int nHour = hourWV.getCurrentItem();
        int nMinute = minuteWV.getCurrentItem();

        TimePickerDay oDay = mOneWeekDays.get(nDay);
        String strHour = mOneDayHours.get(nHour);
        String strMinute = mOneHourMin.get(nMinute);

        SimpleDateFormat dfFmt = new SimpleDateFormat("yyyy年MM月dd日EE");
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String strDate = "";
        try
        {
            Date date = dfFmt.parse(oDay.date);
            strDate = df.format(date);
        }
        catch (Exception e)
        {}
        return strDate + " " + strHour + ":" + strMinute + ":00";
        
    }
    
    /**
     * Formats like getSelectDate but takes the first entry of each list, giving the earliest slot
     * in the lists as currently built, whatever the wheels show.
     */
    public String getFirstDate()
    {
        TimePickerDay oDay = mOneWeekDays.get(0);
        String strHour = mOneDayHours.get(0);
        String strMinute = mOneHourMin.get(0);
      SimpleDateFormat dfFmt = new SimpleDateFormat("yyyy年MM月dd日EE");
      SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
      String strDate = "";
      try
      {
          Date date = dfFmt.parse(oDay.date);
          strDate = df.format(date);
      }
      catch (Exception e)
      {}
        return strDate + " " + strHour + ":" + strMinute + ":00";
    }

    /**
     * Labels use size 18 and a sans-serif face. currentItem records the last index whose text was
     * requested, and currentValue keeps the constructor's current argument.
     */
    private class DateTextAdapter extends TextWheelAdapter{  
        int currentItem;  
        int currentValue;  
          
        public DateTextAdapter(Context context, ArrayList<String> list,  
        		int current) {  
            super(context, list);  
            this.currentValue = current;  
            setTextSize(18);
        }  
          
        @Override
        protected void configureTextView(TextView view) {  
            super.configureTextView(view);  
            view.setTypeface(Typeface.SANS_SERIF);  
        }  
          
        @Override
        public CharSequence getItemText(int index) {  
            currentItem = index;  
            return super.getItemText(index);  
        }  
    }
}
