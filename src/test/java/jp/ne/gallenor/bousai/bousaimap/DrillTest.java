/*
 * Robolectric tests of drill recording, history, playback and delete on the map screen, built on
 * the MapTestBase helpers (open, send, click, clickIn, fix, js, toast) and the database reached
 * through G.libDb. drill() and location() insert drills and their location rows straight into the
 * database before open(), so the history and playback tests start from known tracks. drill() reads
 * back the new id with selectLast, so drills must be inserted one at a time. The recording test
 * walks the whole cycle: confirm dialog, start dialog, notification, a stored fix, stop, and a
 * later fix that is no longer stored.
 */
package jp.ne.gallenor.bousai.bousaimap;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.R;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.DrillEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.LocationEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.models.DrillModel;
import jp.ne.gallenor.bousai.bousaiapp.db.models.LocationModel;
import jp.ne.gallenor.bousai.bousaimap.controllers.MapActivity;
import jp.ne.gallenor.bousai.bousaimap.views.DrillStartDialogFragment;
import jp.ne.gallenor.bousai.bousaimap.views.GooDialogFragment;
import jp.ne.gallenor.bousai.bousaimap.views.HistoryFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J9 drill start, record and stop; J10 drill history, playback and delete. */
public class DrillTest extends MapTestBase {

    @Test
    public void drillRecordsTheFixesBetweenStartAndStop() {
        open();
        // A drill is started for the selected facility, so the page's selection reply comes before
        // the drill button.
        send("geometrySelected", FacilityTest.HIBIYA);
        click(R.id.map_ibDrill);
        // The confirmation names the selected facility and its address in parentheses, both taken
        // from the feature's properties.
        assertEquals(activity.getString(R.string.map_0035, "日比谷公園", "（東京都千代田区日比谷公園1）"),
                ((TextView) dialogView(GooDialogFragment.class, R.id.dialog_tvMessage)).getText().toString());
        clickIn(GooDialogFragment.class, R.id.dialog_bPositive);
        clickIn(DrillStartDialogFragment.class, R.id.drill_start_start_button);
        assertEquals(activity.getString(R.string.map_0071), toast());
        assertEquals(activity.getString(R.string.map_0057), activity.getSupportActionBar().getTitle());
        List<DrillEntity> drills = DrillModel.select(G.libDb);
        assertEquals(1, drills.size());
        assertEquals("日比谷公園", drills.get(0).name);
        assertEquals("01", drills.get(0).datatype);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 2 is the one present while recording; its tap opens
        // MapActivity.
        Notification drilling = shadowOf(notifications).getNotification(2);
        assertEquals(activity.getString(R.string.map_0098), shadowOf(drilling).getContentText());
        assertEquals(MapActivity.class.getName(),
                shadowOf(drilling.contentIntent).getSavedIntent().getComponent().getClassName());

        // One fix while recording adds exactly one location row to this drill's track.
        fix(35.6745, 139.7575);
        List<LocationEntity> track = LocationModel.select(G.libDb, drills.get(0).id);
        assertEquals(1, track.size());
        assertEquals(35.6745, track.get(0).latitude, 0);

        click(R.id.map_ibDrill);
        assertEquals(activity.getString(R.string.map_0036),
                ((TextView) dialogView(GooDialogFragment.class, R.id.dialog_tvTitle)).getText().toString());
        clickIn(GooDialogFragment.class, R.id.dialog_bPositive);
        assertEquals(activity.getString(R.string.map_0072), toast());
        // Read with default true, so the check only passes when the preference was written as
        // false.
        assertFalse(G.appPrefs.getBoolean("pref_is_drill", true));
        assertEquals(0, shadowOf(notifications).size());
        fix(35.6740, 139.7570);
        // The fix after stop is not stored: the track still holds the single point recorded
        // before.
        assertEquals(1, LocationModel.count(G.libDb, drills.get(0).id));
    }

    @Test
    public void noMoreThan8DrillsAreKept() {
        // Eight stored drills fill the limit: the next start shows the map_0069 title with the
        // positive button hidden, and the count stays at 8.
        for (int i = 0; i < 8; i++) {
            DrillModel.insert(G.libDb, new DrillEntity());
        }
        open();
        send("geometrySelected", FacilityTest.HIBIYA);
        click(R.id.map_ibDrill);
        assertEquals(activity.getString(R.string.map_0069),
                ((TextView) dialogView(GooDialogFragment.class, R.id.dialog_tvTitle)).getText().toString());
        assertEquals(View.GONE, dialogView(GooDialogFragment.class, R.id.dialog_bPositive).getVisibility());
        assertEquals(8, DrillModel.count(G.libDb));
    }

