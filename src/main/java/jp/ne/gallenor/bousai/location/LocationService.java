/*
 * Keeps a fused-location subscription alive for the life of the service, records each fix, and
 * reports the position to a web API once both a distance gate and a time gate pass. onCreate
 * builds the API client and a low-power request, and onConnected subscribes with whatever request
 * is current. Each fix then flows through onLocationChanged into stored prefs, putCurrentPosition
 * and, during a drill, a LocationEntity row. Binding raises accuracy and unbinding lowers it
 * through changeAccuracy, which swaps the subscription by removing updates and then requesting
 * them again. Drill state is shared by startDrill, stopDrill and logLocation, and writeEvent
 * stores events with the last saved coordinates and the network state.
 */
package jp.ne.gallenor.bousai.location;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.R;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.DrillEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.EventEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.LocationEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.models.DrillModel;
import jp.ne.gallenor.bousai.bousaiapp.db.models.EventModel;
import jp.ne.gallenor.bousai.bousaiapp.db.models.LocationModel;
import jp.ne.gallenor.bousai.bousaimap.utils.GeometryUtils;
import jp.ne.gallenor.bousai.lib.LC;
import jp.ne.gallenor.bousai.lib.bousai.BaseAPI;
import jp.ne.gallenor.bousai.lib.bousai.PutCurrentPosition;
import jp.ne.gallenor.bousai.lib.helpers.RequestHelperInterface;
import jp.ne.gallenor.bousai.lib.models.bousai.AreaInfo;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 現在の位置情報を定期的に取りに行くサービス
 */
