/*
 * Location-aware base activity. It asks for fine-location permission when created and gets the
 * LocationManager only once that permission is granted. On resume it checks the GPS provider: if
 * GPS is on it starts network and GPS updates, and if GPS is off it shows a dialog that can only
 * be dismissed by opening the location settings or finishing the activity. Each fix reported to
 * onLocationChanged is reverse-geocoded into a short address, which is saved to Pref together with
 * the coordinates and copied into BaseApplication. Between onResume and onStop the activity is the
 * LocationEnableReceiver handler, so toggling location re-runs the same fetch-or-prompt logic.
 */
package com.gartarel.bandi.pico;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.gartarel.bandi.pico.utils.LocationEnableReceiveHandler;
import com.gartarel.bandi.pico.utils.LocationEnableReceiver;
import com.gartarel.bandi.pico.utils.MyLog;

import java.io.IOException;
import java.util.List;

public class BaseLocationActivity extends BaseActivity implements LocationListener, LocationEnableReceiveHandler {
    private static final String TAG = BaseLocationActivity.class.getSimpleName();
    /**
     * Request code sent with requestPermissions and matched in onRequestPermissionsResult.
     */
    public static final int PERMISSION_LOCATION = 1;

    /**
     * Request code for the location settings screen. When the user comes back, the activity
     * resumes and onResume checks GPS again.
     */
    private static final int ACTIVE_LOCATIOM_INTENT_OPTION = 999;

    /**
     * Replaced on every getPermission call; the call from onCreate clears it. It fires only from a
     * granted permission result.
     */
    OnPermissionGetCallback mOnPermissionGetCallback;

    /**
     * Last known on or off state. locationEnableReceiveHandler compares against it to spot an
     * off-to-on change.
     */
    boolean mIsLocationEnabled = false;

    /**
     * Passed as the minimum distance to requestLocationUpdates, together with the one-minute
     * interval (60 × 1000 = 60000 ms).
     */
    public static final int MIN_DISTANCE_CHANGE_FOR_UPDATES = 100; // 100 meters

    // The minimum time between updates in milliseconds
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 1000 * 60;
    /**
     * Stays null until fine-location permission is granted, either already in onCreate or later in
     * onRequestPermissionsResult.
     */
    public LocationManager mLocationManager;
    /**
     * Provider flags refreshed at the start of each getLocation call.
     */
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    boolean isGetLocation = false;

    /**
     * Kept across getLocation calls. Once it holds a fix, later calls skip requesting GPS updates.
     */
    Location location; // location
    double lat; // latitude
    double lon; // longitude

    /**
     * Updated on each fix. It is null when geocoding fails or finds nothing.
     */
    public String curAddress;
    /**
     * Built once by setActiveLocationSetting and shown again on later calls.
     */
    AlertDialog mAlert;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns true only when permission is already granted. Otherwise a request is made and
        // the manager is obtained later in onRequestPermissionsResult.
        if(getPermission(null)) {
            mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the clearing in onStop, so enable and disable events are handled only while
        // the activity is between resume and stop.
        LocationEnableReceiver.setLocationEnableReceiveHandler(this);
        // Before permission is granted, mLocationManager is null, so isGPSEnabled throws. The
        // catch then ends onResume without taking either branch.
        try {
            // Only the GPS provider counts. If network location is on but GPS is off, the settings
            // dialog is still shown.
            if(isGPSEnabled()) {
                mIsLocationEnabled = true;

                if(mLocationManager != null) getLocation();
            } else {
                mIsLocationEnabled = false;

                setActiveLocationSetting();
            }
        } catch (Exception e) { }
    }

