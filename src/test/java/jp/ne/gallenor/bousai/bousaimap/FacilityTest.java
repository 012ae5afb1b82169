/*
 * Robolectric tests of the near-place list, facility selection and routing on the map screen. They
 * drive the screen through the page bridge: a click makes the activity send a JavaScript call,
 * read back with js(), and send() feeds the page's reply under the same key, such as
 * getPosition:NEARLIST or routeSearched. HIBIYA is a GeoJSON point feature, shared with DrillTest,
 * that the page reports as selected. Expected names and counts come from the facility data the app
 * holds, and route checks pair a start point with HIBIYA's coordinates.
 */
package jp.ne.gallenor.bousai.bousaimap;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.R;
import jp.ne.gallenor.bousai.bousaiapp.db.BousaiDatabaseHelper;
import jp.ne.gallenor.bousai.bousaiapp.db.Database;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.PresetEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.models.PresetModel;
import jp.ne.gallenor.bousai.bousaimap.views.NearSelectorFragment;
import jp.ne.gallenor.bousai.bousaimap.views.RouteSelectorFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6 near-place list, J7 selecting a facility, J8 route to it. */
public class FacilityTest extends MapTestBase {
    /**
     * GeoJSON puts longitude before latitude, so this point is lat 35.6736, lng 139.756, which
     * drawRoute later receives as its destination.
     */
    static final String HIBIYA = "{\"_id\":\"010002\",\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\","
            + "\"coordinates\":[139.756,35.6736]},\"properties\":{\"facilityType\":\"01\",\"name\":\"日比谷公園\","
            + "\"address\":\"東京都千代田区日比谷公園1\",\"alt\":5,\"hazardFlags\":1}}";

    @Test
    public void nearListShowsTheNearestFacilitiesAndATapSelectsOne() {
        open();
        click(R.id.map_ibNear);
        // The list first asks the page for the map centre, and the answer arrives under the same
        // key.
        assertEquals("javascript:getCenter('getPosition:NEARLIST');", js());
        send("getPosition:NEARLIST", "{\"lat\":35.681236,\"lng\":139.767125,\"x\":0,\"y\":0,\"z\":16}");
        ListView list = nearList();
        assertEquals(Arrays.asList("公衆電話 東京駅丸の内北口", "公衆電話 東京駅八重洲北口", "公衆電話 東京駅八重洲中央口"),
                names(list).subList(0, 3));
        // For this centre the list holds 53 entries, nearest first.
        assertEquals(53, list.getCount());

        calls();
        list.performItemClick(null, 0, 0);
        idle();
        List<String> calls = calls();
        assertTrue(calls.get(0), calls.get(0).startsWith("javascript:plotMarker({\"_id\":\"070001\""));
        // Tapping an entry plots that facility's marker and triggers a click on it by type and id,
        // then zooms there at level 18.
        assertTrue(calls.get(0), calls.get(0).endsWith("},63,-1,null);triggerClickMarker(\"07\",\"070001\");"));
        assertEquals("javascript:moveToWithZoomIn(35.682300,139.766000,18);", calls.get(1));
    }

    @Test
    public void nearListKeepsHighEnoughPlacesForTheChosenHazardsWithin5kmByDistance() {
        open();
        for (String hazard : new String[]{"earthquake", "windflood", "other"}) {
            // Turning off these three display preferences narrows the list to the places the
            // remaining choices allow.
            G.appPrefs.setBoolean("pref_is_disp_marker_hinanshisetsu_" + hazard, false);
        }
        SeekBar altitude = activity.findViewById(R.id.map_sbAltitude);
        // The altitude setting is changed before the position reply, so the list built from that
        // reply applies it.
        altitude.setProgress(17);
        send("getPosition:NEARLIST", "{\"lat\":35.681236,\"lng\":139.767125}");
        assertEquals(Arrays.asList("日本大学病院", "特設公衆電話 お茶の水小学校", "東京逓信病院", "文京区役所"), names(nearList()));

        // The first list is closed before the second position reply opens a new one.
        clickIn(NearSelectorFragment.class, R.id.near_selector_bPositive);
        altitude.setProgress(0);
        // From a centre further north with no altitude limit, one station phone is in the list and
        // another is not.
        send("getPosition:NEARLIST", "{\"lat\":35.72,\"lng\":139.74}");
        List<String> north = names(nearList());
        assertTrue(north.contains("公衆電話 東京駅丸の内南口"));
        assertFalse(north.contains("公衆電話 東京駅八重洲中央口"));
    }

