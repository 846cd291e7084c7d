package com.gartarel.bandi.pico.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.TestSupport;
import com.gartarel.bandi.pico.main.MainActivity;
import com.gartarel.bandi.pico.utils.Pref;
import com.daimajia.swipe.SwipeLayout;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The settings screens reached as the app reaches them, and small steps the tests share. */
final class Flow {
    private Flow() {
    }

    /** A signed-in dashboard with the host's part done. */
    static MainActivity dashboard(JSONObject user) throws Exception {
        TestSupport.signIn(user);
        new Pref(TestSupport.app()).put("pref_lat", 37.5665); // the fix, as the sign-in screens store it
        new Pref(TestSupport.app()).put("pref_lon", 126.9780);
        TestSupport.grantPermissions();
        TestSupport.giveLocation(37.5665, 126.9780);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** The dashboard's settings button, and the screen it starts. */
    static SettingMainActivity settings(MainActivity main) throws Exception {
        main.findViewById(R.id.fab_setting).performClick();
        return next(main, SettingMainActivity.class);
    }

    /** Builds the activity that {@code from} started, as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        TestSupport.waitFor(cls.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // On a phone the screen is drawn long before the backend answers; here the backend on
        // 127.0.0.1 could answer first, so it is held until the screen is up.
        T activity = TestSupport.holdingReplies(() -> Robolectric.buildActivity(cls, intent).setup().get());
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Hands a finished child's result back to the activity that started it for a result. */
    static void result(Activity child, Activity parent) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    static void finished(Activity activity) throws Exception {
        TestSupport.waitFor(activity.getClass().getSimpleName() + " finished", activity::isFinishing);
    }

    /** Presses a button of the latest dialog. */
    static void answer(boolean ok) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String dialogText() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Waits for the list to hold n rows and returns the row at pos, laid out in a phone-sized list. */
    static View row(RecyclerView list, int n, int pos) throws Exception {
        TestSupport.waitFor(n + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == n);
        list.scrollToPosition(pos);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * On a short screen (400 px) the user scrolls a list of n rows to its end and, while the page
     * request it starts is still unanswered, a little up and back down.
     */
    static void scrollAtEnd(RecyclerView list, int n) throws Exception {
        TestSupport.waitFor(n + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == n);
        TestSupport.holdingReplies(() -> {
            list.scrollToPosition(n - 1);
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 400);
            list.scrollBy(0, -10);
            list.scrollBy(0, 10);
            return null;
        });
    }

    /** How many of tag's log lines start with prefix (the screens log each request they send). */
    static long logged(String tag, String prefix) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(prefix)).count();
    }

    /** A finger drags a swipe row's surface 300 px to the left and lifts. */
    static void drag(View row) {
        SwipeLayout swipe = row.findViewById(R.id.swipe);
        long t = SystemClock.uptimeMillis();
        float y = swipe.getHeight() / 2f;
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent ev = MotionEvent.obtain(t, t + 100 * i, action, 650 - 50 * Math.min(i, 5), y, 0);
            swipe.dispatchTouchEvent(ev);
            ev.recycle();
        }
        ShadowLooper.idleMainLooper();
    }

    /** A tap on a swipe row's surface. */
    static void tap(View row) {
        ((SwipeLayout) row.findViewById(R.id.swipe)).getSurfaceView().performClick();
    }

    /** A row's swipe opened, and its delete pressed. */
    static void swipeDelete(View row) {
        ((SwipeLayout) row.findViewById(R.id.swipe)).open(false);
        row.findViewById(R.id.rl_delete).performClick();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Uploads an image for the user as raw bytes (the backend reads userId/apiKey from the query). */
    static String upload(JSONObject user, byte[] png) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.backend() + "/api/appapi/UploadProfileImg?userId="
                + user.getString("userid") + "&apiKey=" + user.getString("apiKey")).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "image/png");
        try (OutputStream out = c.getOutputStream()) {
            out.write(png);
        }
        return new JSONObject(new String(TestSupport.read(c.getInputStream()), "UTF-8")).getJSONObject("Info").getString("ProfileImg");
    }

    static byte[] fetch(String url) throws Exception {
        return TestSupport.read(new URL(url).openStream());
    }

    static String serial() {
        return java.util.UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }

    /** A user's device registered at the backend; returns its deviceId. */
    static String device(JSONObject user, String serial, String desc) throws Exception {
        return TestSupport.call("RegisterDevice", TestSupport.auth(user).put("serialNum", serial).put("description", desc)
                .put("modelName", "PICO-1").put("firmwareVersion", "1.0.3")).getJSONObject("Info").getString("DeviceId");
    }

    /** A sharing request of requester for dev, granted by owner when owner is not null; returns its id. */
    static String share(JSONObject requester, String dev, String msg, JSONObject owner) throws Exception {
        String id = TestSupport.call("RequestDeviceSharing", TestSupport.auth(requester).put("deviceId", dev).put("Msg", msg))
                .getJSONObject("Info").getString("SharedId");
        if (owner != null) {
            TestSupport.call("GrantDeviceSharing", TestSupport.auth(owner).put("shareId", id).put("grant", "Y"));
        }
        return id;
    }

    /** A reading the owner's Pico reports: PM2.5 12, PM10 30, 20 °C, 40 %, TVOC 100, CO2 500. */
    static void report(JSONObject owner, String serial) throws Exception {
        TestSupport.call("ReportAirInfo", TestSupport.auth(owner).put("serialNum", serial).put("pm25", "12")
                .put("pm10", "30").put("temperature", "20").put("humid", "40").put("tvoc", "100").put("co2", "500"));
    }

    /** Every text shown under the view. */
    static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The image's middle has the colour, give or take what JPEG changes. */
    static void assertColour(Color expected, byte[] image) throws Exception {
        BufferedImage img = javax.imageio.ImageIO.read(new ByteArrayInputStream(image));
        Color c = new Color(img.getRGB(img.getWidth() / 2, img.getHeight() / 2));
        if (Math.abs(c.getRed() - expected.getRed()) + Math.abs(c.getGreen() - expected.getGreen())
                + Math.abs(c.getBlue() - expected.getBlue()) > 24) {
            throw new AssertionError("expected " + expected + " but the image shows " + c);
        }
    }

    /** A small real PNG. */
    static byte[] png(Color color) throws Exception {
        BufferedImage img = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 40, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
