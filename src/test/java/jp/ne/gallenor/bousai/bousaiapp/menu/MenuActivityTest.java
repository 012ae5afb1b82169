/*
 * Robolectric tests that start MenuActivity through MenuTestSupport, drive its navigation drawer
 * and check the tabs, pages, stored pushes and server logs that result. Every test relies on the
 * inherited menu field, so startMenu must run before drawer, home() or nextStarted is used. drawer
 * opens and closes the drawer by stepping the main looper and the drawer's scroll in turn through
 * slide, because the drawer does not move on its own under Robolectric. Several checks first wait
 * for lib_pref_communication_log_ng to hold an empty string before reading what the launch
 * produced.
 */
package jp.ne.gallenor.bousai.bousaiapp.menu;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.activities.EventConsoleActivity;
import jp.ne.gallenor.bousai.bousaiapp.activities.PrefDebugActivity;
import jp.ne.gallenor.bousai.bousaiapp.activities.PushDetailActivity;
import jp.ne.gallenor.bousai.bousaiapp.activities.WebContentsActivity;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.EventEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.PushEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.models.EventModel;
import jp.ne.gallenor.bousai.bousaiapp.db.models.PushModel;
import jp.ne.gallenor.bousai.lib.bousai.GetAlertList;
import jp.ne.gallenor.bousai.lib.models.bousai.AreaInfo;
import jp.ne.gallenor.bousai.lib.utils.Installation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2: the menu shell, its launch log and the pending push; J19-J23: the drawer and what it opens. */
public class MenuActivityTest extends MenuTestSupport {

    /** Opens the drawer with the toolbar's menu button and taps an entry; the drawer closes. */
    void drawer(int itemId) {
        // The toolbar's home button is what opens the drawer. The isDrawerOpen check after slide
        // catches a drawer that never finished opening, where the item action below would act on a
        // closed drawer.
        shadowOf(menu).clickMenuItem(android.R.id.home);
        slide();
        assertTrue(menu.binding.drawerLayout.isDrawerOpen(GravityCompat.START));
        // performIdentifierAction runs the navigation listener as a tap would. The second slide
        // lets the close finish, so the next drawer call starts from a closed drawer.
        menu.binding.navView.getMenu().performIdentifierAction(itemId, 0);
        slide();
    }

