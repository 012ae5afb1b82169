/*
 * Sets up the map screen for Robolectric tests. Each test starts from a launched app with location
 * permission and a running LocationService bound through the shadow application. open() then
 * builds MapActivity, and the page's side is played by calling the WebView client and the NMJSI
 * bridge directly. What the map sends to the page is read from the URLs the WebView loads; these
 * are kept in RecordingWebView's static list, which calls() drains and resetMapStatics clears. The
 * UI helpers all run the main looper afterwards, and those using activity, map or web need open()
 * to have run first.
 */
package jp.ne.gallenor.bousai.bousaimap;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import jp.ne.gallenor.bousai.AppTestBase;
import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.R;
import jp.ne.gallenor.bousai.bousaiapp.activities.MainActivity;
import jp.ne.gallenor.bousai.bousaimap.controllers.MapActivity;
import jp.ne.gallenor.bousai.bousaimap.views.DebugDialogFragment;
import jp.ne.gallenor.bousai.bousaimap.views.MapFragment;
import jp.ne.gallenor.bousai.location.LocationService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app launched once, its LocationService running and bindable, and MapActivity opened with
 * its page loaded; the page's part is played through the bridge NMJSI and the javascript: URLs.
 */
@Config(shadows = MapTestBase.RecordingWebView.class)
public abstract class MapTestBase extends AppTestBase {
    /** Keeps every URL the WebView is asked to load, javascript: calls included. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static, so loads from any WebView instance land in one list; it outlives each test,
         * hence the clear in resetMapStatics.
         */
        static final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Records the URL and then delegates, so ShadowWebView still tracks the last loaded
            // URL that js() reads.
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    protected Application app;
    /**
     * The instance created here, not one started by the app; every bindService to LocationService
     * is handed this service's binder.
     */
    protected LocationService service;
    protected ActivityController<MapActivity> controller;
    protected MapActivity activity;
    /**
     * map and web stay null until open() runs.
     */
    protected MapFragment map;
    protected WebView web;

    @Before
    public void launchApp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before MainActivity is built, so any permission check made during its setup
        // passes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Built and set up but not kept; only what launching it leaves behind is needed.
        Robolectric.buildActivity(MainActivity.class).setup();
        // fixes are not reported to the server here (that is the location service's job)
        G.libPrefs.setBoolean("lib_pref_push_area_interlock", false);
        // Drops what MainActivity started, so requested() later sees only requests made by the map
        // screen.
        shadowOf(app).clearNextStartedActivities();
        service = Robolectric.setupService(LocationService.class);
        // Lets the service's posted start-up work run before its binder is registered.
        idle();
        // From here on the map screen binds to the same service instance the test holds.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocationService.class), service.onBind(null));
    }

    @After
    public void resetMapStatics() {
        // activity is read only when controller is set, that is after open(); an activity a test
        // already destroyed is not torn down twice.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        RecordingWebView.loaded.clear();
        // These statics survive between tests in one JVM and are reset so the next test does not
        // start from this test's fragment and WebView.
        MapFragment.instance = null;
        MapFragment.webView = null;
        DebugDialogFragment.instance = null;
    }

    protected void open() {
        open(new Intent(app, MapActivity.class));
    }

    /** Opens the map screen; the page, as a browser would, reports it has loaded. */
    protected void open(Intent intent) {
        // setup() takes the activity through create, start and resume; idle then runs the fragment
        // work it posted.
        controller = Robolectric.buildActivity(MapActivity.class, intent).setup();
        activity = controller.get();
        idle();
        map = (MapFragment) fragment(MapFragment.class);
        // The WebView comes from MapFragment's static field rather than from the fragment's view.
        web = MapFragment.webView;
        pageLoaded();
    }

    protected void pageLoaded() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The last loaded URL is passed to the client as the page URL, so the callbacks name the
        // page the fragment asked for, such as the reloaded html-map page after a cache clear.
        String page = js();
        client.onPageStarted(web, page, null);
        client.onPageFinished(web, page);
        idle();
    }

    /** The page's event as NMJSI.callbackReceiver(JSON.stringify({event, value})) sends it. */
    protected void send(String event, String value) {
        ((MapFragment.MapJSInterface) shadowOf(web).getJavascriptInterface("NMJSI"))
                .callbackReceiver("{\"event\":\"" + event + "\",\"value\":" + value + "}");
        idle();
    }

    /** The URLs loaded since the last look, and forgets them. */
    protected static List<String> calls() {
        // Copied before clearing, so the returned list stays intact while later loads refill the
        // recorder.
        List<String> calls = new ArrayList<>(RecordingWebView.loaded);
        RecordingWebView.loaded.clear();
        return calls;
    }

    /** The last javascript: call the map made. */
    protected String js() {
        // Unlike calls(), this clears nothing and reflects only the latest load.
        return shadowOf(web).getLastLoadedUrl();
    }

    protected static void idle() {
        // Runs every task due on the main looper, so a click, send or fix has had its posted
        // effects before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity `from` started for a result last, checked to be of the type expected. */
    protected static Intent requested(Activity from, Class<? extends Activity> type) {
        // Consumes the next queued start-for-result, so successive calls walk through the requests
        // in order.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static String toast() {
        // Reads the app's own toast layout rather than the toast's message, so a toast without
        // that text view fails here.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tvText)).getText().toString();
    }

    protected void nav(int itemId) {
        // Fires the menu item's action as a tap would, without opening the navigation drawer.
        activity.binding.navView.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    protected void click(int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }

    protected Fragment fragment(Class<?> type) {
        // Works only for fragments added with their class name as tag; one added under another tag
        // comes back null.
        return activity.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    /** A view of the dialog fragment shown under its class name. */
    protected View dialogView(Class<? extends DialogFragment> type, int viewId) {
        // requireView throws if the dialog has not created its view yet.
        return ((DialogFragment) fragment(type)).requireView().findViewById(viewId);
    }

    protected void clickIn(Class<? extends DialogFragment> type, int viewId) {
        dialogView(type, viewId).performClick();
        idle();
    }

    protected String text(int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /** A GPS fix as the device's location provider delivers it. */
    protected void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Altitude, speed, accuracy and a current time are set too, so code reading any of them
        // gets a complete fix rather than defaults.
        location.setAltitude(10);
        location.setSpeed(1.2f);
        location.setAccuracy(8);
        location.setTime(System.currentTimeMillis());
        // Delivered to whichever listeners are registered for GPS; idle then lets the work they
        // post run.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }
}
