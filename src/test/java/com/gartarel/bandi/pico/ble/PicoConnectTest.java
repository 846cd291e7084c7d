/*
 * Connects a registered Pico from the dashboard and checks what follows: sensors switched on,
 * firmware saved, the Pico page shown, and the MAC saved once the backend confirms registration.
 * Each frame's PM, CO2 and TVOC values must appear unchanged in page 1's tiles. Temperature and
 * humidity must instead match what Compensator gives for that frame. Dragging the top tile then
 * reorders the tiles and saves the new order.
 */
package com.gartarel.bandi.pico.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.TestSupport;
import com.gartarel.bandi.pico.main.Dashboard;
import com.gartarel.bandi.pico.main.MainActivity;
import com.gartarel.bandi.pico.utils.Pref;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pico.device.PicoDevice;

@RunWith(RobolectricTestRunner.class)
public class PicoConnectTest {
    private final PicoRun run = new PicoRun();

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @Test
    public void connectButtonConnectsThePicoAndPageOneShowsItsLiveReadings() throws Exception {
        JSONObject user = run.ownerOfPico("Jun");
        MainActivity activity = PicoRun.dashboard(user);
        PicoDevice pico = new PicoDevice(activity.getString(R.string.device_name), run.mac, -60);
        Pref pref = new Pref(activity);

        run.connect(activity);

        assertTrue(pico.sensorsEnabled());
        assertEquals(PicoDevice.FIRMWARE, pref.getValue("pk_fw_version", null));
        assertEquals(MainActivity.PAGE_TYPE_PICO, activity.getCurrentViewPage());
        // The MAC is stored only after the app's IsRegisteredDevice call returns on a background
        // thread, so it is polled rather than asserted at once.
        TestSupport.waitFor("IsRegisteredDevice", () -> run.mac.equals(pref.getValue("pref_pico_last_mac_address", null)));

        // Each row holds PM2.5, PM10, temperature and humidity in hundredths, CO2 and TVOC; for
        // example 2350 and 4120 become 23.50 °C and 41.20 %RH.
        for (int[] r : new int[][]{{35, 48, 2350, 4120, 812, 230}, {12, 20, 2600, 5510, 1500, 90}}) {
            // Computed from a copy of the filter state taken before the frame, since handling the
            // frame moves that state on.
            double[] expected = PicoRun.compensated(PicoRun.compensatorState().clone(), r[2] / 100.0, r[3] / 100.0);
            run.frame(pico, r[0], r[1], r[2] / 100.0, r[3] / 100.0, r[4], r[5]);
            Map<String, String> shown = PicoRun.tiles(activity, 1);
            assertEquals(String.valueOf(r[0]), shown.get(activity.getString(R.string.label_pm2)));
            assertEquals(String.valueOf(r[1]), shown.get(activity.getString(R.string.label_pm10)));
            // The tile shows the compensated value cast to float and then cut to an int, so 23.7
            // would read "23".
            assertEquals(String.valueOf((int) (float) expected[0]), shown.get(activity.getString(R.string.label_temp)));
            assertEquals(String.valueOf((int) (float) expected[1]), shown.get(activity.getString(R.string.label_humid)));
            assertEquals(String.valueOf(r[4]), shown.get(activity.getString(R.string.label_co2)));
            assertEquals(String.valueOf(r[5]), shown.get(activity.getString(R.string.label_tvoc)));
        }

        // Page 1's top tile (PM2.5) long-pressed and dragged onto PM10: the Pico order is saved and PM10 leads.
        RecyclerView rv = PicoRun.fragment(activity, 1).getView().findViewById(R.id.recycler_view);
        Dashboard.longPressAndDrag(rv, rv.getChildAt(0), rv.getChildAt(1));
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), pref.getIntegerArrayList("pref_pico_data_order_list", null));
        assertEquals(activity.getString(R.string.label_pm10), ((TextView) rv.getChildAt(0).findViewById(R.id.tv_type)).getText().toString());
        TextView top = PicoRun.fragment(activity, 1).getView().findViewById(R.id.tv_top_msg);
        // 12 and 20 are the PM2.5 and PM10 of the last frame sent, the values the expected message
        // is built from.
        TestSupport.waitFor("PM10 message", () -> Dashboard.contains(Dashboard.simpleGuide(user, "pm10", 12, 20), top.getText().toString()));
    }
}
