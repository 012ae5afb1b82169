/*
 * Exercises the home tab of the menu and what each of its tiles or rows starts. Home is built from
 * fixed tiles, server-fetched dynamic rows and received pushes. Tests start the menu through
 * MenuTestSupport, wait on home state such as dynamicItemCount or the acquired push ids, and tap
 * rows by content id. acquired() reads pushes back from the push table and is used to count how
 * many a fetch has completed. rowIds() gives the home rows' content ids in display order.
 */
package jp.ne.gallenor.bousai.bousaiapp.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.material.R.id;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.activities.FamilyMailActivity;
import jp.ne.gallenor.bousai.bousaiapp.activities.InformationActivity;
import jp.ne.gallenor.bousai.bousaiapp.activities.JanpiActivity;
import jp.ne.gallenor.bousai.bousaiapp.activities.PushDetailActivity;
import jp.ne.gallenor.bousai.bousaiapp.activities.WeatherActivity;
import jp.ne.gallenor.bousai.bousaiapp.activities.WebContentsActivity;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.PushEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.models.PushModel;
import jp.ne.gallenor.bousai.bousaimap.controllers.MapActivity;
import jp.ne.gallenor.bousai.lib.models.grids.IconWithTextItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3 Home and the tiles it opens: J4-J12 entries, J14. */
public class HomeFragmentTest extends MenuTestSupport {
    /**
     * Package name of the partner app that the 90000 tile launches when it is installed.
     */
    static final String BIZ_ANPI = "com.ntt.ippush.safetyconfirmationsystemclient2";

    /**
     * Push ids of up to ten "notification" pushes, in selectRecently's order. Its size tells the
     * tests how many pushes have been fetched.
     */
    List<String> acquired() {
        List<String> ids = new ArrayList<>();
        for (PushEntity push : PushModel.selectRecently(G.libDb, 10, "notification")) {
            ids.add(push.push_id);
        }
        return ids;
    }

    /**
     * Taps a row by content id and returns the next started intent, which must target
     * WebContentsActivity.
     */
    Intent tapAndGetPage(int id) {
        tap(id);
        return nextStarted(WebContentsActivity.class);
    }

    @Test
    public void homeShowsTheDynamicRowsTilesAndInformationBar() {
        startMenu();
        // Dynamic rows arrive from a fetch, so all three must be present before positions are
        // read.
        waitFor(() -> home().dynamicItemCount == 3);
        // The first three ids are the dynamic rows. This puts the news tile 10000 at position 3
        // and the information row 130000 at 11, the positions the shownText checks use.
        assertEquals(Arrays.asList(0, 10100, 10101, 10000, 20000, 110000, 50000, 120000, 160000, 0, 0, 130000), rowIds());
        assertEquals("特集：防災の日", shownText(0, R.id.title_text));
        assertEquals("東京地方の警報・注意報", shownText(1, R.id.title_text));
        assertEquals(menu.getString(R.string.contents_title_0001), shownText(3, R.id.grid_item_text));
        assertEquals(R.drawable.ic_t_01, ((IconWithTextItem) home().mGridItems.get(3)).image_id);
        assertEquals(menu.getString(R.string.contents_title_0007), shownText(11, R.id.title_text));
    }

    @Test
    public void resumeAndRefreshFetchTheReceivedPushesAndTheJanpiStatus() {
        // Stores pushes 10001 through 10007 before the menu starts.
        for (int i = 1; i <= 7; i++) {
            receivePushes("1000" + i);
        }
        startMenu();
        // The fetch on resume acquires only five of the seven. The janpi icon is awaited in the
        // same condition because it switches on independently of that count.
        waitFor(() -> acquired().size() == 5 && janpiIcon() == R.drawable.ic_anpi_on);
        // A refresh fetches again and acquires the remaining two.
        home().onRefresh();
        waitFor(() -> acquired().size() == 7);
        assertEquals(Arrays.asList("10006", "10004", "10002", "10001", "10007", "10005", "10003"), acquired());
        // Push rows start at the first row with id 130100. Five rows remain to the end, so home
        // shows five pushes even though seven are acquired.
        int first = rowIds().indexOf(130100);
        assertEquals(5, rowIds().size() - first);
        PushEntity newest = PushModel.selectPushId(G.libDb, "10006");
        // The first push row shows the first acquired id, 10006, with the headline and publisher
        // of its stored entity.
        assertEquals(newest.headline, shownText(first, R.id.body_text));
        assertEquals(newest.publisher, shownText(first, R.id.bottom_right_text));
        // The next row maps to the second acquired id, 10004.
        tapRow(first + 1);
        assertEquals("10004", nextStarted(PushDetailActivity.class).getStringExtra("startUrl"));
    }

