/*
 * Robolectric tests of the map screen as a whole: the start-up script, marker tiles, layer and
 * altitude filters, map type switching, own position and heading, a shape given by URL, and place
 * search. As in the other MapTestBase tests, each step acts on a view or feeds a page reply with
 * send(), then checks the last JavaScript the activity sent, through js(), or the last toast.
 * Connectivity is changed by clearing the shadow ConnectivityManager's active network and
 * broadcasting CONNECTIVITY_CHANGE, which the activity answers by switching the map and showing a
 * toast. plotted() parses a run of plotMarker calls back into JSON features so a tile's contents
 * can be checked field by field.
 */
package jp.ne.gallenor.bousai.bousaimap;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.SeekBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.R;
import jp.ne.gallenor.bousai.bousaiapp.activities.MainActivity;
import jp.ne.gallenor.bousai.bousaiapp.activities.WebContentsActivity;
import jp.ne.gallenor.bousai.bousaimap.controllers.MapActivity;
import jp.ne.gallenor.bousai.bousaimap.utils.CommonUtils;
import jp.ne.gallenor.bousai.bousaimap.views.GeocodingDialogFragment;
import jp.ne.gallenor.bousai.bousaimap.views.IconSelectorFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 map screen and its markers, J2 layers and tiles, J3 own position, J4 pushed shape, J5 place search. */
public class MapScreenTest extends MapTestBase {

    @Test
    public void mapOpensAtTheDefaultCentreAndPlotsEachTileFromTheMapServer() throws Exception {
        open();
        assertEquals(activity.getString(R.string.contents_title_0003), activity.getSupportActionBar().getTitle());
        assertEquals(activity.getString(R.string.navi_app_version, G.versionName),
                activity.binding.navView.getMenu().findItem(R.id.menu_app_version).getTitle());
        // Each display key is read with default false, so every one must have been stored as true
        // when the map first opened.
        for (String key : C.PrefKey.DISP_MARKER_KEYS) {
            assertTrue(key, G.appPrefs.getBoolean(key, false));
        }
        // With no saved centre and no last position, the map starts at lat 35.681236, lng
        // 139.767125.
        assertTrue(js(), js().startsWith("javascript:initializeGoogleMap({logLv:LOG_LEVEL_INFO,lat:35.681236,lng:139.767125,"));
        assertTrue(js(), js().contains("isProtCurrentMarker:false,lang:'en',dictionary:{\"mapjs_0001\":\"住所\""));
        assertTrue(js(), js().endsWith("});switchGoogleMap();"));

        // z 18: the features of the tile, in the page's language
        send("requestDrawMarkers", "{\"x\":232839,\"y\":103227,\"z\":18,\"lang\":\"en\"}");
        // Tile markers are plotted once the tile has been loaded, so the test waits for the
        // plotMarker call.
        waitFor(() -> js().contains("plotMarker("));
        JSONArray plotted = plotted();
        assertEquals(1, plotted.length());
        assertEquals("Kokyo Gaien National Garden", plotted.getJSONObject(0).getJSONObject("properties").getString("name"));
        // The zoom of the request, 18, comes back as the last argument.
        assertTrue(js(), js().endsWith("},63,-1,18);"));
        // z 12: the summary form, phone boxes counted as one
        send("requestDrawMarkers", "{\"x\":3638,\"y\":1612,\"z\":12,\"lang\":\"en\"}");
        waitFor(() -> js().contains(",12);"));
        // At zoom 12 a summary feature is sent, whose id is built from the type, zoom, x and y of
        // the tile.
        assertTrue(js(), js().contains("\"_id\":\"summary-07-12-3638-1612\""));
        assertTrue(js(), js().contains("\"name\":\"皇居外苑\""));

        nav(R.id.menu_navigation_help);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebContentsActivity.class.getName(), help.getComponent().getClassName());
        // The help page is chosen by the app language, here "en".
        assertTrue(help.getStringExtra(WebContentsActivity.ARG_STR_URL).endsWith("/help/en.html"));
        nav(R.id.menu_navigation_home);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Going home starts MainActivity and finishes the map screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startCentreIsTheSavedCentreElseTheLastFix() {
        G.libPrefs.setDouble("lib_pref_sys_latitude", 35.69);
        G.libPrefs.setDouble("lib_pref_sys_longitude", 139.7);
        open();
        // Without a saved centre the last position from the library prefs is used, and
        // isProtCurrentMarker is true.
        assertTrue(js(), js().startsWith("javascript:initializeGoogleMap({logLv:LOG_LEVEL_INFO,lat:35.690000,lng:139.700000,"));
        assertTrue(js(), js().contains("isProtCurrentMarker:true"));

        send("saveCenterLatlng", "{\"lat\":35.7,\"lng\":139.8}");
        // The first activity is torn down so open() builds a new one, which must now start from
        // the centre saved by saveCenterLatlng.
        controller.pause().stop().destroy();
        open();
        assertTrue(js(), js().startsWith("javascript:initializeGoogleMap({logLv:LOG_LEVEL_INFO,lat:35.700000,lng:139.800000,"));
        assertTrue(js(), js().contains("isProtCurrentMarker:false"));
    }

