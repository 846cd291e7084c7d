/*
 * Covers three paths for readings. A scan that finds only a weak Pico times out into the store
 * dialog, and its OK opens the store URL the backend gives for the device language, with no
 * connection and no service left. The filter's first frame must read the same as an identical
 * second frame. Four frames spread over more than five minutes must reach the backend as one
 * report holding their averages.
 */
package com.gartarel.bandi.pico.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.TestSupport;
import com.gartarel.bandi.pico.main.MainActivity;
import com.gartarel.bandi.pico.model.PicoDataInfo;
import com.gartarel.bandi.pico.utils.Pref;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pico.device.PicoDevice;

@RunWith(RobolectricTestRunner.class)
public class PicoReadingsTest {
    private final PicoRun run = new PicoRun();

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @Test
    public void withNoPicoInRangeTheScanTimesOutAndOffersTheStore() throws Exception {
        MainActivity main = PicoRun.dashboard(TestSupport.newUser("Yuna"));
        // Its -85 signal leaves it unconnected: the scan ends in the store offer and
        // far.connections() stays 0.
        PicoDevice far = new PicoDevice(main.getString(R.string.device_name), run.mac, -85);

        PicoRun.tapConnect(main);
        // Runs the clock 10.5 seconds so that the scan has ended before the store dialog is
        // awaited.
        run.advance(10500);
        PicoRun.ok(PicoRun.dialog(main.getString(R.string.popup_text_goto_pico_store)));

        TestSupport.waitFor("store page", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(TestSupport.call("GetStoreUrl", new JSONObject().put("lang", Locale.getDefault().getLanguage()))
                .getJSONObject("Info").getString("Url"), browser.getDataString());
        assertEquals(0, far.connections());
        // run.service is null only if BleService was never started or has been stopped again.
        assertNull(run.service);
    }

    @Test
    public void steadyAirReadsSteadyFromThePicosFirstFrame() throws Exception {
        MainActivity main = PicoRun.dashboard(run.ownerOfPico("Hana"));
        PicoDevice pico = new PicoDevice(main.getString(R.string.device_name), run.mac, -65);
        run.connect(main);
        Pref pref = new Pref(main);

        // The first frame since the app started seeds the compensation filter; the same air a
        // second later reads within 0.1 (°C, %RH) of it.
        run.frame(pico, 12, 20, 25, 50, 600, 100);
        PicoDataInfo first = pref.getPicoData("pref_last_pico_data", null);
        run.frame(pico, 12, 20, 25, 50, 600, 100);
        PicoDataInfo second = pref.getPicoData("pref_last_pico_data", null);
        assertEquals(first.getTemp(), second.getTemp(), 0.1);
        assertEquals(first.getHumidity(), second.getHumidity(), 0.1);
    }

    @Test
    public void framesOverFiveMinutesAreReportedOnceAsTheirAverages() throws Exception {
        JSONObject user = run.ownerOfPico("Min");
        MainActivity main = PicoRun.dashboard(user);
        PicoDevice pico = new PicoDevice(main.getString(R.string.device_name), run.mac, -65);
        run.connect(main);
        Pref pref = new Pref(main);
        // Looks up the backend's id for this serial so that the latest shared readings of this
        // Pico can be queried.
        long deviceId = TestSupport.call("IsRegisteredDevice", TestSupport.auth(user).put("serialNum", run.serial))
                .getJSONObject("Info").getLong("DeviceId");
        JSONObject query = TestSupport.auth(user).put("deviceId", deviceId);

        // Sums the stored, compensated temperature and humidity of each frame, since the report
        // averages those and not the raw values.
        float temp = 0, humid = 0;
        int[][] frames = {{10, 15, 2200, 4010, 600, 100}, {20, 25, 2300, 4530, 700, 120}, {30, 45, 2400, 5050, 900, 200},
                {41, 60, 2500, 5570, 1001, 301}};
        for (int[] f : frames) {
            run.frame(pico, f[0], f[1], f[2] / 100.0, f[3] / 100.0, f[4], f[5]);
            PicoDataInfo stored = pref.getPicoData("pref_last_pico_data", null);
            temp += stored.getTemp();
            humid += stored.getHumidity();
            // At 96 seconds per frame, the oldest batched sample is 384 seconds old, over five
            // minutes, when the fifth frame arrives.
            run.passTime(96_000);
        }
        // Nothing has been reported before the fifth frame.
        assertFalse(TestSupport.call("GetLatestInfoOfSharedDev", query).getJSONObject("Info").has("Pm25"));
        // This frame sets off the report; the expected averages below leave its values out.
        run.frame(pico, 99, 99, 30, 70, 2000, 999);

        TestSupport.waitFor("report", () -> TestSupport.call("GetLatestInfoOfSharedDev", query).getJSONObject("Info").has("Pm25"));
        JSONObject info = TestSupport.call("GetLatestInfoOfSharedDev", query).getJSONObject("Info");
        assertEquals(1, PicoRun.reports());
        // (10 + 20 + 30 + 41) / 4 = 101 / 4 = 25.25; in the same way PM10 is 145 / 4 = 36.25, CO2
        // is 3201 / 4 = 800.25 and TVOC is 721 / 4 = 180.25.
        assertEquals(25.25, info.getDouble("Pm25"), 1e-4);
        assertEquals(36.25, info.getDouble("Pm10"), 1e-4);
        assertEquals(800.25, info.getDouble("Co2"), 1e-4);
        assertEquals(180.25, info.getDouble("Tvoc"), 1e-4);
        assertEquals(temp / 4, info.getDouble("Temperature"), 1e-4);
        // Humidity comes back as a string holding the average cut to an int.
        assertEquals(String.valueOf((int) (humid / 4)), info.getString("Humid"));
    }
}