    /**
     * The dialog is not cancelable, so the only ways out are its two buttons. Later calls reuse
     * the existing dialog and show it only if it is not already showing; a failure to show is
     * ignored.
     */
    private void setActiveLocationSetting() {
        if(mAlert != null) {
            if(!mAlert.isShowing()) {
                try {
                    mAlert.show();
                } catch (Exception e) { }
            }
        } else {
            BaseApplication.DialogButtonClickListener listener = new BaseApplication.DialogButtonClickListener() {
                @Override
                public void callback(DialogInterface dialog, boolean isPositive) {
                    if(isPositive) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The settings result is not read here. Coming back resumes the activity,
                        // and onResume checks the provider again.
                        startActivityForResult(intent, ACTIVE_LOCATIOM_INTENT_OPTION);
                    } else {
                        // Declining ends this activity, because the screen depends on location.
                        finish();
                    }
                }
            };

            String title = getString(R.string.popup_title_location);
            String message = getString(R.string.popup_text_location);

            String btnPositive = getString(R.string.popup_button_setting);
            String btnNegative = getString(R.string.popup_button_finish);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(btnPositive, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The listener runs before the dialog is dismissed.
                            listener.callback(dialog, true);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(btnNegative, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            listener.callback(dialog, false);
                            dialog.dismiss();
                        }
                    });
            mAlert = builder.create();
            mAlert.setTitle(title);
            mAlert.show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocationEnableReceiver.setLocationEnableReceiveHandler(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the updates that getLocation registered with this activity as listener. The null
        // check covers the case where permission was never granted.
        if(mLocationManager != null) mLocationManager.removeUpdates(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSION_LOCATION:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The callback runs before the manager is obtained and updates start.
                    if(mOnPermissionGetCallback != null) {
                        mOnPermissionGetCallback.onPermissionGranted();
                    }

                    try {
                        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                        getLocation();
                    } catch (Exception e) {

                    }

                } else {
                    // On denial, the positive button asks again through getPermission(null), which
                    // also drops any earlier callback. The negative button only dismisses the
                    // dialog.
                    BaseApplication.showDialog(this, null, getString(R.string.location_permission_setting_msg), getString(R.string.setting), getString(R.string.close), new BaseApplication.DialogButtonClickListener() {
                        @Override
                        public void callback(DialogInterface dialog, boolean isPositive) {
                            if(isPositive) {
                                getPermission(null);
                            } else {

                                dialog.dismiss();
                            }
                        }
                    });
                }
                return;
            }
        }
    }

    /**
     * Returns true only if fine-location permission is already held. Otherwise it starts an
     * asynchronous request and returns false, and the answer arrives in
     * onRequestPermissionsResult. Both branches send the same request; when Android says a
     * rationale should be shown, a toast is displayed first.
     */
    public boolean getPermission(OnPermissionGetCallback callback) {

        mOnPermissionGetCallback = callback;
        // Permission Check
        int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        if (locationPermission != PackageManager.PERMISSION_GRANTED) {

            MyLog.log(TAG, "ACCESS_COARSE_LOCATION not granted");
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                MyLog.log(TAG, "ACCESS_FINE_LOCATION not granted");
                Toast.makeText(BaseLocationActivity.this, R.string.popup_title_grant_location, Toast.LENGTH_SHORT).show();

                ActivityCompat.requestPermissions(BaseLocationActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSION_LOCATION);
            } else {

                ActivityCompat.requestPermissions(BaseLocationActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSION_LOCATION);
            }
        } else {
            MyLog.log(TAG, "onCreate initSetting() start");

            return true;
        }

        return false;
    }

    /**
     * Needs mLocationManager to be non-null, otherwise it throws.
     */
    public boolean isGPSEnabled() {
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Asks Geocoder for up to 10 matches but uses only the first. It joins at most three of
     * locality, subLocality, thoroughfare and subThoroughfare, in that order, skipping null fields
     * and putting a space before each one. For example, locality L, no subLocality, thoroughfare T
     * and subThoroughfare S give " L T S". When all four are present, the subThoroughfare is left
     * out. Returns null when the lookup throws IOException or finds no address.
     */
    public String getCurAddress(double curLat, double curLon) {
        String curAddress = null;

        Geocoder geocoder = new Geocoder(this);
        // Get address from location
        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocation(curLat, curLon, 10);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (addresses != null && addresses.size() != 0) {
            curAddress = "";

            Address address = addresses.get(0);

            int count = 0;
            MyLog.log(TAG, "getCurAddress: " + address.toString());
            if (address != null) {
                if (address.getLocality() != null) {
                    curAddress += " " + address.getLocality();
                    count++;
                }

                if (count < 3) {
                    if (address.getSubLocality() != null) {
                        curAddress += " " + address.getSubLocality();
                        count++;
                    }
                }

                if (count < 3) {
                    if (address.getThoroughfare() != null) {
                        curAddress += " " + address.getThoroughfare();
                        count++;
                    }

                }

                if (count < 3) {
                    if (address.getSubThoroughfare() != null) {
                        curAddress += " " + address.getSubThoroughfare();
                        count++;
                    }
                }
            }
        }

        return curAddress;
    }

    /**
     * Does nothing unless GPS is enabled. It first registers for network updates and reads the
     * network's last fix. It asks for GPS updates only if no fix is held yet. Both registrations
     * report to onLocationChanged. Returns the stored location, which can be null or a fix from an
     * earlier call.
     */
    public Location getLocation() {

        try {

            isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = mLocationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );

            if (isGPSEnabled()) {
                // Set here, but not read anywhere in this class.
                this.isGetLocation = true;
                // First get location from Network Provider
                try {
                    if (isNetworkEnabled) {
                        mLocationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                UPDATE_INTERVAL_IN_MILLISECONDS,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES, this );

                        if (mLocationManager != null) {
                            location = mLocationManager
                                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER );

                            if (location != null) {
                                lat = location.getLatitude();
                                lon = location.getLongitude();
                            }
                        }
                    }

                    // if GPS Enabled get lat/lon using GPS Services
                    if (isGPSEnabled) {

                        if (location == null) {
                            mLocationManager.requestLocationUpdates(
                                    LocationManager.GPS_PROVIDER,
                                    UPDATE_INTERVAL_IN_MILLISECONDS,
                                    MIN_DISTANCE_CHANGE_FOR_UPDATES, this );

                            if (mLocationManager != null) {
                                location = mLocationManager
                                        .getLastKnownLocation( LocationManager.GPS_PROVIDER );

                                if (location != null) {
                                    lat = location.getLatitude();
                                    lon = location.getLongitude();
                                }
                            }
                        }
                    }
                } catch (SecurityException e) {
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return location;
    }

    @Override
    public void onLocationChanged(Location location) {
        MyLog.log(TAG, "onLocationChanged" + "\n Lat: " + location.getLatitude() + " Lon:" + location.getLongitude() + "\n주소:" + getCurAddress(location.getLatitude(), location.getLongitude()));

        try {
            // Saves the address, which may be null, plus latitude and longitude to Pref, and
            // publishes the fix through BaseApplication.location. Any exception is logged and
            // dropped, so a failed save does not stop later updates.
            curAddress = getCurAddress(location.getLatitude(), location.getLongitude());
            mPref.put(PrefConstants.PK_PICO_LAST_ADDRESS, curAddress);
            mPref.put(PrefConstants.PK_LAT, location.getLatitude());
            mPref.put(PrefConstants.PK_LON, location.getLongitude());
            BaseApplication.location = location;
        } catch (Exception e) {
            MyLog.log(TAG, "onLocationChanged e " + e.toString());
        }

    }

    @Override
    public void locationEnableReceiveHandler(boolean isEnable) {
        MyLog.log( TAG, "locationEnableReceiveHandler isEnable " + isEnable + " mIsLocationEnabled " + mIsLocationEnabled );

        // Fetching again only on an off-to-on change avoids registering for updates again on
        // repeated enable events. Any disable event brings the settings dialog back.
        if(isEnable) {
            if(isEnable != mIsLocationEnabled) {
                getLocation();
            }
        } else {
            setActiveLocationSetting();
        }

        // Recorded after the comparison above, so the next event is compared with this one.
        mIsLocationEnabled = isEnable;
    }

    /**
     * Required by LocationListener. Provider status changes need no handling here.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Notified from onRequestPermissionsResult when permission is granted, but only if it was
     * passed to the latest getPermission call.
     */
    public interface OnPermissionGetCallback {
        public void onPermissionGranted();
    }
}
