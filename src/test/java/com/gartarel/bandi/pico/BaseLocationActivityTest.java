/*
 * Robolectric test that starts SignInActivity with GPS off. It grants the location permission,
 * goes through the GPS dialog to the location settings, and turns GPS on. It then feeds two fixes
 * and checks that each is stored in Pref and in BaseApplication.location. Finally it turns GPS off
 * again and checks that the dialog returns and that its negative button finishes the activity. A
 * shadow geocoder supplies one fixed address.
 */
package com.gartarel.bandi.pico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.gartarel.bandi.pico.init.SignInActivity;
import com.gartarel.bandi.pico.utils.Pref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Installs HostGeocoder in place of Geocoder for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BaseLocationActivityTest.HostGeocoder.class)
public class BaseLocationActivityTest {

    /** The host's geocoder: one address for any place (Robolectric's own finds none). */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address address = new Address(Locale.KOREA);
            address.setLocality("Seoul");
            address.setSubLocality("Jung-gu");
            address.setThoroughfare("Sejong-daero");
            // The expected text later, " Seoul Jung-gu Sejong-daero", leaves out this number, so
            // the stored address uses only the locality, the sub-locality and the thoroughfare,
            // each with a leading space.
            address.setSubThoroughfare("110");
            return Collections.singletonList(address);
        }
    }

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    private static void switchGps(boolean on) {
        // Sets the GPS state on the shadow, then sends the broadcast that reaches
        // LocationEnableReceiver. Idling the looper runs the queued handling.
        shadowOf(TestSupport.app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        TestSupport.app().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void asksForLocationAndStoresEachFix() {
        // GPS is off before launch, so the activity will find location disabled.
        switchGps(false);
        ActivityController<SignInActivity> controller = Robolectric.buildActivity(SignInActivity.class).setup();
        SignInActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // Consumes the permission screen's intent, so the check further down sees the settings
        // intent instead.
        shadowOf(activity).getNextStartedActivity(); // the permission screen

        // The user grants it; the permission screen closes.
        TestSupport.grantPermissions();
        // The result is delivered by hand, as the user's grant would deliver it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Pausing and resuming stands for coming back from the permission screen; with GPS still
        // off, the location dialog appears.
        controller.pause().resume();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.popup_text_location),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(activity.getString(R.string.popup_button_finish),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        switchGps(true); // switched on in the settings
        TestSupport.giveLocation(37.5665, 126.9780);
        ShadowLooper.idleMainLooper();
        Pref pref = new Pref(activity);
        assertEquals(37.5665, pref.getValue(PrefConstants.PK_LAT, 0.0), 1e-9);
        assertEquals(126.9780, pref.getValue(PrefConstants.PK_LON, 0.0), 1e-9);
        assertEquals(" Seoul Jung-gu Sejong-daero", pref.getValue(PrefConstants.PK_PICO_LAST_ADDRESS, null));
        assertEquals(37.5665, BaseApplication.location.getLatitude(), 1e-9);
        // Turning GPS on dismissed the dialog.
        assertFalse(dialog.isShowing());
        // The clock is moved on more than a minute, and the next fix is stamped with the new
        // elapsed time, so it is newer than the first.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS); // a minute on, somewhere else
        Location later = new Location(LocationManager.GPS_PROVIDER);
        later.setLatitude(35.1796);
        later.setLongitude(129.0756);
        later.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // simulateLocation delivers the fix to the listeners the activity registered.
        shadowOf(TestSupport.app().getSystemService(LocationManager.class)).simulateLocation(later);
        ShadowLooper.idleMainLooper();
        // The second fix replaces the stored coordinates.
        assertEquals(35.1796, pref.getValue(PrefConstants.PK_LAT, 0.0), 1e-9);
        assertEquals(129.0756, BaseApplication.location.getLongitude(), 1e-9);

        switchGps(false); // switched off again: the dialog comes back
        // The same dialog instance is shown again.
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The negative "finish" button closes the activity.
        assertTrue(activity.isFinishing());
    }
}
