/*
 * Exercises the push information list and the push detail screen, starting from push rows stored
 * through receivePushes. Each test stores push ids, builds the activity and waits until the
 * asynchronous fetch has filled the list or the detail views. It then asserts the rows, the taps
 * and the is_acquired column, which a successful fetch sets to "true". The filter test relies on
 * the category, sort and keyword controls re-filtering the same adapter in place. Offline, unknown
 * and abandoned fetches are all checked to leave is_acquired at "false".
 */
package jp.ne.gallenor.bousai.bousaiapp.contents;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.activities.InformationActivity;
import jp.ne.gallenor.bousai.bousaiapp.activities.PushDetailActivity;
import jp.ne.gallenor.bousai.bousaiapp.activities.WebContentsActivity;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.CountEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.PushEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.models.PushModel;
import jp.ne.gallenor.bousai.bousaimap.controllers.MapActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 information list and J12 push detail, on push rows stored as the FCM service stores them. */
public class InformationTest extends ContentsTestBase {
    /**
     * Headlines of the pushes the tests receive. Screens are compared against these exact strings,
     * so full-width punctuation and spaces matter.
     */
    static final String RAIN = "千代田区・中央区・港区に大雨警報（浸水害）が発表されました";
    static final String QUAKE = "震度速報　千葉県北西部で震度５弱を観測しました";
    static final String TYPHOON = "台風第10号が鹿児島県に接近しています";
    static final String TSUNAMI = "伊豆諸島に津波注意報が発表されました";
    static final String VOLCANO = "桜島に噴火警報（火口周辺）が発表されています";
    static final String RIVER = "荒川氾濫警戒情報";
    static final String OSAKA = "大阪府に大雨注意報が発表されました";
    static final String DAY = "防災の日の訓練のお知らせ";

