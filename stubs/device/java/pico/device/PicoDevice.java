/*
 * Stand-in for the Pico itself, the Bluetooth LE air-quality sensor the app connects to. It plays
 * the device on Robolectric's Bluetooth shadows: it switches the phone's adapter on; advertises
 * its name at an address and signal strength the run gives (once per advertising interval, a scan
 * result to every LE scan running, while not connected); offers its GATT services when the app
 * connects (sensor data FFB0/FFB3 with its client configuration descriptor, the sensor enable
 * characteristics FFC1/FFD1/FFE1, device information 180A with model number 2A24 and firmware
 * revision 2A26); answers the enable writes and the two reads; notifies data frames encoded from
 * readings the run gives; and can drop the link.
 */
package pico.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

public class PicoDevice {
    public static final String MODEL = "PICO-A1";
    public static final String FIRMWARE = "1.0.7";
    public static final long ADVERTISING_INTERVAL_MS = 1000;

    private final String mAddress;
    private final BluetoothDevice mDevice;
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mData;
    private BluetoothGattCharacteristic mDust, mCo2, mTemp;
    private final int mRssi;
    private int mConnections;

    /** A Pico named name at address, heard with rssi (dBm) by every scan from now on. */
    public PicoDevice(String name, String address, int rssi) {
        mAddress = address;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        mDevice = adapter.getRemoteDevice(address);
        shadowOf(mDevice).setName(name);
        shadowOf(mDevice).setGattConnectionInterceptor(this::onConnectGatt);
        mRssi = rssi;
        mAdvertise.run();
    }

    /**
     * Advertising: each scan running gets the scan result. (Not ShadowBluetoothLeScanner's stored
     * results: those reach a scan only when one of its filters matches, and BleService scans with
     * an empty filter list, which on Android means no filtering.)
     */
    private final Runnable mAdvertise = new Runnable() {
        @Override
        public void run() {
            BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            if (!isConnected() && scanner != null) {
                ScanResult result = new ScanResult(mDevice, null, mRssi, SystemClock.elapsedRealtimeNanos());
                for (ScanCallback scan : shadowOf(scanner).getScanCallbacks()) {
                    scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
            new Handler(Looper.getMainLooper()).postDelayed(this, ADVERTISING_INTERVAL_MS);
        }
    };

    /** The app called connectGatt: offer the services and come up a moment later, as a radio link does. */
    private void onConnectGatt(BluetoothGatt gatt) {
        mGatt = gatt;
        mConnections++;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService data = service(0xFFB0);
        mData = characteristic(data, 0xFFB3, BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ);
        mData.addDescriptor(new BluetoothGattDescriptor(uuid(0x2902),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        shadow.allowCharacteristicNotification(mData);
        BluetoothGattService temp = service(0xFFC0), co2 = service(0xFFD0), dust = service(0xFFE0);
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ;
        mTemp = characteristic(temp, 0xFFC1, write);
        mCo2 = characteristic(co2, 0xFFD1, write);
        mDust = characteristic(dust, 0xFFE1, write);
        BluetoothGattService info = service(0x180A);
        characteristic(info, 0x2A24, BluetoothGattCharacteristic.PROPERTY_READ).setValue(MODEL);
        characteristic(info, 0x2A26, BluetoothGattCharacteristic.PROPERTY_READ).setValue(FIRMWARE);
        for (BluetoothGattService s : Arrays.asList(data, temp, co2, dust, info)) {
            shadow.addDiscoverableService(s);
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> shadowOf(gatt).notifyConnection(mAddress), 100);
    }

    /**
     * Sends one data frame from these readings (temperature in °C, humidity in %RH) when the app
     * has turned notifications on; a sensor the app has not enabled reads 0. Returns whether a
     * frame went out.
     */
    public boolean notify(int pm25, int pm10, double tempC, double humidity, int co2, int tvoc) {
        if (!isConnected() || !Arrays.equals(mData.getDescriptor(uuid(0x2902)).getValue(),
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            return false;
        }
        boolean dust = on(mDust), gas = on(mCo2), th = on(mTemp);
        byte[] frame = frame(dust ? pm25 : 0, dust ? pm10 : 0, th ? rawTemp(tempC) : 0, th ? rawHumidity(humidity) : 0,
                gas ? co2 : 0, gas ? tvoc : 0);
        mData.setValue(frame);
        // As BluetoothGatt does since API 33: the value-carrying callback, whose default calls the older one.
        shadowOf(mGatt).getGattCallback().onCharacteristicChanged(mGatt, mData, frame);
        return true;
    }

    /** The frame layout: six 16-bit big-endian values at offsets 0, 3, 6, 9, 12 and 15, each followed by its CRC-8. */
    public static byte[] frame(int... values) {
        byte[] frame = new byte[values.length * 3];
        for (int i = 0; i < values.length; i++) {
            frame[i * 3] = (byte) (values[i] >> 8);
            frame[i * 3 + 1] = (byte) values[i];
            frame[i * 3 + 2] = crc8(frame[i * 3], frame[i * 3 + 1]);
        }
        return frame;
    }

    /** The sensor's raw temperature word: °C = -45 + 175 * raw / 65535. */
    public static int rawTemp(double tempC) {
        return (int) Math.round((tempC + 45) * 65535 / 175);
    }

    /** The sensor's raw humidity word: %RH = 100 * raw / 65535. */
    public static int rawHumidity(double humidity) {
        return (int) Math.round(humidity * 65535 / 100);
    }

    private static byte crc8(byte... bytes) {
        int crc = 0xFF;
        for (byte b : bytes) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x80) != 0 ? (crc << 1) ^ 0x31 : crc << 1;
            }
        }
        return (byte) crc;
    }

    /** The link drops (out of range, battery): the app hears a disconnection. */
    public void dropLink() {
        shadowOf(mGatt).notifyDisconnection(mAddress);
    }

    public boolean isConnected() {
        return mGatt != null && shadowOf(mGatt).isConnected() && !shadowOf(mGatt).isClosed();
    }

    /** Whether the app has enabled the dust, CO2 and temperature sensors. */
    public boolean sensorsEnabled() {
        return on(mDust) && on(mCo2) && on(mTemp);
    }

    /** How many times the app has connected to this Pico. */
    public int connections() {
        return mConnections;
    }

    public String getAddress() {
        return mAddress;
    }

    private static boolean on(BluetoothGattCharacteristic c) {
        return c != null && c.getValue() != null && c.getValue().length == 1 && c.getValue()[0] == 1;
    }

    private static BluetoothGattService service(int id) {
        return new BluetoothGattService(uuid(id), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, int id, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(id), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(c);
        return c;
    }

    private static UUID uuid(int id) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }
}