    @Test
    public void layersAndAltitudeFilterRedrawTheMarkers() {
        open();
        nav(R.id.map_bDisplay);
        clickIn(IconSelectorFragment.class, R.id.icon_selector_bYakusho);
        clickIn(IconSelectorFragment.class, R.id.icon_selector_bHinanshisetsuTsunami);
        clickIn(IconSelectorFragment.class, R.id.icon_selector_bPositive);
        assertFalse(G.appPrefs.getBoolean("pref_is_disp_marker_yakusho", true));
        assertFalse(G.appPrefs.getBoolean("pref_is_disp_marker_hinanshisetsu_tsunami", true));
        assertTrue(G.appPrefs.getBoolean("pref_is_disp_marker_keisatsu", false));
        // The two layers turned off are removed as types "01" and "02", and the rest are redrawn;
        // the police layer stays on.
        assertEquals("javascript:removeMarkers(\"01\");removeMarkers(\"02\");requestRedrawMarkers(61, -1, false);", js());

        SeekBar altitude = activity.findViewById(R.id.map_sbAltitude);
        altitude.setProgress(11);
        // setProgress does not end a touch, so the stop-tracking callback is called by hand to
        // apply the filter; progress 11 gives filterMarkers(61,10) and the label "10".
        shadowOf(altitude).getOnSeekBarChangeListener().onStopTrackingTouch(altitude);
        idle();
        assertEquals("javascript:filterMarkers(61,10);", js());
        assertEquals(activity.getString(R.string.map_0003, "10"), text(R.id.map_tvAltitude));
    }

    @Test
    public void heightButtonSwitchesTilesOnlineAndOffline() {
        open();
        click(R.id.map_ibHeight);
        assertEquals("javascript:switchReliefMap();", js());
        click(R.id.map_ibHeight);
        assertEquals("javascript:switchGoogleMap();", js());
        // a change of network shows the standard map again, whose button is off
        click(R.id.map_ibHeight);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle();
        assertEquals("javascript:switchGoogleMap();", js());
        click(R.id.map_ibHeight);
        assertEquals("javascript:switchReliefMap();", js());

        // With no network the map switches to the offline tiles with the map_0085 toast, and the
        // height button then only shows map_0086 and stays offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle();
        assertEquals("javascript:switchOfflineMap();", js());
        assertEquals(activity.getString(R.string.map_0085), toast());
        click(R.id.map_ibHeight);
        assertEquals(activity.getString(R.string.map_0086), toast());
        assertEquals("javascript:switchOfflineMap();", js());
    }

    @Test
    public void ownPositionAndHeadingAreDrawnAndTheMapMovesThere() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The sensors are added before open() so the activity finds them when it starts listening.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        open();
        click(R.id.map_ibMyLocation);
        // Before any fix the my-location button only shows the msg_e_0002 toast.
        assertEquals(activity.getString(R.string.msg_e_0002), toast());

