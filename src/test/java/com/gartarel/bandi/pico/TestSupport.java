package com.gartarel.bandi.pico;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;

import com.gartarel.bandi.pico.ble.BleBroadcastReceiver;
import com.gartarel.bandi.pico.ble.BleConstants;
import com.gartarel.bandi.pico.utils.Compensator;
import com.gartarel.bandi.pico.utils.LocationEnableReceiver;
import com.gartarel.bandi.pico.utils.Pref;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Callable;

import pico.backend.BackendServer;

/**
 * What the tests share: the backend replacement (started once, before the app reads
 * pico.api.base), calls to it for setting up and checking, the host's part, and waiting for the
 * app's background work.
 */
public final class TestSupport {
    private static BackendServer sBackend;

    private TestSupport() {
    }

    /**
     * Starts the backend replacement once per Robolectric sandbox (a test class of another graphics
     * mode loads these classes anew) and points the app at it. Call before anything
     * else in each test: it also clears the static state that the previous test's screens left, as a
     * new process would.
     */
    public static synchronized String backend() {
        BaseApplication.location = null;
        BaseApplication.bleConnectState = BleConstants.BLE_DISCONNECT_STATE;
        BaseApplication.bluetoothGatt = null;
        BaseApplication.deviceAddress = null;
        BaseApplication.disconnectType = BleConstants.DISCONNECT_TYPE_UNSTABLE;
        BaseApplication.modelNumber = null;
        BaseApplication.firmwareVersion = null;
        BaseApplication.isChangedFavoriteDevice = false;
        BleBroadcastReceiver.setGetDataListener(null);
        LocationEnableReceiver.setLocationEnableReceiveHandler(null);
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            Field filter = Compensator.class.getDeclaredField("variables");
            filter.setAccessible(true);
            Arrays.fill((double[]) filter.get(null), 0.0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return backendBase();
    }

    private static String backendBase() {
        if (sBackend == null) {
            sBackend = BackendServer.start(0);
            System.setProperty("pico.api.base", sBackend.getBaseUrl());
        }
        return sBackend.getBaseUrl();
    }

    /** Runs the action while the backend holds its replies back (it answers one request at a time, under its lock). */
    public static <T> T holdingReplies(Callable<T> action) throws Exception {
        synchronized (sBackend) {
            return action.call();
        }
    }

    /** POSTs params to the backend as the app does and returns its reply. */
    public static JSONObject call(String name, JSONObject params) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(backendBase() + "/api/appapi/" + name).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(params.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(read(conn.getInputStream()), StandardCharsets.UTF_8));
    }

    public static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) != -1; ) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return buffer.toByteArray();
    }

    /** A new e-mail user at the backend; returns the Login reply's Info (userid, apiKey). */
    public static JSONObject newUser(String name) throws Exception {
        String email = name.toLowerCase() + "-" + UUID.randomUUID().toString().substring(0, 8) + "@pico.test";
        call("SignUp", new JSONObject().put("id", email).put("password", "secret1"));
        JSONObject info = call("Login", new JSONObject().put("id", email).put("kind", "bandi").put("password", "secret1"))
                .getJSONObject("Info");
        call("UpdateProfile", auth(info).put("name", name).put("email", email));
        return info.put("email", email);
    }

    /** The userId / apiKey pair of a Login reply's Info, as the app sends it. */
    public static JSONObject auth(JSONObject info) throws Exception {
        return new JSONObject().put("userId", info.getString("userid")).put("apiKey", info.getString("apiKey"));
    }

    /** Stores the user as the app's login does. */
    public static void signIn(JSONObject info) throws Exception {
        Pref pref = new Pref(app());
        pref.put(PrefConstants.PK_USER_ID, info.getString("userid"));
        pref.put(PrefConstants.PK_API_KEY, info.getString("apiKey"));
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The host's part: the permissions a user grants. */
    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The host's part: GPS on and a fix at the given place. */
    public static Location giveLocation(double lat, double lon) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        return fix;
    }

    /** Runs the main looper until the condition holds (the app's network calls run on real threads). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
