/*
 * Runs the app's main screen: a toolbar, a navigation drawer, and a ViewPager with home, disaster
 * information and SNS tabs. onCreate first restores or reads the alert flag and start URL. It then
 * records in app preferences which alliance apps are installed, and builds the toolbar, drawer and
 * pager. Drawer choices that open a settings or console screen only store an Intent in
 * mDispatchIntent; that screen starts once the drawer has finished closing. Each onStart walks the
 * location permission flow and starts LocationService once fine location is granted, and each
 * onResume registers for FCM when Play Services is available.
 */
package jp.ne.gallenor.bousai.bousaiapp.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.databinding.DataBindingUtil;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.bousaiapp.C;
import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.PushEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.models.PushModel;
import jp.ne.gallenor.bousai.bousaiapp.fragments.HomeFragment;
import jp.ne.gallenor.bousai.bousaiapp.models.pagers.PageItem;
import jp.ne.gallenor.bousai.bousaiapp.views.adapters.BousaiFragmentPagerAdapter;
import jp.ne.gallenor.bousai.databinding.CommonActivityHideTabNavBinding;
import jp.ne.gallenor.bousai.lib.bousai.BaseAPI;
import jp.ne.gallenor.bousai.lib.bousai.GetWarningMessage;
import jp.ne.gallenor.bousai.lib.helpers.RequestHelperInterface;
import jp.ne.gallenor.bousai.lib.utils.LocaleUtils;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;
import jp.ne.gallenor.bousai.lib.utils.PermissionUtils;
import jp.ne.gallenor.bousai.lib.utils.PlayServicesUtils;
import jp.ne.gallenor.bousai.location.LocationService;

import org.json.JSONObject;

