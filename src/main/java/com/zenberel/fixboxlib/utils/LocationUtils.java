/*
 * startLocation registers mFixListener with every enabled provider and posts mNoFix as a timeout;
 * whichever comes first ends the attempt. The first fix removes the updates and the timeout,
 * geocodes on a new thread and posts the result back to the main thread. The timeout removes the
 * updates and delivers an empty entity. deliver checks mStarted, so stopLocation also silences a
 * geocode that is already under way.
 */
package com.zenberel.fixboxlib.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zenberel.fixboxlib.bean.LocationEntity;

import java.io.IOException;
import java.util.List;

/**
 * 定位：用系统的 LocationManager 取一次位置，再用 Geocoder 查省、市、地址。
 * 每次 startLocation 在主线程回调一次；没有可用的定位源或超时未定位到时回调空的 LocationEntity。
 */
public class LocationUtils {

    private static final String TAG = LogUtils.makeLogTag(LocationUtils.class);
    /**
     * Both providers are requested, and the first fix from either one wins, because
     * onLocationChanged removes the listener from all of them.
     */
    private static final String[] PROVIDERS = {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
    private static final long TIMEOUT_MS = 15000;

    private final LocationManager mLocationManager;
    private final Geocoder mGeocoder;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LocationListener mListener;
    /**
     * Set by startLocation and cleared by stopLocation; deliver reads it to drop the results of a
     * stopped attempt.
     */
    private boolean mStarted;

    /**
     * 超时或没有定位源：回调"没有定位"
     */
    private final Runnable mNoFix = new Runnable() {
        @Override
        public void run() {
            mLocationManager.removeUpdates(mFixListener);
            deliver(new LocationEntity());
        }
    };

    private final android.location.LocationListener mFixListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            // Removing the listener at once makes this fix the one that is geocoded and delivered.
            mLocationManager.removeUpdates(this);
            mHandler.removeCallbacks(mNoFix);
            // Geocoder 会访问网络，放到工作线程
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final LocationEntity entity = geocode(location);
                    // Posted back so that onReceiveLocation always runs on the main thread, as on
                    // the timeout path.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            deliver(entity);
                        }
                    });
                }
            }).start();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationUtils(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The Geocoder gets the application context, not the caller's.
        mGeocoder = new Geocoder(context.getApplicationContext());
    }

    public void startLocation(LocationListener listener) {
        mListener = listener;
        startLocation();
    }

    /**
     * 用上次的监听器重新定位
     */
    public void startLocation() {
        mStarted = true;
        boolean requested = false;
        try {
            for (String provider : PROVIDERS) {
                if (mLocationManager.isProviderEnabled(provider)) {
                    // A minimum time and distance of 0 ask for updates as soon as possible. The
                    // callbacks arrive on the main looper, the same thread that runs mNoFix.
                    mLocationManager.requestLocationUpdates(provider, 0, 0, mFixListener, Looper.getMainLooper());
                    requested = true;
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            LogUtils.LOGE(TAG, e.getMessage());
        }
        // With no provider registered, the empty result is posted with no delay but still
        // asynchronously, so the listener never fires inside startLocation. Otherwise a fix has 15
        // s to arrive.
        mHandler.postDelayed(mNoFix, requested ? TIMEOUT_MS : 0);
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void stopLocation() {
        mStarted = false;
        mLocationManager.removeUpdates(mFixListener);
        mHandler.removeCallbacks(mNoFix);
    }

    private LocationEntity geocode(Location location) {
        String province = "";
        String city = "";
        String address = "";
        try {
            // Asks for one address. An empty list or a failed lookup leaves province, city and
            // address empty but keeps the coordinates.
            List<Address> list = mGeocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (list != null && !list.isEmpty()) {
                Address a = list.get(0);
                province = valueOf(a.getAdminArea());
                city = valueOf(a.getLocality());
                address = valueOf(a.getAddressLine(0));
            }
        } catch (IOException | IllegalArgumentException e) {
            LogUtils.LOGE(TAG, e.getMessage());
        }
        return new LocationEntity(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),
                province, city, address);
    }

    private static String valueOf(String s) {
        return s == null ? "" : s;
    }

    private void deliver(LocationEntity entity) {
        // 已停止的定位不再回调
        if (mStarted && mListener != null) {
            mListener.onReceiveLocation(entity);
        }
    }

    public interface LocationListener {
        void onReceiveLocation(LocationEntity entity);
    }
}