    @Test
    public void selectingAFacilityOffersDrillAndRouteAndUnselectingClearsIt() {
        open();
        send("geometrySelected", HIBIYA);
        TextView info = activity.findViewById(R.id.map_tvInformation);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(activity.getString(R.string.map_0001, "日比谷公園"), info.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.map_ibDrill).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.map_ibRoute).getVisibility());

        send("geometryUnselected", "\"010002\"");
        assertEquals(View.GONE, info.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.map_llRouteIcons).getVisibility());
    }

    @Test
    public void routeStartsFromTheFixTheCentreOrAPreset() {
        // The preset is written through a database opened here and closed before open(), so the
        // route selector can offer it.
        Database db = Database.open(new BousaiDatabaseHelper(app).getWritableDatabase());
        PresetEntity home = new PresetEntity();
        home.name = "自宅";
        home.lat = 35.69;
        home.lng = 139.70;
        PresetModel.insert(db, home);
        db.close();
        // This saved position is what the current-position choice starts the route from.
        G.libPrefs.setDouble("lib_pref_sys_latitude", 35.6812);
        G.libPrefs.setDouble("lib_pref_sys_longitude", 139.7671);
        open();
        send("geometrySelected", HIBIYA);

        click(R.id.map_ibRoute);
        clickIn(RouteSelectorFragment.class, R.id.route_bCurrent);
        // Start is the saved position and end is HIBIYA, each written with six decimals.
        assertEquals("javascript:drawRoute(35.681200,139.767100,35.673600,139.756000,\"日比谷公園\",true);", js());
        send("routeSearched", "{\"result\":true}");
        assertTrue(map.isRouteDisplayed());
        // While a route is shown, the drill playback menu item is hidden.
        assertFalse(activity.binding.navView.getMenu().findItem(R.id.map_bDrillPlay).isVisible());
        // The route button removes a shown route rather than opening the selector.
        click(R.id.map_ibRoute);
        assertEquals("javascript:removeRoute();", js());

        click(R.id.map_ibRoute);
        clickIn(RouteSelectorFragment.class, R.id.route_bCenter);
        assertEquals("javascript:getCenter('getPosition:ROUTESEARCH');", js());
        send("getPosition:ROUTESEARCH", "{\"lat\":35.68,\"lng\":139.76}");
        assertEquals("javascript:drawRoute(35.680000,139.760000,35.673600,139.756000,\"日比谷公園\",true);", js());
        send("routeSearched", "{\"result\":false}");
        // A failed route search is reported with the map_0068 toast.
        assertEquals(activity.getString(R.string.map_0068), toast());

        click(R.id.map_ibRoute);
        LinearLayout buttons = (LinearLayout) dialogView(RouteSelectorFragment.class, R.id.route_llButtons);
        // Preset buttons come after the fixed ones, so with one preset stored it is the last
        // child.
        TextView preset = (TextView) buttons.getChildAt(buttons.getChildCount() - 1);
        assertEquals(activity.getString(R.string.map_0031, "自宅"), preset.getText().toString());
        preset.performClick();
        idle();
        assertEquals("javascript:drawRoute(35.690000,139.700000,35.673600,139.756000,\"日比谷公園\",true);", js());

        // With no active network, the route button answers with the map_0087 toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(R.id.map_ibRoute);
        assertEquals(activity.getString(R.string.map_0087), toast());
    }

    private ListView nearList() {
        // The list is read only once the fragment has been added.
        waitFor(() -> fragment(NearSelectorFragment.class) != null);
        return (ListView) dialogView(NearSelectorFragment.class, R.id.near_selector_listView);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // List items are NearItem objects; their names are collected in list order.
            names.add(((jp.ne.gallenor.bousai.bousaimap.views.NearItem) list.getItemAtPosition(i)).name);
        }
        return names;
    }
}
