/*
 * Drives the menu's disaster-info and SNS tabs and the lesson screen under Robolectric. It checks
 * which rows each list shows and what a tap on a row starts. Each test builds a fresh activity and
 * reaches a list through the static helpers. It then taps rows and reads back the intent or
 * activity that was started, one per tap, so each assertion sees the start caused by the tap just
 * before it. The expected titles and targets are content data, so a content change breaks these
 * asserts rather than the code.
 */
package jp.ne.gallenor.bousai.bousaiapp.contents;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.activities.ListContentsActivity;
import jp.ne.gallenor.bousai.bousaiapp.activities.MenuActivity;
import jp.ne.gallenor.bousai.bousaiapp.activities.OshieteActivity;
import jp.ne.gallenor.bousai.bousaiapp.activities.WebContentsActivity;
import jp.ne.gallenor.bousai.bousaiapp.fragments.BousaiFragment;
import jp.ne.gallenor.bousai.bousaiapp.fragments.SnsFragment;

import static org.junit.Assert.assertEquals;

/** J15 disaster-info tab with its list and lesson screens, J16 SNS tab. */
public class DisasterInfoTest extends ContentsTestBase {

    /** The list of the menu tab at the position, after the user selected the tab. */
    static RecyclerView tab(MenuActivity menu, int position, Class<? extends Fragment> expected) {
        ViewPager pager = menu.findViewById(R.id.viewpager);
        // Switching without smooth scrolling moves the pager straight to the page, and idle() lets
        // the switch settle before the fragment is looked up.
        pager.setCurrentItem(position, false);
        idle();
        // Pager pages are tagged "android:switcher:<pager id>:<position>", so for position 1 the
        // tag ends in ":1". The class assertion catches a position that lands on another tab.
        Fragment page = menu.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
        assertEquals(expected, page.getClass());
        return page.getView().findViewById(R.id.recycler_view);
    }

    /**
     * Checks that the intent targets the web page screen before returning its URL extra, so a tap
     * that opens another screen fails here instead of yielding null.
     */
    static String openedUrl(Intent intent) {
        assertEquals(WebContentsActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra(WebContentsActivity.ARG_STR_URL);
    }

    /**
     * ListContentsActivity and OshieteActivity both expose their rows under recycler_view, so one
     * lookup serves both.
     */
    static RecyclerView list(android.app.Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    @Test
    public void disasterTabCardsOpenTheirScreens() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        RecyclerView cards = tab(menu, 1, BousaiFragment.class);
        assertEquals(Arrays.asList("What to do in a disaster", "Find a hospital", "Learn about disasters",
                "Emergency contacts", "Useful links"), rows(cards));

        // Taps 1, 4 and 2 start activities that are read back at once. Card 0 goes last because
        // the ListContentsActivity it starts is inspected afterwards.
        tap(cards, 1);
        assertEquals("https://www.iryou.teikyouseido.mhlw.go.jp/", openedUrl(nextStarted(menu)));
        tap(cards, 4);
        // A missing parent id extra reads as the default 0 and fails against 80000, the parent id
        // the list screen must be started with.
        assertEquals(80000, nextStarted(menu).getIntExtra(ListContentsActivity.ARG_PARENT_CONTENTS_ID, 0));
        tap(cards, 2);
        startedActivity(menu, OshieteActivity.class);
        tap(cards, 0);
        ListContentsActivity howTo = startedActivity(menu, ListContentsActivity.class);
        // The list screen takes its title from the tapped card and lists that card's children.
        assertEquals("What to do in a disaster", howTo.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Earthquake", "Tsunami", "Typhoon and heavy rain"), rows(list(howTo)));
    }

    @Test
    public void listContentsShowsChildrenWithTheirChildrenAndOpensEach() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Card 3 is "Emergency contacts" in the order asserted by the first test.
        tap(tab(menu, 1, BousaiFragment.class), 3);
        ListContentsActivity contacts = startedActivity(menu, ListContentsActivity.class);
        assertEquals("Emergency contacts", contacts.getSupportActionBar().getTitle());
        // The list is flat over two levels: each child row is followed by its own children. This
        // puts "Disaster message dial 171" at position 5.
        assertEquals(Arrays.asList("Emergency calls", "Police 110", "Fire and ambulance 119", "Japan Coast Guard 118",
                "Safety confirmation", "Disaster message dial 171", "Disaster message board web171"), rows(list(contacts)));

        tap(list(contacts), 0);
        // A heading row still opens a page; position 0 starts the web screen on a bundled asset.
        assertEquals("file:///android_asset/contents/ja/60200/10/01.html", openedUrl(nextStarted(contacts)));
        tap(list(contacts), 5);
        Intent call = nextStarted(contacts);
        // A phone row yields a VIEW intent on a tel: URI instead of the web screen.
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:171", call.getDataString());
        tap(list(contacts), 6);
        assertEquals("https://www.web171.jp/", openedUrl(nextStarted(contacts)));
    }

    @Test
    public void lessonsOpenTheirPagesAndTheColumnList() {
        OshieteActivity lessons = Robolectric.buildActivity(OshieteActivity.class).setup().get();
        assertEquals("Learn about disasters", lessons.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Disaster basics", "Everyday preparation", "Heavy rain", "Disaster volunteering",
                "Preparedness column"), rows(list(lessons)));

        // Position 2, "Heavy rain", opens its asset page and passes its row title in
        // ARG_STR_TITLE.
        tap(list(lessons), 2);
        Intent page = nextStarted(lessons);
        assertEquals("file:///android_asset/contents/ja/30000/400/01.html", openedUrl(page));
        assertEquals("Heavy rain", page.getStringExtra(WebContentsActivity.ARG_STR_TITLE));
        // The last row is a list rather than a page, so it starts ListContentsActivity.
        tap(list(lessons), 4);
        ListContentsActivity column = startedActivity(lessons, ListContentsActivity.class);
        assertEquals(Arrays.asList("Emergency kit checklist", "Family emergency plan", "Sheltering at home"), rows(list(column)));
    }

    @Test
    public void snsTabShowsBothAccountsAndTheirFeeds() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Page 2 of the pager is the SNS tab. Rows 0 and 1 are the two services and rows 2 to 5
        // are the accounts.
        RecyclerView sns = tab(menu, 2, SnsFragment.class);
        assertEquals(Arrays.asList("X (Twitter)", "Facebook", "Prime Minister's Office", "Japan Meteorological Agency",
                "Cabinet Office Disaster Management", "Prime Minister's Office (disasters)"), rows(sns));
        tap(sns, 0);
        assertEquals("https://x.com/", openedUrl(nextStarted(menu)));
        // Position 2 opens the first account's feed with the account name as the page title.
        tap(sns, 2);
        Intent feed = nextStarted(menu);
        assertEquals("https://www.facebook.com/sourikantei", openedUrl(feed));
        assertEquals("Prime Minister's Office", feed.getStringExtra(WebContentsActivity.ARG_STR_TITLE));
    }
}
