package com.zenberel.fixboxlib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Calendar;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串、设备信息工具
 */
public class StringUtils {

    private static final int MAX_STAR = 5;
    /**
     * 评分满分100，每颗星20分
     */
    private static final int RATE_PER_STAR = 20;

    /**
     * 应用的 meta-data，没有时为空的 Bundle
     */
    public static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data.
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.LOGE("StringUtils", e.getMessage());
        }
        return new Bundle();
    }

    public static String getMetaValue(Context context, String key) {
        Object value = getMetaData(context).get(key);
        // Meta-data values may be numbers or booleans, so String.valueOf turns 123 into "123"; a
        // missing key stays null.
        return value == null ? null : String.valueOf(value);
    }

    public static String getDeviceName() {
        return String.valueOf(Build.MODEL);
    }

    public static String getDeviceOsVersion() {
        return String.valueOf(Build.VERSION.RELEASE);
    }

    public static String getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    /**
     * 屏幕尺寸，格式 "宽x高"
     */
    public static String getScreenSizeInPx(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * 本机的第一个非回环 IPv4 地址，没有时为 127.0.0.1
     */
    public static String getDeviceIP(Context context) {
        try {
            // Answers the first match in interface order. The NullPointerException catch covers
            // getNetworkInterfaces answering null when the device has no interfaces.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            LogUtils.LOGE("StringUtils", e.getMessage());
        }
        return "127.0.0.1";
    }

    /**
     * 取出字符串中最长的一串数字（短信里的验证码，不与"5分钟"之类的数字连在一起）
     */
    public static String getNumberFromString(String text) {
        String longest = "";
        if (text != null) {
            Matcher m = Pattern.compile("\\d+").matcher(text);
            while (m.find()) {
                // Only a strictly longer run replaces the kept one, so on a tie the first run
                // wins: "12 and 34" gives "12", and "code 4821 valid 10 min" gives "4821".
                if (m.group().length() > longest.length()) {
                    longest = m.group();
                }
            }
        }
        return longest;
    }

    /**
     * 是否为有效的验证码：4到6位数字
     */
    public static boolean validateNumber(String code) {
        // matches needs the whole string to be 4 to 6 digits, so "1234a" and "1234567" both fail.
        return code != null && code.matches("\\d{4,6}");
    }

    /**
     * 评分（0-100）换算成星数（0-5）
     */
    public static int getNumStar(int rate) {
        // Rounds to the nearest star: 50 gives 2.5, rounded up to 3, while 49 gives 2.45, so 2.
        // Rates below 0 or above 100 are clamped to 0 or 5 stars.
        int star = Math.round(rate / (float) RATE_PER_STAR);
        return Math.max(0, Math.min(MAX_STAR, star));
    }

    /**
     * 从开始工作的年份到今年的工作年数
     */
    public static int getWorkyears(int workStartYear) {
        if (workStartYear <= 0) {
            return 0;
        }
        // A start year later than the current year gives 0 rather than a negative count.
        return Math.max(0, Calendar.getInstance().get(Calendar.YEAR) - workStartYear);
    }

    /**
     * 业务类型的首位数字（1 维修，2 清洁 ...）
     */
    public static int tenNumber(int transactionId) {
        // Divides by 10 until one digit is left, so 2305 gives 2; a negative id uses its absolute
        // value.
        int n = Math.abs(transactionId);
        while (n >= 10) {
            n /= 10;
        }
        return n;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 只显示日期部分
     */
    public static String convertDate(String date) {
        if (date == null) {
            return "";
        }
        int space = date.indexOf(' ');
        // Cuts at the first space; a string with no space, or one that starts with a space, is
        // returned whole.
        return space > 0 ? date.substring(0, space) : date;
    }

    /**
     * 距离（米）取整显示
     */
    public static String convertDistance(String distance) {
        try {
            // Rounds half up to whole metres, so "12.5" gives "13"; text that does not parse, or
            // null, gives "0".
            return String.valueOf(Math.round(Double.parseDouble(distance)));
        } catch (NumberFormatException | NullPointerException e) {
            return "0";
        }
    }
}
