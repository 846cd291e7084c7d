/*
 * Drives the screen that names a newly connected Pico. A new user with no device signs in,
 * connects from the dashboard, and fills in the registration screen that the dashboard starts. One
 * case checks that a nickname registers the Pico's serial, model and firmware at the backend and
 * keeps the link. The other checks that an empty or duplicate nickname keeps the screen open, and
 * that cancelling drops the link with no reconnect and no saved MAC.
 */
package com.gartarel.bandi.pico.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.TestSupport;
import com.gartarel.bandi.pico.main.MainActivity;
import com.gartarel.bandi.pico.main.activities.MyPicoRegActivity;
import com.gartarel.bandi.pico.network.ErrorMsg;
import com.gartarel.bandi.pico.utils.Pref;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import pico.device.PicoDevice;

@RunWith(RobolectricTestRunner.class)
public class MyPicoRegistrationTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own random MAC and serial,
     * which stay apart in the shared backend.
     */
    private final PicoRun run = new PicoRun();

    @Before
    public void setUp() {
        // Clears the app's static state and points it at the backend before any screen is built.
        TestSupport.backend();
    }

    @Test
    public void aNicknameRegistersTheNewPicoAtTheBackend() throws Exception {
        JSONObject user = TestSupport.newUser("Sora");
        MainActivity main = PicoRun.dashboard(user);
        PicoDevice pico = new PicoDevice(main.getString(R.string.device_name), run.mac, -70);
        run.connect(main);
        // Fails unless the dashboard asks for MyPicoRegActivity after the connect, which it does
        // here because this user owns no device yet.
        ActivityController<MyPicoRegActivity> reg = PicoRun.started(main, MyPicoRegActivity.class);

        ((EditText) reg.get().findViewById(R.id.et_nickname)).setText("Living room");
        reg.get().findViewById(R.id.btn_done).performClick();
        PicoRun.ok(PicoRun.dialog(main.getString(R.string.popup_text_success_dev_registration)));

        assertEquals(run.mac, new Pref(main).getValue("pref_pico_last_mac_address", null));
        assertTrue(reg.get().isFinishing());
        reg.pause().stop().destroy();
        // Two seconds after the screen is gone the Pico must still be connected, since a finished
        // registration keeps the link.
        run.advance(2000);
        assertTrue(pico.isConnected());
        JSONObject device = TestSupport.call("GetDevInfo", TestSupport.auth(user)).getJSONObject("Info")
                .getJSONArray("Devices").getJSONObject(0);
        assertEquals(run.serial, device.getString("SerialNum"));
        assertEquals("Living room", device.getString("Description"));
        assertEquals(PicoDevice.MODEL, device.getString("ModelName"));
        assertEquals(PicoDevice.FIRMWARE, device.getString("FirmwareVersion"));
    }

    @Test
    public void emptyOrRefusedNicknameKeepsTheScreenAndLeavingItDisconnectsForGood() throws Exception {
        JSONObject user = TestSupport.newUser("Hana");
        // Registers another serial as "Office", so that the nickname tried below is already taken
        // for this user.
        TestSupport.call("RegisterDevice", TestSupport.auth(user).put("serialNum", "0a0b0c0d0e0f").put("description", "Office"));
        MainActivity main = PicoRun.dashboard(user);
        PicoDevice pico = new PicoDevice(main.getString(R.string.device_name), run.mac, -70);
        run.connect(main);
        ActivityController<MyPicoRegActivity> reg = PicoRun.started(main, MyPicoRegActivity.class);

        reg.get().findViewById(R.id.btn_done).performClick();
        assertEquals(main.getString(R.string.main_text_ph_displayed_pico_nickname), ShadowToast.getTextOfLatestToast());
        ((EditText) reg.get().findViewById(R.id.et_nickname)).setText("office");
        reg.get().findViewById(R.id.btn_done).performClick();
        PicoRun.ok(PicoRun.dialog(ErrorMsg.getErrorMsg(main, "err_duplicated_dev_description")[1]));
        assertFalse(reg.get().isFinishing());

        // Start commands so far; an unchanged count after cancelling shows that no new scan or
        // reconnect was asked for.
        int starts = run.starts();
        reg.get().findViewById(R.id.btn_cancel).performClick();
        reg.pause().stop().destroy();
        run.advance(3000);
        assertFalse(pico.isConnected());
        // One connection in all: the disconnect that follows the cancel is not followed by a
        // reconnect.
        assertEquals(1, pico.connections());
        assertEquals(starts, run.starts());
        assertEquals(MainActivity.PAGE_TYPE_OPEN_API, main.getCurrentViewPage());
        assertNull(new Pref(main).getValue("pref_pico_last_mac_address", null));
    }
}
