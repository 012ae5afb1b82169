/*
 * Handles FCM data messages and token refreshes. Each message is logged as an EventEntity with the
 * last stored coordinates, the network type and the full payload as JSON. A message missing
 * "startUrl" or "contentText" ends as an error event and nothing more. Otherwise a non-alert
 * message is stored as a PushEntity, one notification replaces all earlier ones, and
 * FcmAlertActivity is launched through a PendingIntent if the dialog preference allows. On a new
 * token, once the user has agreed, topics are re-subscribed and the token is sent to the server.
 * The stored token prefs change only on an accepted response.
 */
package jp.ne.gallenor.bousai.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.EventEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.PushEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.models.EventModel;
import jp.ne.gallenor.bousai.bousaiapp.db.models.PushModel;
import jp.ne.gallenor.bousai.lib.bousai.BaseAPI;
import jp.ne.gallenor.bousai.lib.bousai.SetPushNotification;
import jp.ne.gallenor.bousai.lib.utils.DbUtils;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmIntentService extends FirebaseMessagingService {

    /**
     * Evaluates to "FcmIntentServicechannel_id". It is used both as the channel id and in the
     * builder, so the two always match.
     */
    public static final String CHANNEL_ID = FcmIntentService.class.getSimpleName() + "channel_id";
    /**
     * Each notify with this id replaces the previous notification.
     */
    public static final int NOTIFICATION_ID = 1;

    public NotificationManager notificationManager;


    @NonNull
    public static String getOrDefault(Map<String, String> map, String key, String defaultValue) {
        String value = map.get(key);
        return (value != null) ? value : defaultValue;
    }

    /**
     * Returns "OFF" without a connected active network, "WIFI" for Wi-Fi or WiMAX, and "MOBILE"
     * for every other type, for example Ethernet.
     */
    public String getNetworkStatus () {
        String netStr = "OFF";

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            // connected to the internet
            switch (activeNetwork.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_WIMAX:
                    netStr = "WIFI";
                    break;
                default:
                    netStr = "MOBILE";
                    break;
            }
        }

        return netStr;
    }

    // FCMでメッセージ受信(Notification/Data Message)
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // データがない場合は処理しない
        if (message.getData() == null)
            return;

        // 受信したメッセージ
        Map<String, String> data = message.getData();

        EventEntity event = new EventEntity();
        event.title = "FCM受信";
        // Uses the coordinates last saved in lib prefs, or 0 and 0 if none were saved.
        event.latitude = G.libPrefs.getDouble("lib_pref_sys_latitude", 0);
        event.longitude = G.libPrefs.getDouble("lib_pref_sys_longitude", 0);
        event.network = this.getNetworkStatus();
        event.detail = new Gson().toJson(message.getData());

        LogUtils.d("Received: " + new Gson().toJson(message.getData()));

        String pushId = getOrDefault(data, "startUrl", "");
        String text = getOrDefault(data, "contentText", "");
        String alertValue = getOrDefault(data, "isAlert", "");
        // Any non-empty value counts as an alert, so "isAlert":"false" or "0" still gives true.
        // Only an absent or empty value gives false.
        boolean isAlert = alertValue != null && !alertValue.isEmpty();

        LogUtils.d("push_id: " + pushId);
        LogUtils.d("message: " + text);
        LogUtils.d("isAlert: " + alertValue);

        // Without both keys there is no notification and no dialog, only the error event.
        if (pushId.isEmpty() || text.isEmpty()) {
            LogUtils.d("onConnectionFailed");
            event.event_type = "error";
            event.title = "PUSH受信：startUrlかcontentTextが取得できない";
            EventModel.insert(G.libDb, event);
            return;
        }

        // Alert pushes are not stored in the push table. Only ordinary notifications are.
        if (!isAlert) {
            PushEntity push = new PushEntity();
            push.push_id = pushId;
            push.message = text;
            push.push_type = "notification";
            push.is_acquired = DbUtils.setBoolean(false);
            // Milliseconds since the epoch.
            push.last_update = new Date().getTime();
            PushModel.insert(G.libDb, push);
        }

        showNotification(text, pushId, isAlert);

        EventModel.insert(G.libDb, event);

        // Defaults to true, so the dialog opens unless it has been turned off.
        if (G.libPrefs.getBoolean("lib_pref_push_dialog_enabled", true)) {
            Intent dialogIntent = new Intent(getBaseContext(), FcmAlertActivity.class);
            dialogIntent.putExtra("startUrl", pushId);
            dialogIntent.putExtra("contentText", text);
            dialogIntent.putExtra("isAlert", isAlert);
            // NEW_TASK is needed to start an activity from a service context. CLEAR_TOP clears
            // activities above an existing instance, and NO_ANIMATION together with
            // EXCLUDE_FROM_RECENTS keeps the alert out of transitions and the recents list.
            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_USER_ACTION
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);

            // FLAG_CANCEL_CURRENT drops any earlier PendingIntent matching this request code and
            // intent before creating this one, and send() starts the activity at once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, dialogIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                LogUtils.d(e.getMessage());
            }
        }

    }

    // FCMでトークン生成時に呼ばれる
    @Override
    public void onNewToken(@NonNull String token) {
        LogUtils.d("FCM registration token = " + token);

        // Before agreement the token is neither registered nor stored, so a later registration
        // needs the token again.
        if (!G.appPrefs.getBoolean("app_pref_is_agree", false)) {
            return;
        }

        // subscribe
        SubscribeHelper.subscribeInBackground();

        registerToken(token);
    }

    public final void registerToken(final String token) {

        LogUtils.dMethodName();

        // The request carries the integer set saved under the volcano-selection pref, which is
        // empty by default.
        Request request = SetPushNotification.getRequest(G.libPrefs.getIntegerSet("lib_pref_push_volcano_selection", new HashSet<>()), token);

        // The callbacks run on OkHttp's threads, so the prefs below are written off the main
        // thread. A failure is only logged, with no retry.
        G.httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                LogUtils.e(e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                JSONObject jsonObject;
                try {
                    // Reads the whole body once. A read or JSON parse error is logged and leaves
                    // the stored tokens unchanged.
                    jsonObject = new JSONObject(response.body().string());
                    if (BaseAPI.checkResponse(jsonObject)) {
                        // lib preferencesに旧トークンを保存
                        G.libPrefs.setString("lib_pref_old_gcm_registration_id", G.libPrefs.getString("lib_pref_gcm_registration_id", ""));
                        // 新しいトークンを保存
                        G.libPrefs.setString("lib_pref_gcm_registration_id", token);
                        // 登録時のバージョンコード
                        G.libPrefs.setInt("lib_pref_version_at_gcm_registration", G.versionCode);

                        LogUtils.d("FCM stored token. = [" + token + "]");
                    }
                } catch (IOException | JSONException e) {
                    LogUtils.e(e.getMessage());
                }

            }
        });
    }


    public final void showNotification(String message, String startUrl, boolean isAlert) {
        // Notification Manager
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Clears every notification of this app, not just NOTIFICATION_ID, before posting the new
        // one.
        notificationManager.cancelAll();

        // 通知タップ時のインテントを定義
        Intent intent = new Intent();
        // Tapping opens the activity class named in lib prefs, with the same extras that
        // FcmAlertActivity forwards on OK.
        intent.setClassName(getApplicationContext(), G.libPrefs.getString("lib_pref_gcm_dispatch_activity", ""));
        intent.putExtra("startUrl", startUrl);
        intent.putExtra("isAlert", isAlert);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                .setSmallIcon(G.libPrefs.getInt("lib_pref_application_notification_icon", 0))
                .setContentTitle(G.libPrefs.getString("lib_pref_application_name", ""))
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setContentIntent(pendingIntent);

        // From Android 8.0 a notification needs its channel to exist. Creating an existing channel
        // again keeps the settings it already has, so this runs on every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0以上の場合に必要な処理

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "お知らせ", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(Color.YELLOW);
            channel.enableVibration(true);
            channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);

            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
