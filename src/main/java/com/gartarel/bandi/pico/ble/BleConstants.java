/*
 * Shared BLE constants: scan durations, scan message flags, connection states, the broadcast
 * actions BleBroadcastReceiver matches, data type codes, disconnect reasons, intent extra keys and
 * GATT UUIDs. Every UUID here is a 16-bit short id placed in the Bluetooth base UUID.
 */
package com.gartarel.bandi.pico.ble;

import java.util.UUID;

public class BleConstants {
    public static final long SCAN_PERIOD = 10000;
    /**
     * 10000 * 60 = 600000, which is ten minutes if read as milliseconds.
     */
    public static final long SCAN_PERIOD_LONG = 10000 * 60; // 10 분
    public static final int SCAN_START_MSG_FLAG = 1;
    public static final int SCAN_STOP_MSG_FLAG = 2;
    /**
     * Passed to onConnectListener along with the connection states. Its value 3 lies outside the
     * states 0 to 2, so a listener can tell a timeout apart from a state.
     */
    public static final int SCAN_TIMEOUT_MSG_FLAG = 3;

    public static final int BLE_DISCONNECT_STATE = 0;
    public static final int BLE_CONNECTING_STATE = 1;
    /**
     * These are the values stored in BaseApplication.bleConnectState and sent to
     * onConnectListener.
     */
    public static final int BLE_CONNECTED_STATE = 2;

    /**
     * The package-name prefix keeps these actions distinct from other apps' broadcasts.
     */
    public static final String ACTION_GATT_CONNECTED = "com.gartarel.bandi.pico.ble.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.gartarel.bandi.pico.ble.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.gartarel.bandi.pico.ble.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.gartarel.bandi.pico.ble.ACTION_DATA_AVAILABLE";
    public static final String ACTION_SCANNED_TIME_OUT = "com.gartarel.bandi.pico.ble.ACTION_SCANNED_TIME_OUT";
    public static final int DATA_TYPE_DATA = 0;
    public static final int DATA_TYPE_FW_VERSION = 1000;
    public static final int DATA_TYPE_BATTERY = 1002;
    public static final int DATA_TYPE_MEDIA_MODE = 2001;

    /**
     * BleBroadcastReceiver restarts the service after any disconnect whose reason is not
     * USER_INTENT, then resets the reason to UNSTABLE.
     */
    public static final int DISCONNECT_TYPE_UNSTABLE = 0;
    public static final int DISCONNECT_TYPE_USER_INTENT = 1;
    public static final int DISCONNECT_TYPE_FW_UPEDATE = 2;

    public static final String EXTRA_DATA = "com.gartarel.bandi.pico.ble.EXTRA_DATA";
    public static final String DATA_TYPE = "com.gartarel.bandi.pico.ble.DATA_TYPE";

    public static final UUID DEVICE_SERVICE_B = UUID
            .fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
    public static final UUID DEVICE_SERVICE_C = UUID
            .fromString("0000ffc0-0000-1000-8000-00805f9b34fb");
    public static final UUID DEVICE_SERVICE_D = UUID
            .fromString("0000ffd0-0000-1000-8000-00805f9b34fb");
    public static final UUID DEVICE_SERVICE_E = UUID
            .fromString("0000ffe0-0000-1000-8000-00805f9b34fb");

    /**
     * Each enable characteristic shares its third hex digit with one of the services above: ffe1
     * with ffe0, ffd1 with ffd0, ffc1 with ffc0, and the data characteristic ffb3 with ffb0.
     */
    public static final UUID DEVICE_DUST_SENSOR_ENABLE_CHARACTERISTIC = UUID
            .fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID DEVICE_CO2_SENSOR_ENABLE_CHARACTERISTIC = UUID
            .fromString("0000ffd1-0000-1000-8000-00805f9b34fb");
    public static final UUID DEVICE_TEMP_SENSOR_ENABLE_CHARACTERISTIC = UUID
            .fromString("0000ffc1-0000-1000-8000-00805f9b34fb");
    public static final UUID DEVICE_DATA_CHARACTERISTIC = UUID
            .fromString("0000ffb3-0000-1000-8000-00805f9b34fb");

    /**
     * 0x2902 is the standard Client Characteristic Configuration descriptor, which is written to
     * turn notifications on or off.
     */
    public static final UUID DESC_CLIENT_CONFIGURATION = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * 0x180A is the standard Device Information service. It holds the model number (0x2A24),
     * serial number (0x2A25) and firmware revision (0x2A26) strings below.
     */
    public static final UUID COMMUNICATION_DATA_UUID = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");

    public static final UUID MODEL_NUMBER_CAHRATERISTIC = UUID.fromString("00002A24-0000-1000-8000-00805f9b34fb");
    public static final UUID SERIAL_CAHRATERISTIC = UUID.fromString("00002A25-0000-1000-8000-00805f9b34fb");
    public static final UUID FIRMWARE_REVISION = UUID.fromString("00002A26-0000-1000-8000-00805f9b34fb");

    /**
     * Sensor types use 0 to 2 and device-info types use 3 to 5, so one int can name any of the six
     * reads.
     */
    public static final int CO2_TYPE = 1;
    public static final int DUST_TYPE = 0;
    public static final int TEMP_TYPE = 2;

    public static final int MODEL_NUMBER_TYPE = 3;
    public static final int FIRMWARE_REVISION_TYPE = 4;
    public static final int SERIAL_TYPE = 5;

    public static final String CONNECT_DEVICE_TYPE = "connected_device_type";
}
