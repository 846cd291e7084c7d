/*
 * Tests the settings screen opened from the dashboard: the profile header, the three tabs that
 * swap the fragment in R.id.container, the app tab's temperature unit, versions and links, logout
 * and account withdrawal. Each test first builds users, devices and sharing through direct backend
 * calls, then walks the screens with Flow. Results are checked both in the UI and in the backend's
 * answers afterwards. The close, logout and withdrawal tests hand the settings result back to the
 * dashboard with Flow.result to see how the dashboard reacts.
 */
package com.gartarel.bandi.pico.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.gartarel.bandi.pico.Constants;
import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.TestSupport;
import com.gartarel.bandi.pico.ble.PicoRun;
import com.gartarel.bandi.pico.init.SignInActivity;
import com.gartarel.bandi.pico.main.MainActivity;
import com.gartarel.bandi.pico.utils.Pref;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;

import pico.device.PicoDevice;

@RunWith(RobolectricTestRunner.class)
public class SettingMainActivityTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @Test
    public void settingsShowTheProfileSwapTabsAndClose() throws Exception {
        JSONObject user = TestSupport.newUser("Mina");
        // A red photo is uploaded before settings opens, so the header has an image to load; only
        // that a drawable appears is checked.
        Flow.upload(user, Flow.png(Color.RED));
        MainActivity main = Flow.dashboard(user);
        SettingMainActivity settings = Flow.settings(main);

        TestSupport.waitFor("profile", () -> "Mina".contentEquals(((TextView) settings.findViewById(R.id.tv_name)).getText()));
        assertEquals(user.getString("email"), ((TextView) settings.findViewById(R.id.tv_email)).getText().toString());
        TestSupport.waitFor("photo", () -> settings.iv_profile.getDrawable() != null);

        // The app-management tab is the one shown first.
        assertTrue(fragment(settings) instanceof AppMgmtFragment);
        settings.findViewById(R.id.ll_tab_dev).performClick();
        assertTrue(fragment(settings) instanceof DevMgmtFragment);
        settings.findViewById(R.id.ll_tab_share).performClick();
        assertTrue(fragment(settings) instanceof ShareMgmtFragment);
        settings.findViewById(R.id.ll_tab_app).performClick();
        assertTrue(fragment(settings) instanceof AppMgmtFragment);

        // Closing finishes settings; with its result returned, the dashboard neither finishes nor
        // starts another screen.
        settings.findViewById(R.id.iv_btn_close).performClick();
        assertTrue(settings.isFinishing());
        Flow.result(settings, main);
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static Object fragment(SettingMainActivity settings) {
        // Tab clicks commit their fragment change through the main looper, so it is idled before
        // looking up the fragment.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return settings.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void appTabSwitchesTheUnitShowsVersionsAndOpensPages() throws Exception {
        JSONObject user = TestSupport.newUser("Tae");
        JSONObject owner = TestSupport.newUser("Owner");
        // The owner's device reports 20 °C and is shared with and starred by the user, so the
        // dashboard shows it as a friend card; pk_fw_version gives settings a firmware version to
        // show.
        String serial = Flow.serial();
        String dev = Flow.device(owner, serial, "Kitchen");
        Flow.report(owner, serial);
        Flow.share(user, dev, "hi", owner);
        TestSupport.call("SetFavoriteDeviceList", TestSupport.auth(user).put("deviceIdList", dev));
        new Pref(TestSupport.app()).put("pk_fw_version", "1.0.3");

        MainActivity main = Flow.dashboard(user);
        // texts ends each TextView with "|", so "|20|°C|" means a view showing 20 followed by one
        // showing °C.
        TestSupport.waitFor("friend card in C", () -> Flow.texts(main.getWindow().getDecorView()).contains("|20|°C|"));
        SettingMainActivity settings = Flow.settings(main);
        TextView unit = settings.findViewById(R.id.tv_temp_unit);
        assertEquals("Celsius(°C)", unit.getText().toString());
        assertEquals("App version 1.0", ((TextView) settings.findViewById(R.id.tv_app_version)).getText().toString());
        assertEquals("Firmware version 1.0.3", ((TextView) settings.findViewById(R.id.tv_fw_version)).getText().toString());

        unit.performClick();
        // One click switches pref_cur_temp_type from 0 (Celsius) to 1 (Fahrenheit).
        assertEquals(1, new Pref(settings).getValue("pref_cur_temp_type", 0));
        assertEquals("Fahrenheit(°F)", unit.getText().toString());

        settings.findViewById(R.id.ll_faq).performClick();
        // browsed takes the next started activity off the queue, so each click is checked against
        // its own intent; the FAQ and store addresses come from the backend for the device's
        // language.
        assertEquals(url("GetFaqUrl"), browsed(settings));
        settings.findViewById(R.id.ll_pico_store).performClick();
        assertEquals(url("GetStoreUrl"), browsed(settings));
        settings.findViewById(R.id.ll_terms_confitions).performClick();
        assertEquals("https://www.appmaker.example/terms-privacy", browsed(settings));
        settings.findViewById(R.id.ll_eval_app).performClick();
        assertEquals("market://details?id=" + settings.getPackageName(), browsed(settings));

        settings.findViewById(R.id.iv_btn_close).performClick();
        Flow.result(settings, main);
        String after = Flow.texts(main.getWindow().getDecorView());
        // The same reading redrawn after settings returns: 20 °C × 9 / 5 + 32 = 68 °F.
        assertTrue(after.contains("|68|°F|"));
        assertFalse(after.contains("°C"));
    }

    private static String url(String name) throws Exception {
        return TestSupport.call(name, new JSONObject().put("lang", java.util.Locale.getDefault().getLanguage()))
                .getJSONObject("Info").getString("Url");
    }

    /**
     * Waits for the click to start an activity, then checks it is a view intent and returns the
     * address it opens.
     */
    private static String browsed(SettingMainActivity settings) throws Exception {
        TestSupport.waitFor("browser", () -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void logoutDropsThePicoClearsTheUserAndTheDashboardOpensSignIn() throws Exception {
        PicoRun run = new PicoRun();
        JSONObject user = run.ownerOfPico("Leo");
        MainActivity main = PicoRun.dashboard(user);
        PicoDevice pico = new PicoDevice(main.getString(R.string.device_name), run.mac, -60);
        run.connect(main);
        assertTrue(pico.isConnected());
        SettingMainActivity settings = Flow.settings(main);
        settings.findViewById(R.id.btn_logout).performClick();
        Flow.answer(true);
        Flow.finished(settings);
        Pref pref = new Pref(settings);
        // Logout removes the user id but keeps the data-order list, so it clears the user rather
        // than every preference.
        assertNull(pref.getValue("pref_user_id", null));
        assertNotNull(pref.getIntegerArrayList("pref_pico_data_order_list", null));
        // The KEY_LOGOUT flag in the result is what the dashboard answers by starting
        // SignInActivity and finishing.
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra(Constants.KEY_LOGOUT, false));
        Flow.result(settings, main);
        assertEquals(SignInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The start count is taken before twelve seconds pass; the same count and a single
        // connection afterwards show the Pico was dropped and not reconnected.
        int starts = run.starts();
        run.advance(12000);
        assertFalse(pico.isConnected());
        assertEquals(starts, run.starts());
        assertEquals(1, pico.connections());
        // The user's apiKey no longer works at the backend after logout.
        assertEquals("ERROR", TestSupport.call("GetProfile", TestSupport.auth(user)).getString("Status"));
    }

    @Test
    public void withdrawalDeletesTheAccount() throws Exception {
        JSONObject user = TestSupport.newUser("Ria");
        MainActivity main = Flow.dashboard(user);
        SettingMainActivity settings = Flow.settings(main);
        settings.findViewById(R.id.ll_withdrawal).performClick();
        Flow.answer(true);
        Flow.finished(settings);
        assertNull(new Pref(settings).getValue("pref_user_id", null));
        Flow.result(settings, main);
        assertEquals(SignInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // After withdrawal the backend no longer knows the email.
        assertEquals("err_unregistered_user", TestSupport.call("Login", new JSONObject().put("id", user.getString("email"))
                .put("kind", "bandi").put("password", "secret1")).getString("Msg"));
    }

    @Test
    public void refusedWithdrawalShowsTheBackendsMessageAndKeepsTheUser() throws Exception {
        JSONObject user = TestSupport.newUser("Kai");
        MainActivity main = Flow.dashboard(user);
        SettingMainActivity settings = Flow.settings(main);
        // Logging out at the backend first invalidates the apiKey the app holds, so the withdrawal
        // request fails.
        TestSupport.call("Logout", TestSupport.auth(user));
        settings.findViewById(R.id.ll_withdrawal).performClick();
        Flow.answer(true);
        // The toast shows the backend's Msg value with a leading space.
        TestSupport.waitFor("the backend's Msg", () -> ShadowToast.showedToast(" err_invalid_api_key"));
        assertFalse(settings.isFinishing());
        // A refused withdrawal leaves the stored user id in place.
        assertEquals(user.getString("userid"), new Pref(settings).getValue("pref_user_id", null));
    }
}
