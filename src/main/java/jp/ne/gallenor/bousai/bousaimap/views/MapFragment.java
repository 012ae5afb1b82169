/*
 * Runs the map screen as a fragment whose WebView shows a local map page. Java drives the page by
 * loading "javascript:" URLs through loadJavascript, and the page answers through the NMJSI
 * bridge, whose callbackReceiver passes JSON events to handleJsEvent. Both directions share public
 * state fields (mapStatus, selectedGeometry, route and drill playback fields), which the host
 * activity reads through the getters after each VIEW_UPDATE_REQUEST sent to eventListener. Scripts
 * need the page to be loaded first: onPageFinished runs initializeMapScript and moves mapStatus
 * from PREPARE to MAP, and current-location updates that arrive earlier are held in currentLatLng.
 * Dialogs opened with setTargetFragment report back through onDialogClosedWithPositive by request
 * code, and the memo editor reports through onActivityResult.
 */
package jp.ne.gallenor.bousai.bousaimap.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.R;
import jp.ne.gallenor.bousai.bousaiapp.db.BousaiDatabaseHelper;
import jp.ne.gallenor.bousai.bousaiapp.db.Database;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.DrillEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.LocationEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.MemoEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.PresetEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.models.DrillModel;
import jp.ne.gallenor.bousai.bousaiapp.db.models.LocationModel;
import jp.ne.gallenor.bousai.bousaiapp.db.models.MemoModel;
import jp.ne.gallenor.bousai.bousaiapp.db.models.PresetModel;
import jp.ne.gallenor.bousai.bousaimap.C;
import jp.ne.gallenor.bousai.bousaimap.controllers.MapActivity;
import jp.ne.gallenor.bousai.bousaimap.controllers.MemoActivity;
import jp.ne.gallenor.bousai.bousaimap.models.GeometryModel;
import jp.ne.gallenor.bousai.bousaimap.tasks.MapSaveTask;
import jp.ne.gallenor.bousai.bousaimap.utils.CommonUtils;
import jp.ne.gallenor.bousai.bousaimap.utils.GeometryUtils;
import jp.ne.gallenor.bousai.bousaimap.utils.HttpUtils;
import jp.ne.gallenor.bousai.lib.base.BaseActivity;
import jp.ne.gallenor.bousai.lib.base.BaseFragment;
import jp.ne.gallenor.bousai.lib.exceptions.ApplicationException;
import jp.ne.gallenor.bousai.lib.utils.LocaleUtils;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request codes given to setTargetFragment throughout this class are the numbers that
 * onDialogClosedWithPositive branches on (1 to 8, 10, 11 and 12).
 */
public class MapFragment extends BaseFragment implements DialogCallbackListener {

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
    // resetState runs before inflating, so each new view starts in PREPARE with no selection,
    // route or playback. It also reloads destGeometry from preferences when a drill is running,
    // and it can throw ApplicationException if that stored GeoJSON does not parse.
    resetState();
    View view = inflater.inflate(R.layout.fragment_map, container, false);