    /** Lets the drawer slide: the frames Robolectric does not draw would run its scroll step. */
    void slide() {
        // Fifty steps of 20 ms give one second of looper time. Each computeScroll call advances
        // the drawer by one frame; without it the drawer would stay part way open.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            menu.binding.drawerLayout.computeScroll();
        }
    }

    /**
     * Stores an AreaInfo with only cityCode set, as Gson JSON, under the given preference key. The
     * other AreaInfo fields keep their defaults.
     */
    static void storeArea(String key, String cityCode) {
        AreaInfo area = new AreaInfo();
        area.cityCode = cityCode;
        G.libPrefs.setString(key, new Gson().toJson(area));
    }

    @Test
    public void menuShowsItsToolbarDrawerAndTabsAndLogsTheLaunch() throws Exception {
        // The log count is taken before the menu starts, so the check below measures exactly the
        // one line this launch adds, whatever earlier tests left for this installation id.
        String device = Installation.id(RuntimeEnvironment.getApplication());
        int logged = serverLogs(device).size();
        startMenu();
        assertEquals(menu.getString(R.string.common_0001), menu.getSupportActionBar().getTitle());
        assertEquals(menu.getString(R.string.navi_app_version, "3.3.1"),
                menu.binding.navView.getMenu().findItem(R.id.menu_app_version).getTitle());
        assertEquals(3, menu.binding.tabs.getTabCount());
        assertEquals(menu.getString(R.string.tab_sns), menu.binding.tabs.getTabAt(2).getText());
        assertEquals(Color.WHITE, menu.binding.tabs.getTabTextColors().getColorForState(new int[]{android.R.attr.state_selected}, 0));
        // The default "x" keeps the wait going while the key is absent; it ends only once the key
        // holds an empty string.
        waitFor(() -> G.libPrefs.getString("lib_pref_communication_log_ng", "x").isEmpty());
        JsonArray logs = serverLogs(device);
        assertEquals(logged + 1, logs.size());
        // The new line must be 14 digits, then OK, then 0.0,0.0, then 2, separated by #. Anything
        // after the last # is not checked.
        assertTrue(logs.get(logged).getAsString().matches("\\d{14}#OK#0\\.0,0\\.0#2#.*"));
    }

    /** The log lines the stand-in server has been sent from the device. */
    static JsonArray serverLogs(String device) {
        // A device with no entry yet yields an empty array rather than null, so callers can take
        // size() before the first log arrives.
        JsonArray logs = serverState().getAsJsonObject("logs").getAsJsonArray(device);
        return logs == null ? new JsonArray() : logs;
    }

    @Test
    public void aTappedNotificationOpensOnceHomeHasEndedItsRound() {
        // A plain startUrl opens PushDetailActivity with that id. A later refresh of Home must not
        // open it a second time.
        startMenu(new Intent().putExtra("startUrl", "10001"));
        assertEquals("10001", nextStarted(PushDetailActivity.class).getStringExtra("startUrl"));
        home().onRefresh();
        assertNull(shadowOf(menu).getNextStartedActivity());

        // With isAlert set, the page is a WebContentsActivity whose URL carries the id, the key
        // and the registration id stored here, with JavaScript on and the open-view check off.
        G.libPrefs.setString("lib_pref_gcm_registration_id", "device1");
        startMenu(new Intent().putExtra("startUrl", "20001").putExtra("isAlert", true));
        Intent page = nextStarted(WebContentsActivity.class);
        assertEquals(G.serverURL + "GetLalertMessage/detailMessage?id=20001&key=apikey0001&device_code=device1",
                page.getStringExtra(WebContentsActivity.ARG_STR_URL));
        assertTrue(page.getBooleanExtra(WebContentsActivity.ARG_BOOL_JS_ENABLE, false));
        assertFalse(page.getBooleanExtra(WebContentsActivity.ARG_BOOL_CHECK_OPEN_VIEW, true));
        assertEquals(menu.getString(R.string.contents_title_0008), page.getStringExtra(WebContentsActivity.ARG_STR_TITLE));
    }

    @Test
    public void latestWarningsStoreTheFirstFiveForTheAreasOnceAndRebuildHome() {
        // Two registered areas and the current interlock area give three cities. The test expects
        // exactly these five push ids, in this order, among the notifications selectRecently
        // returns with its limit of 10.
        storeArea("lib_pref_user_registered_area_1", "1310100");
        storeArea("lib_pref_user_registered_area_2", "4620100");
        storeArea("lib_pref_push_area_interlock_current_area_info", "1110700");
        startMenu();
        List<String> expected = Arrays.asList("10006", "10002", "10001", "10008", "10005");
        // The second round repeats the same request and asserts the same five stored pushes and
        // the same last six rows, so a repeat must neither duplicate pushes nor add rows to Home.
        for (int round = 0; round < 2; round++) {
            // Resetting the toast record lets the wait below see only this round's toast.
            ShadowToast.reset();
            drawer(R.id.menu_navigation_latest_push);
            waitFor(() -> ShadowToast.getLatestToast() != null);
            TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tvText);
            assertEquals(menu.getString(R.string.debug_latest_push_complete), toast.getText().toString());
            List<String> stored = new ArrayList<>();
            for (PushEntity push : PushModel.selectRecently(G.libDb, 10, "notification")) {
                stored.add(push.push_id);
            }
            assertEquals(expected, stored);
            List<Integer> ids = rowIds();
            // The last six Home rows are one row with id 130000 followed by five with id 130100.
            // The first and last of the five show the headlines of 10006 and 10005, matching the
            // stored order.
            assertEquals(Arrays.asList(130000, 130100, 130100, 130100, 130100, 130100), ids.subList(ids.size() - 6, ids.size()));
            assertEquals(PushModel.selectPushId(G.libDb, "10006").headline, shownText(ids.size() - 5, R.id.body_text));
            assertEquals(PushModel.selectPushId(G.libDb, "10005").headline, shownText(ids.size() - 1, R.id.body_text));
        }
    }

    @Test
    public void helpTermsAndLicencesOpenTheirPages() {
        startMenu();
        drawer(R.id.menu_navigation_help);
        Intent help = nextStarted(WebContentsActivity.class);
        // The help URL is the server URL with its api/ segment replaced. The terms and licence
        // pages are bundled assets under the English contents folder.
        assertEquals(G.serverURL.replace("api/", "help/en.html"), help.getStringExtra(WebContentsActivity.ARG_STR_URL));
        assertEquals(menu.getString(R.string.navi_help), help.getStringExtra(WebContentsActivity.ARG_STR_TITLE));
        drawer(R.id.menu_navigation_terms_of_service);
        Intent terms = nextStarted(WebContentsActivity.class);
        assertEquals("file:///android_asset/contents/en/140000/200/01.html", terms.getStringExtra(WebContentsActivity.ARG_STR_URL));
        assertEquals(menu.getString(R.string.navi_term_of_used), terms.getStringExtra(WebContentsActivity.ARG_STR_TITLE));
        drawer(R.id.menu_navigation_open_source);
        Intent licences = nextStarted(WebContentsActivity.class);
        assertEquals("file:///android_asset/contents/en/140000/300/01.html", licences.getStringExtra(WebContentsActivity.ARG_STR_URL));
        assertEquals(menu.getString(R.string.navi_open_source), licences.getStringExtra(WebContentsActivity.ARG_STR_TITLE));
    }

    @Test
    public void eventConsoleListsTheLatestEventsAndHomeGoesBackToTheFirstTab() {
        startMenu();
        // Home's first round ends before the console reads the events (going back to Home starts another).
        waitFor(() -> G.libPrefs.getString("lib_pref_communication_log_ng", "x").isEmpty()
                && !G.libPrefs.getString("lib_pref_gcm_registration_id", "").isEmpty()
                && home().dynamicItemCount == 3 && janpiIcon() == R.drawable.ic_anpi_on);
        drawer(R.id.menu_navigation_debug_console);
        // The console's first title must equal the newest stored event's title.
        EventConsoleActivity console = startedActivity(menu, EventConsoleActivity.class);
        List<EventEntity> events = EventModel.selectRecently(G.libDb, 100);
        TextView first = console.findViewById(R.id.fragment_container).findViewById(R.id.title_text);
        assertEquals(events.get(0).title, first.getText().toString());

        // Moving to the third tab first makes the Home entry's effect visible: it must bring back
        // tab 0 and start no activity.
        menu.binding.viewpager.setCurrentItem(2);
        drawer(R.id.menu_navigation_home);
        assertEquals(0, menu.binding.viewpager.getCurrentItem());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void debugSettingsShowTheStoredRegistrationId() {
        G.libPrefs.setString("lib_pref_gcm_registration_id", "device1");
        // PrefDebugActivity is built on its own. Its fragment is looked up through
        // getFragmentManager, not the support manager.
        PrefDebugActivity debug = Robolectric.buildActivity(PrefDebugActivity.class).setup().get();
        PrefDebugActivity.SettingFragment fragment = (PrefDebugActivity.SettingFragment)
                debug.getFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals("device1", ((EditTextPreference) fragment.findPreference("pref_debug_gcm_id")).getText());
    }

    @Test
    public void alertListRequestNamesTheCurrentAreaThenTheRegisteredOnes() {
        // With no registered or current area stored, the request counts as empty. One registered
        // area is enough to make it non-empty.
        assertTrue(GetAlertList.isEmptyRequest());
        storeArea("lib_pref_user_registered_area_3", "1310200");
        storeArea("lib_pref_user_registered_area_1", "1310100");
        assertFalse(GetAlertList.isEmptyRequest());
        // The current area is listed first as cities[0], then the registered areas by slot number,
        // area_1 before area_3, even though area_3 was stored first.
        storeArea("lib_pref_push_area_interlock_current_area_info", "1110700");
        assertEquals(G.serverURL + "GetAlertList?key=apikey0001&cities[0]=1110700&cities[1]=1310100&cities[2]=1310200",
                GetAlertList.getRequest().url().toString());
    }
}
