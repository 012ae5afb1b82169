/*
 * Tests the map's preference tools end to end: saving the area around the map centre for offline
 * use, clearing the cache, the debug dialog, and the tile-range calculation. Each flow taps
 * through the navigation menu and dialog buttons, reads the javascript: call the map makes, and
 * answers it with send() as the page would.
 */
package jp.ne.gallenor.bousai.bousaimap;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.R;
import jp.ne.gallenor.bousai.bousaiapp.db.models.DrillModel;
import jp.ne.gallenor.bousai.bousaimap.utils.GeometryUtils;
import jp.ne.gallenor.bousai.bousaimap.views.DebugDialogFragment;
import jp.ne.gallenor.bousai.bousaimap.views.PrefFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13 saving the map for offline use, J14 clearing the cache, J15 the debug dialog. */
public class MapToolsTest extends MapTestBase {

    @Test
    public void savedMapHoldsFeaturesAndTilesWithin3kmAndIsShownOffline() throws Exception {
        open();
        nav(R.id.map_bPref);
        clickIn(PrefFragment.class, R.id.pref_bDownloadMap);
        // Entering the save-area mode first hides every marker and shows the selection bar.
        assertEquals("javascript:hideAllMarkers();", js());
        assertTrue(activity.findViewById(R.id.map_llSaveMapSelectController).isShown());
        click(R.id.map_bSaveMapDecide);
        // The map asks the page for its centre, with a tag that routes the reply back to saving.
        assertEquals("javascript:getCenter('getPosition:SAVEMAP');", js());
        // x and y in the reply are 0, yet the saved tiles below match the point, so the tiles come
        // from lat and lng.
        send("getPosition:SAVEMAP", "{\"lat\":35.681236,\"lng\":139.767125,\"x\":0,\"y\":0,\"z\":16}");
        // some 180 tiles, each a feature request and an image through the proxy
        for (int i = 0; i < 6 && ShadowToast.getLatestToast() == null; i++) {
            try {
                waitFor(() -> ShadowToast.getLatestToast() != null);
            } catch (AssertionError stillSaving) {
                // waits on
            }
        }
        assertEquals(activity.getString(R.string.map_0083), toast());
        assertFalse(activity.findViewById(R.id.map_llSaveMapSelectController).isShown());

        File saved = new File(app.getExternalFilesDir(null), "savemap");
        // zoom 12: the tile of the point and those within 3 km of it
        assertEquals(Arrays.asList("3637", "3638"), sorted(new File(saved, "12")));
        assertTrue(new File(saved, "12/3637/1613.png").exists());
        // Feature data is stored beside the images as x/y.json, holding the JSON that is later
        // read back offline.
        assertTrue(new String(Files.readAllBytes(new File(saved, "12/3638/1612.json").toPath()), "UTF-8")
                .contains("\"name_en\":\"Kokyo Gaien National Garden\""));
        // zoom 16: 6 tiles (3 km) on each side of the point's tile
        assertEquals(13, new File(saved, "16").list().length);
        assertTrue(new File(saved, "16/58205/25800.png").exists());
        assertTrue(new File(saved, "16/58217/25812.png").exists());
        assertFalse(new File(saved, "16/58218").exists());

        // With no active network, the marker request below can only be answered from the saved
        // files; the saved name_en appears as the marker's name because the request asks for lang
        // en.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send("requestDrawMarkers", "{\"x\":3638,\"y\":1612,\"z\":12,\"lang\":\"en\"}");
        waitFor(() -> js().contains("\"name\":\"Kokyo Gaien National Garden\""));
        // Starting another save while offline does not enter selection; it shows the map_0088
        // toast instead.
        map.startSaveMapSelect();
        assertEquals(activity.getString(R.string.map_0088), toast());
    }

    @Test
    public void clearingTheCacheDropsSavedMapsAndReloadsThePage() throws Exception {
        File tile = new File(app.getExternalFilesDir(null), "savemap/12/3638/1612.json");
        // A saved tile is planted before the map opens, so the clear can be seen removing the
        // savemap folder.
        assertTrue(tile.getParentFile().mkdirs() && tile.createNewFile());
        open();
        nav(R.id.map_bPref);
        clickIn(PrefFragment.class, R.id.pref_bClearCache);
        // Clearing reloads the page, so the last load is the html-map page rather than a
        // javascript: call.
        assertEquals("file:///android_asset/html/html-map.html", js());
        assertTrue(shadowOf(web).wasClearCacheCalled());
        assertEquals(1, map.getCurrentMapStatus());
        // The folder is not necessarily gone when the click returns, so the test waits for it.
        waitFor(() -> !new File(app.getExternalFilesDir(null), "savemap").exists());
        pageLoaded();
        // The map initialises the page only once the reloaded page reports it has loaded.
        assertTrue(js(), js().startsWith("javascript:initializeGoogleMap("));
    }

    @Test
    public void debugDialogRegistersSampleDrillsAndShowsMapState() {
        open();
        nav(R.id.map_bDebug);
        assertTrue(((TextView) dialogView(DebugDialogFragment.class, R.id.debug_text)).getText().toString()
                .contains("VersionName: " + G.versionName));
        clickIn(DebugDialogFragment.class, R.id.debug_btnRegistDebugDrill);
        // One click registers two drills; the assertion checks the name of the last one.
        assertEquals(2, DrillModel.count(G.libDb));
        assertEquals("日比谷公園", DrillModel.selectLast(G.libDb).name);

        // Each button is reached by opening the dialog afresh from the menu.
        nav(R.id.map_bDebug);
        clickIn(DebugDialogFragment.class, R.id.debug_btnToastCenter);
        assertEquals("javascript:getCenter('getPosition:DEBUG');", js());
        send("getPosition:DEBUG", "{\"lat\":35.68,\"lng\":139.76,\"x\":58211,\"y\":25806,\"z\":16}");
        // The toast lists the reply's five fields one per line, in the order lat, lng, x, y, z,
        // with values as sent.
        assertEquals("lat: 35.68\nlng: 139.76\nx: 58211\ny: 25806\nz: 16", toast());

        nav(R.id.map_bDebug);
        clickIn(DebugDialogFragment.class, R.id.debug_btnShowMarkerCount);
        assertEquals("javascript:getMarkerCount();", js());
        send("getMarkerCount", "42");
        assertEquals("marker=42", toast());

        nav(R.id.map_bDebug);
        clickIn(DebugDialogFragment.class, R.id.debug_btnToggleDrillPlayerDetail);
        // The last button sets the drill-playback detail flag in app preferences, whose default is
        // false.
        assertTrue(G.appPrefs.getBoolean("pref_is_drillplayback_detail", false));
    }

    @Test
    public void tileRangeAtALowZoomIsThePointsOwnTile() {
        // zoom 1: Tokyo lies in tile (1, 0), and 3 km is far less than a tile
        Point[] range = GeometryUtils.getTileRange(35.681236, 139.767125, 1, 3);
        // range[0] and range[1] are the same tile, so the range covers exactly one tile.
        assertEquals(new Point(1, 0), range[0]);
        assertEquals(new Point(1, 0), range[1]);
    }

    private static java.util.List<String> sorted(File dir) {
        // Directory listings come in no set order, so names are sorted before comparing.
        String[] names = dir.list();
        Arrays.sort(names);
        return Arrays.asList(names);
    }
}