    // webView is a static field, so the WebView from the most recent onCreateView is the one that
    // every loadJavascript call reaches.
    webView = view.findViewById(R.id.map_webView);
    setupWebView();
    bindViewListeners(view);
    // 高さスライダー
    SeekBar seekBar = view.findViewById(R.id.map_sbAltitude);
    // Max 41 with progress 0 gives 42 slider positions. The listener maps progress p to
    // altitudeProgress p - 1, so 0 means no height filter (-1) and 41 means height 40.
    seekBar.setMax(41);
    seekBar.setProgress(0);
    seekBar.setRotation(270);// スライダーを縦方向にレイアウト
    Point screenSize = new Point();
    getActivity().getWindowManager().getDefaultDisplay().getSize(screenSize);
    Rect rectHeight = new Rect();
    ImageButton btHeight = view.findViewById(R.id.map_ibHeight);
    btHeight .getGlobalVisibleRect(rectHeight);
    ViewGroup.LayoutParams layoutParams = seekBar.getLayoutParams();
    // Because the bar is rotated, its width becomes its on-screen height. It is set to half the
    // screen height minus 16 px; for example, a 1920 px tall screen gives 944 px.
    layoutParams.width = screenSize.y / 2 - 16;
    seekBar.setLayoutParams(layoutParams);
    // The offsets are in the parent's coordinates. On a 1080 px wide screen the x shift is 540 -
    // 180 - 8 = 352 px, and on a 1920 px tall screen the y shift is -96 px.
    seekBar.setTranslationX(screenSize.x / 2 - screenSize.x / 6 - 8);
    seekBar.setTranslationY(-screenSize.y / 20);
    // テキストフィールドのスクロール
    TextView tvInformation = view.findViewById(R.id.map_tvInformation);
    tvInformation.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    // 結果を返して終了
    return view;
  }

  /**
   * Sets up the WebView once per view: JavaScript and geolocation are enabled, the NMJSI bridge is
   * registered, and clients are installed that react to page loads, external links and location
   * prompts.
   */
  @SuppressLint("SetJavaScriptEnabled")
  public final void setupWebView() {
    webView.setWebViewClient(new WebViewClient());
    webView.setVerticalScrollbarOverlay(true);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setGeolocationEnabled(true);
    webView.getSettings().setAppCacheEnabled(true);
    MapJSInterface intf = new MapJSInterface();
    // The page calls NMJSI.callbackReceiver with a JSON string. The interface is added before the
    // loadUrl in onActivityCreated, so the object exists when the page loads.
    webView.addJavascriptInterface(intf, "NMJSI");
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // pageLoaded stays false until the first onPageFinished. Only the first start of the local
        // map URL triggers a refresh here, and later navigations are ignored.
        if (!pageLoaded) {
          if (url.equals(C.Url.LOCAL_GOOGLEMAP)) {
            eventListener.eventListener(FragmentEventListener.VIEW_UPDATE_REQUEST, null);
          }
        }
      }
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // http and https links are passed to an ACTION_VIEW intent and return true, so the WebView
        // stays on the map page. Any other scheme is left for the WebView to load.
        if (url.startsWith("http://") || url.startsWith("https://")) {
          Uri webpage = Uri.parse(url);
          Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
          startActivity(intent);
          return true;
        }
        return false;
      }
      @Override
      public void onPageFinished(WebView view, String url) {
        // This guard makes setup run once per resetState. initializeMapScript sends the start
        // position and settings to the page. mapStatus then leaves PREPARE, so
        // callJsPlotCurrentMarker stops holding positions back, and a location that arrived
        // earlier is plotted now.
        if (!pageLoaded) {
          pageLoaded = true;
          initializeMapScript();
          mapStatus = MapStatus.MAP;
          eventListener.eventListener(FragmentEventListener.VIEW_UPDATE_REQUEST, null);
          if (currentLatLng != null) {
            callJsPlotCurrentMarker(currentLatLng, C.MarkerDirection.UNKNOWN);
          }
        }
      }
    });
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onGeolocationPermissionsShowPrompt(String origin,
                                                     GeolocationPermissions.Callback callback) {
        // Grants geolocation to any origin that asks. retain is false, so the grant is not stored
        // and this handler runs again on later requests.
        callback.invoke(origin, true, false);
      }
    });
  }

  // リスナーを設定する
  public final void bindViewListeners(View pView) {
    // 地点検索
    pView.findViewById(R.id.map_ibGeocoding).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            onGeocodingClicked();
          }
        });
    // 地図中心周囲の避難所・警戒区域検索
    pView.findViewById(R.id.map_ibNear).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            requestNearbyList();
          }
        });
    // メモ作成
    pView.findViewById(R.id.map_ibNote).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            openMemoEditor();
          }
        });
    // 現在地に移動
    pView.findViewById(R.id.map_ibMyLocation).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            moveToCurrentLocation();
          }
        });
    // 防災訓練
    pView.findViewById(R.id.map_ibDrill).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            showDrillDialog();
          }
        });
    // 経路検索
    pView.findViewById(R.id.map_ibRoute).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            toggleRouteSearch();
          }
        });
    // 地図切替
    pView.findViewById(R.id.map_ibHeight).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            toggleMapTile();
          }
        });
    // 高さスライダー
    SeekBar seekBar = pView.findViewById(R.id.map_sbAltitude);
    // Dragging updates the information text on every step, but markers are refiltered only once,
    // when the drag ends. A setProgress(0) from clearWebCache that reaches onProgressChanged also
    // ends up setting altitudeProgress to -1.
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // 情報表示を更新
        altitudeProgress = progress - 1;
        eventListener.eventListener(FragmentEventListener.VIEW_UPDATE_REQUEST, null);
      }
      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // スライダー値によるマーカーのVisible更新
        filterMarkers();
      }
    });
    // 再生＆ポーズ
    pView.findViewById(R.id.map_ibPlay).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            togglePlayback();
          }
        });
    // 防災訓練再生終了
    pView.findViewById(R.id.map_ibPlayerClose).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            closeDrillPlayback();
          }
        });
    // 再生スライダー
    SeekBar playbackSeekBar = pView.findViewById(R.id.map_sbPlay);
    // A drag pauses automatic playback. onStartTrackingTouch saves drillPlaying in this listener's
    // own isPlaying field and clears it, and onStopTrackingTouch restores it, so
    // updateDrillPlaybackProgress does not move the marker while the thumb is held.
    playbackSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      public boolean isPlaying = false;
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress p indexes drillLocations directly. With the max set to the location count, p
        // equal to the size is the finished state, which getDrillPlaybackInfoMessage shows using
        // the last location.
        drillPlaybackProgress = progress;
        // 情報表示を更新
        eventListener.eventListener(FragmentEventListener.VIEW_UPDATE_REQUEST, null);
        // Only user drags move the marker here; otherwise updateDrillPlaybackProgress plots it.
        // The size check skips p == size, because there is no location at that index.
        if (fromUser) {
          // スライダー位置にマーカーを移動
          if (drillLocations != null &&
              drillPlaybackProgress < drillLocations.size()) {
            plotDrillPlaybackMarker(new LatLng(
                drillLocations.get(drillPlaybackProgress).latitude,
                drillLocations.get(drillPlaybackProgress).longitude));
          }
        }
      }
      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        isPlaying = drillPlaying;
        drillPlaying = false;
      }
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        drillPlaying = isPlaying;
      }
    });
    // プリセット選択画面のキャンセル
    pView.findViewById(R.id.map_bPresetCancel).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The soft keyboard opened for the preset name field is dismissed before the map
            // screen comes back.
            InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            returnToMapFromPreset();
          }
        });
    // プリセット選択画面の決定
    pView.findViewById(R.id.map_bPresetDecide).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // Saving is asynchronous. The page replies with a GET_POSITION_FOR_PRESET event that
            // carries the map centre, and handleJsEvent then inserts the preset at that point and
            // returns to the map.
            callJsGetCenter(JsEvent.GET_POSITION_FOR_PRESET);
          }
        });
    // 編集済地図選択画面のキャンセル
    pView.findViewById(R.id.map_bSaveMapCancel).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            returnToMapFromSaveMap();
          }
        });
    // 編集済地図選択画面の決定
    pView.findViewById(R.id.map_bSaveMapDecide).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The network check and MapSaveTask happen later, in handleJsEvent, when the page
            // returns the centre under GET_POSITION_FOR_SAVEMAP.
            callJsGetCenter(JsEvent.GET_POSITION_FOR_SAVEMAP);
          }
        });
  }

  /**
   * Request code for the preset-deleted callback. Its value 11 equals the memo editor's
   * startActivityForResult code, but the two arrive through different callbacks:
   * onDialogClosedWithPositive and onActivityResult.
   */
  public static final int DIALOG_PRESET_DELETED = 11;

  /**
   * One of the MapStatus values. It is PREPARE until the page finishes its first load, and then
   * MAP, DRILL_PLAYBACK, PRESET_SELECT or SAVEMAP_SELECT.
   */
  public int mapStatus = MapStatus.PREPARE;
  public int mapType = MapTile.GOOGLE_ROADMAP;// Map表示Tile種別
  /**
   * -1 means no height filter, and 0 to 40 come from the slider. searchNearby keeps only features
   * whose alt is at least this value, and the same number goes to plotMarker, filterMarkers and
   * requestRedrawMarkers.
   */
  public int altitudeProgress = -1;// 表示高さ
  /**
   * Set by the page's geometrySelected event. geometryUnselected clears it only when the ids
   * match, so an unselect for a different marker keeps the current selection.
   */
  public GeometryModel selectedGeometry = null;// 選択中のGeometry
  /**
   * Loaded from preferences in resetState or copied from selectedGeometry in drillStart, and
   * cleared by drillStop.
   */
  public GeometryModel destGeometry = null;// 防災訓練の目的地のGeometry
  public boolean routeDisplayed = false;// 経路表示中か否か
  public boolean drillPlaying = false;// 防災訓練再生中か否か
  /**
   * Index in drillLocations of the next location to plot. It equals drillLocations.size() once
   * playback has reached the end.
   */
  public int drillPlaybackProgress = 0;// 防災訓練再生のプログレス
  public DrillEntity drillEntity = null;// 再生中の防災訓練モデル
  public List<LocationEntity> drillLocations = null;// 再生中の訓練のLocation配列
  /**
   * Holds a position that arrived while mapStatus was PREPARE, so that onPageFinished can plot it
   * once the map is set up.
   */
  public LatLng currentLatLng = null;// マップ非表示中に更新された現在地
  /**
   * Reset to false by resetState, which lets the next load of the local map page run the
   * first-load path again.
   */
  public boolean pageLoaded = false;// Mapページロード完了状態か否か

  public final int getCurrentMapStatus() {
    return mapStatus;
  }

  public final int getCurrentMapTile() {
    return mapType;
  }

  // 高さ情報表示エリアのオルタネートメッセージ
  public final String getAltitudeBoxMessage() {
    String ret;
    // For example, slider progress 11 gives altitudeProgress 10, which is formatted into map_0003.
    // At progress 0 the value is -1 and map_0002 is shown instead.
    if (altitudeProgress == -1) {
      ret = getString(R.string.map_0002);
    } else {
      ret = getString(R.string.map_0003, String.valueOf(altitudeProgress));
    }
    return ret;
  }

  public final boolean isGeometrySelected() {
    return selectedGeometry != null;
  }

  public boolean isDrillStarted() {
    // A drill counts as started only when the flag and the stored destination GeoJSON are both
    // present. A set flag with no stored destination reads as not started.
    return G.appPrefs.getBoolean(C.PrefKey.IS_DRILL, false) &&
        G.appPrefs.getString(C.PrefKey.DRILL_DESTINATION_GEOJSON,
            null) != null;
  }

  public final boolean isRouteDisplayed() {
    return routeDisplayed;
  }

  public final boolean isDrillPlaybackPlaying() {
    return drillPlaying;
  }

  public final int getDrillPlaybackProgress() {
    return drillPlaybackProgress;
  }

  // 情報表示エリアのオルタネートメッセージ
  public final String getInfoBoxMessage() {
    String ret = "";
    // Playback takes priority, then the selection, then an active drill's destination. With a
    // drill running and a marker selected, both names are shown. With a drill running but
    // destGeometry null, the result stays empty.
    if (mapStatus == MapStatus.DRILL_PLAYBACK && drillEntity != null) {
      // 防災訓練再生中
      ret += getString(R.string.map_0040, drillEntity.name);
    } else if (isGeometrySelected()) {
      if (isDrillStarted()) {
        if (destGeometry != null) {
          ret += getString(R.string.map_0059, selectedGeometry.name, destGeometry.name);
        }
      } else {
        ret += getString(R.string.map_0001, selectedGeometry.name);
      }
    } else if (isDrillStarted()) {
      if (destGeometry != null) {
        ret += getString(R.string.map_0060, destGeometry.name);
      }
    }
    return ret;
  }

  // 情報表示エリアのアイコン
  public final Drawable getInfoBoxIcon() {
    // Uses the same priority as getInfoBoxMessage, except that the playback icon is shown even
    // when drillEntity is null. resId 0 means no icon, and null is returned.
    int resId = 0;
    if (mapStatus == MapStatus.DRILL_PLAYBACK) {
      resId = R.drawable.ic_goo_54;
    } else if (isGeometrySelected()) {
      resId = R.drawable.ic_goo_05;
    } else if (isDrillStarted()) {
      resId = R.drawable.ic_goo_08;
    }
    return (resId != 0)
            ? ResourcesCompat.getDrawable(getResources(), resId, null) : null;
  }

  // 地図表示のスクリプト
  public final String getMapTileScript() {
    // Returns a call without the "javascript:" prefix so it can be added inside a larger script.
    // When offline it also shows a toast each time it is called, including from
    // initializeMapScript and callJsSwitchMap.
    String ret = "";
    // 地図表示の処理
    if (!isNetworkConnected()) {
      // オフライン
      // メッセージを表示
      getBaseActivity().showToast(getString(R.string.map_0085));
      ret = "switchOfflineMap()";
    } else {
      // オンライン
      ret = "switchGoogleMap()";
    }
    return ret;
  }

  // ネットワーク接続状態の取得
  public final boolean isNetworkConnected() {
    // Returns false once the fragment is detached, so the background tasks that call this after
    // detaching treat it as offline.
    FragmentActivity activity = getActivity();
    boolean ret = false;
    if (activity == null) {
      return false;
    }
    // A connected network of any type counts. Whether the map servers can actually be reached is
    // not tested.
    NetworkInfo networkInfo = ((ConnectivityManager) getActivity()
        .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    if (networkInfo == null) {
      LogUtils.d("No network connection.");
    } else if (!networkInfo.isConnected()) {
      LogUtils.d("Network is not connected.");
    } else {
      ret = true;
      LogUtils.d("Network is connected. type:" + networkInfo.getTypeName());
    }
    return ret;
  }

  // 防災訓練再生中の情報表示エリアのオルタネートメッセージ
  public final String getDrillPlaybackInfoMessage() {
    String ret = "";
    if (mapStatus == MapStatus.DRILL_PLAYBACK) {
      // There are three cases: no locations left after filtering, a position inside the list, and
      // progress equal to size (finished), which reads the last entry. Progress beyond size leaves
      // the message empty.
      if (drillLocations != null && drillLocations.size() == 0) {
        ret = getString(R.string.map_0075);// 表示可能な訓練ログが無い場合
      } else if (drillLocations != null && drillLocations.size() > drillPlaybackProgress) {
        // Elapsed time since the first location is shown in whole minutes, hours included. For
        // example, 5,700,000 ms is 95 minutes and shows as "95".
        Long diffMillis = drillLocations.get(drillPlaybackProgress).utctime -
            drillLocations.get(0).utctime;
        // Integer division truncates; for example, 119,999 ms shows as 1 minute.
        String min = String.valueOf(diffMillis / (60*1000));
        // The date and the time are formatted separately and joined with no separator before going
        // into map_0041.
        String dateTime = DateUtils.formatDateTime(getActivity(),
            drillLocations.get(drillPlaybackProgress).utctime,
            DateUtils.FORMAT_SHOW_DATE) + DateUtils.formatDateTime(
            getActivity(), drillLocations.get(drillPlaybackProgress).utctime,
            DateUtils.FORMAT_SHOW_TIME);
        ret = getString(R.string.map_0041, dateTime, min);
      } else if (drillLocations != null && drillLocations.size() == drillPlaybackProgress) {
        // The size is at least 1 here because the empty case was handled above, so progress - 1 is
        // the last valid index. map_0076 takes the date and the time as separate arguments.
        Long diffMillis = drillLocations.get(drillPlaybackProgress - 1).utctime -
            drillLocations.get(0).utctime;
        String min = String.valueOf(diffMillis / (60*1000));
        String date = DateUtils.formatDateTime(getActivity(),
            drillLocations.get(drillPlaybackProgress - 1).utctime,
            DateUtils.FORMAT_SHOW_DATE);
        String time = DateUtils.formatDateTime(getActivity(),
            drillLocations.get(drillPlaybackProgress - 1).utctime,
            DateUtils.FORMAT_SHOW_TIME);
        ret = getString(R.string.map_0076, date, time, min);
      }
    }
    return ret;
  }

  // Map用WebView
  public static WebView webView;

  // MapActivityからattachされるリスナーをインスタンス変数として保持
  public FragmentEventListener eventListener;

  // MapFragment用のJS-Android間I/Fを定義
  public class MapJSInterface {
    public MapJSInterface() {
    }

    /**
     * WebView calls this from its JavaScript thread rather than the main thread. loadJavascript,
     * stopRouteDisplay and onRouteSearched post their view work with runOnUiThread.
     */
    @JavascriptInterface
    public void callbackReceiver(String msg) {
      // 再開中のActivityからFragmentを取得してJSイベントの発行
      FragmentManager fm = getFragmentManager();
      if (fm != null) {
        // Finds the fragment by its class-name tag in this fragment's manager instead of using the
        // outer instance, so the event reaches whichever MapFragment is registered under that tag.
        // If none is found, the event is dropped.
        MapFragment mf = (MapFragment) fm.findFragmentByTag(MapFragment.class.getName());
        if (mf != null) {
          mf.handleJsEvent(msg);
        }
      }
    }
  }

  // WebView/JS経由のイベント処理
  public final void handleJsEvent(String msg) {
    LogUtils.d(LogUtils.methodName() + msg);
    JSONObject json;
    try {
      // Each message is a JSON object with an "event" name and, for most events, a "value". A
      // malformed message or an absent key ends in the JSONException catch at the bottom and is
      // only logged.
      json = new JSONObject(msg);
      String name = json.getString("event");
      // Events are matched by exact name against the JsEvent constants, and names that match none
      // are ignored. This event turns the activity's start URL into a shape to draw.
      if (name.equals(JsEvent.COMPLETE_MAP_LOAD)) {// mapの初期化が完了したとき
        if (getActivity() == null) {
          return;
        }
        // Query parameters become a shape object. Keys ending in lat or lng become numbers, each
        // value of a key ending in path is a "lat,lng" pair, radius becomes an integer, and
        // anything else stays a string. For example, ?kind=circle&lat=35.0&lng=139.0&radius=500
        // gives lat 35.0, lng 139.0, radius 500 and kind "circle".
        String url = ((MapActivity) getActivity()).getMapStartUrl();
        if (url != null && !url.isEmpty()) {
          try {
            Uri uri = Uri.parse(url);
            JSONObject jo = new JSONObject();
            for (String key : uri.getQueryParameterNames()) {
              if (key.endsWith("lat") || key.endsWith("lng")) {
                jo.put(key, Double.parseDouble(uri.getQueryParameter(key)));
              } else if (key.endsWith("path")) {
                // All values of the key are collected, and the array is stored under "path"
                // whatever the key's full name is. For example, the values 35.1,139.2 and
                // 35.3,139.4 give path [{lat:35.1,lng:139.2},{lat:35.3,lng:139.4}].
                List<String> paths = uri.getQueryParameters(key);
                JSONArray ja = new JSONArray();
                for (String path : paths) {
                  final String[] latlng = path.split(",");
                  // Builds one point object per pair. A value with no comma, or a number that does
                  // not parse, throws here, and the catch below then skips the whole shape.
                  ja.put(new JSONObject() {{
                    put("lat", Double.parseDouble(latlng[0]));
                    put("lng", Double.parseDouble(latlng[1]));
                  }});
                }
                jo.put("path", ja);
              } else if (key.equals("radius")) {
                jo.put(key, Integer.parseInt(uri.getQueryParameter(key)));
              } else {
                jo.put(key, uri.getQueryParameter(key));
              }
            }
            // The JSON text is inserted unquoted as the argument of the page's drawShape call.
            drawShape(jo.toString());
          } catch (Exception e) {
            LogUtils.e(e.getMessage());
          }
        }
      } else if (name.equals(JsEvent.GET_POSITION_FOR_DEBUG)) {// デバグ表示
        JSONObject value = json.getJSONObject("value");
        // Values are read with getString, so numbers from the page are shown in their string form.
        String mes = "lat: " + value.getString("lat") + "\n" +
            "lng: " + value.getString("lng") + "\n" +
            "x: " + value.getString("x") + "\n" +
            "y: " + value.getString("y") + "\n" +
            "z: " + value.getString("z");
        if (getActivity() == null) {
          return;
        }
        getBaseActivity().showToast(mes);
      } else if (name.equals(JsEvent.GET_MARKER_COUNT_BY_DEBUG)) {// デバグ表示
        String mes = "marker=" + json.getLong("value");
        if (getActivity() == null) {
          return;
        }
        getBaseActivity().showToast(mes);
      } else if (name.equals(JsEvent.GET_POSITION_FOR_NEAR_LIST) ||// 周囲の地物検索・選択時用
              name.equals(JsEvent.GET_POSITION_FOR_ROUTE_SEARCH) ||// 経路検索時用
              name.equals(JsEvent.GET_POSITION_FOR_PRESET) ||// プリセット保存時用
              name.equals(JsEvent.GET_POSITION_FOR_SAVEMAP)) {// 編集済地図保存時用
        // All four replies carry the map centre as value.lat and value.lng. The event name given
        // earlier to callJsGetCenter decides what is done with the position.
        final JSONObject value = json.getJSONObject("value");
        if (name.equals(JsEvent.GET_POSITION_FOR_NEAR_LIST)) {// 周囲の地物検索・選択
          searchNearby(value.getDouble("lat"), value.getDouble("lng"));
        } else if (name.equals(JsEvent.GET_POSITION_FOR_ROUTE_SEARCH)) {// 経路検索
          searchRoute(value.getDouble("lat"), value.getDouble("lng"));
        } else if (name.equals(JsEvent.GET_POSITION_FOR_PRESET)) {// プリセット保存
          if (getActivity() == null) {
            return;
          }
          // A writable database is opened for this one insert and closed in finally, even when
          // reading the name or coordinates throws.
          Database db = Database.open(new BousaiDatabaseHelper(getActivity()).getWritableDatabase());
          try {
            PresetEntity pe = new PresetEntity();
            pe.name = ((EditText) getView().findViewById(R.id.map_etPresetName)).getText().toString();
            // An empty name falls back to the map_0079 string. A name made only of spaces is kept
            // as typed.
            if (pe.name.equals("")) {
              pe.name = getString(R.string.map_0079);
            }
            pe.lat = value.getDouble("lat");
            pe.lng = value.getDouble("lng");
            PresetModel.insert(db, pe);
          } finally {
            db.close();
          }
          returnToMapFromPreset();
          // returnToMapFromPreset runs before the attachment check, so the mode is reset even
          // after detaching. The toast, the preference change and the redraw are skipped in that
          // case.
          if (getActivity() == null) {
            return;
          }
          getBaseActivity().showToast(getString(R.string.map_0081));
          // Preset markers are turned on before redrawMarkers, so the new preset appears even if
          // presets were hidden before.
          G.appPrefs.setBoolean(C.PrefKey.IS_DISP_MARKER_PRESET, true);
          redrawMarkers(false);
        } else if (name.equals(JsEvent.GET_POSITION_FOR_SAVEMAP)) {// 編集済地図保存
          // Saving a map needs the network. When offline, the screen returns straight to the map
          // and shows a toast.
          if (isNetworkConnected()) {
            if (getActivity() == null) {
              return;
            }
            // Once the save finishes, this subclass returns to the map and reports the outcome:
            // true selects map_0083 and false selects map_0084. The return to the map happens even
            // when the fragment is detached.
            MapSaveTask t = new MapSaveTask(getActivity()) {
              @Override
              public void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                MapFragment.this.returnToMapFromSaveMap();
                int resId = result ? R.string.map_0083 : R.string.map_0084;
                if (MapFragment.this.getActivity() == null) {
                  return;
                }
                MapFragment.this.getBaseActivity().showToast(MapFragment.this.getString(resId));
              }
            };
            // The task receives the centre latitude first and then the longitude.
            t.execute(value.getDouble("lat"), value.getDouble("lng"));
          } else {
            returnToMapFromSaveMap();
            if (getActivity() == null) {
              return;
            }
            ((BaseActivity) getActivity()).showToast(getString(R.string.map_0088));
          }
        }
      } else if (name.equals(JsEvent.GEOCODE_FOR_ROUTE_SEARCH) ||// ジオコーディング・経路検索時用
              name.equals(JsEvent.GEOCODE_FOR_MOVE_TO)) {// 地点指定検索時用
        JSONObject value = json.getJSONObject("value");
        // Only STATUS_OK carries a usable lat and lng. Other codes look up their message in
        // STATUS_MSG_MAP, and codes without an entry fall back to map_0056.
        int errCode = value.getInt("error");
        if (errCode == C.Geocode.STATUS_OK) {
          if (name.equals(JsEvent.GEOCODE_FOR_ROUTE_SEARCH)) {// ジオコーディング・経路検索時用
            searchRoute(value.getDouble("lat"), value.getDouble("lng"));
          } else if (name.equals(JsEvent.GEOCODE_FOR_MOVE_TO)) {// 地点指定検索時用
            moveTo(value.getDouble("lat"), value.getDouble("lng"));// 経度緯度を指定しての地図移動
          }
        } else {
          if (getActivity() == null) {
            return;
          }
          getBaseActivity().showToast(getString(C.Geocode.STATUS_MSG_MAP.get(errCode, R.string.map_0056)));
        }
      } else if (name.equals(JsEvent.GEOMETRY_SELECTED_BY_MAP)) {// Markerを選択した場合
        JSONObject value = json.getJSONObject("value");
        // The selected feature's JSON becomes a GeometryModel. After the refresh request,
        // getInfoBoxMessage shows its name.
        selectedGeometry = new GeometryModel(value);
        eventListener.eventListener(FragmentEventListener.VIEW_UPDATE_REQUEST, null);
      } else if (name.equals(JsEvent.GEOMETRY_UNSELECTED_BY_MAP)) {// Markerの選択を解除した場合
        // value is the id string of the marker that was unselected.
        String geoId = json.getString("value");
        if (selectedGeometry != null && selectedGeometry.id.equals(geoId)) {
          selectedGeometry = null;
        }
        eventListener.eventListener(FragmentEventListener.VIEW_UPDATE_REQUEST, null);
      } else if (name.equals(JsEvent.MEMO_CLICKED)) {// メモMarkerをクリックした場合
        // value is the memo's database id. showMemoDialog loads the memo and opens the dialog for
        // it.
        showMemoDialog(json.getLong("value"));
      } else if (name.equals(JsEvent.REQUEST_DRAW_MARKERS)) {// 地物の描画の開始時
        JSONObject value = json.getJSONObject("value");
        // The page asks for the markers of one tile, giving x, y, zoom z and a language code.
        // drawMarkers loads memos and presets and passes the rest to PlotMarkersTask.
        drawMarkers(value.getInt("x"), value.getInt("y"), value.getInt("z"), value.getString("lang"));
      } else if (name.equals(JsEvent.ROUTE_SEARCHED)) {// 経路検索完了時
        JSONObject value = json.getJSONObject("value");
        // result tells whether a route was found. onRouteSearched sets routeDisplayed only when it
        // was.
        onRouteSearched(value.getBoolean("result"));
      } else if (name.equals(JsEvent.SAVE_CENTER_LATLNG)) {// マップの中心位置を保存
        JSONObject value = json.getJSONObject("value");
        // The centre is stored so initializeMapScript can reopen the map at the same place. If
        // either key is absent, it uses the device position or the default position instead.
        G.appPrefs.setDouble(C.PrefKey.CENTER_LATITUDE, value.getDouble("lat"));
        G.appPrefs.setDouble(C.PrefKey.CENTER_LONGITUDE, value.getDouble("lng"));
      }
    } catch (JSONException e) {
      LogUtils.e(e.getMessage());
    }
  }

  // メモMarker用のGeoJSON
  private class MemoFeatureJson extends JSONObject {
    private final MemoEntity entity;
    /**
     * Builds a GeoJSON Feature for one memo, with _id, type Feature, a Point geometry and
     * properties whose facilityType is MEMO. The nested classes read the entity through their
     * outer instances, so entity must be assigned before they are created.
     */
    private MemoFeatureJson(MemoEntity me) throws JSONException {
      entity = me;
      put("_id", entity.id);
      put("type", "Feature");
      put("geometry", new MemoPointGeometryJson());
      put("properties", new MemoPropertiesJson());
    }

    private class MemoPointGeometryJson extends JSONObject {
      private final MemoFeatureJson feature;
      private MemoPointGeometryJson() throws JSONException {
        feature = MemoFeatureJson.this;
        put("type", "Point");
        put("coordinates", new MemoPointCoordinatesJson());
      }

      private class MemoPointCoordinatesJson extends JSONArray {
        private final MemoPointGeometryJson geometry;
        private MemoPointCoordinatesJson() throws JSONException {
          geometry = MemoPointGeometryJson.this;
          // GeoJSON puts longitude first. For example, a memo at lat 35.68, lng 139.76 becomes
          // [139.76, 35.68].
          put(0, geometry.feature.entity.longitude);
          put(1, geometry.feature.entity.latitude);
        }
      }
    }

    private class MemoPropertiesJson extends JSONObject {
      private final MemoFeatureJson feature;
      private MemoPropertiesJson() throws JSONException {
        feature = MemoFeatureJson.this;
        put("facilityType", C.DataType.MEMO);
        // The properties repeat the position as lon and lat. Unlike the preset properties, they
        // carry no name or address.
        put("lon", feature.entity.longitude);
        put("lat", feature.entity.latitude);
      }
    }
  }

  // プリセットMarker用のGeoJSON
  private class PresetFeatureJson extends JSONObject {
    private final PresetEntity entity;
    /**
     * Has the same shape as the memo feature, but facilityType is PRESET and the properties add
     * the preset name and an empty address.
     */
    private PresetFeatureJson(PresetEntity pe) throws JSONException {
      entity = pe;
      put("_id", entity.id);
      put("type", "Feature");
      put("geometry", new PresetGeometryJson());
      put("properties", new PresetPropertiesJson());
    }

    private class PresetGeometryJson extends JSONObject {
      private final PresetFeatureJson feature;
      private PresetGeometryJson() throws JSONException {
        feature = PresetFeatureJson.this;
        put("type", "Point");
        put("coordinates", new PresetCoordinatesJson());
      }

      private class PresetCoordinatesJson extends JSONArray {
        private final PresetGeometryJson geometry;
        private PresetCoordinatesJson() throws JSONException {
          geometry = PresetGeometryJson.this;
          // lng comes first to follow the GeoJSON coordinate order, matching the memo coordinates.
          put(0, geometry.feature.entity.lng);
          put(1, geometry.feature.entity.lat);
        }
      }
    }

    private class PresetPropertiesJson extends JSONObject {
      private final PresetFeatureJson feature;
      private PresetPropertiesJson() throws JSONException {
        feature = PresetFeatureJson.this;
        put("facilityType", C.DataType.PRESET);
        put("name", feature.entity.name);
        put("address", "");
        put("lon", feature.entity.lng);
        put("lat", feature.entity.lat);
      }
    }
  }

  /**
   * Builds one "javascript:" URL of plotMarker calls off the main thread and loads it in
   * onPostExecute. The arguments are x, y, z, language, memo list and preset list, in that order,
   * as passed by drawMarkers.
   */
  public class PlotMarkersTask extends AsyncTask<Object, Void, String> {
    @Override
    public String doInBackground(Object... objects) {
      // The varargs arrive as Object, so x, y and z must be boxed Integers and lang a String. Any
      // other type throws ClassCastException before the try block.
      int x = (int) objects[0];
      int y = (int) objects[1];
      int z = (int) objects[2];
      String lang = (String) objects[3];
      @SuppressWarnings("unchecked") List<MemoEntity> memos = (List<MemoEntity>) objects[4];
      @SuppressWarnings("unchecked") List<PresetEntity> presets = (List<PresetEntity>) objects[5];

      StringBuilder plotBuf = new StringBuilder();
      // 地物の描画
      try {
        JSONArray geometries = null;
        // When online, zoom levels above SUMMARIZE_ZOOM_LV fetch the tile's individual features
        // and lower levels fetch summary features. When offline, features are read from the app's
        // external files directory.
        if (isNetworkConnected()) {
          // online
          if (z > C.Limit.SUMMARIZE_ZOOM_LV) {
            geometries = GeometryUtils.getGeometries(x, y, z, lang, true);
          } else {
            geometries = GeometryUtils.getSummaryGeometries(x, y, z, true);
          }
        } else {
          // offline
          geometries = GeometryUtils.getGeometriesForOffline(
              getActivity().getApplicationContext().getExternalFilesDir(null), x, y, z, lang);
        }
        if (geometries != null && geometries.length() > 0) {
          // The hazard flags are read once and used in every call. Each plotMarker gets the
          // feature JSON, the flags, altitudeProgress and the zoom, so with altitude -1 at zoom 16
          // every call ends in ,-1,16);.
          final int hazardFlags = GeometryUtils.getHazardFlags();
          for (int i = 0; i < geometries.length(); i++) {
            plotBuf.append(
                CommonUtils.formatString("plotMarker(%s,%d,%d,%d);",
                    geometries.getJSONObject(i).toString(), hazardFlags, altitudeProgress, z));
          }
        }
      } catch (Exception e) {
        // A failure while fetching or building feature calls is only logged. Calls already
        // appended stay in the buffer, and memos and presets are still added.
        LogUtils.e(e.getMessage());
      }
      // メモの描画
      if (G.appPrefs.getBoolean(C.PrefKey.IS_DISP_MARKER_MEMO,
          false)) {
        // Memo and preset markers each depend on their own display preference and pass null for
        // flags, altitude and zoom. A bad entity is skipped without dropping the others.
        if (memos != null && memos.size() > 0) {
          for (MemoEntity me : memos) {
            try {
              plotBuf.append(CommonUtils.formatString("plotMarker(%s,null,null,null);", new MemoFeatureJson(me).toString()));
            } catch (JSONException e) {
              LogUtils.e(e.getMessage());
            }
          }
        }
      }
      // プリセットの描画
      if (G.appPrefs.getBoolean(C.PrefKey.IS_DISP_MARKER_PRESET,
          false)) {
        if (presets != null && presets.size() > 0) {
          for (PresetEntity pe : presets) {
            try {
              plotBuf.append(CommonUtils.formatString("plotMarker(%s,null,null,null);", new PresetFeatureJson(pe).toString()));
            } catch (JSONException e) {
              LogUtils.e(e.getMessage());
            }
          }
        }
      }
      // The prefix is added only when there is at least one call, so an empty result makes
      // onPostExecute skip loading.
      if (plotBuf.length() > 0 ) {
        plotBuf.insert(0, "javascript:");
      }

      return plotBuf.toString();
    }

    @Override
    public void onPostExecute(String result) {
      if (result != null && result.length() > 0) {
        loadJavascript(result);
      }
    }
  }

  // 地物の描画
  public final void drawMarkers(int x, int y, int z, String lang) {
    // Returns early when detached, because the database helper needs the activity as its context.
    if (getActivity() == null) return;
    // Memos and presets are read on the calling thread, which is the JavaScript thread when
    // requestDrawMarkers triggers this. Only the geometry fetch and script building run in the
    // task, on the thread pool, so several tiles can be processed at the same time.
    Database db = Database.open(new BousaiDatabaseHelper(getActivity()).getReadableDatabase());
    List<MemoEntity> memos;
    List<PresetEntity> presets;
    try {
      memos = MemoModel.select(db);
      presets = PresetModel.select(db);
    } finally {
      db.close();
    }
    // 地物描画スクリプトをWebViewに適用する
    new PlotMarkersTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
        x, y, z, lang, memos, presets);
  }

  // 選択された地物のMarkerのみを描画
  public final void plotSelectedMarker(JSONObject json) {
    // Reads _id and properties.facilityType first, and draws nothing if either is absent. The
    // marker is then plotted and clicked by id in a single script.
    String id = null;
    String ft = null;
    try {
      id = json.getString("_id");
      ft = json.getJSONObject("properties").getString("facilityType");
    } catch (JSONException e) {
      LogUtils.e(e.getMessage());
      return;
    }
    StringBuilder sb = new StringBuilder();
    // プロットスクリプト
    final int flags = GeometryUtils.getHazardFlags();
    // zoom is passed as null here, unlike in tile plotting, while the flags and altitude are the
    // current ones.
    sb.append(CommonUtils.formatString("plotMarker(%s,%d,%d,null);", json.toString(), flags, altitudeProgress));
    // クリックスクリプト
    sb.append(CommonUtils.formatString("triggerClickMarker(%s,%s);",
        JSONObject.quote(ft), JSONObject.quote(id)));
    // JSONObject.quote turns facilityType and id into escaped JavaScript string literals, so an id
    // that contains quotes stays one argument.
    loadJavascript("javascript:" + sb.toString());
  }

  // 経路表示を解除する
  public final void stopRouteDisplay() {
    // Acts only while a route is shown. removeRoute is queued, the flag is cleared, and the
    // refresh request is posted through runOnUiThread, which needs an attached activity.
    if (isRouteDisplayed()) {
      // 経路削除
      removeRoute();
      routeDisplayed = false;
      // 経路クリアを通知
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          eventListener.eventListener(FragmentEventListener.VIEW_UPDATE_REQUEST, null);
        }
      });
    }
  }

  // プリセット選択から地図へ戻る
  public final void returnToMapFromPreset() {
    // Shows the markers hidden by startPresetSelect again and returns to MAP. Both the cancel
    // button and a finished preset save end here.
    showAllMarkers();
    mapStatus = MapStatus.MAP;
    eventListener.eventListener(FragmentEventListener.VIEW_UPDATE_REQUEST, null);
  }

  // 編集済地図選択から地図へ戻る
  public final void returnToMapFromSaveMap() {
    // Counterpart of startSaveMapSelect. It is reached on cancel, after MapSaveTask finishes, and
    // when the offline check fails.
    showAllMarkers();
    mapStatus = MapStatus.MAP;
    eventListener.eventListener(FragmentEventListener.VIEW_UPDATE_REQUEST, null);
  }

  // キャッシュをクリアして地図を再読み込みする
  public final void clearWebCache() {
    // API Cacheを削除
    HttpUtils.clearApiCache();
    // WebViewのキャッシュをクリア
    webView.clearCache(true);// WebViewのキャッシュをクリア
    // CookieManager is shared by the whole app, so this removes every WebView cookie, not only the
    // map page's.
    CookieManager.getInstance().removeAllCookie();// すべてのCookieをクリア
    // 変数・表示などを初期化
    resetState();
    // The reset above puts mapStatus back to PREPARE and pageLoaded to false, so the reload at the
    // end runs the first-load path in onPageStarted and onPageFinished again. The slider returns
    // to 0, which corresponds to altitudeProgress -1.
    SeekBar seekBar = getView().findViewById(R.id.map_sbAltitude);
    seekBar.setProgress(0);// スライダーの表示をリセット
    // 保存地図ディレクトリを削除
    new AsyncTask<Void, Void, Void>() {
      @Override
      public Void doInBackground(Void... params) {
        // Deleting saved maps runs on AsyncTask's serial executor, and it may still be running
        // when the loadUrl below starts the new page.
        File root = new File(
            getActivity().getApplicationContext().getExternalFilesDir(null), C.SaveMap.SAVE_DIR_NAME);
        if (root.exists()) {
          deleteRecursively(root);
        }
        return null;
      }
    }.execute();
    // 表示更新を通知
    eventListener.eventListener(FragmentEventListener.VIEW_UPDATE_REQUEST, null);
    // 再度地図を読み込む
    webView.loadUrl(C.Url.LOCAL_GOOGLEMAP);
  }

  // 個別Marker削除（メモ用）
  public final void removeMemoMarker(long itemId) {
    // The data type goes into single quotes and the id is written as a bare integer, so the page
    // receives a string and a number.
    loadJavascript(CommonUtils.formatString("javascript:removeMarker('%s',%d);", C.DataType.MEMO, itemId));
  }

  // 個別Marker削除（プリセット用）
  public final void removePresetMarker(long itemId) {
    loadJavascript(CommonUtils.formatString("javascript:removeMarker('%s',%d);",
        C.DataType.PRESET, itemId));
  }

  // インスタンス取得
  public static MapFragment instance;

  // MemoFragment表示
  public final void showMemoDialog(long memoId) {
    // Loads the memo by id. A memo deleted since its marker was drawn gives null, and a toast is
    // shown instead of the dialog.
    Database db = Database.open(new BousaiDatabaseHelper(getActivity()).getReadableDatabase());
    MemoEntity me;
    try {
      me = MemoModel.selectById(db, memoId);
    } finally {
      db.close();
    }
    if (me == null) {
      getBaseActivity().showToast(getString(R.string.map_0066));
      return;
    }
    Bundle b = new Bundle();
    b.putSerializable("item", me);
    // Any existing memo dialog is removed in the same transaction that shows the new one, so only
    // one is shown under this tag.
    FragmentManager fm = getFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    Fragment prev = fm.findFragmentByTag(MemoFragment.class.getName());
    if (prev != null) {
      ft.remove(prev);
    }
    MemoFragment fragment = MemoFragment.newInstance();
    fragment.setArguments(b);
    // Request code 8: a positive close with the memo id in param[0] removes that marker and shows
    // map_0067.
    fragment.setTargetFragment(this, 8);
    fragment.show(ft, MemoFragment.class.getName());
  }

  // 地図タイル種別
  public static final class MapTile {
    /**
     * These are the values stored in mapType. callJsSwitchMap sends no script for any other value.
     */
    public static final int GOOGLE_ROADMAP = 1;
    public static final int GSI_RELIEF = 2;
  }

  // マップステータス
  public static final class MapStatus {
    /**
     * These are the values of mapStatus. Status-changing methods check them, for example
     * startDrillPlayback runs only from MAP.
     */
    public static final int PREPARE = 1;
    public static final int MAP = 2;
    public static final int DRILL_PLAYBACK = 3;
    public static final int PRESET_SELECT = 4;
    public static final int SAVEMAP_SELECT = 5;
  }

  // JavaScriptイベント名
  public static final class JsEvent {
    /**
     * The GET_POSITION and GEOCODE names are sent to the page through getCenter and geocode, and
     * handleJsEvent matches events that arrive under these names to decide what to do with the
     * returned position.
     */
    public static final String COMPLETE_MAP_LOAD = "completeMapLoad";
    public static final String GET_POSITION_FOR_DEBUG = "getPosition:DEBUG";
    public static final String GET_MARKER_COUNT_BY_DEBUG = "getMarkerCount";
    public static final String GET_POSITION_FOR_NEAR_LIST = "getPosition:NEARLIST";
    public static final String GET_POSITION_FOR_ROUTE_SEARCH = "getPosition:ROUTESEARCH";
    public static final String GET_POSITION_FOR_PRESET = "getPosition:PRESET";
    public static final String GET_POSITION_FOR_SAVEMAP = "getPosition:SAVEMAP";
    public static final String GEOCODE_FOR_ROUTE_SEARCH = "geocode:ROUTESEARCH";
    public static final String GEOCODE_FOR_MOVE_TO = "geocode:MOVETO";
    public static final String REQUEST_DRAW_MARKERS = "requestDrawMarkers";
    public static final String GEOMETRY_SELECTED_BY_MAP = "geometrySelected";
    public static final String GEOMETRY_UNSELECTED_BY_MAP = "geometryUnselected";
    public static final String MEMO_CLICKED = "memoClicked";
    public static final String ROUTE_SEARCHED = "routeSearched";
    public static final String SAVE_CENTER_LATLNG = "saveCenterLatlng";
  }

  // Factory method used to generate this Fragment.
  public static MapFragment getInstance() {
    // Creates the shared instance on the first call and returns that same object on every later
    // call, as long as the static field stays set.
    if (instance == null) {
      instance = new MapFragment();
    }
    return instance;
  }

  // Containerのイベント通知I/F
  public interface FragmentEventListener {
    // 画面更新
    int VIEW_UPDATE_REQUEST = 101;

    // 訓練開始通知
    int DRILL_START = 201;
    int DRILL_STOP = 202;
    // 再生
    int DRILL_PLAY_START = 301;
    int DRILL_PLAY_STOP = 302;

    /**
     * Implemented by the host activity, as checked in onAttach. param is null for refresh and
     * playback events, and for DRILL_START it holds the destination name and data type.
     */
    void eventListener(int requestCode, String[] param);
  }

  // 地点検索ダイアログ表示
  public final void onGeocodingClicked() {
    showGeocodingDialog();
  }

  public final void requestNearbyList() {
    callJsGetCenter(JsEvent.GET_POSITION_FOR_NEAR_LIST);
  }

  public final void openMemoEditor() {
    // No new memo is allowed once MAX_NUMBER_OF_MEMO memos exist. Request code 11 sends the
    // editor's result to onActivityResult.
    Database db = Database.open(new BousaiDatabaseHelper(getActivity()).getReadableDatabase());
    long count;
    try {
      count = MemoModel.count(db);
    } finally {
      db.close();
    }
    if (count < C.Limit.MAX_NUMBER_OF_MEMO) {
      Intent intent = new Intent(getActivity(), MemoActivity.class);
      startActivityForResult(intent, 11);
    } else {
      getBaseActivity().showToast(getString(R.string.map_0065,
          String.valueOf(C.Limit.MAX_NUMBER_OF_MEMO)));
    }
  }

  public final void moveToCurrentLocation() {
    // 現在地の取得
    double lat = G.libPrefs.getDouble(
        "lib_pref_sys_latitude", C.Defaults.DOUBLE_ON_PREF);
    double lng = G.libPrefs.getDouble(
        "lib_pref_sys_longitude", C.Defaults.DOUBLE_ON_PREF);
    // DOUBLE_ON_PREF is the default returned when nothing is stored. If either coordinate has that
    // value, there is no known position and a toast is shown.
    if (lat != C.Defaults.DOUBLE_ON_PREF && lng != C.Defaults.DOUBLE_ON_PREF) {
      // 地図を現在地に移動する
      moveTo(lat, lng);
    } else {
      ((BaseActivity) getActivity()).showToast(getString(R.string.msg_e_0002));
    }
  }

  public final void showDrillDialog() {
    FragmentManager fm;
    FragmentTransaction ft;
    // With a drill running, the dialog offers to end it (request 3). Otherwise a selected marker
    // is needed, and the dialog offers to start a drill (request 1) or reports the limit (request
    // 0) once MAX_NUMBER_OF_DRILL drills exist. With neither, nothing is shown.
    if (isDrillStarted()) {
      // 防災訓練終了ダイアログ
      if (destGeometry == null) return;
      fm = getFragmentManager();
      ft = fm.beginTransaction();
      Fragment prev = fm.findFragmentByTag(GooDialogFragment.class.getName());
      if (prev != null) {
        ft.remove(prev);
      }
      String address = "";
      // The end dialog inserts the address as it is, while the start dialog below wraps a
      // non-empty address in full-width parentheses.
      if (!destGeometry.address.isEmpty()) {
        address = destGeometry.address;
      }
      String message = getString(R.string.map_0037, destGeometry.name, address);
      GooDialogFragment fragment = GooDialogFragment.newInstance(GooDialogFragment.TYPE_CONFIRM,
          getString(R.string.map_0036), message);
      fragment.setTargetFragment(this, 3);
      fragment.show(ft, GooDialogFragment.class.getName());
    } else if (isGeometrySelected()) {
      // 防災訓練開始ダイアログ（マーカーが選択されている場合のみ開始可能にする）
      fm = getFragmentManager();
      ft = fm.beginTransaction();
      Fragment prev = fm.findFragmentByTag(GooDialogFragment.class.getName());
      if (prev != null) {
        ft.remove(prev);
      }
      // Drills are counted in G.libDb, not in the database opened through BousaiDatabaseHelper
      // that memos and presets use.
      if (DrillModel.count(G.libDb) < C.Limit.MAX_NUMBER_OF_DRILL) {
        // 訓練件数がLimit内の場合
        String address = "";
        if (!selectedGeometry.address.isEmpty()) {
          //アドレスの書式調整
          String prefix = "（";
          String suffix = "）";
          address = prefix + selectedGeometry.address + suffix;
        }
        String message = getString(R.string.map_0035, selectedGeometry.name, address);
        GooDialogFragment fragment = GooDialogFragment.newInstance(GooDialogFragment.TYPE_CONFIRM,
            getString(R.string.map_0034), message);
        fragment.setTargetFragment(this, 1);
        fragment.show(ft, GooDialogFragment.class.getName());
      } else {
        // 訓練件数がLimitを超えている場合
        String message = getString(R.string.map_0070, String.valueOf(C.Limit.MAX_NUMBER_OF_DRILL));
        GooDialogFragment fragment =
            GooDialogFragment.newInstance(GooDialogFragment.TYPE_ERROR,
                getString(R.string.map_0069), message);
        // Request code 0 has no branch in onDialogClosedWithPositive, so closing the limit message
        // does nothing further.
        fragment.setTargetFragment(this, 0);
        fragment.show(ft, GooDialogFragment.class.getName());
      }
    }
  }

  public final void toggleRouteSearch() {
    // Pressing while a route is shown clears it. Otherwise the start-point picker opens only when
    // online and with a marker selected; when online with no selection, nothing happens.
    if (!isRouteDisplayed()) {
      if (isNetworkConnected()) {
        // 経路検索
        if (isGeometrySelected()) {
          FragmentManager fm = getFragmentManager();
          FragmentTransaction ft = fm.beginTransaction();
          Fragment prev = fm.findFragmentByTag(RouteSelectorFragment.class.getName());
          if (prev != null) {
            ft.remove(prev);
          }
          RouteSelectorFragment fragment = RouteSelectorFragment.newInstance();
          fragment.setTargetFragment(this, 7);
          fragment.show(ft, RouteSelectorFragment.class.getCanonicalName());
        }
      } else {
        ((BaseActivity) getActivity()).showToast(getString(R.string.map_0087));
      }
    } else {
      stopRouteDisplay();
    }
  }

  public final void toggleMapTile() {
    // Switching to the relief tiles needs the network. Switching back always runs, and
    // getMapTileScript then picks the online or offline base map. The refresh request is sent in
    // every case.
    if (mapType != MapTile.GSI_RELIEF) {
      // 地理院タイル表示
      if (isNetworkConnected()) {
        callJsSwitchMap(MapTile.GSI_RELIEF);
        mapType = MapTile.GSI_RELIEF;
      } else {
        getBaseActivity().showToast(getString(R.string.map_0086));
      }
    } else {
      // Googleマップ表示
      callJsSwitchMap(MapTile.GOOGLE_ROADMAP);
      mapType = MapTile.GOOGLE_ROADMAP;
    }
    eventListener.eventListener(FragmentEventListener.VIEW_UPDATE_REQUEST, null);
  }

  // 地図タイルの切り替え
  public void callJsSwitchMap(int mapTile) {
    String script;
    // Google roadmap uses getMapTileScript, so when offline it becomes the offline map call rather
    // than switchGoogleMap.
    if (mapTile == MapTile.GOOGLE_ROADMAP) {
      script = getMapTileScript();
    } else if (mapTile == MapTile.GSI_RELIEF) {
      script = "switchReliefMap()";
    } else {
      script = "";
    }
    if (!script.equals("")) {
      loadJavascript(CommonUtils.formatString("javascript:%s;", script));
    }
  }

  public final void togglePlayback() {
    // Only flips the flag. The marker moves only when updateDrillPlaybackProgress is next called
    // with drillPlaying true.
    drillPlaying = !drillPlaying;
    eventListener.eventListener(FragmentEventListener.VIEW_UPDATE_REQUEST, null);
  }

  public final void closeDrillPlayback() {
    // Works only in playback mode. It removes the page's playback drawing, tells the activity that
    // playback stopped, and clears all playback fields so that startDrillPlayback can run again
    // from MAP.
    if (mapStatus == MapStatus.DRILL_PLAYBACK) {
      // 防災訓練再生の後片づけ
      removeDrillPlayback();
      mapStatus = MapStatus.MAP;
      eventListener.eventListener(FragmentEventListener.DRILL_PLAY_STOP, null);
      drillPlaying = false;
      drillPlaybackProgress = 0;
      drillEntity = null;
      drillLocations = null;
    }
  }

  /**
   * Puts every state field back to its initial value, then reloads the drill destination from
   * preferences when a drill is running, so a drill continues after the view is recreated. A
   * stored destination that GeometryModel cannot parse becomes ApplicationException code 100.
   */
  public final void resetState() {
    // 初期化
    mapStatus = MapStatus.PREPARE;
    mapType = MapTile.GOOGLE_ROADMAP;
    altitudeProgress = -1;
    selectedGeometry = null;
    destGeometry = null;
    routeDisplayed = false;
    drillPlaying = false;
    drillPlaybackProgress = 0;
    drillEntity = null;
    drillLocations = null;
    pageLoaded = false;
    // 防災訓練中の目的地の取得
    if (isDrillStarted()) {
      try {
        destGeometry = new GeometryModel(G.appPrefs.getString(
            C.PrefKey.DRILL_DESTINATION_GEOJSON, null));
      } catch (Exception e) {
        LogUtils.e(e.getMessage());
        throw new ApplicationException(100,
            "Failure JSONObject parse.");
      }
    }
  }

  /**
   * Builds one script that removes the markers of each data type from getDataTypesByPref(false),
   * then calls requestRedrawMarkers with the current flags, altitudeProgress and center written as
   * true or false.
   */
  public final void redrawMarkers(boolean center) {
    StringBuilder sb = new StringBuilder();
    sb.append("javascript:");
    // 地物Markerの削除
    List<String> type = GeometryUtils.getDataTypesByPref(false);
    for (String ft:type) {
      sb.append(CommonUtils.formatString("removeMarkers(\"%s\");", ft));
    }
    // 地物Markerの再描画
    int flags = GeometryUtils.getHazardFlags();
    sb.append(CommonUtils.formatString(
        "requestRedrawMarkers(%d, %d, %s);", flags, altitudeProgress, Boolean.toString(center)));

    loadJavascript(sb.toString());
  }

  public final void showIconSelectorDialog() {
    FragmentManager fm = getFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    Fragment prev = fm.findFragmentByTag(IconSelectorFragment.class.getName());
    if (prev != null) {
      ft.remove(prev);
    }
    IconSelectorFragment fragment = IconSelectorFragment.newInstance();
    // Request code 4: a positive close redraws all markers with the new icon settings.
    fragment.setTargetFragment(this, 4);
    fragment.show(ft, IconSelectorFragment.class.getName());
  }

  public final void showPrefDialog() {
    FragmentManager fm = getFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    Fragment prev = fm.findFragmentByTag(PrefFragment.class.getName());
    if (prev != null) {
      ft.remove(prev);
    }
    // No target fragment or request code is set for this dialog.
    PrefFragment fragment = PrefFragment.newInstance();
    fragment.show(ft, PrefFragment.class.getName());
  }

  /**
   * The start position falls back in three steps: the saved map centre, then the last known device
   * position (which also asks the page to plot the current marker), then G.mapDefaultLat and
   * G.mapDefaultLng.
   */
  public final void initializeMapScript() {
    // 地図の中心位置の取得
    double lat = G.appPrefs.getDouble(
        C.PrefKey.CENTER_LATITUDE, C.Defaults.DOUBLE_ON_PREF);
    double lng = G.appPrefs.getDouble(
        C.PrefKey.CENTER_LONGITUDE, C.Defaults.DOUBLE_ON_PREF);
    // 保存済みの中心位置が無い場合は現在地を使う
    boolean isProtCurrentMarker;
    if (lat == C.Defaults.DOUBLE_ON_PREF || lng == C.Defaults.DOUBLE_ON_PREF) {
      isProtCurrentMarker = true;
      lat = G.libPrefs.getDouble(
          "lib_pref_sys_latitude", C.Defaults.DOUBLE_ON_PREF);
      lng = G.libPrefs.getDouble(
          "lib_pref_sys_longitude", C.Defaults.DOUBLE_ON_PREF);
    } else {
      isProtCurrentMarker = false;
    }
    // Reached when neither a saved centre nor a device position is stored. isProtCurrentMarker is
    // cleared because there is no position to mark.
    if (lat == C.Defaults.DOUBLE_ON_PREF || lng == C.Defaults.DOUBLE_ON_PREF) {
      lat = G.mapDefaultLat;
      lng = G.mapDefaultLng;
      isProtCurrentMarker = false;
    }
    // 地図タイルの表示処理
    String tileScript = getMapTileScript();
    // デバグレベル
    String logLv = "LOG_LEVEL_INFO";
    // 言語
    String lang = LocaleUtils.getCurrentLanguageCode();
    // JS-Android間の辞書
    JSONObject dictionary = new JSONObject();
    // Localized strings mapjs_0001 to mapjs_0018 are sent so the page can show text in the app's
    // language. If building the object fails, the dictionary is sent as null.
    try {
      dictionary.put("mapjs_0001", getString(R.string.mapjs_0001));
      dictionary.put("mapjs_0002", getString(R.string.mapjs_0002));
      dictionary.put("mapjs_0003", getString(R.string.mapjs_0003));
      dictionary.put("mapjs_0004", getString(R.string.mapjs_0004));
      dictionary.put("mapjs_0005", getString(R.string.mapjs_0005));
      dictionary.put("mapjs_0006", getString(R.string.mapjs_0006));
      dictionary.put("mapjs_0007", getString(R.string.mapjs_0007));
      dictionary.put("mapjs_0008", getString(R.string.mapjs_0008));
      dictionary.put("mapjs_0009", getString(R.string.mapjs_0009));
      dictionary.put("mapjs_0010", getString(R.string.mapjs_0010));
      dictionary.put("mapjs_0011", getString(R.string.mapjs_0011));
      dictionary.put("mapjs_0012", getString(R.string.mapjs_0012));
      dictionary.put("mapjs_0013", getString(R.string.mapjs_0013));
      dictionary.put("mapjs_0014", getString(R.string.mapjs_0014));
      dictionary.put("mapjs_0015", getString(R.string.mapjs_0015));
      dictionary.put("mapjs_0016", getString(R.string.mapjs_0016));
      dictionary.put("mapjs_0017", getString(R.string.mapjs_0017));
      dictionary.put("mapjs_0018", getString(R.string.mapjs_0018));
    } catch (JSONException e) {
      LogUtils.e(e.getMessage());
      dictionary = null;
    }
    // 編集済地図のディレクトリ
    Object savemapDir = getActivity() != null
        ? new File(getActivity().getApplicationContext().getExternalFilesDir(null), C.SaveMap.SAVE_DIR_NAME) : "null";
    // 地図の初期化
    String script = CommonUtils.formatString("javascript:initializeGoogleMap({" +
        "logLv:%s,lat:%f,lng:%f,saveMapDir:'%s',isProtCurrentMarker:%s,lang:'%s',dictionary:%s});%s;",
        logLv, lat, lng, savemapDir, isProtCurrentMarker, lang, dictionary, tileScript);
    // The whole setup is one URL: an object literal for initializeGoogleMap followed by the tile
    // script. logLv, isProtCurrentMarker and dictionary are inserted unquoted, so the page reads
    // them as an identifier, a boolean and an object. saveMapDir and lang sit in single quotes, so
    // a detached fragment sends the text 'null'.
    loadJavascript(script);
  }

  public final void filterMarkers() {
    // Asks the page to apply the current hazard flags and altitude to the markers it already
    // holds, without fetching marker data again.
    final int flags = GeometryUtils.getHazardFlags();
    String script = CommonUtils.formatString("javascript:filterMarkers(%d,%d);", flags, altitudeProgress);
    loadJavascript(script);
  }

  public final void drawRoute(double userLat, double userLng, double facilityLat,
                            double facilityLng, String name, boolean isDebug) {
    // The facility name is quoted with JSONObject.quote. searchRoute passes isDebug as true only
    // when no drill is running.
    String script = CommonUtils.formatString(
        "javascript:drawRoute(%f,%f,%f,%f,%s,%s);", userLat, userLng,
        facilityLat, facilityLng, JSONObject.quote(name), Boolean.toString(isDebug));
    loadJavascript(script);
  }

  public final void removeRoute() {
    String script = "javascript:removeRoute();";
    loadJavascript(script);
  }

  // 起動URLで指定された図形の描画
  public final void drawShape(String json) {
    // json is inserted as it is, so it must be JSON text that the page can read as an object
    // literal.
    String script = CommonUtils.formatString("javascript:drawShape(%s);", json);
    loadJavascript(script);
  }

  public final void drawDrillPlaybackPath(List<LocationEntity> list) {
    StringBuilder sb = new StringBuilder();
    // Points are listed only when there are more than two. A null list or one with one or two
    // locations sends drawDrillPlayback([]), while three locations send three {lat,lng} entries.
    if (list != null && list.size() > 2) {
      for (LocationEntity loc:list) {
        // A comma goes before every entry except the first, which is detected by the buffer still
        // being empty.
        if (!"".equals(sb.toString())) {
          sb.append(",");
        }
        sb.append(CommonUtils.formatString("{lat:%f,lng:%f}", loc.latitude, loc.longitude));
      }
    }
    String script = CommonUtils.formatString("javascript:drawDrillPlayback([%s]);", sb.toString());
    loadJavascript(script);
  }

  // geocode検索
  public final void geocode(String id, String address) {
    // id is one of the GEOCODE JsEvent names and is placed in single quotes without escaping. The
    // user's address is quoted with JSONObject.quote so it stays a single string literal.
    if (!isNetworkConnected()) {
      getBaseActivity().showToast(getString(R.string.map_0089));
      return;
    }
    String script = CommonUtils.formatString(
        "javascript:geocode(%s,'%s');", JSONObject.quote(address), id);
    loadJavascript(script);
  }

  public final void moveTo(double lat, double lng) {
    String script = CommonUtils.formatString(
        "javascript:moveTo(%f,%f);", lat, lng);
    loadJavascript(script);
  }

  /**
   * moveToGeometry uses zoom 18 with this method.
   */
  public final void moveToWithZoomIn(double lat, double lng, int zoom) {
    String script = CommonUtils.formatString(
        "javascript:moveToWithZoomIn(%f,%f,%d);", lat, lng, zoom);
    loadJavascript(script);
  }

  public final void callJsGetCenter(String jsEvent) {
    // The answer arrives later in handleJsEvent under the same event name, so the caller's
    // follow-up work lives in that handler.
    String script = CommonUtils.formatString(
        "javascript:getCenter('%s');", jsEvent);
    loadJavascript(script);
  }

  public final void plotDrillPlaybackMarker(LatLng latLng) {
    // Ignored outside playback mode, so a slider event that comes after closeDrillPlayback draws
    // nothing.
    if (mapStatus != MapStatus.DRILL_PLAYBACK) {
      return;
    }
    String script = CommonUtils.formatString(
        "javascript:plotDrillPlaybackMarker(%f,%f);", latLng.latitude, latLng.longitude);
    loadJavascript(script);
  }

  // 現在地Markerの描画
  public final void callJsPlotCurrentMarker(LatLng latLng, int directionIndex) {
    if (mapStatus == MapStatus.PREPARE) {
      // 位置情報を反映させるにはマップが表示されていることを条件とする
      currentLatLng = latLng;
      return;
    }
    // An UNKNOWN direction is sent as the JavaScript literal null. Any other index is sent as its
    // number; for example, 3 gives plotCurrentMarker(lat,lng,3).
    String script = CommonUtils.formatString(
        "javascript:plotCurrentMarker(%f,%f,%s);",
        latLng.latitude, latLng.longitude, directionIndex != C.MarkerDirection.UNKNOWN ? directionIndex : "null");
    loadJavascript(script);
  }

  public final void onRouteSearched(boolean isFound) {
    // 経路表示フラグ
    if (isFound) {
      routeDisplayed = true;
      // 経路が表示されたことを通知
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          eventListener.eventListener(FragmentEventListener.VIEW_UPDATE_REQUEST, null);
        }
      });
    } else {
      getBaseActivity().showToast(getString(R.string.map_0068));
    }
  }

  public void callJsSwitchGsi2015Overlay(int layerId) {
    String script = CommonUtils.formatString("javascript:switchGsi2015Overlay(%d);", layerId);
    loadJavascript(script);
  }

  // 防災訓練の再生中Markerを更新
  public final void updateDrillPlaybackProgress() {

    // Each call plots the location at the current index and then advances it. Starting from 1
    // after startDrillPlayback, a list of 3 plots index 1 and then 2, reaches 3, and stops with
    // drillPlaying false.
    if (!drillPlaying) {
      return;
    }
    if (drillLocations != null) {
      if (drillPlaybackProgress < drillLocations.size()) {
        plotDrillPlaybackMarker(new LatLng(
            drillLocations.get(drillPlaybackProgress).latitude,
            drillLocations.get(drillPlaybackProgress).longitude));
        drillPlaybackProgress++;
      }
      // Checked after the increment, so the last plot and the stop happen in the same call. Later
      // calls return at the top because the flag is off.
      if (drillPlaybackProgress >= drillLocations.size()) {
        // 全て再生完了したら停止して表示更新
        drillPlaying = false;
        eventListener.eventListener(FragmentEventListener.VIEW_UPDATE_REQUEST, null);
      }
    }
  }

  public final void callJsGetMarkerCount() {
    String script = "javascript:getMarkerCount();";
    loadJavascript(script);
  }

  public final void hideAllMarkers() {
    String script = "javascript:hideAllMarkers();";
    loadJavascript(script);
  }

  public final void showAllMarkers() {
    String script = "javascript:showAllMarkers();";
    loadJavascript(script);
  }

  public final void removeDrillPlayback() {
    String script = "javascript:removeDrillPlayback();";
    loadJavascript(script);
  }

  // JSスクリプトの実行
  public final void loadJavascript(final String str) {
    // Logs every script, then posts loadUrl to the UI thread because callers include background
    // tasks and the JavaScript thread. Calls made while detached are dropped without any message.
    LogUtils.d(str);
    if (getActivity() == null) {
      return;
    }
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Uses the static webView, which is the one created by the latest onCreateView.
        webView.loadUrl(str);
      }
    });
  }

  // プリセットリスト表示
  public void showPresetDialog() {
    FragmentManager fm = getFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    Fragment prev = fm.findFragmentByTag(PresetFragment.class.getName());
    if (prev != null) {
      ft.remove(prev);
    }
    PresetFragment fragment = PresetFragment.newInstance();
    // Request code 10: a null param starts adding a preset, and param[0] moves the map to the
    // chosen preset.
    fragment.setTargetFragment(this, 10);
    fragment.show(ft, PresetFragment.class.getName());
  }

  // 周囲の避難所・警戒区域検索
  public final void searchNearby(final double centerLat, final double centerLng) {
    // Progress表示
    showWaitingDialog(WaitingDialogFragment.TYPE_NEAR_SEARCHING);
    // Runs the search on the thread pool and shows the result list when it is done. The arguments
    // are centre lat, lng, hazard flags and altitude, all boxed as Double and turned back with
    // intValue; for example, flags 5 becomes 5.0 and then 5 again.
    new AsyncTask<Double, Void, String>() {
      @Override
      public String doInBackground(Double... params) {
        final double lat = params[0];
        final double lng = params[1];
        final int flags = params[2].intValue();
        final int altitude = params[3].intValue();
        // All tiles are fetched at the single zoom level SEARCH_ZOOM_LV, whatever the current map
        // zoom is.
        int zoom = C.NearSearch.SEARCH_ZOOM_LV;
        // オンライン状況の取得
        boolean onLine = isNetworkConnected();

        String ret = "";
        JSONArray result;
        try {
          // 5km範囲取得する
          Point[] pos = GeometryUtils.getTileRange(lat, lng,
              C.NearSearch.SEARCH_ZOOM_LV, C.NearSearch.SEARCH_RANGE_KM);
          // 言語
          final String lang = LocaleUtils.getCurrentLanguageCode();
          // 全表示範囲のGeometry取得
          JSONArray contArray = new JSONArray();
          // Collects features from every tile in the rectangle that getTileRange returns for
          // SEARCH_RANGE_KM, with both corners included. For example, corners (100,200) and
          // (101,201) give four tiles.
          for (int j = pos[0].x; j <= pos[1].x; j++) {
            for (int k = pos[0].y; k <= pos[1].y; k++) {
              JSONArray geometries = null;
              if (onLine) {
                geometries = GeometryUtils.getGeometries(
                    j, k, zoom, lang, true);
              } else {
                geometries = GeometryUtils.getGeometriesForOffline(getActivity().getApplicationContext().getExternalFilesDir(null),
                    j, k, zoom, lang);
              }
              if (geometries != null) {
                for (int l = 0; l < geometries.length(); l++) {
                  contArray.put(contArray.length(), geometries.get(l));
                }
              }
            }
          }
          // 高さ・災害種別・距離による絞り込み
          List<JSONObject> filterList = new ArrayList<>();
          for (int m = 0; m < contArray.length(); m++) {
            JSONObject obj = contArray.getJSONObject(m);
            JSONObject properties = obj.getJSONObject("properties");
            // A feature is kept when its alt is at least the altitude filter and, for the
            // HINANSHISETSU type only, when its hazardFlags share a bit with the selected flags.
            // For example, flags 5 and hazardFlags 4 share a bit, while hazardFlags 2 does not.
            // Other types skip the hazard test.
            if (!(properties.getDouble("alt") < altitude)
                && (!properties.getString("facilityType").equals(C.DataType.HINANSHISETSU)
                || (properties.getInt("hazardFlags") & flags) != 0)) {
              final JSONObject geomObj = obj.getJSONObject("geometry");
              // 中心点から各Markerの距離を計算（kmまで）
              final double dist = GeometryUtils.calcDistance(lat, lng,
                  geomObj.getJSONArray("coordinates").getDouble(1),
                  geomObj.getJSONArray("coordinates").getDouble(0));
              // Tiles can reach beyond the radius, so each distance is checked again, and a
              // distance of exactly SEARCH_RANGE_KM is kept. The coordinates are in GeoJSON order,
              // so index 1 is the latitude.
              if (!(dist > C.NearSearch.SEARCH_RANGE_KM)) {
                // 距離プロパティを保存（ソート用）
                properties.put("distance", dist);
                filterList.add(obj);
              }
            }
          }
          // 各Markerを距離順でソートする
          Collections.sort(filterList, new Comparator<JSONObject>() {
            @Override
            public int compare(final JSONObject lhs, final JSONObject rhs) {
              // Sorts nearest first. A feature whose distance cannot be read compares as equal.
              try {
                double ld = lhs.getJSONObject("properties").getDouble("distance");
                double rd = rhs.getJSONObject("properties").getDouble("distance");
                return (ld < rd ? -1 : (ld > rd ? 1 : 0));
              } catch (JSONException e) {
                // NOP
              }
              return 0;
            }
          });
          // 最大100件に限定した配列
          result = new JSONArray();
          // Stops after MAX_NUMBER_OF_SEARCH_GEOMETRY entries, so only the nearest ones are kept.
          for (JSONObject obj:filterList) {
            result.put(result.length(), obj);
            if (result.length() >= C.Limit.MAX_NUMBER_OF_SEARCH_GEOMETRY) {
              break;
            }
          }
          ret = result.toString();
        } catch (Exception e) {
          // On any failure ret stays the empty string, which onPostExecute passes to
          // showNearSelector as it is.
          LogUtils.e(e.getMessage());
        }
        return ret;
      }

      @Override
      public void onPostExecute(String result) {
        // showNearSelector opens the list only if the waiting dialog is still present.
        showNearSelector(result);
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
        centerLat, centerLng,
        (double) GeometryUtils.getHazardFlags(), (double) altitudeProgress);
  }

  // 経路検索
  public final void searchRoute(double lat, double lng) {
    // Works only in MAP mode with a selected marker. It draws a route from the given start point
    // to the selected feature.
    if (mapStatus == MapStatus.MAP) {
      // 選択されたMarkerの特定
      if (isGeometrySelected()) {
        // 選択中の地物までの経路を描画する
        drawRoute(lat, lng, selectedGeometry.lat, selectedGeometry.lng,
            selectedGeometry.name, !isDrillStarted());
      }
    }
  }

  public final void showGeocodingDialog() {
    FragmentManager fm = getFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    Fragment prev = fm.findFragmentByTag(GeocodingDialogFragment.class.getName());
    if (prev != null) {
      ft.remove(prev);
    }
    GeocodingDialogFragment fragment = GeocodingDialogFragment.newInstance();
    // Request code 12: the entered address comes back in param[0] and is geocoded under
    // GEOCODE_FOR_MOVE_TO.
    fragment.setTargetFragment(MapFragment.this, 12);
    fragment.show(ft, GeocodingDialogFragment.class.getName());
  }

  public final void showNearSelector(String value) {
    FragmentManager fm = getFragmentManager();
    if (fm != null) {
      FragmentTransaction ft = fm.beginTransaction();
      Fragment pf = fm.findFragmentByTag(NearSelectorFragment.class.getName());
      if (pf != null) {
        ft.remove(pf);
      }
      // The waiting dialog shows that a search is still pending. If it was dismissed before the
      // results arrived, the list is not shown. The same transaction removes the waiting dialog
      // and shows the list.
      Fragment df = fm.findFragmentByTag(WaitingDialogFragment.class.getName());
      if (df != null) {
        ft.remove(df);
        NearSelectorFragment fragment = NearSelectorFragment.newInstance(value, this);
        fragment.setTargetFragment(this, 5);
        fragment.show(ft, NearSelectorFragment.class.getName());
      }
    }
  }

  public final void moveToGeometry(String json) {
    // Parses _id and the Point coordinates (lng at index 0, lat at index 1), and a malformed
    // feature is logged and ignored. A feature that is already selected is not plotted again, and
    // the map always zooms to level 18 on it.
    String id = null;
    double lat = 0.0;
    double lng = 0.0;
    JSONObject geoJson = null;
    try {
      geoJson = new JSONObject(json);
      id = geoJson.getString("_id");
      lat = geoJson.getJSONObject("geometry").getJSONArray("coordinates").getDouble(1);
      lng = geoJson.getJSONObject("geometry").getJSONArray("coordinates").getDouble(0);
    } catch (JSONException e) {
      LogUtils.e(e.getMessage());
      return;
    }
    // 地物が未選択、または選択している地物と選択する地物が異なる場合選択処理を実行する
    if (!isGeometrySelected() || (isGeometrySelected() && !id.equals(selectedGeometry.id))) {
      // マーカーの選択処理を実行する
      plotSelectedMarker(geoJson);
    }
    // ズームイン
    moveToWithZoomIn(lat, lng, 18);
  }

  public final void showDrillSelectDialog() {
    FragmentManager fm = getFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    Fragment prev = fm.findFragmentByTag(HistoryFragment.class.getName());
    if (prev != null) {
      ft.remove(prev);
    }
    HistoryFragment fragment = HistoryFragment.newInstance();
    // Request code 6: the chosen drill id in param[0] starts playback.
    fragment.setTargetFragment(this, 6);
    fragment.show(ft, HistoryFragment.class.getName());
  }

  public final void startPresetSelect() {
    // Hides the markers while the user positions the map for a new preset. The decide button then
    // asks the page for the centre.
    hideAllMarkers();
    mapStatus = MapStatus.PRESET_SELECT;
    eventListener.eventListener(FragmentEventListener.VIEW_UPDATE_REQUEST, null);
  }

  public void startSaveMapSelect() {
    // Hides the markers and enters SAVEMAP_SELECT only when online. Otherwise the mode stays as it
    // was and a toast is shown.
    if (isNetworkConnected()) {
      // マーカー非表示
      hideAllMarkers();
      // ステータス変更
      mapStatus = MapStatus.SAVEMAP_SELECT;
      // Activity表示更新リクエスト
      eventListener.eventListener(FragmentEventListener.VIEW_UPDATE_REQUEST, null);
    } else {
      getBaseActivity().showToast(getString(R.string.map_0088));
    }
  }

  public final void startDrillPlayback(String id) {
    // Runs only from MAP mode, and an unknown id changes nothing. Locations are filtered for noise
    // before the path is drawn and before the slider max is set to the number kept.
    if (mapStatus != MapStatus.MAP) {
      return;
    }
    drillEntity = DrillModel.selectId(G.libDb, id);
    if (drillEntity != null) {
      drillLocations = LocationModel.select(G.libDb, drillEntity.id);
      filterNoisyLocations(drillLocations);
      mapStatus = MapStatus.DRILL_PLAYBACK;
      drawDrillPlaybackPath(drillLocations);
      SeekBar seekBar = getView().findViewById(R.id.map_sbPlay);
      seekBar.setProgress(0);
      // For example, 120 kept locations give a slider from 0 to 120, where 120 means finished.
      seekBar.setMax(drillLocations.size());
      if (!drillLocations.isEmpty()) {
        // Playback starts at index 1. With no locations it stays stopped, and DRILL_PLAY_START is
        // still sent.
        drillPlaybackProgress = 1;
        drillPlaying = true;
      } else {
        // Locationがない場合再生しない
        // メッセージを表示
        ((BaseActivity) getActivity()).showToast(getString(R.string.map_0075));
      }
      eventListener.eventListener(FragmentEventListener.DRILL_PLAY_START, null);
    }
  }

  public final void drillStart() {
    // Refuses a second start and a start without a selected marker. The destination is parsed
    // again from the selected geojson, then the flag and the GeoJSON are stored together, which
    // are the two values isDrillStarted checks.
    if (isDrillStarted() || !isGeometrySelected()) {
      // 想定外処理
      return;
    }
    // 防災訓練目的地の保存
    try {
      destGeometry = new GeometryModel(selectedGeometry.geojson);
    } catch (Exception e) {
      LogUtils.e(e.getMessage());
      throw new ApplicationException(100,
          "Failure JSONObject parse.");
    }
    G.appPrefs.setBoolean(C.PrefKey.IS_DRILL, true);
    G.appPrefs.setString(
        C.PrefKey.DRILL_DESTINATION_GEOJSON, destGeometry.geojson);
    // 防災訓練開始を通知
    eventListener.eventListener(FragmentEventListener.DRILL_START,
        new String[]{destGeometry.name, destGeometry.datatype});
    // While a drill runs, the elevation chart of a shown route is hidden, and drillStop shows it
    // again.
    if (isRouteDisplayed()) {
      // 標高グラフを隠す
      hideElevationChart();
    }
  }

  public final void drillStop() {
    // Clears both preference values that isDrillStarted reads, so a later resetState does not
    // bring the destination back.
    destGeometry = null;
    G.appPrefs.setBoolean(C.PrefKey.IS_DRILL, false);
    G.appPrefs.setString(
        C.PrefKey.DRILL_DESTINATION_GEOJSON, null);
    eventListener.eventListener(FragmentEventListener.DRILL_STOP, null);
    if (isRouteDisplayed()) {
      showElevationChart();
    }
  }

  // GPSに乱れがないかどうかのチェック
  public final void filterNoisyLocations(List<LocationEntity> entities) {
    // Removes entries in place through the iterator when altitude or speed is exactly 0.0 and
    // accuracy is above 100; the first entry is never removed. For example, alt 0.0, speed 1.2 and
    // accuracy 150 is removed, while alt 0.0 with accuracy 80 is kept. The previous position moves
    // to every entry, and the distance is computed only for the log.
    Double prevLat = null;
    Double prevLong = null;
    Double curLat;
    Double curLong;
    LocationEntity prevEntity = null;
    LocationEntity curEntity;
    Double distance;
    for (Iterator<LocationEntity> iter = entities.iterator(); iter.hasNext();) {
      curEntity = iter.next();
      if (prevEntity == null) {
        prevEntity = curEntity;
        prevLat = prevEntity.latitude;
        prevLong = prevEntity.longitude;
        LogUtils.d("lat:" + prevEntity.latitude +
            ",lng:" + prevEntity.longitude +
            ",alt:" + prevEntity.altitude +
            ",spd:" + prevEntity.speed +
            ",acc:" + prevEntity.accuracy +
            ",utc:" + prevEntity.utctime);
        continue;
      }
      curLat = curEntity.latitude;
      curLong = curEntity.longitude;
      distance = GeometryUtils.calcDistance(prevLat, prevLong, curLat, curLong);
      prevLat = curLat;
      prevLong = curLong;
      LogUtils.d("lat:" + curEntity.latitude +
          ",lng:" + curEntity.longitude +
          ",alt:" + curEntity.altitude +
          ",spd:" + curEntity.speed +
          ",acc:" + curEntity.accuracy +
          ",utc:" + curEntity.utctime +
          ",dist:" + distance);
      if (curEntity.altitude == 0.0 || curEntity.speed == 0.0) {
        // 高度または速度が0で精度が100を超える場合はノイズとして除外
        if (curEntity.accuracy > 100) {
          LogUtils.d("LOCATION NOISE FILTER >>> lat:" + curEntity.latitude +
              ",lng:" + curEntity.longitude +
              ",alt:" + curEntity.altitude +
              ",spd:" + curEntity.speed +
              ",acc:" + curEntity.accuracy +
              ",utc:" + curEntity.utctime);
          iter.remove();
        }
      }
    }
  }

  /**
   * Depth-first: children are deleted before their directory, because a non-empty directory cannot
   * be deleted. The results of delete are not checked.
   */
  public final void deleteRecursively(File root) {
    if (root.isDirectory()) {
      for (File child : root.listFiles()) {
        deleteRecursively(child);
      }
    }
    root.delete();
  }

  // Debug表示用JSコンソール
  public void showDebugDialog() {
    FragmentManager fm = getFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    Fragment prev = fm.findFragmentByTag(DebugDialogFragment.class.getName());
    if (prev != null) {
      ft.remove(prev);
    }
    // Adding the transaction to the back stack lets the back key remove this dialog by popping it.
    ft.addToBackStack(null);

    DebugDialogFragment df = DebugDialogFragment.getInstance();
    df.show(ft, DebugDialogFragment.class.getName());
  }

  // 地理院タイル新地図選択ダイアログを表示する
  public void showGsi2015Dialog() {
    FragmentManager fm = getFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    Fragment prev = fm.findFragmentByTag(Gsi2015DialogFragment.class.getName());
    if (prev != null) {
      ft.remove(prev);
    }
    ft.addToBackStack(null);

    Gsi2015DialogFragment df = Gsi2015DialogFragment.getInstance();
    df.show(ft, Gsi2015DialogFragment.class.getName());
  }

  /**
   * Replaces any waiting dialog with a new one of the given type. searchNearby depends on this
   * dialog still being present when its results arrive.
   */
  public final void showWaitingDialog(int type) {
    FragmentManager fm = getFragmentManager();
    if (fm != null) {
      FragmentTransaction ft = fm.beginTransaction();
      Fragment prev = fm.findFragmentByTag(WaitingDialogFragment.class.getName());
      if (prev != null) {
        ft.remove(prev);
      }
      WaitingDialogFragment df = WaitingDialogFragment.newInstance(type);
      df.show(ft, WaitingDialogFragment.class.getName());
    }
  }

  // LifeCycle
  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    // The host activity must implement FragmentEventListener, otherwise attaching fails with
    // ClassCastException. This sets eventListener before any view callback uses it.
    if (context instanceof FragmentEventListener) {
      eventListener = (FragmentEventListener) context;
    } else {
      throw new ClassCastException("ActivityにFragmentEventListenerの実装が必要です。");
    }
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    // The page is loaded here, after onCreateView has set up the WebView and the bridge, which
    // starts the onPageStarted and onPageFinished sequence.
    super.onActivityCreated(savedInstanceState);
    // 地図表示画面の指定
    webView.loadUrl(C.Url.LOCAL_GOOGLEMAP);
  }

  @Override
  public final void onDialogClosedWithPositive(int requestCode, String[] param) {
    // Branches on the request codes given to setTargetFragment above. param carries the dialog's
    // output, such as a feature JSON, a drill id, a route start choice or a preset id.
    LogUtils.d(LogUtils.methodName() + " request:" + requestCode + " params:" + (
        param != null ? Arrays.asList(param) : null));
    FragmentManager fm;
    FragmentTransaction ft;
    Fragment prev;
    // Confirming request 1 opens a second dialog with request 2, and only the confirmation of that
    // second dialog calls drillStart.
    if (requestCode == 1) {
      // 防災訓練開始確認ダイアログ
      fm = getFragmentManager();
      ft = fm.beginTransaction();
      prev = fm.findFragmentByTag(DrillStartDialogFragment.class.getName());
      if (prev != null) {
        ft.remove(prev);
      }
      DrillStartDialogFragment fragment = DrillStartDialogFragment.newInstance();
      fragment.setTargetFragment(this, 2);
      fragment.show(ft, DrillStartDialogFragment.class.getName());
    } else if (requestCode == 2) {
      // 防災訓練開始
      drillStart();
    } else if (requestCode == 3) {
      // 防災訓練終了（開始済み時）
      drillStop();
    } else if (requestCode == 4) {
      // アイコン選択完了
      redrawMarkers(false);
    } else if (requestCode == 5) {
      // 避難所・警戒区域選択リスト表示後の選択完了
      moveToGeometry(param[0]);
    } else if (requestCode == 6) {
      // 訓練履歴選択画面からの訓練再生開始
      startDrillPlayback(param[0]);
    } else if (requestCode == 7) {
      // 経路検索の起点決定
      if (RouteSelectorFragment.CURRENT_LOCATION.equals(param[0])) {
        // 現在値取得
        double lat = G.libPrefs.getDouble("lib_pref_sys_latitude", C.Defaults.DOUBLE_ON_PREF);
        double lng = G.libPrefs.getDouble("lib_pref_sys_longitude", C.Defaults.DOUBLE_ON_PREF);
        // When the device position is not stored, the route search is skipped with no message. The
        // map-centre choice instead asks the page for the centre, and searchRoute runs later from
        // handleJsEvent.
        if (lat != C.Defaults.DOUBLE_ON_PREF && lng != C.Defaults.DOUBLE_ON_PREF) {
          searchRoute(lat, lng);
        }
      } else if (RouteSelectorFragment.CENTER_OF_MAP.equals(param[0])) {
        // マップ中心
        callJsGetCenter(JsEvent.GET_POSITION_FOR_ROUTE_SEARCH);
      } else if (RouteSelectorFragment.PRESET.equals(param[0])) {
        // プリセット
        Database db = Database.open(new BousaiDatabaseHelper(getActivity()).getReadableDatabase());
        PresetEntity pe;
        try {
          // For the preset choice, param[1] holds the preset id. A preset deleted in the meantime
          // gives null and no route.
          pe = PresetModel.selectById(db, Long.valueOf(param[1]));
        } finally {
          db.close();
        }
        if (pe != null) {
          searchRoute(pe.lat, pe.lng);
        }
      }
    } else if (requestCode == 8) {
      // メモ削除
      removeMemoMarker(Long.parseLong(param[0]));
      getBaseActivity().showToast(getString(R.string.map_0067));
    } else if (requestCode == 10) {
      // プリセット選択
      if (param == null) {
        // プリセット保存開始
        Database db = Database.open(new BousaiDatabaseHelper(getActivity()).getReadableDatabase());
        // A null param means the user asked to add a preset rather than pick one. Adding is
        // refused once MAX_NUMBER_OF_PRESET presets exist.
        long count;
        try {
          count = PresetModel.count(db);
        } finally {
          db.close();
        }
        if (count < C.Limit.MAX_NUMBER_OF_PRESET) {
          startPresetSelect();
        } else {
          getBaseActivity().showToast(getString(R.string.map_0080, String.valueOf(C.Limit.MAX_NUMBER_OF_PRESET)));
        }
      } else {
        // プリセット位置へ移動
        Database db = Database.open(new BousaiDatabaseHelper(getActivity()).getReadableDatabase());
        PresetEntity pe;
        try {
          // param[0] is the chosen preset id. A preset deleted in the meantime gives null, and the
          // map does not move.
          pe = PresetModel.selectById(db, Long.valueOf(param[0]));
        } finally {
          db.close();
        }
        if (pe != null) {
          moveTo(pe.lat, pe.lng);
        }
      }
    } else if (requestCode == DIALOG_PRESET_DELETED) {
      // Removes only the deleted preset's marker from the page; the other markers are left as they
      // are.
      removePresetMarker(Long.parseLong(param[0]));
      ((BaseActivity) getActivity()).showToast(getString(R.string.map_0082));
    } else if (requestCode == 12) {
      // 地点検索
      geocode(JsEvent.GEOCODE_FOR_MOVE_TO, param[0]);
    }
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request 11 is the memo editor. On RESULT_OK, memo markers are turned on and redrawn, and the
    // map moves to the memo's lat and lng extras. On any other result, an optional toast_msg extra
    // is shown.
    if (requestCode == 11) {
      if (resultCode == Activity.RESULT_OK) {
        G.appPrefs.setBoolean(C.PrefKey.IS_DISP_MARKER_MEMO, true);
        redrawMarkers(false);
        // メモの場所へ地図移動
        Bundle b = data.getExtras();
        moveTo(b.getDouble("lat"), b.getDouble("lng"));
      } else if (data != null && data.hasExtra("toast_msg")) {
        ((BaseActivity) getActivity()).showToast(data.getStringExtra("toast_msg"));
      }
    }
  }

  public final void showElevationChart() {
    String script = "javascript:showElevationChartArea();";
    loadJavascript(script);
  }

  public final void hideElevationChart() {
    String script = "javascript:hideElevationChartArea();";
    loadJavascript(script);
  }

  /**
   * Builds a debug summary of the state fields. Object fields are reported only as present or
   * absent, and routeDisplayed and pageLoaded are not included.
   */
  public String toStringMember() {
    StringBuilder ret = new StringBuilder();
    ret.append("mMapStatus: ").append(mapStatus);
    ret.append("\nmMapType: ").append(mapType);
    ret.append("\nmAltitudeProgress: ").append(altitudeProgress);
    ret.append("\nmSelectedGeom: ").append(
        selectedGeometry == null ? "なし" : "あり");
    ret.append("\nmDestGeom: ").append(destGeometry == null ? "なし" : "あり");
    ret.append("\nmIsDrillPlaying: ").append(this.drillPlaying);
    ret.append("\nmDrillPlayProgress: ").append(drillPlaybackProgress);
    ret.append("\nmDrillEntity: ").append(
        drillEntity == null ? "なし" : "あり");
    ret.append("\nmDrillLocationEntities: ").append(
        drillLocations != null ? "あり" : "なし");
    return ret.toString();
  }

}
