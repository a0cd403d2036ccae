/*
 * Checks under Robolectric that GetLocationUtils, created on an activity with a listener set,
 * hands a simulated GPS fix to that listener, reports a location as available, and exposes the
 * fix's latitude, longitude and accuracy through its static getters on the application context. It
 * then checks that a second simulated fix no longer reaches the listener. The setup runs in a
 * fixed order: permissions, location and the GPS provider are enabled first, then the listener is
 * set, then onCreate is called.
 */
package com.torneren.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/** V3: GetLocationUtils, made by a screen as FGSettings makes it, with UploadDataService's listener, hands the first fix to its caller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GetLocationUtilsTest {

    @Test
    public void theFirstFixReachesTheCallerAndTheStoredLocation() {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted on the application's shadow before
        // GetLocationUtils exists, and location plus the GPS provider are switched on next, so
        // ShadowLocationManager can accept and serve a GPS request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadowManager = shadowOf(manager);
        shadowManager.setLocationEnabled(true);
        shadowManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        Activity caller = Robolectric.setupActivity(Activity.class);
        GetLocationUtils utils = new GetLocationUtils(caller, null, true, false, true);
        // Collects every fix delivered to the caller; the two size checks below count this list.
        final List<Location> received = new ArrayList<>();
        utils.setLocationListenerUtils(new GetLocationUtils.LocationListenerUtils() {
            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }

            public void onLocationChanged(Location location) {
                received.add(location);
            }
        });
        // onCreate comes after setLocationListenerUtils, so the listener is in place before any
        // fix can be delivered.
        utils.onCreate();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.9838);
        fix.setLongitude(23.7275);
        fix.setAccuracy(12f);
        shadowManager.simulateLocation(fix);
        // Idling the main looper runs the callbacks queued by the simulated fix; without it the
        // list could still be empty at the assertion.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertTrue(utils.isLocationAvailable());
        // The static getters read from the application context, not from utils, and the zero delta
        // means the stored values must equal the fix exactly: 37.9838, 23.7275, and accuracy 12f
        // widened to 12.0.
        assertEquals(37.9838, GetLocationUtils.getLatitude(app), 0);
        assertEquals(23.7275, GetLocationUtils.getLongitude(app), 0);
        assertEquals(12.0, GetLocationUtils.getAccuracy(app), 0);
        // one fix was asked for (continueFetchlocation false): the updates stop after it
        fix.setLatitude(1.0);
        shadowManager.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        utils.onDestroy();
    }
}
