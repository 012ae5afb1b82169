/*
 * Sets up process-wide state when the application starts and exposes it through public static
 * fields for other code to read. onCreate fills them in this order: the two preference stores, the
 * database, the screen density, package version data, a shared OkHttpClient that logs each
 * response body, and settings from the manifest's meta-data. onTerminate closes the database that
 * onCreate opened.
 */
package jp.ne.gallenor.bousai;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.multidex.MultiDexApplication;

import java.io.IOException;

import jp.ne.gallenor.bousai.bousaiapp.db.LibDatabase;
import jp.ne.gallenor.bousai.bousaiapp.db.LibDatabaseHelper;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;
import jp.ne.gallenor.bousai.lib.utils.PreferencesUtils;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class G extends MultiDexApplication {

  public static PreferencesUtils appPrefs;
  public static PreferencesUtils libPrefs;
  public static LibDatabase libDb;
  public static float scale;
  public static OkHttpClient httpClient;
  public static String productType;
  public static String licenceKey;
  public static String appCode;
  public static String apiKey;
  public static String serverURL;
  public static String serverStaticURL;
  public static String mapServerURL;
  public static String mapApiKey;
  public static Double mapDefaultLat;
  public static Double mapDefaultLng;
  public static int versionCode;
  public static String versionName;
  public static String packageName;
  public static String dynamicContentUrl;
  public static String helpUrl;

  @Override
  public void onCreate() {
    super.onCreate();
    LogUtils.dMethodName();

    // File names come from the class's simple name, giving G.app and G.lib. Renaming the class
    // would point both stores at new, empty files.
    appPrefs = new PreferencesUtils(getSharedPreferences(G.class.getSimpleName() + ".app", Context.MODE_PRIVATE));
    libPrefs = new PreferencesUtils(getSharedPreferences(G.class.getSimpleName() + ".lib", Context.MODE_PRIVATE));

    LibDatabaseHelper libDatabaseHelper = new LibDatabaseHelper(getApplicationContext());
    // One writable connection is opened here and shared through libDb for the life of the process;
    // onTerminate closes it.
    libDb = LibDatabase.open(libDatabaseHelper.getWritableDatabase());

    // Display density factor: 2.0 means one dp spans two pixels.
    scale = getResources().getDisplayMetrics().density;

    PackageManager pm = getApplicationContext().getPackageManager();
    if (pm != null) {
      PackageInfo pi;
      try {
        pi = pm.getPackageInfo(getApplicationContext().getPackageName(), 0);
        versionName = pi.versionName;
        versionCode = pi.versionCode;
        packageName = pi.packageName;
      } catch (PackageManager.NameNotFoundException e) {
        LogUtils.w(e.getMessage());
      }
    }

    // OkHttpClient response log.
    Interceptor logInterceptor = new Interceptor() {
      @Override
      public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The request runs first so that its response can be logged before it is handed back to
        // the caller.
        Response response = chain.proceed(request);
        // peekBody copies at most the first 1 MiB for the log and leaves the body unread, so
        // callers still receive the original bytes, streamed, whatever their type or size.
        String json = response.peekBody(1024 * 1024).string();
        LogUtils.d("response = " + json);
        return response;
      }
    };
    // A single client carrying the log interceptor is shared through httpClient.
    httpClient = new OkHttpClient.Builder().addInterceptor(logInterceptor).build();

    // get data from AndroidManifest.xml.
    try {
      // The GET_META_DATA flag is what makes the returned ApplicationInfo carry a filled metaData
      // bundle.
      ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
      productType = appInfo.metaData.getString("jp.ne.gallenor.bousai.lib.ProductType");
      licenceKey = appInfo.metaData.getString("jp.ne.gallenor.bousai.lib.licenceKey");
      appCode = appInfo.metaData.getString("jp.ne.gallenor.bousai.lib.appCode");
      apiKey = appInfo.metaData.getString("jp.ne.gallenor.bousai.lib.apiKey");
      serverURL = appInfo.metaData.getString("jp.ne.gallenor.bousai.lib.serverUrl");
      serverStaticURL = appInfo.metaData.getString("jp.ne.gallenor.bousai.lib.serverStaticUrl");
      mapServerURL = appInfo.metaData.getString("jp.ne.gallenor.bousai.lib.MapServerUrl");
      mapApiKey = appInfo.metaData.getString("jp.ne.gallenor.bousai.lib.MapApiKey");

      String mapDefaultLatLng = appInfo.metaData.getString("jp.ne.gallenor.bousai.lib.MapDefaultLatLng");
      if (mapDefaultLatLng != null && !mapDefaultLatLng.isEmpty()) {
        // Expects "lat,lng". For "35.0, 139.5" the split gives "35.0" and " 139.5", and trim lets
        // both parse to 35.0 and 139.5. A missing or empty value leaves both fields null.
        String latlng[] = mapDefaultLatLng.split(",");
        mapDefaultLat = Double.parseDouble(latlng[0].trim());
        mapDefaultLng = Double.parseDouble(latlng[1].trim());
      }

      dynamicContentUrl = appInfo.metaData.getString("jp.ne.gallenor.bousai.lib.dynamicContentsUrl");
      helpUrl = appInfo.metaData.getString("jp.ne.gallenor.bousai.lib.helpUrl");

      LogUtils.d("productType: " + productType);
    } catch (PackageManager.NameNotFoundException e) {
      // When the lookup fails, none of the manifest-derived fields are assigned, so they stay
      // null.
      LogUtils.e("AndroidマニフェストファイルにAcmeライブラリに必要な情報がありません。");
    }
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
    libDb.close();
  }
}
