/*
 * Tests LocationUtils against Robolectric's shadowed LocationManager and Geocoder. One test feeds
 * in a GPS fix and a geocoded address and expects a filled LocationEntity on the main thread. The
 * other turns off every provider and expects an entity with empty fields. received and receivedOn
 * are instance fields so that the anonymous listeners can write to them, and JUnit's new instance
 * for each test starts them at null.
 */
package com.zenberel.fixboxlib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.zenberel.fixboxlib.bean.LocationEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilsTest {

    private LocationEntity received;
    private Thread receivedOn;

    @Test
    public void fixWithCityArrivesOnTheMainThread() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The permission and the enabled GPS provider are set up before LocationUtils is created.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        LocationUtils utils = new LocationUtils(app);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("上海市");
        address.setLocality("上海市");
        address.setAddressLine(0, "上海市徐汇区漕溪北路88号");
        // mGeocoder is reached by reflection so that the stub lands on the very Geocoder instance
        // the utility queries. Renaming that field breaks this line.
        shadowOf((Geocoder) ReflectionHelpers.getField(utils, "mGeocoder")).setFromLocation(Collections.singletonList(address));

        // The listener records the entity and also the thread it was called on.
        utils.startLocation(new LocationUtils.LocationListener() {
            @Override
            public void onReceiveLocation(LocationEntity entity) {
                received = entity;
                receivedOn = Thread.currentThread();
            }
        });
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.4);
        fix.setTime(System.currentTimeMillis());
        // The fix is delivered after startLocation, so the utility's listener must already be
        // registered.
        shadowOf(manager).simulateLocation(fix);

        // The callback can arrive later than the simulated fix, so the loop drains the main looper
        // and sleeps 5 ms at a time, until an entity arrives or 5 s pass.
        long deadline = System.currentTimeMillis() + 5000;
        while (received == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals("上海市", received.getCity());
        assertEquals("上海市徐汇区漕溪北路88号", received.getAddress());
        // Latitude comes back as a String, so it is parsed before it is compared.
        assertEquals(31.2, Double.parseDouble(received.getLatitude()), 1e-9);
        // The listener must run on the main looper's thread.
        assertEquals(Looper.getMainLooper().getThread(), receivedOn);
    }

    @Test
    public void noProviderGivesAnEmptyFix() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both GPS and network off, there is no provider to take updates from.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        new LocationUtils(app).startLocation(new LocationUtils.LocationListener() {
            @Override
            public void onReceiveLocation(LocationEntity entity) {
                received = entity;
            }
        });
        // The empty result is not delivered inside startLocation itself. It is posted to the main
        // looper, which the next line drains.
        assertNull(received);
        shadowOf(Looper.getMainLooper()).idle();
        // The fallback entity uses empty strings for its fields, not null.
        assertEquals("", received.getCity());
        assertEquals("", received.getLatitude());
    }
}
