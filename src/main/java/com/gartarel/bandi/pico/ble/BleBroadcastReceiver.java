/*
 * Turns BLE broadcasts from the service into updates of the app-wide connection state and calls on
 * a single static listener. On a disconnect not flagged as user-intended, it stops BleService and,
 * 100 ms later, starts it again with auto-connect if a user id is stored. On a scan timeout it
 * stops the service. The listener slot is static and shared by every receiver instance, so the
 * screen that last called setGetDataListener gets every event.
 */
package com.gartarel.bandi.pico.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.gartarel.bandi.pico.BaseApplication;
import com.gartarel.bandi.pico.utils.MyLog;
import com.gartarel.bandi.pico.utils.Pref;

public class BleBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = BleBroadcastReceiver.class.getSimpleName();

    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_SCAN_TIME_OUT = 3;


    /**
     * A single slot for all receivers. Setting a new listener replaces the old one, and while it
     * is null events still update BaseApplication but notify no one.
     */
    private static BleDataListener mBleDataListener;

    /**
     * Every open BaseActivity registers its own receiver for the same broadcasts, and all of them
     * forward to the one listener, so a broadcast is handled by the first receiver only.
     */
    private static Intent mHandledIntent;

    public static void setGetDataListener(BleDataListener listener) {
        mBleDataListener = listener;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        MyLog.log(TAG, "onReceive " + intent.getAction());
        // This compares references, so only the very same Intent object is skipped. A later
        // broadcast with the same action is a new object and is handled.
        if (intent == mHandledIntent) {
            return;
        }
        mHandledIntent = intent;

        if (BleConstants.ACTION_GATT_DISCONNECTED.equals(intent.getAction())) {
            MyLog.log(TAG, " onReceive " + BleConstants.ACTION_GATT_DISCONNECTED);
            // Both DISCONNECT_TYPE_UNSTABLE and DISCONNECT_TYPE_FW_UPEDATE take this restart path.
            if (BaseApplication.disconnectType != BleConstants.DISCONNECT_TYPE_USER_INTENT) {
                final Intent intentService = new Intent(context, BleService.class);
                // The service is stopped first and started again after the delay below.
                context.stopService(intentService);
                // restart the service shortly after, reconnecting automatically if a user is signed in
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Pref pref = new Pref(context);
                        // Without a stored user id, for example before sign-in, the service stays
                        // stopped.
                        if (pref.getValue("pref_user_id", null) != null) {
                            intentService.putExtra("IS_AUTO_CONNECT", true);
                            context.startService(intentService);
                        }
                    }
                }, 100);
                BaseApplication.disconnectType = BleConstants.DISCONNECT_TYPE_UNSTABLE;
            } else {
                // Both branches reset the reason to UNSTABLE, so a user-intended flag only covers
                // one disconnect, and the next drop restarts the service.
                BaseApplication.disconnectType = BleConstants.DISCONNECT_TYPE_UNSTABLE;
            }
            // The shared state is set before the listener runs, so a listener that reads
            // BaseApplication.bleConnectState sees the new value.
            BaseApplication.bleConnectState = BleConstants.BLE_DISCONNECT_STATE;
            if (mBleDataListener != null) {
                mBleDataListener.onConnectListener(BleConstants.BLE_DISCONNECT_STATE);
            }
        } else if (BleConstants.ACTION_GATT_CONNECTED.equals(intent.getAction())) {
            BaseApplication.bleConnectState = BleConstants.BLE_CONNECTED_STATE;
            if (mBleDataListener != null) {
                mBleDataListener.onConnectListener(BleConstants.BLE_CONNECTED_STATE);
            }
        } else if (BleConstants.ACTION_SCANNED_TIME_OUT.equals(intent.getAction())) {
            // The service is stopped on timeout only while a listener is registered.
            if (mBleDataListener != null) {
                MyLog.log(TAG, "ACTION_SCANNED_TIME_OUT");
                mBleDataListener.onConnectListener(BleConstants.SCAN_TIMEOUT_MSG_FLAG);
                context.stopService(new Intent(context, BleService.class));
            }
        } else if (BleConstants.ACTION_DATA_AVAILABLE.equals(intent.getAction())) {
            MyLog.log(TAG, "ACTION_DATA_AVAILABLE");
            if (mBleDataListener != null) {
                // The intent's extras are not forwarded, because the callback takes no arguments.
                mBleDataListener.onDataReceiveListener();
            }
        }
    }
}
