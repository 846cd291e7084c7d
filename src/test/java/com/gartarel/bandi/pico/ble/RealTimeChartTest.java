/*
 * Robolectric tests that drive the real-time chart screen with simulated Pico frames and check
 * what it draws. The first test signs in a device owner and connects from the dashboard. It then
 * sends two frames and checks that each of the six chart slots shows its title, its whole-number
 * value and one more line-chart point per frame, in the stored order. It also checks the comfort
 * page's point and guide message. The second test enters guest mode from sign-in, checks the live
 * values, then destroys the screen and checks that the device is disconnected, no further starts
 * are counted and no report was made.
 */
package com.gartarel.bandi.pico.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.TestSupport;
import com.gartarel.bandi.pico.init.SignInActivity;
import com.gartarel.bandi.pico.main.MainActivity;
import com.gartarel.bandi.pico.model.PicoDataInfo;
import com.gartarel.bandi.pico.realtime.RealTimeChartActivity;
import com.gartarel.bandi.pico.utils.Pref;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import pico.device.PicoDevice;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RealTimeChartTest {
    /**
     * The six chart containers in screen order; slot i is checked against titles[i] and shown[i]
     * in the first test.
     */
    private static final int[] SLOTS = {R.id.chart_case1, R.id.chart_case2, R.id.chart_case3, R.id.chart_case4,
            R.id.chart_case5, R.id.chart_case6};
    private final PicoRun run = new PicoRun();

    @Before
    public void setUp() {
        TestSupport.backend();
        // The slot order is stored before any screen is built, so the chart screen reads it when
        // it starts. Going by the expected titles below, code 6 puts carbon dioxide in the first
        // slot, 3 temperature, 2 PM 2.5, 4 humidity, 1 PM 10 and 5 VOCs.
        new Pref(TestSupport.app()).put("pref_pico_data_order_list", new ArrayList<>(Arrays.asList(6, 3, 2, 4, 1, 5)));
    }

    @Test
    public void realTimeChartsFollowTheOrderPlotEachFrameAndPlaceItOnTheComfortChart() throws Exception {
        JSONObject user = run.ownerOfPico("Ara");
        MainActivity main = PicoRun.dashboard(user);
        // The simulated device that every frame below is sent from; it uses the same MAC that the
        // run connects to.
        PicoDevice pico = new PicoDevice(main.getString(R.string.device_name), run.mac, -70);
        run.connect(main);
        // Tapping the connect button on the dashboard's second fragment is what starts the chart
        // screen picked up on the next line.
        PicoRun.fragment(main, 1).getView().findViewById(R.id.rl_pico_connect_btn).performClick();
        RealTimeChartActivity charts = PicoRun.started(main, RealTimeChartActivity.class).get();

        String[] titles = {charts.getString(R.string.carbon_dioxide), charts.getString(R.string.label_temp), "PM 2.5",
                charts.getString(R.string.label_humid), "PM 10", "VOCs"};
        // Each row holds, in the order the frame call and the shown array read it: PM 2.5, PM 10,
        // temperature ×100, humidity ×100, carbon dioxide and VOCs.
        int[][] frames = {{35, 48, 2350, 4120, 812, 230}, {12, 20, 2600, 5510, 1500, 90}};
        for (int n = 0; n < frames.length; n++) {
            int[] f = frames[n];
            // Temperature and humidity are sent scaled down by 100, so 2350 becomes 23.5 and 4120
            // becomes 41.2.
            run.frame(pico, f[0], f[1], f[2] / 100.0, f[3] / 100.0, f[4], f[5]);
            // Temperature and humidity are expected as the app stored them rather than as sent, so
            // the check holds however the app turns the sent doubles into stored values.
            PicoDataInfo stored = new Pref(charts).getPicoData("pref_last_pico_data", null);
            // Values are reordered to match the slot order from setUp; for the first frame the
            // first slot expects carbon dioxide, 812.
            float[] shown = {f[4], stored.getTemp(), f[0], stored.getHumidity(), f[1], f[5]};
            for (int i = 0; i < SLOTS.length; i++) {
                View slot = charts.findViewById(SLOTS[i]);
                assertEquals(titles[i], ((TextView) slot.findViewById(R.id.tv_title)).getText().toString());
                // The number text is the value cast to int, so a stored 23.5 is expected as "23".
                assertEquals(String.valueOf((int) shown[i]), ((TextView) slot.findViewById(R.id.tv_result)).getText().toString());
                LineChart chart = slot.findViewById(R.id.chart);
                // After the frame with 0-based index n, each chart holds n+1 points, and point n
                // carries that frame's value.
                assertEquals(n + 1, chart.getData().getDataSetByIndex(0).getEntryCount());
                assertEquals(shown[i], chart.getData().getDataSetByIndex(0).getEntryForIndex(n).getY(), 1e-3);
            }
        }

        ((ViewPager) charts.findViewById(R.id.vp_main)).setCurrentItem(1);
        // The second page is laid out and drawn before frames arrive, so its comfort chart and
        // guide text exist to be read.
        PicoRun.draw(charts);
        TextView guide = charts.findViewById(R.id.tv_guide_msg);
        // Each case holds temperature, humidity and the expected guide-message resource id, which
        // is kept as a double here and cast back to int for the lookup.
        for (double[] f : new double[][]{{22, 44, R.string.realtime_comportzone_guide_safe}, {28.5, 25, R.string.realtime_comportzone_guide_4}}) {
            // Four identical frames are sent before each check.
            for (int i = 0; i < 4; i++) {
                run.frame(pico, 10, 10, f[0], f[1], 500, 50);
            }
            PicoDataInfo stored = new Pref(charts).getPicoData("pref_last_pico_data", null);
            // The comfort chart places the latest reading as its first entry: x is the stored
            // temperature and y the stored humidity.
            Entry point = ((LineChart) charts.findViewById(R.id.chart_bg)).getData().getDataSetByIndex(0).getEntryForIndex(0);
            assertEquals(stored.getTemp(), point.getX(), 1e-3);
            assertEquals(stored.getHumidity(), point.getY(), 1e-3);
            assertEquals(charts.getString((int) f[2]), guide.getText().toString());
        }
    }

    @Test
    public void aGuestSeesLiveChartsSendsNoReportAndLeavingDisconnects() throws Exception {
        TestSupport.grantPermissions();
        ActivityController<SignInActivity> signIn = Robolectric.buildActivity(SignInActivity.class).setup();
        TestSupport.giveLocation(37.5665, 126.9780); // with a fix, a report for a guest could go out
        PicoDevice pico = new PicoDevice(signIn.get().getString(R.string.device_name), run.mac, -70);

        // The fifth icon starts guest mode; confirming the connect dialog and advancing 6000 ms
        // lets the connection open the chart screen.
        signIn.get().findViewById(R.id.rl_icon_5).performClick();
        PicoRun.ok(PicoRun.dialog(signIn.get().getString(R.string.popup_text_connect_pico)));
        run.advance(6000);
        ActivityController<RealTimeChartActivity> charts = PicoRun.started(signIn.get(), RealTimeChartActivity.class);
        // The chart screen must have been started with the guest flag set.
        assertTrue(charts.getIntent().getBooleanExtra("is_guest_mode", false));

        run.frame(pico, 35, 48, 23.5, 41.2, 812, 230);
        // Just over five minutes, 301 000 ms, pass between the two frames before the report count
        // is checked at the end.
        run.passTime(301_000);
        run.frame(pico, 12, 20, 26, 55.1, 1500, 90);
        // The first slot shows carbon dioxide under the stored order, so the second frame's 1500
        // must be on screen.
        assertEquals(String.valueOf(1500), ((TextView) charts.get().findViewById(R.id.chart_case1).findViewById(R.id.tv_result)).getText().toString());

        // The start count is taken before teardown, so the later equality shows that closing the
        // chart screen starts nothing more.
        int starts = run.starts();
        charts.pause().stop().destroy();
        run.advance(3000);
        assertFalse(pico.isConnected());
        assertEquals(starts, run.starts());
        // Background work gets half a second before the report count is checked to be zero.
        Thread.sleep(500);
        assertEquals(0, PicoRun.reports());
    }
}
