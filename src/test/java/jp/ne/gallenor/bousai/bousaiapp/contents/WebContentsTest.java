/*
 * Covers content dispatch, which turns a content id into an intent, and the web page screen that
 * shows the result. The dispatch test adds extra rows to the contents table. It runs identical
 * checks through the activity's and the fragment's dispatchContentsActivity, so both paths must
 * agree. The page tests drive the WebViewClient installed on the screen's WebView directly through
 * its shadow. They cover load errors, refresh, back navigation, and which links stay in the page
 * versus being handed to other apps.
 */
package jp.ne.gallenor.bousai.bousaiapp.contents;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.function.BiConsumer;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.activities.OshieteActivity;
import jp.ne.gallenor.bousai.bousaiapp.activities.WebContentsActivity;
import jp.ne.gallenor.bousai.bousaiapp.db.BousaiDatabaseHelper;
import jp.ne.gallenor.bousai.bousaiapp.db.Database;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.CountEntity;
import jp.ne.gallenor.bousai.bousaiapp.fragments.OshieteFragment;
import jp.ne.gallenor.bousai.bousaiapp.fragments.WebContentFragment;

import static jp.ne.gallenor.bousai.bousaiapp.activities.WebContentsActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shared content dispatch and the web page screen (WebContentsActivity + WebContentFragment). */
public class WebContentsTest extends ContentsTestBase {

    /**
     * Inserts a top-level row (parent_id 0, language 'en', titled "row <id>") through a fresh
     * writable connection that is closed right after the insert.
     */
    static void addContentsRow(int id, String type, String path) {
        Database db = Database.open(new BousaiDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase());
        db.execute("INSERT INTO contents (contents_id, parent_id, title, contents_type, path, language) VALUES (?, 0, ?, ?, ?, 'en')",
                id, "row " + id, type, path);
        db.close();
    }