    @Test
    public void fetchedPushRowsAreAnnouncedWhereTheyAreAdded() {
        startMenu();
        List<Integer> pastTheEnd = new ArrayList<>();
        // Records any insertion notice whose range reaches past the item count at notice time,
        // which would announce rows at positions the adapter does not hold.
        home().mGridAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                if (positionStart + itemCount > home().mGridItems.size()) {
                    pastTheEnd.add(positionStart);
                }
            }
        });
        receivePushes("10001", "10002");
        home().onRefresh();
        waitFor(() -> acquired().size() == 2);
        assertEquals(Arrays.asList(), pastTheEnd);
    }

    @Test
    public void offlineOrFailingRequestsShowMsgE0004() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Kept so the network can be restored for the second half.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        receivePushes("10001");
        startMenu();
        // Offline, the snackbar shows msg_e_0004 right after start and no push is acquired. The
        // rows begin with the news tile 10000 because no dynamic rows were added.
        assertEquals(menu.getString(R.string.msg_e_0004), ((TextView) menu.findViewById(id.snackbar_text)).getText().toString());
        assertEquals(Arrays.asList(), acquired());
        assertEquals(10000, (int) rowIds().get(0));

        shadowOf(cm).setActiveNetworkInfo(online);
        // Back online but with the static URL on an unreachable local port, the failed request
        // shows the same message. That snackbar appears later, so the test waits for it.
        G.serverStaticURL = "http://localhost:1/static/";
        startMenu();
        waitFor(() -> menu.findViewById(id.snackbar_text) != null);
        assertEquals(menu.getString(R.string.msg_e_0004), ((TextView) menu.findViewById(id.snackbar_text)).getText().toString());
    }

    @Test
    public void tilesOpenTheirScreens() {
        startMenu();
        // Each tap is paired with the activity its tile must start.
        tap(20000);
        nextStarted(WeatherActivity.class);
        tap(110000);
        nextStarted(MapActivity.class);
        tap(50000);
        nextStarted(JanpiActivity.class);
        tap(120000);
        nextStarted(FamilyMailActivity.class);
        tap(130000);
        nextStarted(InformationActivity.class);
    }

    @Test
    public void newsAndDynamicRowsOpenTheirPages() {
        startMenu();
        // The news tile works before the dynamic rows load; row 10101 exists only once they have,
        // hence the wait below.
        Intent news = tapAndGetPage(10000);
        assertEquals("https://www3.nhk.or.jp/nhkworld/en/news/", news.getStringExtra(WebContentsActivity.ARG_STR_URL));
        assertEquals(menu.getString(R.string.contents_title_0001), news.getStringExtra(WebContentsActivity.ARG_STR_TITLE));
        waitFor(() -> home().dynamicItemCount == 3);
        Intent dynamic = tapAndGetPage(10101);
        assertEquals(G.serverStaticURL + "weather/130010/13101.html", dynamic.getStringExtra(WebContentsActivity.ARG_STR_URL));
        assertEquals("千代田区の天気", dynamic.getStringExtra(WebContentsActivity.ARG_STR_TITLE));
    }

    @Test
    public void lAlertTileOpensTheListOfAllCategories() {
        startMenu();
        // The page URL embeds the value stored under lib_pref_gcm_registration_id, so the test
        // waits until it is set.
        waitFor(() -> !G.libPrefs.getString("lib_pref_gcm_registration_id", "").isEmpty());
        Intent page = tapAndGetPage(160000);
        // Expected URL: the category list endpoint with key and device code, followed by
        // category_no[]=1 through category_no[]=13.
        StringBuilder url = new StringBuilder(G.serverURL + "GetLalertMessage/listCategory?key=apikey0001&device_code="
                + G.libPrefs.getString("lib_pref_gcm_registration_id", ""));
        for (int i = 1; i <= 13; i++) {
            url.append("&category_no[]=").append(i);
        }
        assertEquals(url.toString(), page.getStringExtra(WebContentsActivity.ARG_STR_URL));
        assertTrue(page.getBooleanExtra(WebContentsActivity.ARG_BOOL_JS_ENABLE, false));
        // Defaulting to true makes a missing extra fail. The page must open with check-open-view
        // off, so off-site links stay in the WebView.
        assertEquals(false, page.getBooleanExtra(WebContentsActivity.ARG_BOOL_CHECK_OPEN_VIEW, true));
    }

    @Test
    public void bizAnpiTileOpensThePartnerAppOrSaysItIsMissing() {
        PackageInfo partner = new PackageInfo();
        partner.packageName = BIZ_ANPI;
        partner.applicationInfo = new ApplicationInfo();
        partner.applicationInfo.packageName = BIZ_ANPI;
        Context context = RuntimeEnvironment.getApplication();
        // Installing the package through the shadow package manager makes the partner app appear
        // installed.
        shadowOf(context.getPackageManager()).installPackage(partner);
        startMenu();
        // With the package installed, the 90000 tile sits just before 160000 near the end of the
        // rows.
        assertEquals(Arrays.asList(90000, 160000, 0, 130000), rowIds().subList(rowIds().size() - 4, rowIds().size()));
        tap(90000);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(BIZ_ANPI + ".TopMenuActivity", intent.getComponent().getClassName());
        // The flags must be exactly NEW_TASK plus CLEAR_TASK, with nothing else set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());

        // After the uninstall the tile is still in the rows. A tap now shows a dialog with
        // biz_0001 instead of starting the app.
        shadowOf(context.getPackageManager()).deletePackage(BIZ_ANPI);
        tap(90000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.biz_0001), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
