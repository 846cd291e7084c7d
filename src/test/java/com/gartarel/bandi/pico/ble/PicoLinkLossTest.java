/*
 * Checks reconnection after the link to a saved Pico drops. The dashboard falls back to the
 * open-data page, BleService gets exactly one auto-connect start, and within six seconds the same
 * Pico is connected again while a stronger one nearby is left alone. The second case taps connect
 * while that reconnect scan runs. It checks that one start suffices, that no scan callback
 * remains, and that ten minutes later the Pico is still connected with the connect button hidden.
 */
package com.gartarel.bandi.pico.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.View;

import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.TestSupport;
import com.gartarel.bandi.pico.main.MainActivity;
import com.gartarel.bandi.pico.utils.Pref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pico.device.PicoDevice;

@RunWith(RobolectricTestRunner.class)
public class PicoLinkLossTest {
    private final PicoRun run = new PicoRun();

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @Test
    public void aDroppedLinkReconnectsToTheSavedPico() throws Exception {
        MainActivity main = PicoRun.dashboard(run.ownerOfPico("Tae"));
        PicoDevice pico = new PicoDevice(main.getString(R.string.device_name), run.mac, -70);
        run.connect(main);
        // The Pico counts as saved only once its MAC is stored, and the reconnect below depends on
        // that.
        TestSupport.waitFor("saved Pico", () -> run.mac.equals(new Pref(main).getValue("pref_pico_last_mac_address", null)));

        int starts = run.starts();
        pico.dropLink();
        run.advance(300);
        assertEquals(MainActivity.PAGE_TYPE_OPEN_API, main.getCurrentViewPage());
        assertEquals(starts + 1, run.starts());
        // Auto mode (not main mode): only the saved Pico is taken, not a stronger one nearby.
        assertTrue(run.lastStart.getBooleanExtra("IS_AUTO_CONNECT", false));
        assertFalse(run.lastStart.hasExtra(BleService.START_IN_MAIN_ACTIVITY_KEY));
        // At -40 this Pico is stronger than the saved one at -70, so connecting to it would mean
        // the pick went by signal.
        PicoDevice other = new PicoDevice(main.getString(R.string.device_name), "C4:7C:8D:00:00:01", -40);
        run.advance(6000);
        assertEquals(0, other.connections());
        // Two connections: the first connect and the reconnect.
        assertEquals(2, pico.connections());
        assertTrue(pico.isConnected() && pico.sensorsEnabled());
        assertEquals(MainActivity.PAGE_TYPE_PICO, main.getCurrentViewPage());
    }

    @Test
    public void connectTappedWhileTheReconnectScanRunsLeavesNoScanOrTimerBehind() throws Exception {
        MainActivity main = PicoRun.dashboard(run.ownerOfPico("Seo"));
        PicoDevice pico = new PicoDevice(main.getString(R.string.device_name), run.mac, -70);
        run.connect(main);
        TestSupport.waitFor("saved Pico", () -> run.mac.equals(new Pref(main).getValue("pref_pico_last_mac_address", null)));

        pico.dropLink();
        run.advance(300);
        // Counted after the start command caused by the drop, so the +1 below comes from the tap
        // alone.
        int starts = run.starts();
        PicoRun.tapConnect(main); // while the reconnect scan (ten minutes long) still runs
        run.advance(6000);
        assertEquals(starts + 1, run.starts());
        assertTrue(pico.isConnected() && pico.sensorsEnabled());
        // An empty callback list shows that the reconnect scan was not left running after the
        // tap's connect.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        // Ten minutes on, the Pico is still connected and shown so, and the service still runs.
        run.advance(600_000);
        assertTrue(pico.isConnected());
        assertNotNull(run.service);
        assertEquals(MainActivity.PAGE_TYPE_PICO, main.getCurrentViewPage());
        assertEquals(View.GONE, PicoRun.fragment(main, 0).getView().findViewById(R.id.rl_pico_connect_btn).getVisibility());
    }
}
