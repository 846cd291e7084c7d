/*
 * Runs one Robolectric test that starts the local HTTP backend, puts its base URL in a system
 * property, sets up shadowed Android services, then launches the first activity and writes its
 * decor view to a PNG. The property and shadow state are set before the activity is built, so they
 * are in place when its lifecycle runs. The backend is stopped only after the screenshot is
 * written.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.gartarel.bandi.pico.init.WalkThroughsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import pico.backend.BackendServer;

/**
 * The app's start: the backend replacement on 127.0.0.1, the app pointed at it (pico.api.base),
 * the launcher activity opened under Robolectric with the host's part done (permissions granted,
 * a location fix, Bluetooth on), and a PNG of the screen written to -Dpico.screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the server take any free port unless -Dpico.api.port names one; getBaseUrl
        // then reads back the port actually bound.
        BackendServer backend = BackendServer.start(Integer.getInteger("pico.api.port", 0));
        System.setProperty("pico.api.base", backend.getBaseUrl());
        System.out.println("Backend replacement at " + backend.getBaseUrl());

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager locationManager = (LocationManager) app.getSystemService(app.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // A non-numeric -Dpico.lat or -Dpico.lon makes parseDouble throw, which fails the test
        // before the activity starts.
        fix.setLatitude(Double.parseDouble(System.getProperty("pico.lat", "37.5665")));
        fix.setLongitude(Double.parseDouble(System.getProperty("pico.lon", "126.9780")));
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        Activity activity = Robolectric.buildActivity(WalkThroughsActivity.class).setup().get();
        // Runs tasks still queued on the main looper after setup, so work posted during creation
        // is done before the capture.
        ShadowLooper.idleMainLooper();
        File png = new File(System.getProperty("pico.screenshot", "target/start.png")).getAbsoluteFile();
        writePng(activity, png);
        System.out.println("Screen of " + activity.getClass().getSimpleName() + " written to " + png);
        backend.stop();
    }

    /**
     * Draws the decor view at its laid-out size; a view with zero width or height makes
     * createBitmap throw.
     */
    static void writePng(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // getAbsoluteFile above keeps getParentFile non-null, and the folder must exist because
        // FileOutputStream does not create it.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
