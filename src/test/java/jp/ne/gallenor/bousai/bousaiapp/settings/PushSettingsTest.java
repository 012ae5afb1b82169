/*
 * Tests PrefPushActivity, reached from the tutorial or built directly. It holds three area slots,
 * filled through CityPickerActivity, removed by a right swipe and reordered by a long-press drag,
 * plus toggles for kinds, time range, dialog and volcanoes. Settings are stored in lib
 * preferences, and leaving the screen sends the registration, so the tests read serverState() and
 * Firebase topics after Ui.back. swipeRight and dragDown build MotionEvent sequences by hand and
 * idle the looper so the row animations settle.
 */
package jp.ne.gallenor.bousai.bousaiapp.settings;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import jp.ne.gallenor.bousai.AppTestBase;
import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.activities.CityPickerActivity;
import jp.ne.gallenor.bousai.bousaiapp.activities.PrefPreparationsActivity;
import jp.ne.gallenor.bousai.bousaiapp.activities.PrefPushActivity;
import jp.ne.gallenor.bousai.bousaiapp.activities.TutorialActivity;
import jp.ne.gallenor.bousai.bousaiapp.activities.VolcanoSelectActivity;
import jp.ne.gallenor.bousai.lib.models.bousai.AreaInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18 push-notification settings, the volcano selection and the city picker's duplicate removal. */
public class PushSettingsTest extends AppTestBase {
    /**
     * The dialog text expected both with no network and with no stored registration id.
     */
    static final String OFFLINE = "通信できませんでした。ネットワークの接続を確認してください。";
    /**
     * The text of an empty slot row.
     */
    static final String EMPTY = "未登録（タップして地域を選択）";

    static RecyclerView slots(PrefPushActivity push) {
        return push.findViewById(R.id.pref_area);
    }

