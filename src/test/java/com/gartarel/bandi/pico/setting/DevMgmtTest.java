/*
 * Robolectric tests of the settings device tab. They cover listing, renaming and deleting the
 * user's own Picos, an owner accepting, rejecting and releasing share requests, and paging of a
 * long shared-user list. Devices and shares are set up through Flow and TestSupport backend calls,
 * then the screens are driven by clicks and swipes. The results are checked both in the lists and
 * by querying the backend directly.
 */
package com.gartarel.bandi.pico.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DevMgmtTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    /**
     * Opens the dashboard, then settings, taps the device tab and idles the main looper so the
     * tab's fragment is in place before it is read.
     */
    private static SettingMainActivity deviceTab(JSONObject user) throws Exception {
        SettingMainActivity settings = Flow.settings(Flow.dashboard(user));
        settings.findViewById(R.id.ll_tab_dev).performClick();
        ShadowLooper.idleMainLooper();
        return settings;
    }

    private static RecyclerView devices(SettingMainActivity settings) {
        // Assumes the container holds a DevMgmtFragment, which is true only after the device tab
        // has been selected.
        return ((DevMgmtFragment) settings.getSupportFragmentManager().findFragmentById(R.id.container)).recyclerView;
    }

    private static JSONArray backendDevices(JSONObject user) throws Exception {
        return TestSupport.call("GetDevInfo", TestSupport.auth(user)).getJSONObject("Info").getJSONArray("Devices");
    }

    @Test
    public void myPicosAreListedRenamedAndDeleted() throws Exception {
        JSONObject user = TestSupport.newUser("Owner");
        // Both Picos are registered before settings open, so the first load lists them both.
        Flow.device(user, Flow.serial(), "Living room");
        Flow.device(user, Flow.serial(), "Bedroom");
        SettingMainActivity settings = deviceTab(user);
        View row = Flow.row(devices(settings), 2, 0);
        assertEquals("Living room", Flow.text(row, R.id.tv_dev_mgmt_info_title));

        Flow.tap(row);
        DevMgmtInfoActivity info = Flow.next(settings, DevMgmtInfoActivity.class);
        EditText name = info.findViewById(R.id.et_dev_mgmt_title);
        assertEquals("Living room", name.getText().toString());
        info.findViewById(R.id.iv_bt_edit).performClick();
        // An empty name is refused locally with a toast asking for a nickname, before anything
        // reaches the backend.
        name.setText("");
        info.findViewById(R.id.btn_save).performClick();
        assertEquals(info.getString(R.string.main_text_ph_displayed_pico_nickname), ShadowToast.getTextOfLatestToast());
        name.setText("Bedroom"); // the other Pico's name: refused, and the screen stays for another try
        info.findViewById(R.id.btn_save).performClick();
        // The refusal comes back from the backend, so the toast is polled for rather than read at
        // once.
        TestSupport.waitFor("refusal", () -> info.getString(R.string.error_network_msg).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(info.isFinishing());
        name.setText("Sofa corner");
        info.findViewById(R.id.btn_save).performClick();
        // A valid name closes the detail screen, and its result makes settings reload, so both the
        // row and the backend show the new name.
        Flow.finished(info);
        Flow.result(info, settings);
        assertEquals("Sofa corner", Flow.text(Flow.row(devices(settings), 2, 0), R.id.tv_dev_mgmt_info_title));
        assertEquals("Sofa corner", backendDevices(user).getJSONObject(0).getString("Description"));

        // The second row is swiped and the confirmation accepted; the backend must then hold only
        // the renamed Pico.
        Flow.swipeDelete(Flow.row(devices(settings), 2, 1));
        Flow.answer(true);
        TestSupport.waitFor("row gone", () -> devices(settings).getAdapter().getItemCount() == 1);
        JSONArray left = backendDevices(user);
        assertEquals(1, left.length());
        assertEquals("Sofa corner", left.getJSONObject(0).getString("Description"));
    }

    private static DevMgmtInfoActivity ownerDetail(JSONObject owner) throws Exception {
        SettingMainActivity settings = deviceTab(owner);
        Flow.tap(Flow.row(devices(settings), 1, 0));
        return Flow.next(settings, DevMgmtInfoActivity.class);
    }

    @Test
    public void ownerAcceptsRefusesAndReleasesSharing() throws Exception {
        JSONObject owner = TestSupport.newUser("Owner");
        String dev = Flow.device(owner, Flow.serial(), "Nursery");
        JSONObject ann = TestSupport.newUser("Ann"), bob = TestSupport.newUser("Bob"), cy = TestSupport.newUser("Cy");
        // Ann and Bob send requests that wait; Cy's share passes the owner and counts as shared,
        // as the later comment states.
        Flow.share(ann, dev, "Ann here", null);
        Flow.share(bob, dev, "Bob here", null);
        Flow.share(cy, dev, "Cy", owner);

        DevMgmtInfoActivity info = ownerDetail(owner);
        RecyclerView list = info.recyclerView;
        assertEquals("Ann", Flow.text(Flow.row(list, 3, 0), R.id.tv_dev_mgmt_info_title));
        assertEquals("Bob", Flow.text(Flow.row(list, 3, 1), R.id.tv_dev_mgmt_info_title));
        assertEquals("Cy", Flow.text(Flow.row(list, 3, 2), R.id.tv_dev_mgmt_info_title));

        // Opening Ann's row and pressing the request button accepts her request.
        Flow.row(list, 3, 0).findViewById(R.id.rl_gotoinfo).performClick();
        RequestShareReceiveActivity receive = Flow.next(info, RequestShareReceiveActivity.class);
        assertEquals("Ann here", Flow.text(receive.getWindow().getDecorView(), R.id.tv_msg_introduce));
        receive.findViewById(R.id.btn_request).performClick();
        Flow.finished(receive);
        Flow.result(receive, info);
        // Bob waits; Ann and Cy are shared
        TestSupport.waitFor("reloaded", () -> "Bob".equals(Flow.text(Flow.row(list, 3, 0), R.id.tv_dev_mgmt_info_title)));
        assertEquals("Ann", Flow.text(Flow.row(list, 3, 1), R.id.tv_dev_mgmt_info_title));

        Flow.row(list, 3, 0).findViewById(R.id.rl_gotoinfo).performClick();
        receive = Flow.next(info, RequestShareReceiveActivity.class);
        // Cancel rejects Bob: his row leaves the list, and his own sharing results read
        // "Rejected".
        receive.findViewById(R.id.btn_cancel).performClick();
        Flow.finished(receive);
        Flow.result(receive, info);
        TestSupport.waitFor("reloaded", () -> "Ann".equals(Flow.text(Flow.row(list, 2, 0), R.id.tv_dev_mgmt_info_title)));
        assertEquals("Rejected", TestSupport.call("GetSharingResults", TestSupport.auth(bob)).getJSONObject("Info")
                .getJSONArray("ShareDeviceStatusList").getJSONObject(0).getString("Sharing"));

        // Swiping the second row and confirming releases that share, leaving one user both in the
        // list and in the backend's TotalUserNum.
        Flow.swipeDelete(Flow.row(list, 2, 1));
        Flow.answer(true);
        TestSupport.waitFor("row gone", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("Ann", Flow.text(Flow.row(list, 1, 0), R.id.tv_dev_mgmt_info_title));
        JSONObject users = TestSupport.call("GetSharedUserList", TestSupport.auth(owner).put("deviceId", dev))
                .getJSONObject("Info").getJSONObject("Users");
        assertEquals(1, users.getInt("TotalUserNum"));
    }

    @Test
    public void sharedUsersPageOnWhenScrolledToTheEnd() throws Exception {
        JSONObject owner = TestSupport.newUser("Owner");
        String dev = Flow.device(owner, Flow.serial(), "Hall");
        // 31 shared users, one more than the first page the next lines expect to hold.
        for (int i = 0; i < 31; i++) {
            Flow.share(TestSupport.newUser("User" + i), dev, "hi", owner);
        }
        DevMgmtInfoActivity info = ownerDetail(owner);
        // Reading row 0 with 30 expected waits for the first page to load.
        Flow.row(info.recyclerView, 30, 0);
        // scrolling on at the end asks once for the next page, so User30 is listed once
        Flow.scrollAtEnd(info.recyclerView, 30);
        // Two requests are logged: the first load and exactly one next-page request, so scrolling
        // at the end does not ask twice.
        assertEquals(2, Flow.logged("DevMgmtInfoActivity", "reqDeviceMgmtDetailList reqGetSharedDevList"));
        assertEquals("User30", Flow.text(Flow.row(info.recyclerView, 31, 30), R.id.tv_dev_mgmt_info_title));
    }
}
