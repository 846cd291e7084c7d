/*
 * Callbacks from BleBroadcastReceiver: a data-arrival signal and connection-state or scan-timeout
 * codes.
 */
package com.gartarel.bandi.pico.ble;

public interface BleDataListener {
    public void onDataReceiveListener();
    public void onConnectListener(int type);
}
