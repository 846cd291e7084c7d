/*
 * Robolectric tests of the main dashboard against the backend that TestSupport.backend prepares
 * before each test. Each test opens a Dashboard for a fresh or prepared user and checks the views
 * against replies fetched straight from the same backend calls: outdoor tiles and level colours,
 * reordering by drag, detailed guide lines, the three-day forecast with its graphs, the no-Pico
 * dialog, and shared Pico cards. The screen qualifier fixes a 360x640dp xhdpi layout, so tile
 * positions and pixel gestures behave the same on every run.
 */
package com.gartarel.bandi.pico.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.TestSupport;
import com.gartarel.bandi.pico.setting.SearchPicoActivity;
import com.gartarel.bandi.pico.utils.Pref;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {
    /**
     * Shared location for the tests that do not depend on which nearby reports exist.
     */
    static final double SEOUL_LAT = 37.5641, SEOUL_LON = 126.9979;

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    /**
     * Throws ClassCastException if the view's background is not a plain ColorDrawable, for example
     * if it were a shape or bitmap.
     */
    static int color(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void outdoorAirTilesForWhereIAm() throws Exception {
        double lat = 51.5220, lon = -0.1260; // London: no other test reports near it
        Dashboard d = Dashboard.open("Mina", lat, lon);
        JSONObject w = TestSupport.call("GetPublicWeatherInfo", TestSupport.auth(d.user).put("latitude", lat)
                .put("longitude", lon)).getJSONObject("Info").getJSONObject("WeatherInfo");
        List<String> labels = new ArrayList<>();
        // Reads six tile labels in adapter order; any tile without a bound holder reads as "".
        for (int i = 0; i < 6; i++) {
            labels.add(d.text(d.tile(i), R.id.tv_type));
        }
        assertEquals(Arrays.asList("PM2.5", "PM10", "Temperature", "Humidity", "UV", "Ozone"), labels);
        // The tile prints a decimal while the backend may send a whole number, so ".0" is
        // stripped, turning "35.0" into "35".
        assertEquals(w.getString("Pm25"), d.text(d.tile(0), R.id.tv_value).replace(".0", ""));
        assertEquals(w.getString("Humid"), d.text(d.tile(3), R.id.tv_value));
        assertEquals("°C", d.text(d.tile(2), R.id.tv_unit));
        assertEquals("ppb", d.text(d.tile(5), R.id.tv_unit)); // the backend's O3 is in ppb
        // Expects the quoted address, a space, a comma and a 12-hour time, for example an address
        // followed by " ,09:41 AM".
        assertTrue(d.text(d.page(), R.id.tv_extra_info).matches(java.util.regex.Pattern.quote(w.getString("Address"))
                + " ,\\d\\d:\\d\\d (AM|PM)"));
        View bar = d.page().findViewById(R.id.v_level);
        // Table 2 is used for PM2.5 here, and table 1 for PM10 in the drag test. The bottom strip,
        // the level bar and the first tile's text must all share that colour.
        int color = d.levelColor(2, w.getDouble("Pm25"));
        assertEquals(color, color(d.page().findViewById(R.id.v_bottom)));
        assertEquals(color, color(bar));
        assertEquals(color, ((TextView) d.tile(0).findViewById(R.id.tv_value)).getCurrentTextColor());
        // Saved so the test can check later that a higher reading makes the bar taller.
        int barHeight = bar.getLayoutParams().height;
        String msg = d.text(d.page(), R.id.tv_top_msg);
        // The message is picked from the simple-guide list for pm25, using the PM2.5 reading and
        // the PM10 tile's value.
        assertTrue(msg, Dashboard.contains(Dashboard.simpleGuide(d.user, "pm25", w.getDouble("Pm25"),
                Double.parseDouble(d.text(d.tile(1), R.id.tv_value))), msg));

        // Another user's Pico reports a high PM2.5 nearby; the next fix shows the new reading, whose
        // reply also carries the backend's fine dust advisory (SpecialNews, an object).
        JSONObject other = TestSupport.newUser("Owner");
        // This report is sent with coordinates, unlike Dashboard.report, so it is placed at the
        // user's spot. The next fix moves 0.01° north, about 1.1 km.
        TestSupport.call("ReportAirInfo", TestSupport.auth(other).put("serialNum", "aa0000000001")
                .put("reportTime", LocalDateTime.now().format(Dashboard.TIME)).put("latitude", lat).put("longitude", lon)
                .put("pm25", 290).put("pm10", 350).put("indoor", "Y"));
        String before = d.text(d.tile(0), R.id.tv_value);
        d.newFix(lat + 0.01, lon);
        // Both the value and the message must change, because they may update at different times
        // after the fix.
        TestSupport.waitFor("the new reading", () -> !before.equals(d.text(d.tile(0), R.id.tv_value))
                && !msg.equals(d.text(d.page(), R.id.tv_top_msg)));
        double pm25 = Double.parseDouble(d.text(d.tile(0), R.id.tv_value));
        // Only a lower bound is checked, since the backend may combine this report with other
        // readings.
        assertTrue(pm25 > 100);
        assertNotEquals(color, color(d.page().findViewById(R.id.v_bottom)));
        assertEquals(d.levelColor(2, pm25), color(d.page().findViewById(R.id.v_bottom)));
        assertTrue(bar.getLayoutParams().height > barHeight);
    }

    /**
     * Relies on tiles 0 and 1 both being bound on the 360dp-wide screen.
     */
    @Test
    public void longPressAndDragReordersTheTiles() throws Exception {
        Dashboard d = Dashboard.open("Dragan", SEOUL_LAT, SEOUL_LON);
        RecyclerView rv = d.page().findViewById(R.id.recycler_view);
        View pm25 = d.tile(0), pm10 = d.tile(1);
        String msg = d.text(d.page(), R.id.tv_top_msg);
        Dashboard.longPressAndDrag(rv, pm25, pm10);

        // After the drop, the stored order holds six entries, one per tile, in the new order.
        assertEquals(Arrays.asList(1, 2, 3, 4, 7, 8), new Pref(d.activity).getIntegerArrayList("pref_open_api_data_order_list", null));
        assertEquals("PM10", d.text(d.tile(0), R.id.tv_type));
        // The top message follows the first tile, so it changes once PM10 leads.
        TestSupport.waitFor("PM10 message", () -> !msg.equals(d.text(d.page(), R.id.tv_top_msg)));
        double value = Double.parseDouble(d.text(d.tile(0), R.id.tv_value));
        assertEquals(d.levelColor(1, value), color(d.page().findViewById(R.id.v_bottom)));
        // With PM10 first, tile 1 now holds PM2.5; the arguments are swapped to match
        // simpleGuide's pm25, pm10 order.
        assertTrue(Dashboard.contains(Dashboard.simpleGuide(d.user, "pm10", Double.parseDouble(d.text(d.tile(1), R.id.tv_value)), value),
                d.text(d.page(), R.id.tv_top_msg)));

        // A second activity for the same user must read the saved order back and show PM10 before
        // PM2.5.
        Dashboard again = Dashboard.open(d.user, SEOUL_LAT, SEOUL_LON);
        assertEquals("PM10", again.text(again.tile(0), R.id.tv_type));
        assertEquals("PM2.5", again.text(again.tile(1), R.id.tv_type));
    }

    @Test
    public void detailedGuideForTheTopReading() throws Exception {
        Dashboard d = Dashboard.open("Guido", SEOUL_LAT, SEOUL_LON);
        View guide = d.activity.findViewById(R.id.rl_guide_container);
        TestSupport.waitFor("guide lines", () -> d.text(guide, R.id.tv_guide_3).length() > 0);
        // Asks for the detailed guide with the same coordinates and the PM values currently shown,
        // so the reply holds the lines the app could have chosen from.
        JSONArray info = TestSupport.call("GetDetailGuideMsg", TestSupport.auth(d.user).put("lang", "US")
                .put("latitude", SEOUL_LAT).put("longitude", SEOUL_LON)
                .put("pm25", Double.parseDouble(d.text(d.tile(0), R.id.tv_value)))
                .put("pm10", Double.parseDouble(d.text(d.tile(1), R.id.tv_value)))).getJSONArray("Info");
        // Entry 1 of Info is expected to be the pm25 item; the next assertion checks that before
        // its lines are used.
        JSONObject pm25 = info.getJSONObject(1);
        assertEquals("pm25", pm25.getString("Item"));
        String[] kinds = {"Indoor", "Office", "Car", "Outdoor"}; // one of the kind's lines, picked at random
        int[] lines = {R.id.tv_guide_0, R.id.tv_guide_1, R.id.tv_guide_2, R.id.tv_guide_3};
        for (int i = 0; i < 4; i++) {
            String line = d.text(guide, lines[i]);
            assertTrue(kinds[i] + ": " + line, line.length() > 0 && Dashboard.contains(pm25.getJSONArray(kinds[i]), line));
        }
    }

    /**
     * Reads the Y value of each entry of the first dataset in order; it throws if the chart has no
     * data yet.
     */
    static List<Float> values(LineChart chart) {
        List<Float> list = new ArrayList<>();
        ILineDataSet set = chart.getData().getDataSetByIndex(0);
        for (int i = 0; i < set.getEntryCount(); i++) {
            list.add(set.getEntryForIndex(i).getY());
        }
        return list;
    }

    /**
     * The last child is drawn on top, so it is the graph the user sees in front.
     */
    static LineChart frontChart(ViewGroup graphs) {
        return graphs.getChildAt(graphs.getChildCount() - 1).findViewById(R.id.chart);
    }

    @Test
    public void threeDayForecastWithGraphs() throws Exception {
        JSONObject user = TestSupport.newUser("Fahr");
        // Set before open so the activity starts with this unit; the test expects value 1 to show
        // °F.
        new Pref(TestSupport.app()).put("pref_cur_temp_type", 1);
        Dashboard d = Dashboard.open(user, SEOUL_LAT, SEOUL_LON);
        int[] days = {R.id.ll_weather_day_0, R.id.ll_weather_day_1, R.id.ll_weather_day_2};
        TestSupport.waitFor("forecast cards", () -> d.text(d.activity.findViewById(days[2]), R.id.tv_pm10_val).length() > 0);
        // The window runs from now to three days later, in the same format the app uses.
        LocalDateTime now = LocalDateTime.now(); // the phone's local time, as the app sends it
        JSONObject f = TestSupport.call("GetWeatherForecast", TestSupport.auth(user).put("lang", "US")
                .put("latitude", SEOUL_LAT).put("longitude", SEOUL_LON).put("startTime", now.format(Dashboard.TIME))
                .put("endTime", now.plusDays(3).format(Dashboard.TIME))).getJSONObject("Info");
        for (int i = 0; i < 3; i++) {
            View card = d.activity.findViewById(days[i]);
            JSONObject day = f.getJSONArray("DayInfo").getJSONObject(i);
            assertEquals(day.getJSONObject("Aqi").getString("Pm25"), d.text(card, R.id.tv_pm25_val));
            assertEquals(day.getJSONObject("Aqi").getString("Pm10"), d.text(card, R.id.tv_pm10_val));
            // Celsius to Fahrenheit truncated by the int cast: 21.5 gives 70.7, shown as "70".
            assertEquals(String.valueOf((int) (day.getDouble("Temperature") * 9 / 5 + 32)), d.text(card, R.id.tv_temp_val));
            assertEquals("°F", d.text(card, R.id.tv_unit_temp));
            assertTrue(d.text(card, R.id.tv_msg).length() > 0);
        }
        View icon = d.activity.findViewById(days[0]).findViewById(R.id.iv_weather_icon);
        TestSupport.waitFor("weather icon", () -> ((ImageView) icon).getDrawable() != null);

        ViewGroup graphs = d.activity.findViewById(R.id.rl_graph_container);
        // Two graphs are stacked. After each button click the front one is looked up again, since
        // it is not assumed to be the same view.
        assertEquals(2, graphs.getChildCount());
        List<Float> pm25 = new ArrayList<>(), pm10 = new ArrayList<>();
        JSONArray air = f.getJSONArray("AirInfo");
        // 72 points, that is three days of 24, taken in order from AirInfo.
        for (int i = 0; i < 72; i++) {
            pm25.add((float) air.getJSONObject(i).getDouble("Pm25"));
            pm10.add((float) air.getJSONObject(i).getDouble("Pm10"));
        }
        assertEquals(pm25, values(frontChart(graphs)));
        d.activity.findViewById(R.id.tv_pm10_btn).performClick();
        assertEquals(pm10, values(frontChart(graphs)));
        d.activity.findViewById(R.id.tv_pm25_btn).performClick();
        LineChart chart = frontChart(graphs);
        assertEquals(pm25, values(chart));

        // Drag the front graph to the left as a finger would: the marker's value and time follow.
        ViewGroup overlay = (ViewGroup) graphs.getParent();
        // The overlay's children are taken by index: child 1 is the visible marker and child 2
        // holds the time and value labels.
        View marker = overlay.getChildAt(1); // iv_cur_point (each graph has a hidden one of its own)
        TextView time = overlay.getChildAt(2).findViewById(R.id.tv_cur_point_date);
        TextView value = overlay.getChildAt(2).findViewById(R.id.tv_point_val);
        TestSupport.waitFor("marker", () -> marker.getVisibility() == View.VISIBLE && time.length() > 0);
        String time0 = time.getText().toString();
        long t = SystemClock.uptimeMillis();
        // The drag starts at the chart's centre and moves 30 px left per step for ten steps, with
        // synthetic event times 20 ms apart. It ends 300 px left at t+240.
        float x = chart.getWidth() / 2f, y = chart.getHeight() / 2f;
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            chart.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x - i * 30, y, 0));
        }
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x - 300, y, 0));
        ShadowLooper.idleMainLooper();
        // The marker's hour is taken as three before the right edge of the visible range.
        float hour = chart.getHighestVisibleX() - 3;
        assertNotEquals(time0, time.getText().toString());
        int i = (int) Math.floor(hour);
        // Linear interpolation between the two neighbouring hours. For example, hour 10.25 with
        // points 20 and 28 gives 20 + 8 × 0.25 = 22, and the label shows the truncated "22".
        float expected = pm25.get(i) + (pm25.get(i + 1) - pm25.get(i)) * (hour - i);
        assertEquals(String.valueOf((int) expected), value.getText().toString());
    }

    @Test
    public void pageOneWithoutAPicoReturnsToPageZero() throws Exception {
        Dashboard d = Dashboard.open("Nopi", SEOUL_LAT, SEOUL_LON);
        android.support.v4.view.ViewPager pager = d.activity.findViewById(R.id.view_pager);
        // The user has no Pico, so moving to page 1 must raise the not-connected dialog.
        pager.setCurrentItem(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(d.activity.getString(R.string.popup_text_not_connected_pico),
                shadowOf(dialog).getMessage().toString());
        // Confirming sends the pager back to page 0 asynchronously, hence the poll rather than a
        // direct check.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("page 0", () -> pager.getCurrentItem() == 0);
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void friendsPicoCards() throws Exception {
        JSONObject owner = TestSupport.newUser("Owner");
        // "ff" plus ten hex characters from the UUID's last group, so each run registers a new
        // serial.
        String serial = "ff" + UUID.randomUUID().toString().substring(24, 34);
        String deviceId = TestSupport.call("RegisterDevice", TestSupport.auth(owner).put("serialNum", serial)
                .put("description", "Living room " + serial)).getJSONObject("Info").getString("DeviceId");
        // Three readings in order; the card must show the last one and the graph all three.
        Dashboard.report(owner, serial, 10, 20, 21.5);
        Dashboard.report(owner, serial, 30, 50, 22.5);
        Dashboard.report(owner, serial, 12, 25, 23.5);
        JSONObject me = TestSupport.newUser("Friend");
        // Sharing runs in this order: the friend requests, the owner reads the first waiting
        // entry's SharedId, the owner grants, and the friend marks the device as a favourite.
        TestSupport.call("RequestDeviceSharing", TestSupport.auth(me).put("deviceId", deviceId).put("Msg", "Hi, it's me"));
        String shareId = TestSupport.call("GetWaitingListForDevice", TestSupport.auth(owner).put("deviceId", deviceId))
                .getJSONObject("Info").getJSONArray("WatingUsers").getJSONObject(0).getString("SharedId");
        TestSupport.call("GrantDeviceSharing", TestSupport.auth(owner).put("shareId", shareId).put("grant", "Y"));
        TestSupport.call("SetFavoriteDeviceList", TestSupport.auth(me).put("deviceIdList", deviceId));
        Dashboard d = Dashboard.open(me, SEOUL_LAT, SEOUL_LON);

        ViewGroup cards = d.activity.findViewById(R.id.ll_pico_friend_container);
        TestSupport.waitFor("friend card", () -> cards.getChildCount() == 1
                && d.text(cards.getChildAt(0), R.id.tv_guide_msg).length() > 0);
        View card = cards.getChildAt(0);
        assertEquals("Living room " + serial, d.text(card, R.id.tv_name));
        View pm25Cell = card.findViewById(R.id.ll_shared_dev_data_0), pm10Cell = card.findViewById(R.id.ll_shared_dev_data_1);
        assertEquals("12", d.text(pm25Cell, R.id.tv_value));
        assertEquals("PM10", d.text(pm10Cell, R.id.tv_type));
        assertEquals("25", d.text(pm10Cell, R.id.tv_value));
        // The latest temperature, 23.5, is shown without a decimal as "23".
        assertEquals("23", d.text(card.findViewById(R.id.ll_shared_dev_data_2), R.id.tv_value));
        assertTrue(d.text(card, R.id.tv_date).endsWith(d.activity.getString(R.string.label_sensing)));

        card.findViewById(R.id.ll_expand_btn).performClick();
        LineChart chart = card.findViewById(R.id.chart);
        // Expanding the card loads the 24-hour graph asynchronously; it starts on PM2.5.
        TestSupport.waitFor("24 hours graph", () -> chart.getData() != null && chart.getData().getDataSetCount() > 0);
        assertEquals(Arrays.asList(10f, 30f, 12f), values(chart));
        // Tapping the PM10 cell switches the same chart to the PM10 series.
        pm10Cell.performClick();
        assertEquals(Arrays.asList(20f, 50f, 25f), values(chart));

        // A fourth reading followed by a refresh must update the cell to "40" and add a fourth
        // point to the graph.
        Dashboard.report(owner, serial, 40, 60, 24.5);
        card.findViewById(R.id.rl_refresh_btn).performClick();
        TestSupport.waitFor("refreshed readings and graph", () -> d.text(pm25Cell, R.id.tv_value).equals("40")
                && values(chart).size() == 4);
        assertEquals(Arrays.asList(20f, 50f, 25f, 60f), values(chart));

        // The add-friend button sits outside the card, so it is found from the root view; tapping
        // it must start SearchPicoActivity.
        card.getRootView().findViewById(R.id.cv_add_friend_btn).performClick();
        assertEquals(SearchPicoActivity.class.getName(),
                shadowOf(d.activity).getNextStartedActivity().getComponent().getClassName());
    }
}