        fix(35.6812, 139.7671);
        // Until sensor readings arrive, the marker is plotted with a null heading.
        assertEquals("javascript:plotCurrentMarker(35.681200,139.767100,null);", js());
        click(R.id.map_ibMyLocation);
        assertEquals("javascript:moveTo(35.681200,139.767100);", js());

        // held upright, facing east: north lies to the left
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 9.8f, 0f}).build(), accelerometer);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(magnetometer, new float[]{-20f, -40f, 0f}).build(), magnetometer);
        // After both readings, the marker is plotted again with a heading in place of null.
        waitFor(() -> js().startsWith("javascript:plotCurrentMarker(35.681200,139.767100,5"));
    }

    @Test
    public void aPushedShapeIsDrawnWhenTheMapHasLoaded() throws Exception {
        // The URL scheme extra carries a centre, a radius, repeated path points and a title.
        open(new Intent(app, MapActivity.class).putExtra(MapActivity.ARG_STR_URL_SCHEME,
                "http://bousaimap/?lat=34.7503&lng=139.3555&radius=3000&path=34.7,139.3&path=34.8,139.4&title=Oshima"));
        // The shape is drawn only after the page reports that the map has loaded.
        send("completeMapLoad", "null");
        assertTrue(js(), js().startsWith("javascript:drawShape("));
        // Cutting "javascript:drawShape(" from the front and ");" from the end leaves the JSON
        // object.
        JSONObject shape = new JSONObject(js().substring("javascript:drawShape(".length(), js().length() - 2));
        assertEquals(34.7503, shape.getDouble("lat"), 0);
        assertEquals(139.3555, shape.getDouble("lng"), 0);
        // The radius stays an integer in the JSON, so it equals the Integer 3000.
        assertEquals(3000, shape.get("radius"));
        // Path points keep their order: the second one has longitude 139.4.
        assertEquals(139.4, shape.getJSONArray("path").getJSONObject(1).getDouble("lng"), 0);
        assertEquals("Oshima", shape.getString("title"));
    }

    @Test
    public void placeSearchMovesTheMapOrTellsWhy() {
        open();
        click(R.id.map_ibGeocoding);
        ((EditText) dialogView(GeocodingDialogFragment.class, R.id.geocoding_etSearch)).setText("東京駅");
        clickIn(GeocodingDialogFragment.class, R.id.geocoding_search_button);
        // The query is sent with the reply key under which the page answers.
        assertEquals("javascript:geocode(\"東京駅\",'geocode:MOVETO');", js());
        send("geocode:MOVETO", "{\"error\":0,\"lat\":35.6812,\"lng\":139.7671}");
        assertEquals("javascript:moveTo(35.681200,139.767100);", js());

        // Error codes 2 and 7 each give their own toast, and the map does not move.
        send("geocode:MOVETO", "{\"error\":2,\"lat\":null,\"lng\":null}");
        assertEquals(activity.getString(R.string.map_0054), toast());
        send("geocode:MOVETO", "{\"error\":7,\"lat\":null,\"lng\":null}");
        assertEquals(activity.getString(R.string.map_0056), toast());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(R.id.map_ibGeocoding);
        clickIn(GeocodingDialogFragment.class, R.id.geocoding_search_button);
        // With no network, searching shows the map_0089 toast.
        assertEquals(activity.getString(R.string.map_0089), toast());
    }

    @Test
    public void csvKeepsAColumnForEachLeadingEmptyItem() {
        // A leading empty item still yields its comma, so three items give two commas.
        assertEquals(",,07", CommonUtils.array2csv(new String[]{"", "", "07"}));
    }

    private JSONArray plotted() throws Exception {
        JSONArray features = new JSONArray();
        // Every call in js() is taken as plotMarker, and its object runs from after "plotMarker("
        // up to and including the '}' of the last "},", so plotMarker({...},63,-1,18) yields
        // {...}.
        for (String call : js().substring("javascript:".length()).split(";")) {
            features.put(new JSONObject(call.substring("plotMarker(".length(), call.lastIndexOf("},") + 1)));
        }
        return features;
    }
}
