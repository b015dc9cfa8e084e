/*
 * Holds one day-wheel entry: the full formatted date that is parsed back on submit, and the label
 * shown.
 */
package com.zenberel.fixboxclient.ui.widgets.timepick;

/**
 * 
 * 选择日期控件用的天实体类
 */
public class TimePickerDay {

    public String date = ""; // “2018年10月11日星期四”用于供display使用
    public String display = ""; // 今天，明天，后天，具体日期

    public TimePickerDay() {
        clear();
    }

    public void clear() {
        date = "";
        display = "";
    }
}