    /**
     * Starts 5 px from the left edge at the row's vertical centre and moves in ten 20 ms steps to
     * 5 px from the right edge. For a 1000 px wide list each step moves 99 px.
     */
    static void swipeRight(RecyclerView list, int pos) {
        View row = Ui.row(list, pos);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 5 + i * (list.getWidth() - 10) / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, list.getWidth() - 5, y, 0));
        // Two seconds of looper time let the removal finish before rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Long-presses the row and drags it one and a half rows down. */
    static void dragDown(RecyclerView list, int pos) {
        View row = Ui.row(list, pos);
        float x = list.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding still for one second before moving makes the press long enough to start a drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 0.15 row height reach 1.5 rows below the start, for example 150 px for
            // a 100 px row, past the next row's centre, so the two rows swap.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 + i * 20, MotionEvent.ACTION_MOVE, x, y + i * row.getHeight() * 0.15f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1220, MotionEvent.ACTION_UP, x, y + row.getHeight() * 1.5f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void areasAndKindsAreStoredTopicsFollowAndTheServerIsToldOnLeaving() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        // The tutorial obtains the registration id. It is read after the wait because the server
        // records below are keyed by it.
        waitFor(() -> !G.libPrefs.getString("lib_pref_gcm_registration_id", "").isEmpty());
        String token = G.libPrefs.getString("lib_pref_gcm_registration_id", "");
        // Jumps to the third page without smooth scrolling, then waits until its fragment has a
        // view, because its button exists only then.
        tutorial.pager.setCurrentItem(2, false);
        waitFor(() -> tutorial.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof TutorialActivity.Tutorial3Fragment && f.getView() != null));
        for (Fragment page : tutorial.getSupportFragmentManager().getFragments()) {
            if (page instanceof TutorialActivity.Tutorial3Fragment) {
                page.getView().findViewById(R.id.tutorial_button).performClick();
            }
        }
        PrefPushActivity push = startedActivity(tutorial, PrefPushActivity.class);
        assertEquals(EMPTY + "|" + EMPTY + "|" + EMPTY + "|", Ui.rows(slots(push)));

        Ui.tap(slots(push), EMPTY);
        // Ui.picker(push, 0) gives the picker started for slot 0. Pickers opened from a push slot
        // have removeDuplicate set.
        CityPickerActivity picker = Ui.picker(push, 0);
        assertTrue(picker.removeDuplicate);
        Ui.choose(picker, "関東", "東京都");
        Ui.pick(push, picker, "港区");
        Ui.row(slots(push), 1).performClick();
        picker = Ui.picker(push, 1);
        Ui.choose(picker, "関西", "大阪府");
        Ui.pick(push, picker, "大阪市北区");
        assertEquals("東京都 港区|大阪府 大阪市北区|" + EMPTY + "|", Ui.rows(slots(push)));
        // Swiping the first row away moves the later area up and leaves the third slot empty.
        swipeRight(slots(push), 0);
        assertEquals("大阪府 大阪市北区|" + EMPTY + "|" + EMPTY + "|", Ui.rows(slots(push)));

        // Turns tsunami off, switches from anytime to a time range ending at spinner position 20,
        // and turns the dialog off. All three are checked after leaving.
        push.findViewById(R.id.pref_push_tsunami).performClick();
        push.findViewById(R.id.pref_push_time_appoint).performClick();
        ((Spinner) push.findViewById(R.id.pref_push_time_appoint_end)).setSelection(20);
        push.findViewById(R.id.pref_push_dialog_enable).performClick();
        Ui.back(push);
        // The finish comes after more looper work, so it is waited for instead of asserted at
        // once.
        waitFor(push::isFinishing);

        assertTrue(G.libPrefs.getString("lib_pref_user_registered_area_1", "").contains("\"cityCode\":\"2712700\""));
        // The removed slot is stored as an empty string; the default "x" would come back if the
        // key were absent.
        assertEquals("", G.libPrefs.getString("lib_pref_user_registered_area_2", "x"));
        assertFalse(G.libPrefs.getBoolean("lib_pref_push_tsunami", true));
        assertFalse(G.libPrefs.getBoolean("lib_pref_push_time_anytime", true));
        assertEquals(20, G.libPrefs.getInt("lib_pref_push_time_anytime_end", 0));
        assertFalse(G.libPrefs.getBoolean("lib_pref_push_dialog_enabled", true));
        // With tsunami off, exactly the earthquake and manual topics are expected to remain.
        assertEquals("[android_earthquake, android_manual]", FirebaseMessaging.getInstance().getTopics().toString());
        JsonObject state = serverState();
        JsonObject registration = state.getAsJsonObject("pushRegistrations").getAsJsonObject(token);
        // Only the remaining city is sent, in both the push and the lalert registration under the
        // token read earlier. Tsunami goes as "0" and the time end as "20".
        assertEquals("[\"2712700\"]", registration.get("areaInformation_city_code").toString());
        assertEquals("0", registration.get("tsunami").getAsString());
        assertEquals("20", registration.get("time_end").getAsString());
        assertEquals("[\"2712700\"]", state.getAsJsonObject("lalertRegistrations").getAsJsonObject(token)
                .get("areaInformation_city_code").toString());
    }

    @Test
    public void leavingOfflineOrUnregisteredShowsTheErrorAndCloses() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = manager.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(manager);
        // With no active network, the back press shows the error. The setting is still stored
        // locally, the activity waits for OK before finishing, and the server's registrations stay
        // unchanged.
        network.setActiveNetworkInfo(null);
        String registrations = serverState().get("pushRegistrations").toString();
        PrefPushActivity push = Robolectric.buildActivity(PrefPushActivity.class).setup().get();
        push.findViewById(R.id.pref_push_quake).performClick();
        shadowOf(push).clickMenuItem(android.R.id.home);
        assertEquals(OFFLINE, Ui.message(Ui.dialog()));
        assertFalse(G.libPrefs.getBoolean("lib_pref_push_quake", true));
        assertFalse(push.isFinishing());
        Ui.ok(Ui.dialog());
        assertTrue(push.isFinishing());
        assertEquals(registrations, serverState().get("pushRegistrations").toString());

        // Network restored but no registration id stored: the same message appears and OK closes
        // the screen.
        network.setActiveNetworkInfo(online);
        PrefPushActivity unregistered = Robolectric.buildActivity(PrefPushActivity.class).setup().get();
        Ui.back(unregistered);
        assertEquals(OFFLINE, Ui.message(Ui.dialog()));
        Ui.ok(Ui.dialog());
        assertTrue(unregistered.isFinishing());
    }

    @Test
    public void volcanoesTickedInARegionAreCountedAndSent() {
        // The volcano registration reaches the server under this stored id, which the wait at the
        // end reads.
        G.libPrefs.setString("lib_pref_gcm_registration_id", "volcano-device");
        PrefPushActivity push = Robolectric.buildActivity(PrefPushActivity.class).setup().get();
        push.findViewById(R.id.pref_push_volcano).performClick();
        push.findViewById(R.id.pref_push_volcano_select_card).performClick();
        VolcanoSelectActivity volcano = startedActivity(push, VolcanoSelectActivity.class);
        assertEquals("北海道|東北|関東|甲信越|東海・北陸|関西・中国・四国|九州・沖縄|", Ui.rows(Ui.list(volcano)));
        Ui.tap(Ui.list(volcano), "北海道");
        // The region's volcano list loads asynchronously, so its row count is waited for before
        // tapping.
        waitFor(() -> Ui.list(volcano).getAdapter().getItemCount() == 32);
        Ui.tap(Ui.list(volcano), "知床硫黄山");
        Ui.tap(Ui.list(volcano), "羅臼岳");
        Ui.back(volcano);
        // The first back leaves the region's list and the second finishes the activity. By then
        // both ticked volcanoes are stored, as ids 101 and 102.
        Ui.back(volcano);
        assertTrue(volcano.isFinishing());
        assertEquals(new HashSet<>(Arrays.asList(101, 102)), G.libPrefs.getIntegerSet("lib_pref_push_volcano_selection", new HashSet<>()));
        // Delivering the result to push by hand makes it show the new count, even with
        // RESULT_CANCELED.
        shadowOf(push).receiveResult(volcano.getIntent(), android.app.Activity.RESULT_CANCELED, null);
        assertEquals("2件の火山を選択中", ((TextView) push.findViewById(R.id.pref_push_volcano_count)).getText().toString());

        Ui.back(push);
        waitFor(() -> serverState().getAsJsonObject("pushRegistrations").has("volcano-device") && serverState()
                .getAsJsonObject("pushRegistrations").getAsJsonObject("volcano-device").get("volcano_id").toString().equals("[\"101\",\"102\"]"));
    }

    @Test
    public void volcanoTicksAreMergedIntoTheSelectionOfOtherRegions() {
        // 101 is shown ticked in the first region's list, and 201 is not listed there. One of the
        // two taps clears 101 and the other adds 102, while 201 from another region is kept.
        G.libPrefs.setIntegerSet("lib_pref_push_volcano_selection", new HashSet<>(Arrays.asList(101, 201)));
        VolcanoSelectActivity volcano = Robolectric.buildActivity(VolcanoSelectActivity.class).setup().get();
        Ui.tap(Ui.list(volcano), "北海道");
        waitFor(() -> Ui.list(volcano).getAdapter().getItemCount() == 32);
        assertTrue(((android.widget.CheckBox) Ui.row(Ui.list(volcano), 1).findViewById(R.id.grid_item_text)).isChecked());
        Ui.tap(Ui.list(volcano), "知床硫黄山");
        Ui.tap(Ui.list(volcano), "羅臼岳");
        Ui.back(volcano);
        assertEquals(new HashSet<>(Arrays.asList(102, 201)), G.libPrefs.getIntegerSet("lib_pref_push_volcano_selection", new HashSet<>()));
    }

    @Test
    public void cityPickerForAPushSlotLeavesOutTheCitiesOfTheSlots() {
        // Two Aomori cities and one Tokyo ward fill the three slots.
        String[][] slots = {{"青森県", "02", "青森市", "0220100", "020010"}, {"青森県", "02", "八戸市", "0220300", "020030"},
                {"東京都", "13", "千代田区", "1310100", "130010"}};
        for (int i = 0; i < 3; i++) {
            G.libPrefs.setString("lib_pref_user_registered_area_" + (i + 1), new Gson().toJson(new AreaInfo(slots[i][0], slots[i][1], slots[i][2], slots[i][3], slots[i][4])));
        }
        PrefPushActivity push = Robolectric.buildActivity(PrefPushActivity.class).setup().get();
        Ui.tap(slots(push), "東京都 千代田区");
        CityPickerActivity picker = Ui.picker(push, 2);
        Ui.choose(picker, "関東", "東京都");
        // The picker for slot 2 leaves out all stored cities, including the one being replaced, so
        // 千代田区 is missing from Tokyo's list.
        assertEquals("東京都|中央区|港区|八王子市|大島町|", Ui.rows(Ui.list(picker)));
        // Two backs return to the top list before another region is chosen.
        Ui.back(picker);
        Ui.back(picker);
        Ui.choose(picker, "北海道・東北", "青森県");
        // Both Aomori cities are in slots, so only the prefecture heading remains.
        assertEquals("青森県|", Ui.rows(Ui.list(picker)));

        // The picker opened from preparations removes nothing, so both Aomori cities are listed.
        PrefPreparationsActivity prep = Robolectric.buildActivity(PrefPreparationsActivity.class).setup().get();
        prep.findViewById(R.id.location).performClick();
        CityPickerActivity all = Ui.picker(prep, -1);
        Ui.choose(all, "北海道・東北", "青森県");
        assertEquals("青森県|青森市|八戸市|", Ui.rows(Ui.list(all)));
    }

    @Test
    public void anAreaDraggedDownIsSavedInItsNewSlot() {
        G.libPrefs.setString("lib_pref_user_registered_area_1", new Gson().toJson(new AreaInfo("東京都", "13", "港区", "1310300", "130010")));
        G.libPrefs.setString("lib_pref_user_registered_area_2", new Gson().toJson(new AreaInfo("大阪府", "27", "大阪市北区", "2712700", "270000")));
        ActivityController<PrefPushActivity> screen = Robolectric.buildActivity(PrefPushActivity.class).setup();
        // Dragging slot 0 down one and a half rows swaps the two areas. After the pause, area_1
        // holds the Osaka city.
        dragDown(slots(screen.get()), 0);
        assertEquals("大阪府 大阪市北区|東京都 港区|" + EMPTY + "|", Ui.rows(slots(screen.get())));
        screen.pause();
        assertTrue(G.libPrefs.getString("lib_pref_user_registered_area_1", "").contains("\"cityCode\":\"2712700\""));
    }
}