public class LocationService extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        RequestHelperInterface.SuccessCallback,
        RequestHelperInterface.FailureCallback {
    /**
     * Shared by startDrill, which posts the drill notification under this id, and stopDrill, which
     * cancels it.
     */
    public static final int NOTIFICATION_ID = 2;

    // 位置情報取得時の精度
    public boolean highAccuracy = false;
    // 位置情報を取得し、保持している現在地を格納するオブジェクト
    public Location currentLocation;
    /**
     * Created and connected in onCreate; changeAccuracy and onDestroy check isConnected before
     * touching the subscription.
     */
    public GoogleApiClient mGoogleApiClient;
    /**
     * Built in onCreate with the low-power settings and then changed in place by changeAccuracy;
     * onConnected and requestLocationUpdates both pass this same object to the fused API.
     */
    public LocationRequest mLocationRequest;
    // 位置情報を最後に更新した時刻を格納する文字列系フィールド
    public String mLastUpdateTime;

    /**
     * Set when changeAccuracy starts removing updates and cleared only when the re-request's
     * result callback runs; while it is true, further accuracy changes are ignored and logged as
     * no change.
     */
    public boolean updating = false;
    /**
     * Returned from onBind so that a bound client can reach this instance through getService.
     */
    public final IBinder binder = new LocationServiceBinder();

    public NotificationManager notificationManager;

    // 災害日記
    public boolean drilling = false;   // 災害日記中？
    /**
     * Id of the DrillEntity row that startDrill read back; each LocationEntity logged during the
     * drill carries it, and stopDrill resets it to 0.
     */
    public Long drillId = 0L;

    public LocationService() {
    }

    /**
     * 位置情報を取得する時の精度変更処理
     *
     * @param highAccuracyRequest 精度要求
     */
    public final void changeAccuracy(boolean highAccuracyRequest) {
        LogUtils.d("changeAccuracy req=" + highAccuracyRequest +
                ",current=" + highAccuracy +
                ",updating=" + updating +
                ",googleAPI Connected=" + mGoogleApiClient.isConnected());
        // Acts only on a real change, when no switch is in flight. Before the client connects only
        // the request settings change, and onConnected requests updates with them.
        if ((highAccuracyRequest != highAccuracy) && !updating) {
            //位置トラッキング中の時は精度を落とさない
            if (!highAccuracyRequest && isDrill()) {
                // Returning here leaves highAccuracy true, so the service stays in high accuracy
                // through the drill; only a later call with false, after stopDrill, can lower it.
                return;
            }

            if (highAccuracyRequest) {
                highAccuracy = true;
                mLocationRequest.setInterval(LC.LocationUpdates.UPDATE_INTERVAL);
                mLocationRequest.setFastestInterval(LC.LocationUpdates.FASTEST_INTERVAL);
                mLocationRequest.setSmallestDisplacement(LC.LocationUpdates.SMALLEST_DISPLACEMENT);
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            } else {
                highAccuracy = false;
                // Same values as the defaults set in onCreate, because highAccuracy starts false.
                mLocationRequest.setInterval(LC.LocationUpdatesForPush.UPDATE_INTERVAL);
                mLocationRequest.setFastestInterval(LC.LocationUpdatesForPush.FASTEST_INTERVAL);
                mLocationRequest.setSmallestDisplacement(LC.LocationUpdatesForPush.SMALLEST_DISPLACEMENT);
                mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
            }

            // highAccuracy has already been switched above, so a repeated call with the same value
            // before connecting is treated as no change even though no subscription was swapped.
            if (!mGoogleApiClient.isConnected()) {
                return;
            }
            updating = true;
            // Removal is asynchronous, so the new request goes out only from its result callback,
            // after the old subscription is gone. Trace for a bind: changeAccuracy(true) sets
            // updating, removes updates, the callback calls requestLocationUpdates, and that
            // call's callback clears updating.
            PendingResult<Status> result = LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
            result.setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    LogUtils.d("Location updates removed...");
                    requestLocationUpdates();
                }
            });


            return;
        } else {
            LogUtils.d("changeAccuracy Not change");
        }
    }

    /**
     * 位置情報のログ記録
     *
     * @param location 位置情報
     */
    public final void logLocation(Location location) {
        // Rows are written only while a drill is active; the debug log below runs for every fix.
        if (drilling) {
            LocationEntity entity = new LocationEntity();
            entity.drill_id = drillId;
            entity.latitude = location.getLatitude();
            entity.longitude = location.getLongitude();
            entity.altitude = location.getAltitude();
            // Speed and accuracy are floats on Location and are widened to double for the entity
            // fields.
            entity.speed = (double) location.getSpeed();
            entity.accuracy = (double) location.getAccuracy();
            // Location.getTime gives the fix time in milliseconds since the epoch, in UTC.
            entity.utctime = location.getTime();
            LocationModel.insert(G.libDb, entity);
        }
        LogUtils.d("Logging... " +
                "lat=" + location.getLatitude() +
                ", lng=" + location.getLongitude() +
                ", alt=" + location.getAltitude() +
                ", acr=" + location.getAccuracy() +
                ", spd=" + location.getSpeed()
        );
    }

    /**
     * Get now location
     *
     * @return 現在位置
     */
    public Location getCurrentLocation() {
        return currentLocation;
    }

    /**
     * @return 最後に位置情報を取得した時刻＆日付文字列
     */
    public String getLastUpdateTime() {
        return mLastUpdateTime;
    }

    /**
     * @return 接続状態
     */
    public String getNetworkStatus() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // WIFI and WIMAX both report "WIFI", any other connected type reports "MOBILE", and no
        // active or connected network gives "OFF".
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || activeNetwork.getType() == ConnectivityManager.TYPE_WIMAX) {
                return "WIFI";

            } else {
                return "MOBILE";
            }
        } else {
            return "OFF";
        }
    }

    /**
     * Read by changeAccuracy so that accuracy is not lowered while a drill runs.
     */
    public final boolean isDrill() {
        return drilling;
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.dMethodName();
        // Every first bind asks for high accuracy; later binds reach the same call through
        // onRebind, because onUnbind returns true.
        changeAccuracy(true);
        return binder;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        LogUtils.dMethodName();

        // Without fine-location permission neither currentLocation nor the subscription is set up
        // here, and mLastUpdateTime stays null.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // getLastLocation can return null when no fix is cached, so currentLocation may stay null
        // until the first onLocationChanged.
        currentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        // Uses the current mLocationRequest, so an accuracy change made before the client
        // connected takes effect here.
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);

        mLastUpdateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    @Override
    public void onCreate() {
        LogUtils.dMethodName();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        // connect returns at once; the outcome arrives later through onConnected or
        // onConnectionFailed, and onConnected reads mLocationRequest, which is built just below.
        mGoogleApiClient.connect();

        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(LC.LocationUpdatesForPush.UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(LC.LocationUpdatesForPush.FASTEST_INTERVAL);
        mLocationRequest.setSmallestDisplacement(LC.LocationUpdatesForPush.SMALLEST_DISPLACEMENT);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);

        // Used by startDrill to post and by stopDrill to cancel the drill notification.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        writeEvent("LocationService:onCreate",
                "\u30ed\u30b1\u30fc\u30b7\u30e7\u30f3\u30b5\u30fc\u30d3\u30b9\u306e\u958b\u59cb", "google");
    }

    @Override
    public void onDestroy() {
        LogUtils.dMethodName();

        // Updates are removed and the client disconnected only if a connection was made.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onFailure(Throwable error) {
        LogUtils.d("error = " + error.getLocalizedMessage());
        // Reached from the OkHttp callbacks for network, body-read and JSON errors; the message is
        // kept as a web_api event.
        writeEvent("PutCurrentPosition:error", error.getLocalizedMessage(), "web_api");
    }

    @Override
    public void onLocationChanged(Location location) {
        LogUtils.dMethodName();
        if (location != null) {
            // Must be set before putCurrentPosition, which reads currentLocation for the distance
            // check, and onSuccess reads it again to store the reported position.
            currentLocation = location;
            LogUtils.d(currentLocation + " Is high accuracy = " + highAccuracy);
            //位置系情報更新
            G.libPrefs.setDouble("lib_pref_sys_latitude", location.getLatitude());
            G.libPrefs.setDouble("lib_pref_sys_longitude", location.getLongitude());

            putCurrentPosition();

            logLocation(location);

            mLastUpdateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        }
    }

    @Override
    public void onRebind(Intent intent) {
        LogUtils.dMethodName();
        changeAccuracy(true);
    }

    @Override
    public void onSuccess(JSONObject result) {
        // Runs on the OkHttp callback thread, not the main thread.
        if (BaseAPI.checkResponse(result)) {
            writeEvent("PutCurrentPosition:\u5fdc\u7b54 ACK", result.toString(), "web_api");
            AreaInfo areaInfo = PutCurrentPosition.getAreaInfo(result);
            if (areaInfo != null) {
                LogUtils.d(areaInfo.prefecture + ":" + areaInfo.localName);
                Gson gson = new Gson();
                // The reported position is saved only on an ACK that carries area info, so
                // putCurrentPosition measures distance from the last accepted report.
                G.libPrefs.setDouble("lib_pref_push_area_interlock_last_latitude", currentLocation.getLatitude());
                G.libPrefs.setDouble("lib_pref_push_area_interlock_last_longitude", currentLocation.getLongitude());
                G.libPrefs.setString("lib_pref_push_area_interlock_current_area_info", gson.toJson(areaInfo));
            }
        } else {
            writeEvent("PutCurrentPosition:\u5fdc\u7b54 NAK", BaseAPI.getMessage(result), "web_api");
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.dMethodName();
        changeAccuracy(false);
        // Returning true makes the system call onRebind when a client binds again, which raises
        // accuracy once more.
        return true;
    }

    /**
     * 現在地の報告処理
     */
    public void putCurrentPosition() {
        LogUtils.dMethodName();
        // Reporting is on unless this pref has been stored as false.
        if (G.libPrefs.getBoolean("lib_pref_push_area_interlock", true)) {
            // 決めた距離（km）を超え、かつ決めた時間を経過した場合に、現在地の報告を行う
            Double kilometer = GeometryUtils.calcDistance(G.libPrefs.getDouble("lib_pref_push_area_interlock_last_latitude", 0.0),
                    G.libPrefs.getDouble("lib_pref_push_area_interlock_last_longitude", 0.0),
                    currentLocation.getLatitude(), currentLocation.getLongitude());
            // With no stored time the last time is 0, so ms equals the current epoch time and the
            // time gate passes on the first fix.
            Long ms = new Date().getTime() - G.libPrefs.getLong("lib_pref_push_area_interlock_last_time", 0L);
            LogUtils.d("last registered to current distance = " + kilometer + "km, interval = " + ms);
            // Both gates must be exceeded: a move past the distance limit shortly after a report
            // waits until the time limit has also passed.
            if (kilometer > LC.PushServer.RE_REGISTERED_DISTANCE_KM && ms > LC.PushServer.RE_REGISTERED_TIME_MSEC) {
                Request request = PutCurrentPosition.getRequest();
                G.httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LocationService.this.onFailure(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            // The body is read and parsed as JSON; a read or parse failure goes to
                            // onFailure, like a network failure.
                            JSONObject result = new JSONObject(response.body().string());
                            onSuccess(result);
                        } catch (IOException | JSONException e) {
                            LocationService.this.onFailure(e);
                        }
                    }
                });

                // Stamped when the request is queued rather than when it succeeds, so a failed
                // call still restarts the time gate while the stored position stays the old one.
                G.libPrefs.setLong("lib_pref_push_area_interlock_last_time", new Date().getTime());
                writeEvent("PutCurrentPosition:\u9001\u4fe1 \u8ddd\u96e2\u5dee\u5206" + kilometer
                        + "km, \u6642\u9593\u5dee\u5206" + ms + "\u30df\u30ea\u79d2", request.toString(), "web_api");
            }
        }
    }

    /**
     * Second half of the swap started in changeAccuracy; its result callback clears updating.
     */
    public void requestLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        PendingResult<Status> result = LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                mLocationRequest, this);
        result.setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {
                LogUtils.d("Location updates requested...");
                updating = false;
            }
        });
    }

    public final void startDrill(String name, String dataType) {
        LogUtils.dMethodName();
        drilling = true;
        DrillEntity entity = new DrillEntity();
        entity.name = name;
        entity.datatype = dataType;
        // The new row's id is read back with selectLast, taking the newest row as the one just
        // inserted.
        DrillModel.insert(G.libDb, entity);
        entity = DrillModel.selectLast(G.libDb);
        drillId = entity.id;

        // show notification
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The target activity's class name comes from a stored pref, and TaskStackBuilder adds
        // that activity's parent stack so back navigation works from the notification.
        intent.setClassName(getApplicationContext(), G.libPrefs.getString("lib_pref_map_dispatch_activity", ""));
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addNextIntentWithParentStack(intent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_drill)
                .setContentTitle(G.libPrefs.getString("lib_pref_application_name", ""))
                .setAutoCancel(false)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.map_0098)))
                .setContentText(getString(R.string.map_0098));
        builder.setContentIntent(pendingIntent);

        Notification notification = builder.build();
        // With setAutoCancel(false) as well, the notification stays until stopDrill cancels it by
        // NOTIFICATION_ID.
        notification.flags |= Notification.FLAG_NO_CLEAR; // 消されないようにする
        notificationManager.notify(NOTIFICATION_ID, notification);
        LogUtils.d("new drill id = " + drillId + ", dataType = " + entity.datatype);
    }

    public final void stopDrill() {
        LogUtils.dMethodName();
        notificationManager.cancel(NOTIFICATION_ID);
        // From here logLocation stops writing rows, and changeAccuracy may lower accuracy again.
        drilling = false;
        drillId = 0L;
    }

    public void writeEvent(String title, String detail, String eventType) {
        EventEntity eventEntity = new EventEntity();
        eventEntity.event_type = eventType;
        eventEntity.title = title;
        // String concatenation turns a null detail into the text "null", so this field is never
        // null.
        eventEntity.detail = "" + detail;
        // Coordinates are those last stored by onLocationChanged, or 0 before any fix has arrived.
        eventEntity.latitude = G.libPrefs.getDouble("lib_pref_sys_latitude", 0d);
        eventEntity.longitude = G.libPrefs.getDouble("lib_pref_sys_longitude", 0d);
        eventEntity.network = getNetworkStatus();
        EventModel.insert(G.libDb, eventEntity);
    }

    /**
     * Binder with location service
     */
    public class LocationServiceBinder extends Binder {
        /**
         * @return Service
         */
        public LocationService getService() {
            // Gives the bound client the outer service instance itself, so it can call its public
            // methods directly.
            return LocationService.this;
        }
    }
}
