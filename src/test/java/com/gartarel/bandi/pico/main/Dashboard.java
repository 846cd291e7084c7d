/*
 * Test helper that drives MainActivity under Robolectric until its open-data page, guide and
 * forecast are filled, then reads those views and works out the values they should show. open runs
 * the TestSupport sign-in, permission and location steps in that order, builds the activity, feeds
 * it a GPS fix through the shadow LocationManager and polls until four separate views have text.
 * The instance readers all go through the activity held in `activity`. The static helpers call the
 * backend with the user's auth or send synthetic touches to a RecyclerView. Each fix is preceded
 * by 61 seconds of main-looper time, so fixes never come less than a minute apart.
 */
package com.gartarel.bandi.pico.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.gartarel.bandi.pico.BaseApplication;
import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.TestSupport;
import com.gartarel.bandi.pico.utils.Pref;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.TimeUnit;

/** The dashboard as the app reaches it after sign-in, with the host's part done. */
public final class Dashboard {
    /**
     * The JSON user passed to open; tests reuse it with TestSupport.auth for their own backend
     * calls.
     */
    final JSONObject user;
    final MainActivity activity;

    private Dashboard(JSONObject user, MainActivity activity) {
        this.user = user;
        this.activity = activity;
    }

    /** Signs a new user in, grants permissions, gives a fix at lat/lon and opens MainActivity. */
    static Dashboard open(String name, double lat, double lon) throws Exception {
        return open(TestSupport.newUser(name), lat, lon);
    }

    /**
     * Takes an existing user so a second activity can be opened for the same account, which lets a
     * test check what survives a restart.
     */
    static Dashboard open(JSONObject user, double lat, double lon) throws Exception {
        TestSupport.signIn(user);
        TestSupport.grantPermissions();
        TestSupport.giveLocation(lat, lon);
        // setup() takes the activity through create, start, resume and visible, so its views and
        // location listener exist before the fix below is sent.
        Dashboard d = new Dashboard(user, Robolectric.buildActivity(MainActivity.class).setup().get());
        d.newFix(lat, lon);
        View guide = d.activity.findViewById(R.id.rl_guide_container), lastDay = d.activity.findViewById(R.id.ll_weather_day_2);
        // text returns "" for a null parent, so the poll stays false instead of throwing while
        // tile 0's holder is not bound yet. The open only returns once the first tile, the top
        // message, the third guide line and the last forecast day's PM10 value all have text.
        TestSupport.waitFor("tiles, message, guide and forecast", () -> d.text(d.tile(0), R.id.tv_value).length() > 0
                && d.text(d.page(), R.id.tv_top_msg).length() > 0 && d.text(guide, R.id.tv_guide_3).length() > 0
                && d.text(lastDay, R.id.tv_pm10_val).length() > 0);
        return d;
    }

    /** The host's part: a new GPS fix, a minute after the last (the app asks for one a minute at most). */
    void newFix(double lat, double lon) {
        // Advancing the clock 61 s means each fix lands more than a minute after the previous one.
        // A test that calls newFix twice therefore moves the clock 122 s past the first idle.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // Wall time and elapsed-realtime are both set to the current clock so the fix is as new as
        // the looper time just advanced.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Page 0's view (the open API fragment). */
    View page() {
        return activity.mOpenDataFragment.getView();
    }

    /**
     * Returns null when the position has no bound holder, for example a tile scrolled off the
     * 640dp screen; text() turns that into "".
     */
    View tile(int position) {
        RecyclerView rv = page().findViewById(R.id.recycler_view);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    String text(View parent, int id) {
        // If id is not found under parent, findViewById yields null and getText throws a
        // NullPointerException rather than returning "".
        return parent == null ? "" : ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The colour the stored level table (GetLevelTable) gives a reading of that table. */
    int levelColor(int tableId, double value) throws Exception {
        // Expects the preference to hold a JSON object with a LevelTable array; each table has an
        // Id and a LevelInfo array of Start/End/Color entries.
        JSONArray tables = new JSONObject(new Pref(activity).getValue("pref_level_table", null)).getJSONArray("LevelTable");
        for (int t = 0; t < tables.length(); t++) {
            if (tables.getJSONObject(t).getInt("Id") != tableId) continue;
            JSONArray levels = tables.getJSONObject(t).getJSONArray("LevelInfo");
            for (int i = 0; i < levels.length(); i++) {
                JSONObject l = levels.getJSONObject(i);
                // Start and End are both inclusive and the first matching level wins, so a value
                // lying on a shared boundary takes the lower level's colour.
                if (value >= l.getDouble("Start") && value <= l.getDouble("End")) {
                    // Color is a comma-separated triple, for example "0,128,255" becomes
                    // Color.rgb(0, 128, 255).
                    String[] rgb = l.getString("Color").split(",");
                    return Color.rgb(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));
                }
            }
        }
        // Reached when no table has tableId or none of its ranges covers the value, which fails
        // the calling test.
        throw new AssertionError("no level for " + value);
    }

    /** A finger presses tile from long enough for a long press, drags it a little past tile to and lifts. */
    public static void longPressAndDrag(RecyclerView rv, View from, View to) {
        // The finger starts at the centre of from. dx is the gap between the left edges plus 30
        // px, so the touch ends 30 px past the centre of to. For example, from at left 0 and width
        // 100 with to at left 120 gives x = 50, dx = 150 and an end at 200, which is to's centre
        // of 170 plus 30.
        float x = from.getLeft() + from.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
        float dx = to.getLeft() - from.getLeft() + 30;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding past the long-press timeout lets the long press fire before any move, which is
        // what starts the drag.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        // Ten moves of dx/10, with 20 ms idled after each, give the list's drag handling steady
        // intermediate positions instead of one jump.
        for (int i = 1; i <= 10; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y, 0));
        // A full second lets the drop's animations and any callbacks they post finish before the
        // caller reads the list.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** GetSimpleGuideMsg's messages for the top item at these readings. */
    public static JSONArray simpleGuide(JSONObject user, String topItem, double pm25, double pm10) throws Exception {
        // The reply's Info object is keyed by item name, so the same topItem string selects the
        // array; the language is fixed to "US".
        return TestSupport.call("GetSimpleGuideMsg", TestSupport.auth(user).put("lang", "US").put("topItem", topItem)
                .put("pm25", pm25).put("pm10", pm10)).getJSONObject("Info").getJSONArray(topItem);
    }

    /**
     * Exact, case-sensitive match against each element; an empty array gives false.
     */
    public static boolean contains(JSONArray array, String text) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(text)) return true;
        }
        return false;
    }

    /**
     * Shared format for report times and for forecast start and end times sent to the backend.
     */
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A reading of a Pico (serial) at the backend, as the app reports it. */
    static void report(JSONObject owner, String serial, double pm25, double pm10, double temp) throws Exception {
        // co2, tvoc, humidity and the indoor flag are fixed, and reportTime is the local time now;
        // no latitude or longitude is sent.
        TestSupport.call("ReportAirInfo", TestSupport.auth(owner).put("serialNum", serial)
                .put("reportTime", LocalDateTime.now().format(TIME)).put("pm25", pm25).put("pm10", pm10)
                .put("co2", 650).put("tvoc", 120).put("temperature", temp).put("humid", 45).put("indoor", "Y"));
    }
}
