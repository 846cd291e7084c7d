package com.gartarel.bandi.pico.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

/**
 * Declared in the manifest for android.location.PROVIDERS_CHANGED (nothing registers it in code).
 * Tells the handler set by the visible screen whether GPS location is now on.
 */
public class LocationEnableReceiver extends BroadcastReceiver {
    private static final String TAG = LocationEnableReceiver.class.getSimpleName();

    private static LocationEnableReceiveHandler mLocationEnableReceiveHandler;

    /**
     * Pass null to stop the reports.
     */
    public static void setLocationEnableReceiveHandler(LocationEnableReceiveHandler handler) {
        mLocationEnableReceiveHandler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
            return;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isEnable = lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        MyLog.log(TAG, "onReceive gps enabled: " + isEnable);

        LocationEnableReceiveHandler handler = mLocationEnableReceiveHandler;
        if (handler != null) {
            handler.locationEnableReceiveHandler(isEnable);
        }
    }
}