    @Test
    public void historyPlaysADrillBackAndDeletesIt() {
        // Three points at these latitudes, each at longitude 139.76; this drill is inserted first.
        long drill = drill("皇居外苑", 35.6812, 35.6810, 35.6808);
        drill("日比谷公園");
        open();
        nav(R.id.map_bDrillPlay);
        ListView list = (ListView) dialogView(HistoryFragment.class, R.id.history_listView);
        // The history lists the newer drill first, so the older drill sits at position 1.
        assertEquals("日比谷公園", ((jp.ne.gallenor.bousai.bousaimap.views.HistoryEntry) list.getItemAtPosition(0)).name);
        list.performItemClick(null, 1, 0);
        idle();
        // Each point is written with six decimals, so latitude 35.6812 appears as 35.681200.
        assertEquals("javascript:drawDrillPlayback([{lat:35.681200,lng:139.760000},{lat:35.681000,lng:139.760000},"
                + "{lat:35.680800,lng:139.760000}]);", js());
        assertEquals(activity.getString(R.string.map_0040, "皇居外苑"), text(R.id.map_tvInformation));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.map_llDrillPlayer).getVisibility());
        // Playback then moves the marker on to the second point, 35.6810.
        waitFor(() -> js().equals("javascript:plotDrillPlaybackMarker(35.681000,139.760000);"));
        click(R.id.map_ibPlayerClose);
        assertEquals("javascript:removeDrillPlayback();", js());
        assertEquals(View.GONE, activity.findViewById(R.id.map_llDrillPlayer).getVisibility());

        nav(R.id.map_bDrillPlay);
        list = (ListView) dialogView(HistoryFragment.class, R.id.history_listView);
        // The long-click listener is called directly to ask for the delete of the older drill,
        // which the dialog's positive button confirms.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        idle();
        clickIn(GooDialogFragment.class, R.id.dialog_bPositive);
        assertEquals(activity.getString(R.string.map_0077), toast());
        assertEquals(1, DrillModel.count(G.libDb));
        // Deleting a drill also removes its location rows, and only the other drill is left.
        assertEquals(0, LocationModel.count(G.libDb, drill));
    }

    @Test
    public void playbackDropsNoisyFixesAndNeedsMoreThanTwoPoints() {
        long noisy = drill("皇居外苑");
        location(noisy, 35.60, 0, 0, 500);    // the first point always stays
        location(noisy, 35.61, 5, 0, 150);    // no speed, poor accuracy: noise
        location(noisy, 35.62, 5, 0, 80);
        location(noisy, 35.63, 0, 1, 200);    // no altitude, poor accuracy: noise
        location(noisy, 35.64, 5, 1, 500);
        long shortOne = drill("日比谷公園", 35.70, 35.71);
        long empty = drill("芝公園");
        open();
        // Of five fixes, 35.61 and 35.63 are dropped as noted, while 35.64 stays despite accuracy
        // 500 because it has both altitude and speed, so three points are drawn.
        map.startDrillPlayback(String.valueOf(noisy));
        assertEquals("javascript:drawDrillPlayback([{lat:35.600000,lng:139.760000},{lat:35.620000,lng:139.760000},"
                + "{lat:35.640000,lng:139.760000}]);", js());
        map.closeDrillPlayback();
        // Two points are not enough: drawDrillPlayback gets an empty array, whereas a drill with
        // no points at all gives the map_0075 toast instead.
        map.startDrillPlayback(String.valueOf(shortOne));
        assertEquals("javascript:drawDrillPlayback([]);", js());
        map.closeDrillPlayback();
        map.startDrillPlayback(String.valueOf(empty));
        assertEquals(activity.getString(R.string.map_0075), toast());
    }

    private static long drill(String name, double... lats) {
        DrillEntity drill = new DrillEntity();
        drill.name = name;
        drill.datatype = "01";
        DrillModel.insert(G.libDb, drill);
        // The insert does not hand back the id, so it is read from the last stored drill.
        long id = DrillModel.selectLast(G.libDb).id;
        for (double lat : lats) {
            // Altitude 5, speed 1 and accuracy 10 keep every one of these points through the
            // playback filter.
            location(id, lat, 5, 1, 10);
        }
        return id;
    }

    private static void location(long drill, double lat, double altitude, double speed, double accuracy) {
        LocationEntity location = new LocationEntity();
        location.drill_id = drill;
        location.latitude = lat;
        location.longitude = 139.76;
        location.altitude = altitude;
        location.speed = speed;
        location.accuracy = accuracy;
        location.utctime = System.currentTimeMillis();
        LocationModel.insert(G.libDb, location);
    }
}
