/*
 * Covers device sharing from the requester's side: searching another user's Picos and asking to
 * follow one, managing followed and pending devices (cancelling, starring, reading details,
 * unfollowing), and the limit on favourites. Fixtures are made by direct backend calls that
 * register devices, request and grant sharing and set favourites; the screens are then driven with
 * Flow. Rows are read through Flow.row, which waits for the adapter's count and lays the list out
 * at phone size so the row's view holder exists. Results are checked in the rows and again through
 * backend queries.
 */
package com.gartarel.bandi.pico.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.TestSupport;
import com.gartarel.bandi.pico.main.MainActivity;
import com.gartarel.bandi.pico.model.SharedDevList;
import com.gartarel.bandi.pico.utils.Pref;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    /**
     * Idles the looper so the share fragment is in place before its views are looked up.
     */
    private static void shareTab(SettingMainActivity settings) {
        settings.findViewById(R.id.ll_tab_share).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void requesterFindsAPicoAndAsksToFollowIt() throws Exception {
        JSONObject owner = TestSupport.newUser("Olga");
        // A random six-character suffix keeps the tag unique, so the search matches the devices
        // made here and not those of other tests.
        String tag = "Garden" + Flow.serial().substring(0, 6);
        String third = null;
        for (int i = 1; i <= 12; i++) {
            String id = Flow.device(owner, Flow.serial(), tag + " " + i);
            // Keeps the id of device 3, the one the request below targets from row position 2.
            third = i == 3 ? id : third;
        }
        JSONObject max = TestSupport.newUser("Max");
        SettingMainActivity settings = Flow.settings(Flow.dashboard(max));
        shareTab(settings);
        settings.findViewById(R.id.rl_add_picofriend).performClick();
        SearchPicoActivity search = Flow.next(settings, SearchPicoActivity.class);
        search.et_search_pico.setText(tag);
        search.et_search_pico.onEditorAction(EditorInfo.IME_ACTION_DONE);
        RecyclerView list = search.recyclerView;
        // scrolling on at the end of the first 10 asks once for the next page, and not again
        // once all 12 are in
        Flow.scrollAtEnd(list, 10);
        // Two logged requests: the search itself and one next-page request; the scroll up and down
        // while the reply is held adds no third.
        assertEquals(2, Flow.logged("SearchPicoActivity", "reqSearchSharableDevice"));
        // Flow.row waits for 12 rows, i.e. the second page's two devices have arrived.
        assertEquals(tag + " 10", Flow.text(Flow.row(list, 12, 9), R.id.tv_search_pico_title));
        assertEquals(tag + " 12", Flow.text(Flow.row(list, 12, 11), R.id.tv_search_pico_title));
        // Scrolling to the end of all 12 sent no further request.
        assertEquals(2, Flow.logged("SearchPicoActivity", "reqSearchSharableDevice"));

        // Position 2 is the third row, tag + " 3".
        Flow.row(list, 12, 2).performClick();
        RequestShareSendActivity send = Flow.next(search, RequestShareSendActivity.class);
        // Cancel finishes the request screen without sending anything.
        send.findViewById(R.id.btn_cancel).performClick();
        assertTrue(send.isFinishing());
        Flow.row(list, 12, 2).performClick();
        send = Flow.next(search, RequestShareSendActivity.class);
        assertEquals("Olga", Flow.text(send.getWindow().getDecorView(), R.id.tv_owner_name));
        assertEquals(tag + " 3", Flow.text(send.getWindow().getDecorView(), R.id.tv_device_desc));
        // A request with no message shows a toast asking for one and keeps the screen open.
        send.findViewById(R.id.btn_request).performClick();
        Flow.answer(true);
        assertEquals(send.getString(R.string.setting_text_ph_request_sharing), ShadowToast.getTextOfLatestToast());
        send.et_msg_introduce.setText("Hello from Max");
        send.findViewById(R.id.btn_request).performClick();
        Flow.answer(true);
        Flow.finished(send);
        // The owner's waiting list for device 3 shows Max's request and message.
        JSONObject waiting = TestSupport.call("GetWaitingListForDevice", TestSupport.auth(owner).put("deviceId", third))
                .getJSONObject("Info").getJSONArray("WatingUsers").getJSONObject(0);
        assertEquals("Max", waiting.getString("Name"));
        assertEquals("Hello from Max", waiting.getString("RequestMsg"));

        // Max signs out on another phone: his next search fails, and the list he drags is empty
        Flow.scrollAtEnd(list, 12);
        // Logging out at the backend invalidates Max's apiKey, so the repeated search fails and
        // the adapter is emptied.
        TestSupport.call("Logout", TestSupport.auth(max));
        search.et_search_pico.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestSupport.waitFor("failed search", () -> list.getAdapter().getItemCount() == 0);
        list.scrollBy(0, -200);
        // A drag on the emptied list lays out no rows.
        assertEquals(0, list.getChildCount());
    }

    private static String favourites(JSONObject me) throws Exception {
        // optString gives an empty string when the backend sends no DeviceList.
        return TestSupport.call("GetFavoriteDeviceList", TestSupport.auth(me)).getJSONObject("Info").optString("DeviceList");
    }

    private static boolean starred(View row) {
        ImageView star = row.findViewById(R.id.iv_favorite_star);
        // Starred means the star shows the favorite_icon drawable; a missing drawable counts as
        // not starred.
        return star.getDrawable() != null && shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.favorite_icon;
    }

    private static ShareMgmtInfoActivity followed(SettingMainActivity settings) throws Exception {
        shareTab(settings);
        settings.findViewById(R.id.rl_gotoinfo).performClick();
        return Flow.next(settings, ShareMgmtInfoActivity.class);
    }

    @Test
    public void requesterManagesWhatHeFollows() throws Exception {
        // Porch and Attic are granted and Garage stays pending (no owner passed); only Porch has a
        // reading and a star.
        JSONObject owner = TestSupport.newUser("Olga"), me = TestSupport.newUser("Max");
        String porchSerial = Flow.serial();
        String porch = Flow.device(owner, porchSerial, "Porch"), attic = Flow.device(owner, Flow.serial(), "Attic");
        String garage = Flow.device(owner, Flow.serial(), "Garage");
        Flow.report(owner, porchSerial);
        Flow.share(me, porch, "please", owner);
        Flow.share(me, attic, "please", owner);
        Flow.share(me, garage, "please", null);
        TestSupport.call("SetFavoriteDeviceList", TestSupport.auth(me).put("deviceIdList", porch));

        MainActivity main = Flow.dashboard(me);
        TestSupport.waitFor("Porch card", () -> Flow.texts(main.getWindow().getDecorView()).contains("Porch"));
        SettingMainActivity settings = Flow.settings(main);
        ShareMgmtInfoActivity info = followed(settings);
        RecyclerView list = info.recyclerView;
        // The pending Garage row comes first and shows the owner's name; the granted rows follow.
        View pending = Flow.row(list, 3, 0);
        assertEquals("Garage", Flow.text(pending, R.id.tv_share_mgmt_info_title));
        assertEquals(View.VISIBLE, pending.findViewById(R.id.tv_share_mgmt_info_name).getVisibility());
        assertEquals("Olga", Flow.text(pending, R.id.tv_share_mgmt_info_name));
        // The star is polled for rather than read once, as the row can exist before its star is
        // set.
        TestSupport.waitFor("stars", () -> starred(Flow.row(list, 3, 1)));
        assertEquals("Porch", Flow.text(Flow.row(list, 3, 1), R.id.tv_share_mgmt_info_title));
        assertFalse(starred(Flow.row(list, 3, 2)));

        // the pending request is cancelled and the list reloads
        Flow.row(list, 3, 0).findViewById(R.id.rl_gotoinfo).performClick();
        RequsetShareCancelActivity cancel = Flow.next(info, RequsetShareCancelActivity.class);
        cancel.findViewById(R.id.btn_request).performClick();
        Flow.answer(true);
        Flow.finished(cancel);
        Flow.result(cancel, info);
        // After the cancel's result the list reloads to two rows, with Porch first and still
        // starred.
        TestSupport.waitFor("reloaded", () -> list.getAdapter().getItemCount() == 2 && starred(Flow.row(list, 2, 0)));
        assertFalse(TestSupport.call("GetSharingResults", TestSupport.auth(me)).toString().contains("Garage"));
        // Porch now sits where the pending row was, and a finger swipes it open
        View porchRow = Flow.row(list, 2, 0);
        // Flow.drag moves a finger 300 px left across Porch's row, which must open the swipe and
        // show the delete button.
        Flow.drag(porchRow);
        assertEquals(View.VISIBLE, porchRow.findViewById(R.id.rl_delete).getVisibility());

        // the stars move from Porch to Attic
        Flow.row(list, 2, 0).findViewById(R.id.iv_favorite_star).performClick();
        TestSupport.waitFor("Porch unstarred", () -> !starred(Flow.row(list, 2, 0)));
        Flow.row(list, 2, 1).findViewById(R.id.iv_favorite_star).performClick();
        TestSupport.waitFor("Attic starred", () -> starred(Flow.row(list, 2, 1)));
        // After the star moves, the backend's favourites are exactly Attic's id.
        assertEquals(attic, favourites(me));

        // Porch's latest readings, in Fahrenheit
        new Pref(info).put("pref_cur_temp_type", 1);
        Flow.row(list, 2, 0).findViewById(R.id.rl_gotoinfo).performClick();
        ShareMgmtDetailInfoActivity detail = Flow.next(info, ShareMgmtDetailInfoActivity.class);
        View screen = detail.getWindow().getDecorView();
        TestSupport.waitFor("readings", () -> "12".equals(Flow.text(screen, R.id.tv_PM25_data)));
        assertEquals("68", Flow.text(screen, R.id.tv_temp_data));
        assertEquals("°F", Flow.text(screen, R.id.tv_temp_unit));
        assertEquals("500", Flow.text(screen, R.id.tv_CO2_data));

        // Porch is no longer followed
        Flow.swipeDelete(Flow.row(list, 2, 0));
        // Confirming the unfollow finishes the list screen; the backend then lists Attic alone.
        Flow.answer(true);
        Flow.finished(info);
        JSONArray shared = TestSupport.call("GetSharedDevList", TestSupport.auth(me)).getJSONObject("Info").getJSONArray("Devices");
        assertEquals(1, shared.length());
        assertEquals("Attic", shared.getJSONObject(0).getString("Description"));

        // back on the dashboard the friend cards follow the stars
        settings.findViewById(R.id.iv_btn_close).performClick();
        // With the settings result returned, the dashboard's friend cards follow the favourites:
        // Attic appears and Porch is gone.
        Flow.result(settings, main);
        TestSupport.waitFor("Attic card", () -> Flow.texts(main.getWindow().getDecorView()).contains("Attic"));
        assertFalse(Flow.texts(main.getWindow().getDecorView()).contains("Porch"));
    }

    @Test
    public void aPendingRowsDeleteTakesOnlyThatRowOff() throws Exception {
        JSONObject owner = TestSupport.newUser("Olga"), me = TestSupport.newUser("Max");
        // Garage and Shed stay pending and Porch is granted, giving two pending rows before one
        // followed row.
        Flow.share(me, Flow.device(owner, Flow.serial(), "Garage"), "please", null);
        Flow.share(me, Flow.device(owner, Flow.serial(), "Shed"), "please", null);
        Flow.share(me, Flow.device(owner, Flow.serial(), "Porch"), "please", owner);
        ShareMgmtInfoActivity info = followed(Flow.settings(Flow.dashboard(me)));
        RecyclerView list = info.recyclerView;
        assertEquals("Garage", Flow.text(Flow.row(list, 3, 0), R.id.tv_share_mgmt_info_title));
        // Deleting Garage must leave Shed first with its section title still visible, and Porch at
        // position 1.
        Flow.swipeDelete(Flow.row(list, 3, 0));
        View first = Flow.row(list, 2, 0);
        assertEquals("Shed", Flow.text(first, R.id.tv_share_mgmt_info_title));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_title).getVisibility());
        Flow.row(list, 2, 1).findViewById(R.id.rl_gotoinfo).performClick();
        // The detail intent carries the row's device as a serialized SharedDevList.Info.Device
        // under "sharedDevObject", so it must be Porch's.
        Intent detail = shadowOf(info).getNextStartedActivity();
        assertEquals("Porch", ((SharedDevList.Info.Device) detail.getSerializableExtra("sharedDevObject")).description);
    }

    @Test
    public void aSixthFavouriteIsRefused() throws Exception {
        JSONObject owner = TestSupport.newUser("Olga"), me = TestSupport.newUser("Max");
        StringBuilder five = new StringBuilder();
        // Six devices are shared and granted, and the first five are joined with commas as the
        // favourite list.
        for (int i = 1; i <= 6; i++) {
            String dev = Flow.device(owner, Flow.serial(), "Room " + i);
            Flow.share(me, dev, "please", owner);
            if (i <= 5) {
                five.append(i == 1 ? "" : ",").append(dev);
            }
        }
        TestSupport.call("SetFavoriteDeviceList", TestSupport.auth(me).put("deviceIdList", five.toString()));
        ShareMgmtInfoActivity info = followed(Flow.settings(Flow.dashboard(me)));
        // Waits for the fifth row's star, i.e. all five favourites are shown.
        TestSupport.waitFor("stars", () -> starred(Flow.row(info.recyclerView, 6, 4)));
        // Starring a sixth shows the full-favourites toast, leaves the star off and keeps the
        // backend's list as it was.
        Flow.row(info.recyclerView, 6, 5).findViewById(R.id.iv_favorite_star).performClick();
        assertEquals(info.getString(R.string.popup_alert_full_favorite), ShadowToast.getTextOfLatestToast());
        assertFalse(starred(Flow.row(info.recyclerView, 6, 5)));
        assertEquals(five.toString(), favourites(me));
    }
}
