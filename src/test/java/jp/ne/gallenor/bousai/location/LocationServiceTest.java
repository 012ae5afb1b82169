/*
 * Runs LocationService under Robolectric: fixes are injected through the shadow LocationManager
 * and the main looper is idled so the service's callbacks run. Their effects are then read from
 * libPrefs and the test server's state. start builds, creates and starts the service with an
 * intent or none, and stopService destroys it after each test so its listener doesn't outlive the
 * test. fix stamps each location ten minutes of elapsed time after the previous one. The tests
 * cover the menu's permission flow, the rule for sending positions, and when tracking moves
 * between the network and GPS providers.
 */
package jp.ne.gallenor.bousai.location;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


import jp.ne.gallenor.bousai.AppTestBase;
import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.R;
import jp.ne.gallenor.bousai.bousaiapp.activities.MainActivity;
import jp.ne.gallenor.bousai.bousaiapp.activities.MenuActivity;
import jp.ne.gallenor.bousai.lib.models.bousai.AreaInfo;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** J19 location service: started after the permission flow, stores fixes, reports the area, tracks drills closely. */
public class LocationServiceTest extends AppTestBase {
    /**
     * When a position was last sent to the server, in ms; the send rule compares it with now.
     */
    private static final String LAST_TIME = "lib_pref_push_area_interlock_last_time";
    /**
     * The last area the server reported, stored as AreaInfo JSON.
     */
    private static final String AREA = "lib_pref_push_area_interlock_current_area_info";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Running elapsed realtime in ns, advanced by each fix.
     */
    private long elapsed;
    /**
     * Null until a test builds the service; stopService skips destroy then.
     */
    private ServiceController<LocationService> service;

    private void start(Intent intent) {
        // startCommand(0, 1) means no flags and start id 1.
        service = Robolectric.buildService(LocationService.class, intent).create().startCommand(0, 1);
        // Idling runs the work the service posted to the main thread, such as the client's
        // onConnected.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    /** A fix from the device's own provider, as the fused location stand-in receives it. */
    private void fix(String provider, double lat, double lng) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // 600_000_000_000 ns is 600 s, so each fix lands ten minutes after the previous one.
        location.setElapsedRealtimeNanos(elapsed += 600_000_000_000L);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AreaInfo area() {
        // Gson gives null for an empty string, so callers wait for the preference to be filled
        // first.
        return new Gson().fromJson(G.libPrefs.getString(AREA, ""), AreaInfo.class);
    }

    @Test
    public void menuAsksForLocationAndTheServiceReportsTheArea() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // The menu shows its rationale dialog before any system request.
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.msg_i_0012),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(menu).getLastRequestedPermission();
        assertEquals(ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        // Robolectric doesn't deliver the permission result, so the test grants the permission and
        // calls back by hand.
        menu.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent started = shadowOf(menu).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        // After the fine location permission, the menu goes on to ask for background location.
        assertEquals(ACCESS_BACKGROUND_LOCATION, shadowOf(menu).getLastRequestedPermission().requestedPermissions[0]);

        // Sending a position needs a device id, so the test waits for token registration first.
        waitFor(() -> !G.libPrefs.getString("lib_pref_gcm_registration_id", "").isEmpty());
        start(started);
        fix(NETWORK_PROVIDER, 35.681236, 139.767125);
        assertEquals(35.681236, G.libPrefs.getDouble("lib_pref_sys_latitude", 0), 1e-9);
        assertEquals(139.767125, G.libPrefs.getDouble("lib_pref_sys_longitude", 0), 1e-9);
        waitFor(() -> !G.libPrefs.getString(AREA, "").isEmpty());
        assertEquals("千代田区", area().localName);
        assertEquals("1310100", area().cityCode);
        JsonObject position = serverState().getAsJsonObject("positions")
                .getAsJsonObject(G.libPrefs.getString("lib_pref_gcm_registration_id", ""));
        // The position is sent as text under the device's token.
        assertEquals("35.681236", position.get("latitude").getAsString());
    }

