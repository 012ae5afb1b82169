/*
 * Checks the weather screen's tabs: their titles, the selected-tab text colour and the URL each
 * page's WebView is asked to load. tabTitles reads the TabLayout. pageUrl selects a tab, waits for
 * the pager to create that page's fragment, then reads the last requested URL from the WebView
 * shadow. The second test stores areas under two preference keys before building the activity, so
 * the activity sees them when it is set up.
 */
package jp.ne.gallenor.bousai.bousaiapp.contents;

import android.graphics.Color;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.activities.WeatherActivity;
import jp.ne.gallenor.bousai.lib.models.bousai.AreaInfo;

import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5: one web tab per child of content 20000; push area slot 1 chooses the forecast and warning pages. */
public class WeatherTest extends ContentsTestBase {

    static List<String> tabTitles(WeatherActivity weather) {
        TabLayout tabs = weather.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // String.valueOf turns a tab with no text into "null" instead of throwing.
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    /** Selects the tab and returns what its page's WebView was asked to load. */
    static String pageUrl(WeatherActivity weather, int tab) {
        ViewPager pager = weather.findViewById(R.id.viewpager);
        ((TabLayout) weather.findViewById(R.id.tabs)).getTabAt(tab).select();
        // ViewPager creates pages lazily, so right after select() there may be no fragment under
        // the switcher tag yet; the wait covers that.
        waitFor(() -> weather.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + tab) != null);
        WebView web = weather.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + tab).getView().findViewById(R.id.web_view);
        // Every page must load with JavaScript off, matching the noscript query on each URL.
        assertFalse(web.getSettings().getJavaScriptEnabled());
        // This is the URL the WebView was asked to load, not a rendered page.
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void weatherShowsOneNoscriptTabPerChild() throws IOException {
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        // With no area stored, the titles carry no place names.
        assertEquals(Arrays.asList("Forecast", "Weather map", "Rain radar", "Warnings"), tabTitles(weather));
        assertEquals(Color.WHITE, ((TabLayout) weather.findViewById(R.id.tabs)).getTabTextColors()
                .getColorForState(new int[]{android.R.attr.state_selected}, 0));
        // Each page URL is its target path with ?ModPagespeed=noscript appended.
        assertEquals(G.serverStaticURL + "weather/?ModPagespeed=noscript", pageUrl(weather, 0));
        assertEquals("https://www.jma.go.jp/bosai/nowc/?ModPagespeed=noscript", pageUrl(weather, 2));
        String warnings = pageUrl(weather, 3);
        assertEquals(G.serverStaticURL + "warning/?ModPagespeed=noscript", warnings);
        // Fetches the warnings index itself to confirm it links to 130010.html. That is the page
        // the second test expects when area code 130010 is stored.
        try (Response page = G.httpClient.newCall(new Request.Builder().url(warnings).build()).execute()) {
            assertEquals(200, page.code());
            assertTrue(page.body().string().contains("大雨警報（浸水害）が発表されました</b><br><a href=\"130010.html\">"));
        }
    }

    @Test
    public void theAreaOfPushSlotOneChoosesTheForecastAndWarningPages() {
        G.libPrefs.setString("lib_pref_user_registered_area_1",
                new Gson().toJson(new AreaInfo("東京都", "13", "千代田区", "1310100", "130010")));
        // The location pref holds a different area, so the expected URLs show that slot 1 wins
        // over it.
        G.appPrefs.setString("app_pref_pref_location",
                new Gson().toJson(new AreaInfo("大阪府", "27", "大阪市北区", "2712700", "270000")));
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        // The forecast title takes slot 1's city name and the warnings title its prefecture name;
        // the two middle tabs are unchanged.
        assertEquals(Arrays.asList("千代田区 Forecast", "Weather map", "Rain radar", "東京都 Warnings"), tabTitles(weather));
        // The path is built from the last code, 130010, and from 13101, which is the city code
        // 1310100 without its last two digits.
        assertEquals(G.serverStaticURL + "weather/130010/13101.html?ModPagespeed=noscript", pageUrl(weather, 0));
        assertEquals("https://www.jma.go.jp/bosai/weather_map/?ModPagespeed=noscript", pageUrl(weather, 1));
        assertEquals(G.serverStaticURL + "warning/130010.html?ModPagespeed=noscript", pageUrl(weather, 3));
    }
}
