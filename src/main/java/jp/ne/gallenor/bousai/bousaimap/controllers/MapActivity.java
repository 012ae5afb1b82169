/*
 * Hosts the map screen by adding one MapFragment, tagged with its class name, and reaching it
 * again only through that tag whenever navigation-drawer taps, fragment events, preference changes
 * or connectivity broadcasts need it. OrientationListener writes the device heading into
 * directionIndex, and the preference listener passes that index along with the stored coordinates
 * when it plots the current-position marker. Sensor and connectivity registrations are made in
 * onResume and released in onPause, and each field is set to null once released so it also records
 * whether a registration is live. Drill playback runs through eventListener, which starts or stops
 * the drill in the location service and a daemon Timer whose ticks post to the main-thread
 * handler. refreshMenuItems and refreshViews post work that shows or hides drawer items and
 * fragment widgets according to the fragment's MapStatus, locking the drawer during PREPARE,
 * PRESET_SELECT and SAVEMAP_SELECT.
 */
package jp.ne.gallenor.bousai.bousaimap.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;

import java.util.Timer;
import java.util.TimerTask;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.R;
import jp.ne.gallenor.bousai.bousaiapp.activities.MainActivity;
import jp.ne.gallenor.bousai.bousaiapp.activities.WebContentsActivity;
import jp.ne.gallenor.bousai.bousaimap.C;
import jp.ne.gallenor.bousai.bousaimap.views.MapFragment;
import jp.ne.gallenor.bousai.databinding.CommonActivityFixedNavBinding;
import jp.ne.gallenor.bousai.lib.base.BaseLocationActivity;
import jp.ne.gallenor.bousai.lib.utils.LocaleUtils;

/**
 * 地図用アクティビティ
 */