public class MenuActivity extends BousaiActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Assigned in onCreate; every view access below depends on that having run.
     */
    public CommonActivityHideTabNavBinding binding;
    /**
     * Holds the screen to open after the drawer closes. onNavigationItemSelected clears it first,
     * so a pending choice is replaced by the newest one, and dispatchIntent resets it after
     * starting.
     */
    public Intent mDispatchIntent = null;
    /**
     * Picks the target in onEndCommunication: true opens the alert detail web page, false opens
     * PushDetailActivity; saved under "a2".
     */
    public boolean isAlertMode;
    /**
     * Message id that onEndCommunication opens once and then sets to null; saved under "a1".
     */
    public String startUrl;
    public FirebaseAnalytics analytics;

    /**
     * Registered as a field initializer so registration happens before the activity starts, as the
     * Activity Result API requires; the result goes to onFineLocationPermissionResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public ActivityResultLauncher<String> fineLocationLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> onFineLocationPermissionResult(isGranted));

    /**
     * Its result is not used: LocationService was already started when fine location was granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public ActivityResultLauncher<String> backgroundLocationLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> {
                // No action needed here.
            });

    /**
     * On denial nothing happens until the next onStart runs the permission check again.
     */
    private void onFineLocationPermissionResult(Boolean granted) {
        if (granted) {
            startService(new Intent(this, LocationService.class));
            launchBackgroundLocationRequest();
        }
    }

    /**
     * Reached when the system says a rationale should be shown and the user taps the dialog's
     * positive button.
     */
    private void onFineLocationRationaleAccepted(DialogInterface dialog, int which) {
        launchFineLocationRequest();
    }

    /**
     * Reached on the first-ever prompt, after app_pref_is_confirm_location_message has been set.
     */
    private void onFineLocationPromptAccepted(DialogInterface dialog, int which) {
        launchFineLocationRequest();
    }

    /**
     * Below M this goes through PermissionUtils with request code 1, so the answer arrives in
     * onRequestPermissionsResult, not in a launcher.
     */
    private void onLegacyRationaleAccepted(DialogInterface dialog, int which) {
        requestFineLocationPermission();
    }

    /**
     * NavigationView の選択を処理する
     */
    @Override
    @SuppressWarnings("StatementWithEmptyBody")
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
            mDispatchIntent = null;
            // Unmatched ids fall through with mDispatchIntent still null, so closing the drawer
            // then opens nothing.
            switch (item.getItemId()) {
                case R.id.menu_navigation_home:
                    LogUtils.d("menu_navigation_home");
                    // Index 0 is the home page because it is the first item added to the pager
                    // adapter in onCreate.
                    binding.viewpager.setCurrentItem(0);
                    break;
                case R.id.menu_navigation_latest_push:
                    // 避難指示などの最新情報を取得
                    LogUtils.d("menu_navigation_latest_push");
                    // 通信して最新情報を更新
                    createRequest().request(GetWarningMessage.getRequest())
                            .successCallback(new RequestHelperInterface.SuccessCallback() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    List<PushEntity> entities = GetWarningMessage.getEnties(response);
                                    // Stores at most the first five entries; each one is deleted
                                    // by push_id before insertion, so fetching again replaces rows
                                    // instead of duplicating them. With 8 entries, indices 0–4 are
                                    // stored; with 3, the loop breaks at i = 3.
                                    for (int i=0; i < 5; i++) {
                                        if (i < entities.size()) {
                                            PushModel.delete(G.libDb, entities.get(i).push_id);
                                            PushModel.insert(G.libDb, entities.get(i));
                                        } else {
                                            break;
                                        }
                                    }
                                    FragmentManager fragmentManager = getSupportFragmentManager();
                                    List<Fragment> fragmentList = fragmentManager.getFragments();
                                    // Only attached HomeFragments are refreshed, and the toast
                                    // shows once for each one found; if none is attached, there is
                                    // neither a refresh nor a toast.
                                    for (Fragment fragment : fragmentList) {
                                        if (fragment instanceof HomeFragment) {
                                            ((HomeFragment) fragment).makeList();
                                            showToast(getResources().getString(R.string.debug_latest_push_complete), Toast.LENGTH_SHORT);
                                        }
                                    }
                                }
                            })
                            .enqueue();
                    break;
                case R.id.menu_navigation_pref_prep:
                    LogUtils.d("menu_navigation_pref_prep");
                    // Deferred: dispatchIntent starts it from onDrawerClosed.
                    mDispatchIntent = new Intent(MenuActivity.this, PrefPreparationsActivity.class);
                    break;
                case R.id.menu_navigation_pref_push:
                    LogUtils.d("menu_navigation_pref_push");
                    mDispatchIntent = new Intent(MenuActivity.this, PrefPushActivity.class);
                    break;
                case R.id.menu_navigation_help:
                    LogUtils.d("menu_navigation_help");
                    // Unlike the settings entries, help starts immediately instead of waiting for
                    // the drawer to close.
                    Intent intent = new Intent(MenuActivity.this, WebContentsActivity.class);
                    intent.putExtra(WebContentsActivity.ARG_INT_TITLE_TEXT_COLOR, ContextCompat.getColor(this, android.R.color.white));
                    intent.putExtra(WebContentsActivity.ARG_INT_BACKGROUND_COLOR, ContextCompat.getColor(this, R.color.key_color));
                    intent.putExtra(WebContentsActivity.ARG_STR_TITLE, getString(R.string.navi_help));
                    // G.helpUrl is used as a format string with the current language code
                    // substituted.
                    String url = String.format(G.helpUrl, LocaleUtils.getCurrentLanguageCode());
                    intent.putExtra(WebContentsActivity.ARG_STR_URL, url);
                    startActivity(intent);
                    break;
                case R.id.menu_navigation_terms_of_service:
                    LogUtils.d("menu_navigation_terms_of_service");
                    dispatchContentsActivity(C.Cid.HELP_LICENSE,
                            getString(R.string.navi_term_of_used));
                    break;
                case R.id.menu_navigation_open_source:
                    LogUtils.d("menu_navigation_open_source");
                    dispatchContentsActivity(C.Cid.HELP_OPENLICENSE,
                            getString(R.string.navi_open_source));
                    break;
                case R.id.menu_navigation_debug_console:
                    LogUtils.d("menu_navigation_debug_console");
                    mDispatchIntent = new Intent(MenuActivity.this, EventConsoleActivity.class);
                    break;
            }

        // Keeps the drawer from leaving a highlighted selection; closeDrawers then triggers
        // onDrawerClosed, which starts any stored Intent.
        item.setCheckable(false);
        binding.drawerLayout.closeDrawers();
        return true;
    }

    /**
     * Does nothing when no Intent is pending; the reset keeps a later drawer close from reopening
     * the same screen.
     */
    public void dispatchIntent() {
        if (mDispatchIntent != null) {
            startActivity(mDispatchIntent);
            mDispatchIntent = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.dMethodName();
        analytics = FirebaseAnalytics.getInstance(this);
        // Saved state takes precedence over the launching Intent. After recreation startUrl stays
        // null once it has been consumed, even though getIntent would still carry it.
        if (savedInstanceState != null) {
            isAlertMode = savedInstanceState.getBoolean("a2", false);
            startUrl = savedInstanceState.getString("a1", null);
        }
        else {
            isAlertMode = getIntent().getBooleanExtra("isAlert", false);
            startUrl = getIntent().getStringExtra("startUrl");
        }
        // Every alliance flag is reset to false before the installed-package scan, so an app
        // removed since the last launch does not keep a true flag.
        for (String app : C.Alliance.APPS) {
            LogUtils.i("found the alliance application = " + app);
            G.appPrefs.setBoolean("app_pref_tie_up_apps_" + app, false);
        }
        // A package counts only when its name exactly matches an entry in C.Alliance.APPS.
        List<ApplicationInfo> list = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo appInfo : list) {
            for (String app : C.Alliance.APPS) {
                if (app.contentEquals(appInfo.packageName)) {
                    LogUtils.i("found the alliance application = " + app);
                    G.appPrefs.setBoolean("app_pref_tie_up_apps_" + app, true);
                }
            }
        }
        // Sends a communication log entry with a fixed label on every creation, including
        // recreations.
        sendCommunicationLog("\u30a2\u30d7\u30ea\u8d77\u52d5");
        // Sets the binding; everything below that touches views depends on it.
        binding = DataBindingUtil.setContentView(this, R.layout.common_activity_hide_tab_nav);
        setSupportActionBar(binding.toolbar);
        binding.toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.key_color));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.common_0001));
            getSupportActionBar().setIcon(R.drawable.ic_goo);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
        }
        // Snackbar を表示させるために必要
        initSnackbar(binding.coordinatorLayout);
        // The menu is inflated here, so it must come before the findItem lookup of
        // menu_app_version.
        binding.navView.inflateMenu(R.menu.navigation_bousai);
        // NavigationView にリスナーを登録
        binding.navView.setNavigationItemSelectedListener(this);
        // 中身があるヘッダーを作りたい場合
        binding.navView.inflateHeaderView(R.layout.nav_header);
        // バージョン情報を表示
        MenuItem item = binding.navView.getMenu().findItem(R.id.menu_app_version);
        // Fills the version name into the navi_app_version format string.
        item.setTitle(getString(R.string.navi_app_version, "" + G.versionName));
        // ドロワーにリスナーを登録
        binding.drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Closing the drawer is the single point where a deferred drawer choice is
                // started.
                LogUtils.d("Drawer closed.");
                dispatchIntent();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // 状態が変化したときに呼び出される
                // newState には DrawerLayout.STATE_IDLE, DrawerLayout.STATE_DRAGGING, DrawerLayout.STATE_SETTLING のいずれかが入る
            }
        });


        // Pager viewのセットアップ
        BousaiFragmentPagerAdapter fragmentPagerAdapter = new BousaiFragmentPagerAdapter(
                getSupportFragmentManager());
        // The order of addItem calls fixes the tab order; home must stay first for the
        // menu_navigation_home case.
        fragmentPagerAdapter.addItem(new PageItem(getString(R.string.tab_home), PageItem.HOME));
        fragmentPagerAdapter.addItem(new PageItem(getString(R.string.tab_disaster_information),
                PageItem.BOUSAI));
        fragmentPagerAdapter.addItem(new PageItem(getString(R.string.tab_sns), PageItem.SNS));
        binding.viewpager.setAdapter(fragmentPagerAdapter);
        // ViewPagerを適用
        binding.tabs.setupWithViewPager(binding.viewpager);
        binding.tabs.setBackgroundColor(ContextCompat.getColor(this, R.color.key_color));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new Intent. startUrl is overwritten
        // even when the extra is absent, which drops any unconsumed id.
        setIntent(intent);
        startUrl = getIntent().getStringExtra("startUrl");
        isAlertMode = getIntent().getBooleanExtra("isAlert", false);
    }

    /**
     * Consumes startUrl once. In alert mode it builds a query URL from the API base, the id, the
     * API key and the stored registration id (empty if none); for id 42 that is
     * "…detailMessage?id=42&key=…&device_code=…". That URL opens in WebContentsActivity with
     * JavaScript enabled; otherwise the id goes to PushDetailActivity.
     */
    public void onEndCommunication() {
        if (startUrl != null) {
            if (isAlertMode) {
                String urlStr = BaseAPI.getUrl() + "GetLalertMessage/detailMessage?";
                urlStr = urlStr + "id=" + startUrl;
                urlStr = urlStr + "&key=" + BaseAPI.getAPIKey();
                urlStr = urlStr + "&device_code=" + G.libPrefs.getString("lib_pref_gcm_registration_id", "");
                Intent intent = new Intent(this, WebContentsActivity.class);
                intent.putExtra(WebContentsActivity.ARG_STR_URL, urlStr);
                intent.putExtra(WebContentsActivity.ARG_BOOL_JS_ENABLE, true);
                intent.putExtra(WebContentsActivity.ARG_BOOL_CHECK_OPEN_VIEW, false);
                intent.putExtra(WebContentsActivity.ARG_STR_TITLE, getString(R.string.contents_title_0008));
                intent.putExtra(WebContentsActivity.ARG_INT_TITLE_TEXT_COLOR, ContextCompat.getColor(this, android.R.color.white));
                intent.putExtra(WebContentsActivity.ARG_INT_BACKGROUND_COLOR, ContextCompat.getColor(this, R.color.key_color));
                startActivity(intent);
            }
            else {
                Intent intent = new Intent(this, PushDetailActivity.class);
                intent.putExtra("startUrl", startUrl);
                startActivity(intent);
            }
            // Cleared so that a later call does not open the same message again.
            startUrl = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtils.dMethodName();
        // The keys must match those read in onCreate.
        outState.putBoolean("a2", isAlertMode);
        outState.putString("a1", startUrl);
    }

    @Override
    public void onStart() {
        super.onStart();
        // API 23 and above use the launcher flow; older versions use the PermissionUtils
        // request-code flow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkLocationPermission();
        } else {
            checkLocationPermissionLegacy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so token registration is attempted each time the screen returns to
        // the foreground.
        if (PlayServicesUtils.checkGooglePlayServices(this)) {
            // Google Play Services APKが使えるので FCM の登録を開始する。
            registerFcmTokenInBackground(); // Google Play Services 利用可
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the one used by requestFineLocationPermission and
        // checkLocationPermissionLegacy; other codes are ignored.
        switch (requestCode) {
            case 1:
                if (PermissionUtils.isGranted(grantResults)) {
                    startService(new Intent(this, LocationService.class));
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home にはActivityのアイコンが割り当てられている
        if (item.getItemId() == android.R.id.home) {
            // ドロワーを開く
            binding.drawerLayout.openDrawer(GravityCompat.START);
            // Returning true consumes the home tap so super does not also handle it.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Logs a SELECT_CONTENT event with the id converted to a string and content type "text"; it is
     * skipped when analytics is still null, which is the case before onCreate.
     */
    public void sendFirebaseAnalytics(int id, String name) {
        if (analytics != null) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(id));
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final void launchBackgroundLocationRequest() {
        // The grant or denial is ignored by backgroundLocationLauncher's callback.
        backgroundLocationLauncher.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /**
     * If already granted, it starts the service. If a rationale is due, it shows the dialog and
     * requests on the positive button. Otherwise it shows the dialog the first time ever and
     * requests directly after that. The confirm flag is written before the dialog appears, so
     * dismissing it still counts as shown.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void checkLocationPermission() {
        if (PermissionUtils.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            startService(new Intent(this, LocationService.class));
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            showLocationRationaleDialog((dialog, which) -> onFineLocationRationaleAccepted(dialog, which));
        } else {
            boolean isConfirm = G.appPrefs.getBoolean("app_pref_is_confirm_location_message", false);
            if (isConfirm) {
                launchFineLocationRequest();
            } else {
                G.appPrefs.setBoolean("app_pref_is_confirm_location_message", true);
                showLocationRationaleDialog((dialog, which) -> onFineLocationPromptAccepted(dialog, which));
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final void launchFineLocationRequest() {
        fineLocationLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public final void requestFineLocationPermission() {
        PermissionUtils.requestPermission(this, 1,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Treated as granted only when both fine and background location are held; otherwise only fine
     * location is requested, with code 1.
     */
    public final void checkLocationPermissionLegacy() {
        if (PermissionUtils.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            startService(new Intent(this, LocationService.class));
        } else {
            boolean isConfirm = G.appPrefs.getBoolean("app_pref_is_confirm_location_message", false);
            if (isConfirm) {
                PermissionUtils.requestPermission(this, 1,
                        Manifest.permission.ACCESS_FINE_LOCATION);
            } else {
                G.appPrefs.setBoolean("app_pref_is_confirm_location_message", true);
                showLocationRationaleDialog((dialog, which) -> onLegacyRationaleAccepted(dialog, which));
            }
        }
    }

    /**
     * There is only a positive button, so dismissing the dialog calls no listener and nothing is
     * requested until the next onStart.
     */
    public final void showLocationRationaleDialog(DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getString(R.string.common_0023));
        builder.setMessage(getString(R.string.msg_i_0012));
        builder.setPositiveButton(getString(R.string.common_button_006), listener);
        builder.show();
    }
}