    /**
     * Waits for the exact row count because the adapter fills only after the fetch completes.
     * Reading earlier would see an empty or partial list.
     */
    static RecyclerView openList(InformationActivity info, int rows) {
        RecyclerView list = info.findViewById(R.id.f_information_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    /**
     * The extra named startUrl carries the push id, not a URL.
     */
    static PushDetailActivity openDetail(String pushId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushDetailActivity.class).putExtra("startUrl", pushId);
        return Robolectric.buildActivity(PushDetailActivity.class, intent).setup().get();
    }

    @Test
    public void informationFetchesReceivedPushesAndATapOpensTheDetail() {
        // The three pushes are listed as QUAKE, RAIN, DAY, not in id order.
        receivePushes("10001", "10002", "10008");
        InformationActivity info = Robolectric.buildActivity(InformationActivity.class).setup().get();
        RecyclerView list = openList(info, 3);
        assertEquals(Arrays.asList(QUAKE, RAIN, DAY), rows(list));
        PushEntity rain = PushModel.selectPushId(G.libDb, "10001");
        assertEquals("true", rain.is_acquired);
        // Category "1" is the value that spinner position 1 filters on in the next test, where
        // RAIN appears under it.
        assertEquals("1", rain.category);
        assertEquals(G.serverStaticURL + "warning/130010.html", rain.url);
        assertEquals("2024-09-01 09:10:00", rain.report_time);

        tap(list, 0);
        PushDetailActivity detail = startedActivity(info, PushDetailActivity.class);
        List<String> shown = texts(detail);
        // Passing the shown list as the message prints every text on failure. The third text is
        // expected to begin with the report body's time.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("お知らせの詳細", QUAKE, "気象庁")));
        assertTrue(shown.get(2).startsWith("9時32分ころ"));
    }

    @Test
    public void categorySortAndKeywordChooseTheRows() {
        receivePushes("10001", "10002", "10003", "10004", "10005", "10006", "10007", "10008");
        InformationActivity info = Robolectric.buildActivity(InformationActivity.class).setup().get();
        RecyclerView list = openList(info, 8);
        Spinner category = info.findViewById(R.id.f_information_spinner_category);
        Spinner sort = info.findViewById(R.id.f_information_spinner_sort);
        // Default view: category position 0 shows all eight pushes, in sort position 0 order.
        assertEquals(Arrays.asList(RIVER, TSUNAMI, QUAKE, RAIN, OSAKA, DAY, VOLCANO, TYPHOON), rows(list));

        // Each selection re-filters the adapter at once, so rows are read without waiting.
        // Position 2 keeps only QUAKE and position 7 only DAY.
        category.setSelection(2);
        assertEquals(Arrays.asList(QUAKE), rows(list));
        category.setSelection(7);
        assertEquals(Arrays.asList(DAY), rows(list));
        category.setSelection(1);
        assertEquals(Arrays.asList(RAIN, OSAKA), rows(list));
        // Sort position 1 reverses RAIN and OSAKA within category 1.
        sort.setSelection(1);
        assertEquals(Arrays.asList(OSAKA, RAIN), rows(list));

        // Category 0 brings back all rows while the sort stays at position 1. Only RAIN and
        // VOLCANO contain 警報; RIVER has 警戒 instead. The two come out reversed from the default
        // order, with VOLCANO first.
        category.setSelection(0);
        ((SearchView) info.findViewById(R.id.f_information_search_view)).setQuery("警報", false);
        assertEquals(Arrays.asList(VOLCANO, RAIN), rows(list));
    }

    @Test
    public void offlineTheListShowsTheErrorAndFetchesNothing() {
        receivePushes("10001");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the activity shows msg_e_0004, the list stays empty, and the
        // stored row is never marked acquired.
        shadowOf(cm).setActiveNetworkInfo(null);
        InformationActivity info = Robolectric.buildActivity(InformationActivity.class).setup().get();
        waitFor(() -> texts(info).contains(info.getString(R.string.msg_e_0004)));
        assertEquals(0, ((RecyclerView) info.findViewById(R.id.f_information_recycler_view)).getAdapter().getItemCount());
        assertEquals("false", PushModel.selectPushId(G.libDb, "10001").is_acquired);
    }

    @Test
    public void aNotifiedPushIsFetchedShownAndItsLinkOpensThePage() {
        receivePushes("10001");
        // The detail is opened straight by push id, without going through the list.
        PushDetailActivity detail = openDetail("10001");
        waitFor(() -> texts(detail).contains(RAIN));
        assertTrue(texts(detail).contains("気象庁"));
        // The link view opens the push's stored page URL in the web screen under a fixed caption.
        detail.findViewById(R.id.f_push_url).performClick();
        Intent web = nextStarted(detail);
        assertEquals(WebContentsActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("詳細を見る", web.getStringExtra(WebContentsActivity.ARG_STR_TITLE));
        assertEquals(G.serverStaticURL + "warning/130010.html", web.getStringExtra(WebContentsActivity.ARG_STR_URL));
    }

    @Test
    public void mapLinksNoLinkUnknownPushAndNoRow() {
        receivePushes("10004", "10008", "99999");
        PushDetailActivity tsunami = openDetail("10004");
        waitFor(() -> texts(tsunami).contains(TSUNAMI));
        // The tsunami push's link is a map URL, so the click starts MapActivity with it in
        // ARG_STR_URL_SCHEME instead of the web screen.
        tsunami.findViewById(R.id.f_push_url).performClick();
        Intent map = nextStarted(tsunami);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("http://bousaimap/?lat=34.7503&lng=139.3555&radius=3000", map.getStringExtra(MapActivity.ARG_STR_URL_SCHEME));

        PushDetailActivity notice = openDetail("10008");
        waitFor(() -> texts(notice).contains(DAY));
        // A push with no link or description hides both views rather than leaving them blank.
        assertEquals(View.GONE, notice.findViewById(R.id.f_push_url).getVisibility());
        assertEquals(View.GONE, notice.findViewById(R.id.f_push_description).getVisibility());

        PushDetailActivity unknown = openDetail("99999");
        // A push that is stored locally but unknown to the server shows msg_e_0004 and stays
        // unacquired.
        waitFor(() -> texts(unknown).contains(unknown.getString(R.string.msg_e_0004)));
        assertEquals("false", PushModel.selectPushId(G.libDb, "99999").is_acquired);

        PushDetailActivity none = openDetail("55555");
        // No row exists for 55555, so there is nothing to wait for. idle() drains pending work
        // before the views are checked to be still empty.
        idle();
        assertEquals("", String.valueOf(((TextView) none.findViewById(R.id.f_push_headline)).getText()));
        assertEquals("", String.valueOf(((TextView) none.findViewById(R.id.f_push_publisher)).getText()));
        assertNull(PushModel.selectPushId(G.libDb, "55555"));
    }

    @Test
    public void leavingTheListOrDetailBeforeAFetchFailsShowsNothing() throws IOException {
        receivePushes("10001");
        // ServerSocket(0) binds a free local port that accepts connections but never answers. The
        // fetches started by both screens therefore hang while the activities are destroyed.
        try (ServerSocket silent = new ServerSocket(0)) {
            G.serverURL = "http://localhost:" + silent.getLocalPort() + "/api/";
            Robolectric.buildActivity(InformationActivity.class).setup().pause().stop().destroy();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushDetailActivity.class).putExtra("startUrl", "10001");
            Robolectric.buildActivity(PushDetailActivity.class, intent).setup().pause().stop().destroy();
        }
        // Closing the socket at the end of the try block makes the hung calls fail. Waiting until
        // the client has no running calls, then idling, lets any posted callback run after the
        // screens are gone.
        waitFor(() -> G.httpClient.dispatcher().runningCallsCount() == 0);
        idle();
        assertEquals("false", PushModel.selectPushId(G.libDb, "10001").is_acquired);
    }

    @Test
    public void pushRowsCountedWithAnotherColumnKeepTheirCount() {
        receivePushes("10001", "10002");
        // PushModel.count and a raw query must agree. The raw query also selects push_type, so
        // reading count must still work when another column precedes it.
        assertEquals(2, PushModel.count(G.libDb, "notification"));
        assertEquals(2L, (long) G.libDb.query(CountEntity.class,
                "SELECT push_type, COUNT(*) AS count FROM push WHERE push_type = ?", "notification").get(0).count);
    }
}
