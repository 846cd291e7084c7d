package com.gartarel.bandi.pico.init;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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

@RunWith(RobolectricTestRunner.class)
public class BandiSingInActivityTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @Test
    public void rightPasswordStartsTheDashboardWithTheStoredUser() throws Exception {
        JSONObject user = TestSupport.newUser("Mina");
        final BandiSingInActivity activity = Robolectric.buildActivity(BandiSingInActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_email)).setText(user.getString("email"));
        ((EditText) activity.findViewById(R.id.et_password)).setText("secret1");
        activity.findViewById(R.id.btn_login).performClick();

        TestSupport.waitFor("MainActivity", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(user.getString("userid"), new Pref(activity).getValue("pref_user_id", null));
        assertEquals(user.getString("apiKey"), new Pref(activity).getValue("pref_api_key", null));
    }
}