public class MapActivity extends BaseLocationActivity
        implements MapFragment.FragmentEventListener,
                NavigationView.OnNavigationItemSelectedListener {

    /**
     * Not final, yet ARG_STR_URL_SCHEME below is built from it once when the class loads, e.g.
     * "jp.ne.gallenor.bousai.bousaimap.controllers.MapActivity.arg.str.url.scheme". Reassigning it
     * later does not change that key.
     */
    public static String CLASS_NAME = MapActivity.class.getName();

    /**
     * Assigned first thing in onCreate. lockNavigation and unlockNavigation check it for null, and
     * the runnables posted by refreshMenuItems read navView through it.
     */
    public CommonActivityFixedNavBinding binding;

  /* 引数はここから *****************************************************************************/
    // 地図の開始URL
    public static final String ARG_STR_URL_SCHEME = CLASS_NAME + ".arg.str.url.scheme";
  /* ******************************************************************************************/

    public Handler handler = null;
    /**
     * Non-null exactly while a playback timer is scheduled: startPlaybackTimer only creates one
     * when this is null, and cancelPlaybackTimer cancels and clears it, so repeated
     * DRILL_PLAY_START events never stack timers.
     */
    public Timer playbackTimer = null;

    /**
     * Null means the orientation listener is not registered. onResume fetches the service and
     * registers, while onPause unregisters and clears it, so each resume after a pause registers
     * exactly once.
     */
    public SensorManager sensorManager = null;
    /**
     * Works the same way as sensorManager: null means no receiver is registered. That lets
     * onResume create a new receiver and onPause unregister it only when one exists.
     */
    public BroadcastReceiver connectivityReceiver = null;

    // 端末の向き（16方位のインデックス）
    public int directionIndex = C.MarkerDirection.UNKNOWN;

    /**
     * Taken from the launch intent's ARG_STR_URL_SCHEME extra. It stays null when the intent has
     * no extras or no such string, and getMapStartUrl returns it as is.
     */
    public String mapStartUrl = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // 親クラスの呼び出し
        super.onCreate(savedInstanceState);

        // レイアウトを設定する ***********************************************************************
        binding = DataBindingUtil.setContentView(this, R.layout.common_activity_fixed_nav);
        // The support action bar only wraps the toolbar after this call; the null checks below
        // keep onCreate going if no bar is available.
        setSupportActionBar(binding.toolbar);

        // The menu icon replaces the usual back arrow, and onOptionsItemSelected turns taps on it
        // into opening the drawer.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
        }

        // ハンドラ生成
        handler = new Handler();

        // 引数をもらう *******************************************************************************
        Bundle bundle;
        Intent intent = getIntent();
        // The assignment inside the condition means bundle is only read when the intent carries
        // extras; otherwise mapStartUrl keeps its null default.
        if (intent != null && (bundle = intent.getExtras()) != null) {
            mapStartUrl = bundle.getString(ARG_STR_URL_SCHEME, null);
        }

        // フラグメントを表示する *********************************************************************
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The tag given here, MapFragment.class.getName(), is the one every lookup in this file
        // passes to findFragmentByTag, so the two must stay identical.
        MapFragment fragment = MapFragment.getInstance();
        transaction.add(binding.fragmentContainer.getId(),
                fragment, MapFragment.class.getName());
        // commit() schedules the add rather than running it at once, so a lookup by tag made right
        // after this can still return null; every lookup in this file checks for that.
        transaction.commit();

        // 設定の変更をリッスンする *******************************************************************
        G.libPrefs.registerOnChangeListener(prefChangeListener);

  /* アクションバーのレイアウト *********************************************************************/
        if (getSupportActionBar() != null) {
            // タイトル
            getSupportActionBar().setTitle(
                    getResources().getString(R.string.contents_title_0003));
            // White title text on the key_color background, matching the colours this activity
            // passes to WebContentsActivity for the help page.
            binding.toolbar.setTitleTextColor(Color.WHITE);
            binding.toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.key_color));
        }
  /* ******************************************************************************************/

        // ナビゲーションのメニュー表示を戻す *********************************************************
        binding.navView.inflateMenu(R.menu.navigation_map);
        // Drawer item taps arrive in onNavigationItemSelected of this activity.
        binding.navView.setNavigationItemSelectedListener(this);
        binding.navView.inflateHeaderView(R.layout.nav_header);

        // バージョン情報をセットする *****************************************************************
        binding.navView.getMenu().findItem(R.id.menu_app_version).setTitle(getString(R.string.navi_app_version, "" + G.versionName));

        // ナビゲーションを制御する *******************************************************************
        unlockNavigation();

        // 初回起動時以外はマーカー表示をそのまま引き継ぐ *********************************************
        boolean isFirstBoot = G.appPrefs.getBoolean(
                C.PrefKey.IS_MAP_START_FIRST_TIME, true);
        // The flag defaults to true when it was never stored. So on the very first map start every
        // key in DISP_MARKER_KEYS is turned on, and storing false afterwards lets later starts
        // keep whatever marker choices the user made.
        if (isFirstBoot) {
            for (String key : C.PrefKey.DISP_MARKER_KEYS) {
                G.appPrefs.setBoolean(key, true);
            }
            G.appPrefs.setBoolean(
                    C.PrefKey.IS_MAP_START_FIRST_TIME, false);
        }
    }

    /**
     * Unregisters the preference listener added in onCreate before the superclass tears the
     * activity down.
     */
    @Override
    public final void onDestroy() {
        G.libPrefs.unregisterOnChangeListener(prefChangeListener);
        super.onDestroy();
    }

    /**
     * Closes any drill playback in the fragment, then releases both the sensor and connectivity
     * registrations made in onResume before the superclass pauses.
     */
    @Override
    public final void onPause() {
        MapFragment fragment = (MapFragment) getSupportFragmentManager().findFragmentByTag(MapFragment.class.getName());
        if (fragment != null) {
            fragment.closeDrillPlayback();
        }
        if (sensorManager != null) {
            // unregisterListener with only the listener removes it from every sensor it was
            // registered for, here both the accelerometer and the magnetic-field sensor.
            sensorManager.unregisterListener(sensorListener);
            sensorManager = null;
        }
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
        super.onPause();
    }

    /**
     * Registers heading sensors and the connectivity receiver only if the matching field is null,
     * so a resume without a pause in between does not register twice.
     */
    @Override
    public final void onResume() {
        super.onResume();
        // 方位センサーを登録する
        if (sensorManager == null) {
            // getSystemService can return null, in which case no sensor is registered and the
            // field stays null for the next resume to retry.
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                // Both sensors feed the same OrientationListener, which needs at least one reading
                // from each before it can compute a heading; SENSOR_DELAY_UI gives a rate suited
                // to updating the screen.
                sensorManager.registerListener(sensorListener,
                        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
                sensorManager.registerListener(sensorListener,
                        sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
            }
        }
        // 通信状態が変わったら地図を切り替える
        if (connectivityReceiver == null) {
            // Listens for the system connectivity-change broadcast by its action string.
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    MapFragment fragment = (MapFragment) getSupportFragmentManager().findFragmentByTag(MapFragment.class.getName());
                    // Switches back to Google tiles unless the map page is still loading;
                    // getMapTileScript picks the offline map when disconnected.
                    if (fragment != null && fragment.getCurrentMapStatus() != MapFragment.MapStatus.PREPARE) {
                        fragment.mapType = MapFragment.MapTile.GOOGLE_ROADMAP;
                        fragment.callJsSwitchMap(MapFragment.MapTile.GOOGLE_ROADMAP);
                        refreshViews();
                    }
                }
            };
            // Registered here and unregistered in onPause, so connectivity changes are only acted
            // on while the activity is in the foreground.
            registerReceiver(connectivityReceiver, filter);
        }
    }

    /**
     * Only the toolbar home button, shown with the menu icon, is handled here: it opens the drawer
     * from the start edge, and every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        binding.drawerLayout.openDrawer(Gravity.START);
        return true;
    }

    /**
     * Every branch returns true to mark the tap handled. Apart from home, which leaves the map,
     * each branch clears the item's checkable state so it is not left highlighted and closes the
     * drawer; the fragment dialogs only open if the fragment is found.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // ナビゲーションのイベントを処理する *********************************************************
        switch (item.getItemId()) {
        /** home */
            case R.id.menu_navigation_home:
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainActivity and removes
                // activities above it in the task, and finish() closes this activity either way.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
        /** help */
            case R.id.menu_navigation_help:
                Intent webIntent = new Intent(this, WebContentsActivity.class);
                webIntent.putExtra(WebContentsActivity.ARG_INT_TITLE_TEXT_COLOR,
                        ContextCompat.getColor(this, android.R.color.white));
                webIntent.putExtra(WebContentsActivity.ARG_INT_BACKGROUND_COLOR,
                        ContextCompat.getColor(this, R.color.key_color));
                webIntent.putExtra(WebContentsActivity.ARG_STR_TITLE,
                        getString(R.string.navi_help));
                // G.helpUrl serves as a format pattern that receives the current language code, so
                // the help page follows the device language.
                String url = String.format(G.helpUrl,
                        LocaleUtils.getCurrentLanguageCode());
                webIntent.putExtra(WebContentsActivity.ARG_STR_URL, url);
                startActivity(webIntent);
                // touch state をnonにする
                item.setCheckable(false);
                binding.drawerLayout.closeDrawers();
                return true;
        /** displaying */
            case R.id.map_bDisplay:
                MapFragment displayFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag(MapFragment.class.getName());
                if (displayFragment != null) {
                    // Lets the user choose which marker kinds are displayed.
                    displayFragment.showIconSelectorDialog();
                }
                // touch state をnonにする
                item.setCheckable(false);
                binding.drawerLayout.closeDrawers();
                return true;
        /** drill play */
            case R.id.map_bDrillPlay:
                MapFragment selectorFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag(MapFragment.class.getName());
                if (selectorFragment != null) {
                    selectorFragment.showDrillSelectDialog();
                }
                // touch state をnonにする
                item.setCheckable(false);
                binding.drawerLayout.closeDrawers();
                return true;
        /** preference */
            case R.id.map_bPref:
                MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag(MapFragment.class.getName());
                if (mapFragment != null) {
                    mapFragment.showPrefDialog();
                }
                // touch state をnonにする
                item.setCheckable(false);
                binding.drawerLayout.closeDrawers();
                return true;
        /** debug */
            case R.id.map_bDebug:
                MapFragment debugFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag(MapFragment.class.getName());
                if (debugFragment != null) {
                    debugFragment.showDebugDialog();
                }
                // touch state をnonにする
                item.setCheckable(false);
                binding.drawerLayout.closeDrawers();
                return true;
            /** others */
            default:
                // Items without a case of their own, such as the version entry, only lose their
                // checkable state and close the drawer.
                item.setCheckable(false);
                binding.drawerLayout.closeDrawers();
                return true;
        }
    }

    /**
     * Called by MapFragment through FragmentEventListener. DRILL_START reads message[0] and
     * message[1] as start and end ids, so that event needs an array of at least two; the other
     * events ignore message. Any other event number skips the switch but still refreshes the menu
     * and views.
     */
    @Override
    public final void eventListener(int eventNo, String[] message) {
        // ドリルの開始・停止と再生タイマーを制御する
        switch (eventNo) {
            case DRILL_START:
                // Starts the drill in the location service; playback itself is timed separately by
                // DRILL_PLAY_START and DRILL_PLAY_STOP.
                startDrillPlayback(message[0], message[1]);
                break;
            case DRILL_STOP:
                stopDrillPlayback();
                break;
            case DRILL_PLAY_START:
                startPlaybackTimer();
                break;
            case DRILL_PLAY_STOP:
                cancelPlaybackTimer();
                break;
        }

        // 状態更新
        refreshMenuItems();
        // Both refreshes post to the handler, so they run on the main thread after the current
        // event finishes.
        refreshViews();
    }

    /**
     * Returns null when the activity was started without the ARG_STR_URL_SCHEME extra.
     */
    public String getMapStartUrl() {
        return mapStartUrl;
    }

    // リスナー ****************************************************************

    public final SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        // Reacts only to the stored latitude or longitude key. When either one changes, both are
        // read again and the current-position marker is plotted with the latest heading index.
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // key can be null, for example when the preferences are cleared, so it is checked
            // before equals.
            if (key != null && (key.equals("lib_pref_sys_latitude") ||
                    key.equals("lib_pref_sys_longitude"))) {
                double lat = G.libPrefs.getDouble(
                        "lib_pref_sys_latitude", C.Defaults.DOUBLE_ON_PREF);
                double lon = G.libPrefs.getDouble(
                        "lib_pref_sys_longitude", C.Defaults.DOUBLE_ON_PREF);
                // Both values must differ from the DOUBLE_ON_PREF default, meaning both must have
                // been stored; if only one coordinate is saved so far, nothing is plotted.
                if (lat != C.Defaults.DOUBLE_ON_PREF && lon != C.Defaults.DOUBLE_ON_PREF) {
                    MapFragment fragment = (MapFragment) getSupportFragmentManager().findFragmentByTag(MapFragment.class.getName());
                    if (fragment != null) {
                        // directionIndex may still be C.MarkerDirection.UNKNOWN if the sensors
                        // have not yet produced a heading.
                        fragment.callJsPlotCurrentMarker(new LatLng(lat, lon), directionIndex);
                    }
                }
            }
        }
    };

    /**
     * Created once for each activity, with this activity passed in so it can write directionIndex
     * and reach the handler and the fragment. The same instance is registered in onResume and
     * unregistered in onPause.
     */
    public final SensorEventListener sensorListener = new OrientationListener(this);

    // 画面制御 ***************************************************************

    // ナビゲーションを操作不可にする
    public final void lockNavigation() {
        // LOCK_MODE_LOCKED_CLOSED keeps the drawer shut against swipes, and hiding and disabling
        // the home button below removes the other way to open it.
        if (binding != null) {
            if (binding.drawerLayout != null) {
                binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        }
    }

    // ナビゲーションを操作可能にする
    public final void unlockNavigation() {
        // Reverses lockNavigation, allowing the drawer to open by swipe again and showing and
        // enabling the menu-icon home button.
        if (binding != null) {
            if (binding.drawerLayout != null) {
                binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    // アクションバーのタイトルのセット
    public final void setActionBarTitle(int resId) {
        // Used by refreshMenuItems to switch between the normal map title and the drill title.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(resId));
        }
    }

    /**
     * Asks the base class's location service to run a drill between the two ids, then shows a
     * toast to confirm it.
     */
    public final void startDrillPlayback(String startId, String endId) {
        getLocationService().startDrill(startId, endId);
        showToast(getString(R.string.map_0071));
    }

    /**
     * Timer(true) runs as a daemon thread, so it does not keep the process alive. Its ticks run
     * off the main thread, so every view update is posted to the handler; the first tick comes
     * after START_INTERVAL and later ticks every INTERVAL.
     */
    public final void startPlaybackTimer() {
        // ドリルの再生状況を定期的に画面へ反映する ***********************************************
        if (playbackTimer == null) {
            playbackTimer = new Timer(true);
            playbackTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // 画面更新
                    if (handler == null) {
                        return;
                    }
                    // Posting moves the fragment lookup and widget updates onto the main thread,
                    // since views may only be touched there.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            MapFragment fragment = (MapFragment) getSupportFragmentManager().findFragmentByTag(MapFragment.class.getName());
                            if (fragment != null) {
                                // 再生の進捗を更新する
                                fragment.updateDrillPlaybackProgress();
                                View rootView = fragment.getView();
                                // 画面にセット
                                SeekBar seekBar = rootView.findViewById(R.id.map_sbPlay);
                                seekBar.setProgress(fragment.getDrillPlaybackProgress());
                                TextView locationView = rootView.findViewById(R.id.map_tvLocation);
                                locationView.setText(fragment.getDrillPlaybackInfoMessage());
                            }
                        }
                    });
                }
            },C.Timer.START_INTERVAL, C.Timer.INTERVAL);
        }
    }

    /**
     * Only stops the drill in the location service; the playback timer is cancelled separately, by
     * DRILL_PLAY_STOP.
     */
    public final void stopDrillPlayback() {
        getLocationService().stopDrill();
        showToast(getString(R.string.map_0072));
    }

    /**
     * A cancelled Timer cannot schedule again, so clearing the field makes the next
     * startPlaybackTimer create a fresh one.
     */
    public final void cancelPlaybackTimer() {
        if (playbackTimer != null) {
            playbackTimer.cancel();
            playbackTimer = null;
        }
    }

    /**
     * Posts a runnable that sets which drawer items are visible. In PREPARE, DRILL_PLAYBACK,
     * PRESET_SELECT and SAVEMAP_SELECT the display, drill and preference items are hidden. In MAP
     * the display item always shows, and drill and preference show only when neither a route nor a
     * drill is active; any other status leaves the items as they are.
     */
    public final void refreshMenuItems() {
        // ナビゲーションのメニューを変更する *********************************************************
        Handler handler = this.handler;
        if (handler != null) {
            // 画面更新
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MapFragment fragment = (MapFragment) getSupportFragmentManager().findFragmentByTag(MapFragment.class.getName());
                    if (fragment != null) {
                        MenuItem displayMenuItem = binding.navView.getMenu().findItem(R.id.map_bDisplay);
                        MenuItem drillMenuItem = binding.navView.getMenu().findItem(R.id.map_bDrillPlay);
                        MenuItem preferenceMenuItem = binding.navView.getMenu().findItem(R.id.map_bPref);
                        switch (fragment.getCurrentMapStatus()) {
                            case MapFragment.MapStatus.PREPARE:
                            case MapFragment.MapStatus.DRILL_PLAYBACK:
                            case MapFragment.MapStatus.PRESET_SELECT:
                            case MapFragment.MapStatus.SAVEMAP_SELECT:
                                displayMenuItem.setVisible(false);
                                drillMenuItem.setVisible(false);
                                preferenceMenuItem.setVisible(false);
                                break;
                            case MapFragment.MapStatus.MAP:
                                // The route check comes first, so with both a route and a drill
                                // active the route branch wins and the title stays
                                // contents_title_0003 rather than map_0057.
                                if (fragment.isRouteDisplayed()) {
                                    displayMenuItem.setVisible(true);
                                    drillMenuItem.setVisible(false);
                                    preferenceMenuItem.setVisible(false);
                                    setActionBarTitle(R.string.contents_title_0003);
                                } else if (fragment.isDrillStarted()) {
                                    displayMenuItem.setVisible(true);
                                    drillMenuItem.setVisible(false);
                                    preferenceMenuItem.setVisible(false);
                                    setActionBarTitle(R.string.map_0057);
                                } else {
                                    displayMenuItem.setVisible(true);
                                    drillMenuItem.setVisible(true);
                                    preferenceMenuItem.setVisible(true);
                                    setActionBarTitle(R.string.contents_title_0003);
                                }
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Posts a runnable that finds each control in the fragment's layout and sets its visibility
     * for the current MapStatus; a status without a case leaves every view unchanged. PREPARE,
     * PRESET_SELECT and SAVEMAP_SELECT lock the drawer, while MAP and DRILL_PLAYBACK unlock it.
     */
    public final void refreshViews() {
        // ビューの表示を変更する *********************************************************************
        Handler handler = this.handler;
        if (handler != null) {
            // 画面更新
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MapFragment fragment = (MapFragment) getSupportFragmentManager().findFragmentByTag(MapFragment.class.getName());
                    if (fragment != null) {
                        View rootView = fragment.getView();

                        ProgressBar waitingBar = rootView.findViewById(R.id.map_pbWait);
                        ImageView centerButton = rootView.findViewById(R.id.map_ibCenter);
                        TextView infoBox = rootView.findViewById(R.id.map_tvInformation);
                        TextView playBox = rootView.findViewById(R.id.map_tvLocation);
                        TextView altitudeBox = rootView.findViewById(R.id.map_tvAltitude);
                        ImageButton heightButton = rootView.findViewById(R.id.map_ibHeight);
                        SeekBar heightSeekBar = rootView.findViewById(R.id.map_sbAltitude);
                        LinearLayout iconController = rootView.findViewById(R.id.map_llMapIcons);
                        LinearLayout routeController = rootView.findViewById(R.id.map_llRouteIcons);
                        ImageButton drillRouteButton = rootView.findViewById(R.id.map_ibDrill);
                        ImageButton routingButton = rootView.findViewById(R.id.map_ibRoute);
                        LinearLayout playController = rootView.findViewById(R.id.map_llDrillPlayer);
                        ImageButton playButton = rootView.findViewById(R.id.map_ibPlay);
                        EditText presetName = rootView.findViewById(R.id.map_etPresetName);
                        LinearLayout presetController = rootView.findViewById(R.id.map_llPresetSelectController);
                        LinearLayout saveMapController = rootView.findViewById(R.id.map_llSaveMapSelectController);

                        switch (fragment.getCurrentMapStatus()) {
                            // プリセット選択中
                            case MapFragment.MapStatus.PRESET_SELECT:
                                // While a preset is being chosen, only the centre button and the
                                // preset controller stay visible.
                                waitingBar.setVisibility(View.GONE);
                                centerButton.setVisibility(View.VISIBLE);
                                infoBox.setVisibility(View.GONE);
                                playBox.setVisibility(View.GONE);
                                heightButton.setVisibility(View.GONE);
                                altitudeBox.setVisibility(View.GONE);
                                heightSeekBar.setVisibility(View.GONE);
                                iconController.setVisibility(View.GONE);
                                routeController.setVisibility(View.GONE);
                                playController.setVisibility(View.GONE);
                                // The preset name is emptied on every refresh made in this status.
                                presetName.setText("");
                                presetController.setVisibility(View.VISIBLE);
                                saveMapController.setVisibility(View.GONE);

                                lockNavigation();
                                break;
                            // 準備OK
                            case MapFragment.MapStatus.MAP:
                                waitingBar.setVisibility(View.GONE);
                                // 経路表示中（ドリル中以外）はボタン無し
                                if (fragment.isRouteDisplayed() && !fragment.isDrillStarted()) {
                                    centerButton.setVisibility(View.GONE);
                                } else {
                                    centerButton.setVisibility(View.VISIBLE);
                                }
                                // 地点選択中（経路表示中以外）、ドリル中は情報ウィンドウ
                                infoBox.setText(fragment.getInfoBoxMessage());
                                infoBox.setCompoundDrawablesWithIntrinsicBounds(fragment.getInfoBoxIcon(), null, null, null);
                                // The info box shows when a spot is selected and no route is
                                // shown, or whenever a drill is running. For example, a route
                                // shown with no drill hides it. setSelected(true) is what starts
                                // marquee scrolling on a TextView whose ellipsize is marquee.
                                if (fragment.isGeometrySelected() && !fragment.isRouteDisplayed()) {
                                    infoBox.setVisibility(View.VISIBLE);
                                    infoBox.setSelected(true);
                                } else {
                                    if (fragment.isDrillStarted()) {
                                        infoBox.setVisibility(View.VISIBLE);
                                        infoBox.setSelected(true);
                                    }
                                    else {
                                        infoBox.setVisibility(View.GONE);
                                    }
                                }
                                playBox.setVisibility(View.GONE);
                                // 高さ制御ボタンと標高
                                heightButton.setBackgroundResource(fragment.getCurrentMapTile() == MapFragment.MapTile.GSI_RELIEF ? R.drawable.btn_icon_on : R.drawable.btn_icon);
                                heightButton.setVisibility(View.VISIBLE);
                                altitudeBox.setText(fragment.getAltitudeBoxMessage());
                                altitudeBox.setVisibility(View.VISIBLE);
                                heightSeekBar.setVisibility(View.VISIBLE);
                                // 地図制御ボタン
                                iconController.setVisibility(View.VISIBLE);
                                // ドリルボタン
                                if (fragment.isDrillStarted()) {
                                    // A running drill gives the drill button the ic_goo_61 image.
                                    // Otherwise the button shows ic_goo_08 only while a spot is
                                    // selected, and INVISIBLE, unlike GONE, keeps its space in the
                                    // row.
                                    drillRouteButton.setImageResource(R.drawable.ic_goo_61);
                                    drillRouteButton.setVisibility(View.VISIBLE);
                                } else {
                                    if (fragment.isGeometrySelected()) {
                                        drillRouteButton.setImageResource(R.drawable.ic_goo_08);
                                        drillRouteButton.setVisibility(View.VISIBLE);
                                    } else {
                                        drillRouteButton.setVisibility(View.INVISIBLE);
                                    }
                                }
                                // ルート（経路案内）ボタンは経路表示中か地点選択中なら
                                if (fragment.isRouteDisplayed()) {
                                    // The route button uses the "on" background while a route is
                                    // shown, the plain one while only a spot is selected, and is
                                    // otherwise invisible.
                                    routingButton.setBackgroundResource(R.drawable.btn_icon_on);
                                    routingButton.setVisibility(View.VISIBLE);
                                } else {
                                    if (fragment.isGeometrySelected()) {
                                        routingButton.setBackgroundResource(R.drawable.btn_icon);
                                        routingButton.setVisibility(View.VISIBLE);
                                    } else {
                                        routingButton.setVisibility(View.INVISIBLE);
                                    }
                                }
                                // ドリルボタンかルート（経路案内）ボタンが表示中なら
                                if (drillRouteButton.getVisibility() == View.VISIBLE || routingButton.getVisibility() == View.VISIBLE) {
                                    routeController.setVisibility(View.VISIBLE);
                                } else {
                                    routeController.setVisibility(View.GONE);
                                }
                                playController.setVisibility(View.GONE);
                                presetController.setVisibility(View.GONE);
                                saveMapController.setVisibility(View.GONE);

                                unlockNavigation();
                                break;
                            // ロード中
                            case MapFragment.MapStatus.PREPARE:
                                // While the map loads, only the progress bar is shown.
                                waitingBar.setVisibility(View.VISIBLE);
                                centerButton.setVisibility(View.GONE);
                                infoBox.setVisibility(View.GONE);
                                playBox.setVisibility(View.GONE);
                                heightButton.setVisibility(View.GONE);
                                altitudeBox.setVisibility(View.GONE);
                                heightSeekBar.setVisibility(View.GONE);
                                iconController.setVisibility(View.GONE);
                                routeController.setVisibility(View.GONE);
                                playController.setVisibility(View.GONE);
                                presetController.setVisibility(View.GONE);
                                saveMapController.setVisibility(View.GONE);

                                lockNavigation();
                                break;
                            // 地図保存中
                            case MapFragment.MapStatus.SAVEMAP_SELECT:
                                // Like PRESET_SELECT, except that the save-map controller is shown
                                // in place of the preset controller.
                                waitingBar.setVisibility(View.GONE);
                                centerButton.setVisibility(View.VISIBLE);
                                infoBox.setVisibility(View.GONE);
                                playBox.setVisibility(View.GONE);
                                heightButton.setVisibility(View.GONE);
                                altitudeBox.setVisibility(View.GONE);
                                heightSeekBar.setVisibility(View.GONE);
                                iconController.setVisibility(View.GONE);
                                routeController.setVisibility(View.GONE);
                                playController.setVisibility(View.GONE);
                                presetName.setText("");
                                presetController.setVisibility(View.GONE);
                                saveMapController.setVisibility(View.VISIBLE);

                                lockNavigation();
                                break;
                            // 再生中
                            case MapFragment.MapStatus.DRILL_PLAYBACK:
                                // During playback the map-control and route rows are hidden and
                                // the player row is shown. The play button shows ic_goo_61 while
                                // playing and ic_goo_60 otherwise, and the drawer stays usable.
                                waitingBar.setVisibility(View.GONE);
                                centerButton.setVisibility(View.GONE);
                                infoBox.setText(fragment.getInfoBoxMessage());
                                infoBox.setCompoundDrawablesWithIntrinsicBounds(fragment.getInfoBoxIcon(), null, null, null);
                                infoBox.setVisibility(View.VISIBLE);
                                infoBox.setSelected(true);
                                playBox.setText(fragment.getDrillPlaybackInfoMessage());
                                playBox.setVisibility(View.VISIBLE);
                                heightButton.setBackgroundResource(fragment.getCurrentMapTile() == MapFragment.MapTile.GSI_RELIEF ? R.drawable.btn_icon_on : R.drawable.btn_icon);
                                heightButton.setVisibility(View.VISIBLE);
                                altitudeBox.setText(fragment.getAltitudeBoxMessage());
                                altitudeBox.setVisibility(View.VISIBLE);
                                heightSeekBar.setVisibility(View.VISIBLE);
                                iconController.setVisibility(View.GONE);
                                routeController.setVisibility(View.GONE);
                                playButton.setImageResource(fragment.isDrillPlaybackPlaying() ? R.drawable.ic_goo_61 : R.drawable.ic_goo_60);
                                playController.setVisibility(View.VISIBLE);
                                presetController.setVisibility(View.GONE);
                                saveMapController.setVisibility(View.GONE);

                                unlockNavigation();
                                break;
                        }
                    }
                }
            });
        }
    }
}