    @Test
    public void positionIsSentOnlyWhenOnAndMovedOverOneKmAfterThirtyMinutes() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        // 31 minutes ago, just past the thirty-minute gap the rule needs.
        long longAgo = System.currentTimeMillis() - 31 * 60_000L;
        G.libPrefs.setString("lib_pref_gcm_registration_id", "p8-device");
        G.libPrefs.setDouble("lib_pref_push_area_interlock_last_latitude", 35.681236);
        G.libPrefs.setDouble("lib_pref_push_area_interlock_last_longitude", 139.767125);
        G.libPrefs.setLong(LAST_TIME, longAgo);
        start(null);

        // 35.685 against 35.681236 is about 0.0038° of latitude, roughly 420 m, so under 1 km
        // nothing is sent and the time stays.
        fix(NETWORK_PROVIDER, 35.685, 139.767125);
        assertEquals(longAgo, G.libPrefs.getLong(LAST_TIME, 0L));
        // This fix is about 3.2 km from the last sent place (2.5 km north–south, 2.0 km
        // east–west), so it is sent and the last time and place move to it.
        fix(NETWORK_PROVIDER, 35.6586, 139.7454);
        long sent = G.libPrefs.getLong(LAST_TIME, 0L);
        assertNotEquals(longAgo, sent);
        waitFor(() -> !G.libPrefs.getString(AREA, "").isEmpty());
        assertEquals("港区", area().localName);
        assertEquals(35.6586, G.libPrefs.getDouble("lib_pref_push_area_interlock_last_latitude", 0), 1e-9);

        fix(NETWORK_PROVIDER, 35.70, 139.70);
        // Far enough away but only moments after the last send, so the time stays.
        assertEquals(sent, G.libPrefs.getLong(LAST_TIME, 0L));
        G.libPrefs.setLong(LAST_TIME, longAgo);
        G.libPrefs.setBoolean("lib_pref_push_area_interlock", false);
        fix(NETWORK_PROVIDER, 35.75, 139.70);
        // With the area link off, even a send that is due is skipped.
        assertEquals(longAgo, G.libPrefs.getLong(LAST_TIME, 0L));
    }

    @Test
    public void boundOrDrillingServiceTracksByGpsElseByNetwork() {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        G.libPrefs.setBoolean("lib_pref_push_area_interlock", false);
        start(null);
        fix(GPS_PROVIDER, 35.61, 139.75);
        // Unbound and not drilling, the service listens to the network provider only, so this GPS
        // fix is not stored.
        assertEquals(0, G.libPrefs.getDouble("lib_pref_sys_latitude", 0), 0);
        // Binding switches tracking to GPS; idling lets the change take effect.
        service.bind();
        shadowOf(Looper.getMainLooper()).idle();
        fix(GPS_PROVIDER, 35.62, 139.75);
        assertEquals(35.62, G.libPrefs.getDouble("lib_pref_sys_latitude", 0), 1e-9);

        // A drill started while bound keeps GPS tracking after the client unbinds.
        service.get().startDrill("中央小学校", "01");
        service.unbind();
        shadowOf(Looper.getMainLooper()).idle();
        fix(GPS_PROVIDER, 35.63, 139.75);
        assertEquals(35.63, G.libPrefs.getDouble("lib_pref_sys_latitude", 0), 1e-9);
        service.get().stopDrill();
        // Stopping the drill and unbinding again returns tracking to the network: the GPS fix is
        // ignored and the network fix is stored.
        service.rebind().unbind();
        shadowOf(Looper.getMainLooper()).idle();
        fix(GPS_PROVIDER, 35.64, 139.75);
        assertEquals(35.63, G.libPrefs.getDouble("lib_pref_sys_latitude", 0), 1e-9);
        fix(NETWORK_PROVIDER, 35.65, 139.75);
        assertEquals(35.65, G.libPrefs.getDouble("lib_pref_sys_latitude", 0), 1e-9);
    }

    @Test
    public void clientBoundBeforeTheServiceConnectedTracksByGps() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        G.libPrefs.setBoolean("lib_pref_push_area_interlock", false);
        service = Robolectric.buildService(LocationService.class);
        // onCreate is called by hand and bind runs before any looper idle, so the client is bound
        // before the connection callback has run.
        service.get().onCreate();
        service.bind();
        fix(GPS_PROVIDER, 35.62, 139.75);
        // The GPS fix is still stored, so a bind made before connecting is not lost.
        assertEquals(35.62, G.libPrefs.getDouble("lib_pref_sys_latitude", 0), 1e-9);
    }
}