    /**
     * Builds the web screen directly with a fixed title. checkOpenView decides whether off-site
     * links leave the app, as the link test below shows.
     */
    static WebContentsActivity openPage(String url, boolean checkOpenView) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebContentsActivity.class)
                .putExtra(ARG_STR_URL, url).putExtra(ARG_STR_TITLE, "page").putExtra(ARG_BOOL_CHECK_OPEN_VIEW, checkOpenView);
        return Robolectric.buildActivity(WebContentsActivity.class, intent).setup().get();
    }

    @Test
    public void bothDispatchersOpenWebTypesAndIntentsAndNothingElse() {
        addContentsRow(990001, "web_online_js_enable", G.serverStaticURL + "weather/");
        addContentsRow(990002, "app", "market://details?id=x");
        OshieteActivity host = Robolectric.buildActivity(OshieteActivity.class).setup().get();
        OshieteFragment fragment = (OshieteFragment) host.getSupportFragmentManager().findFragmentByTag(OshieteFragment.TAG);
        // Method references give both dispatchers one shape, so the loop runs the same assertions
        // through each. The second argument is an optional title.
        BiConsumer<Integer, String> byActivity = host::dispatchContentsActivity;
        BiConsumer<Integer, String> byFragment = fragment::dispatchContentsActivity;
        for (BiConsumer<Integer, String> dispatch : new BiConsumer[]{byActivity, byFragment}) {
            // Content 30100 is a bundled asset page. Its row title is used, the title text is
            // white on key_color, and JavaScript stays off.
            dispatch.accept(30100, null);
            Intent web = nextStarted(host);
            assertEquals(WebContentsActivity.class.getName(), web.getComponent().getClassName());
            assertEquals("file:///android_asset/contents/ja/30000/100/01.html", web.getStringExtra(ARG_STR_URL));
            assertEquals("Disaster basics", web.getStringExtra(ARG_STR_TITLE));
            assertEquals(Color.WHITE, web.getIntExtra(ARG_INT_TITLE_TEXT_COLOR, 0));
            assertEquals(host.getColor(R.color.key_color), web.getIntExtra(ARG_INT_BACKGROUND_COLOR, 0));
            assertFalse(web.getBooleanExtra(ARG_BOOL_JS_ENABLE, false));

            // Row 990001 has type web_online_js_enable, so JavaScript is turned on. The passed
            // title replaces the row title "row 990001".
            dispatch.accept(990001, "ニュース");
            web = nextStarted(host);
            assertEquals("ニュース", web.getStringExtra(ARG_STR_TITLE));
            assertTrue(web.getBooleanExtra(ARG_BOOL_JS_ENABLE, false));

            // 60211 is a phone row, so the result is a VIEW intent on tel:110 rather than the web
            // screen.
            dispatch.accept(60211, null);
            Intent call = nextStarted(host);
            assertEquals(Intent.ACTION_VIEW, call.getAction());
            assertEquals("tel:110", call.getDataString());

            // None of these ids starts anything. 990002 is the "app" row added above and 999999
            // has no row at all.
            for (int id : new int[]{20000, 60100, 990002, 999999}) {
                dispatch.accept(id, null);
                assertNull("dispatched " + id, nextStarted(host));
            }
        }
    }

    @Test
    public void webPageLoadsWithTheAppUserAgentRefreshesAndGoesBack() {
        OshieteActivity host = Robolectric.buildActivity(OshieteActivity.class).setup().get();
        // The single-argument dispatch takes the title from the row.
        host.dispatchContentsActivity(30100);
        WebContentsActivity page = startedActivity(host, WebContentsActivity.class);
        WebView web = page.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("file:///android_asset/contents/ja/30000/100/01.html", shadow.getLastLoadedUrl());
        assertEquals("Disaster basics", page.getSupportActionBar().getTitle());
        // The user agent must end with a space, the locale en_US and the app's token.
        assertTrue(web.getSettings().getUserAgentString().endsWith(" en_US gooBousaiApp"));
        assertFalse(web.getSettings().getJavaScriptEnabled());

        ((WebContentFragment) page.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        // onRefresh reloads the current page exactly once rather than loading a URL.
        assertEquals(1, shadow.getReloadInvocations());

        View fab = page.findViewById(R.id.fab);
        // canGoBack is set before onPageFinished because the back button's visibility is decided
        // when a page finishes. Here the button becomes visible, and a click calls goBack once.
        shadow.setCanGoBack(true);
        shadow.getWebViewClient().onPageFinished(web, "file:///android_asset/contents/ja/30000/100/02.html");
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        assertEquals(1, shadow.getGoBackInvocations());
    }

    @Test
    public void loadErrorsMailLinksAndOffSiteLinks() {
        String start = G.serverStaticURL + "weather/";
        WebContentsActivity page = openPage(start, true);
        WebView web = page.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A host-lookup error for the start URL swaps in ERROR_PAGE.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", start);
        assertEquals(WebContentFragment.ERROR_PAGE, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).setCanGoBack(true);
        // Even with history to go back to, finishing on the error page keeps the back button
        // hidden, unlike the normal page in the previous test.
        client.onPageFinished(web, WebContentFragment.ERROR_PAGE);
        assertEquals(View.GONE, page.findViewById(R.id.fab).getVisibility());

        // A mailto link is consumed (true) and handed to a SENDTO intent.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:info@example.com"));
        Intent mail = nextStarted(page);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@example.com", mail.getDataString());

        // Links under the start URL and bundled assets stay in the WebView (false) and start
        // nothing.
        assertFalse(client.shouldOverrideUrlLoading(web, start + "130010/13101.html"));
        assertFalse(client.shouldOverrideUrlLoading(web, "file:///android_asset/html/network_error.html"));
        assertNull(nextStarted(page));

        // An off-site https link is consumed and opened with a VIEW intent, because this page was
        // opened with checkOpenView true.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.jma.go.jp/bosai/"));
        Intent browser = nextStarted(page);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.jma.go.jp/bosai/", browser.getDataString());

        // With checkOpenView false, the same off-site link stays in the WebView and nothing is
        // started.
        WebContentsActivity unchecked = openPage(start, false);
        WebView web2 = unchecked.findViewById(R.id.web_view);
        assertFalse(shadowOf(web2).getWebViewClient().shouldOverrideUrlLoading(web2, "https://www.jma.go.jp/bosai/"));
        assertNull(nextStarted(unchecked));
    }

    @Test
    public void pullingTheErrorPageRetriesTheFailedPage() {
        String start = G.serverStaticURL + "weather/";
        WebContentsActivity page = openPage(start, true);
        WebView web = page.findViewById(R.id.web_view);
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", start);
        ((WebContentFragment) page.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        // After the error page has replaced the start URL, a pull to refresh loads the failed URL
        // again instead of reloading the error page.
        assertEquals(start, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aMailLinkWithNoMailAppLeavesThePageAsItIs() {
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, as
        // for mailto here. The link must still be consumed without the exception escaping.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebContentsActivity page = openPage(G.serverStaticURL + "weather/", true);
        WebView web = page.findViewById(R.id.web_view);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:info@example.com"));
    }

    @Test
    public void contentsCountedWithAnotherColumnKeepTheirCount() {
        Database db = Database.open(new BousaiDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase());
        // The plain count is the reference. The query that also selects language must read the
        // same count.
        long en = db.query(CountEntity.class, "SELECT COUNT(*) AS count FROM contents WHERE language = 'en'").get(0).count;
        assertEquals(en, (long) db.query(CountEntity.class,
                "SELECT language, COUNT(*) AS count FROM contents WHERE language = 'en'").get(0).count);
        db.close();
    }
}
