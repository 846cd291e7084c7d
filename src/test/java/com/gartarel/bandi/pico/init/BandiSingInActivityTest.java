/*
 * Robolectric tests of the e-mail and password sign-in screen against the test backend. The
 * success test reaches the screen from the sign-in screen's fourth icon, logs in, waits for the
 * dashboard to be started, then checks the stored user id and API key and that the sign-in screen
 * closes. The signIn helper builds the screen directly, types both fields and taps login. It can
 * wait for a dialog, checks that no screen was started, and returns the latest dialog for the
 * refusal tests to inspect.
 */
package com.gartarel.bandi.pico.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.TestSupport;
import com.gartarel.bandi.pico.main.MainActivity;
import com.gartarel.bandi.pico.utils.Pref;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BandiSingInActivityTest {

    @Before
    public void setUp() {
        // The backend is reset before every test, so users made by newUser exist only within that
        // test.
        TestSupport.backend();
    }

    @Test
    public void rightPasswordStartsTheDashboardWithTheStoredUser() throws Exception {
        JSONObject user = TestSupport.newUser("Mina");
        SignInActivity signIn = Screens.signIn();
        signIn.findViewById(R.id.rl_icon_4).performClick();
        final BandiSingInActivity activity = Screens.next(signIn, BandiSingInActivity.class);
        ((EditText) activity.findViewById(R.id.et_email)).setText(user.getString("email"));
        ((EditText) activity.findViewById(R.id.et_password)).setText("secret1");
        activity.findViewById(R.id.btn_login).performClick();

        // The login reply arrives on background work, so the test polls until a screen start has
        // been queued.
        TestSupport.waitFor("MainActivity", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(user.getString("userid"), new Pref(activity).getValue("pref_user_id", null));
        assertEquals(user.getString("apiKey"), new Pref(activity).getValue("pref_api_key", null));
        assertTrue(signIn.isFinishing());
    }

    /**
     * waitForBackend is true when the tap reaches the backend and the dialog comes later, and
     * false when the screen refuses at once, as with an empty field.
     */
    private static AlertDialog signIn(String email, String password, boolean waitForBackend) throws Exception {
        BandiSingInActivity activity = Robolectric.buildActivity(BandiSingInActivity.class).setup().get();
        Screens.type(activity, R.id.et_email, email);
        Screens.type(activity, R.id.et_password, password);
        activity.findViewById(R.id.btn_login).performClick();
        if (waitForBackend) {
            TestSupport.waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        }
        // Whatever dialog appears, a refused login must not start any screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void wrongPasswordShowsTheInvalidPasswordDialog() throws Exception {
        // The e-mail belongs to a real user and the password is wrong, so the backend's refusal
        // produces the dialog.
        AlertDialog dialog = signIn(TestSupport.newUser("Mina").getString("email"), "wrong1", true);
        Context context = TestSupport.app();
        assertEquals(context.getString(R.string.popup_title_invalid_password), shadowOf(dialog).getTitle().toString());
        assertEquals(context.getString(R.string.popup_text_invalid_password), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void emptyFieldShowsTheInsufficientInfoDialog() throws Exception {
        // An empty password is refused before any backend call, so no waiting is needed.
        AlertDialog dialog = signIn("mina@pico.test", "", false);
        assertEquals(TestSupport.app().getString(R.string.popup_text_insufficient_login_info),
                shadowOf(dialog).getMessage().toString());
    }
}
