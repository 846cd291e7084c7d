package com.gartarel.bandi.pico.ble;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.gartarel.bandi.pico.BaseApplication;
import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.TestSupport;
import com.gartarel.bandi.pico.main.MainActivity;
import com.gartarel.bandi.pico.model.PicoDataInfo;
import com.gartarel.bandi.pico.network.URLConstants;
import com.gartarel.bandi.pico.utils.Compensator;
import com.gartarel.bandi.pico.utils.Pref;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import pico.device.PicoDevice;

/**
 * The run of the Pico jobs: the host's part for the services the app starts and stops (as Android
 * does), the dashboard after a sign-in, and the clock moved through BleService's timers.
 */
public class PicoRun {
    /** A Pico of its own per run (the backend keeps its devices across tests). */
    public final String mac = String.format("C4:7C:8D:%02X:%02X:%02X", (int) (Math.random() * 256), (int) (Math.random() * 256),
            (int) (Math.random() * 256));
    final String serial = mac.replace(":", "").toLowerCase();

    ServiceController<BleService> service;
    /** The intent of BleService's last start command. */
    Intent lastStart;
    private int mStartId;

    /** The dashboard as the app starts it after a sign-in (location fix given, level table loaded). */
    public static MainActivity dashboard(JSONObject user) throws Exception {
        TestSupport.signIn(user);
        TestSupport.grantPermissions();
        TestSupport.giveLocation(37.5665, 126.9780);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.giveLocation(37.5665, 126.9780);
        TestSupport.waitFor("level table and fix", () -> new Pref(activity).getValue("pref_level_table", null) != null
                && BaseApplication.location != null);
        return activity;
    }

    /** A user with the Pico at MAC registered under the given nickname. */
    public JSONObject ownerOfPico(String name) throws Exception {
        JSONObject user = TestSupport.newUser(name);
        TestSupport.call("RegisterDevice", TestSupport.auth(user).put("serialNum", serial).put("description", name + "'s Pico"));
        return user;
    }

    /** Android's part: stops and starts BleService as the app asked. */
    void host() {
        ShadowApplication app = shadowOf(TestSupport.app());
        while (app.getNextStoppedService() != null) {
            if (service != null) {
                service.destroy();
                service = null;
            }
        }
        for (Intent start; (start = app.getNextStartedService()) != null; ) {
            service = service == null ? Robolectric.buildService(BleService.class, start).create() : service.withIntent(start);
            service.startCommand(0, ++mStartId);
            lastStart = start;
        }
    }

    /** Moves the clock by ms in steps of 100 ms, doing the host's part between steps. */
    public void advance(long ms) {
        host();
        for (long t = 0; t < ms; t += 100) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            host();
        }
    }

    /**
     * Lets ms pass: Robolectric's clock moves through BleService's timers, and the samples
     * BleService has batched for its report age by ms. (BleService stamps samples with new Date(),
     * the JVM's wall clock, which Robolectric's clock does not move.)
     */
    @SuppressWarnings("unchecked")
    void passTime(long ms) throws Exception {
        advance(ms);
        Field batch = BleService.class.getDeclaredField("mTempPicoDataList");
        batch.setAccessible(true);
        List<PicoDataInfo> samples = (List<PicoDataInfo>) batch.get(service.get());
        for (PicoDataInfo sample : samples == null ? new ArrayList<PicoDataInfo>() : samples) {
            sample.setDate(sample.getDate() - ms);
        }
    }

    /** Taps the connect button of page 0 and lets BleService find, connect and set up the Pico. */
    public void connect(MainActivity activity) {
        tapConnect(activity);
        advance(6000);
    }

    static void tapConnect(MainActivity activity) {
        fragment(activity, 0).getView().findViewById(R.id.rl_pico_connect_btn).performClick();
    }

    /** The Pico sends one frame and the app handles it. */
    void frame(PicoDevice pico, int pm25, int pm10, double tempC, double humidity, int co2, int tvoc) {
        if (!pico.notify(pm25, pm10, tempC, humidity, co2, tvoc)) {
            throw new AssertionError("the Pico could not notify (not connected or notifications off)");
        }
        advance(100);
    }

    /** Waits for the dialog showing message (BaseApplication.showDialog) and returns it. */
    static AlertDialog dialog(String message) throws Exception {
        TestSupport.waitFor("dialog " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the dialog's OK (positive) button. */
    static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** How many ReportAirInfo requests the app sent (SendPostAsyncTask logs each request's URL). */
    static long reports() {
        String url = "urlString: " + URLConstants.BASE_URL_API + "ReportAirInfo";
        return ShadowLog.getLogs().stream().filter(l -> url.equals(l.msg)).count();
    }

    /** How many start commands BleService got so far. */
    public int starts() {
        host();
        return mStartId;
    }

    /** Waits for the activity to start the screen cls, and starts it as Android does. */
    static <T extends Activity> ActivityController<T> started(Activity from, Class<T> cls) throws Exception {
        TestSupport.waitFor(cls.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Android draws the screen (views draw themselves once they are on it). */
    static Bitmap draw(Activity activity) {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The dashboard page (0 open data, 1 Pico) fragment. */
    static Fragment fragment(FragmentActivity activity, int type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("TYPE", -1) == type) {
                return f;
            }
        }
        throw new AssertionError("no page " + type);
    }

    /** Label -> value shown in a dashboard page's tiles. */
    static Map<String, String> tiles(FragmentActivity activity, int type) {
        RecyclerView list = fragment(activity, type).getView().findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        Map<String, String> shown = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.put(((TextView) list.getChildAt(i).findViewById(R.id.tv_type)).getText().toString(),
                    ((TextView) list.getChildAt(i).findViewById(R.id.tv_value)).getText().toString());
        }
        return shown;
    }

    /** Compensator's shared filter state (to compute what the app should show for one frame). */
    static double[] compensatorState() throws Exception {
        Field f = Compensator.class.getDeclaredField("variables");
        f.setAccessible(true);
        return (double[]) f.get(null);
    }

    /**
     * What Compensator gives for a frame's raw temperature / humidity when it starts from state
     * before; leaves its state as it was.
     */
    static double[] compensated(double[] before, double tempC, double humidity) throws Exception {
        double[] state = compensatorState();
        double[] now = state.clone();
        System.arraycopy(before, 0, state, 0, state.length);
        int t = PicoDevice.rawTemp(tempC), h = PicoDevice.rawHumidity(humidity);
        Compensator.compensate(-45 + ((175.0f * t) / 65535.0f), (100.0f * h) / 65535.0f);
        double[] result = {Compensator.getCompensatedTemp(), Compensator.getCompensatedHumid()};
        System.arraycopy(now, 0, state, 0, state.length);
        return result;
    }
}
