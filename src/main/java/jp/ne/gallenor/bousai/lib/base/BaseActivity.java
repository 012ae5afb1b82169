/*
 * Base activity for the library's screens. It classifies the current connection, shows snackbars
 * and custom toasts, records events in the local database, and wraps OkHttp calls in a chainable
 * builder whose callbacks are posted back to the UI thread. sendCommunicationLog ties these
 * together: it builds a log line, keeps an "NG" copy in preferences, sends the "OK" copy through
 * createRequest, and clears the stored copy only when BaseAPI.checkResponse accepts the reply.
 * Snackbars appear only after initSnackbar has supplied a layout, and both logging paths read the
 * last saved position from G.libPrefs.
 */
package jp.ne.gallenor.bousai.lib.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.R;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.EventEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.models.EventModel;
import jp.ne.gallenor.bousai.lib.LC;
import jp.ne.gallenor.bousai.lib.bousai.BaseAPI;
import jp.ne.gallenor.bousai.lib.bousai.PutLogMessage;
import jp.ne.gallenor.bousai.lib.helpers.RequestHelperInterface;
import jp.ne.gallenor.bousai.lib.utils.Installation;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bousai Library利用のActivityに継承するベースActivityクラス
 */
@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity implements BaseActivityInterface {
    /**
     * インターネット接続情報を表す
     */
    public enum NetworkStatus {
        /** 接続不可 */
        OFF,
        /** Wifi接続 */
        WIFI,
        /** Mobile接続 */
        MOBILE
    }

    /** スナックバー表示のViewParam(設定にはinitSnackbarメソッドの実行を要する) */
    public CoordinatorLayout snackbarLayout;

    /**
     * インターネット接続状況を取得する
     *
     * @return 接続情報
     */
    public NetworkStatus getNetworkStatus() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing active network and one that exists but is not connected both count as OFF.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return NetworkStatus.OFF;
        }

        // WiMAX is grouped with Wi-Fi, and every other connected type falls through to MOBILE.
        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ||
            activeNetwork.getType() == ConnectivityManager.TYPE_WIMAX) {
            return NetworkStatus.WIFI;
        }

        return NetworkStatus.MOBILE;
    }

    /**
     * SnackBar表示用のViewParamを設定する
     * (@SnackBar使用クラスのonCreate内でのCallのみ)
     *
     * @param snackbarLayout Snackback表示に使用するViewParent
     */
    public void initSnackbar(CoordinatorLayout snackbarLayout) {
        // showSnackbar checks this reference, so until this runs a snackbar request only logs an
        // error.
        this.snackbarLayout = snackbarLayout;
    }

    /**
     * ネットワーク接続状態確認
     *
     * @return　True：ネットワーク環境ある, False: 接続不可
     */
    @Override
    public boolean isReadyNetwork() {
        // WIFI and MOBILE both count as ready, and only OFF returns false.
        return getNetworkStatus() != NetworkStatus.OFF;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.dMethodName();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.dMethodName();
    }

    /**
     * 通信ログメッセージを送信する
     *
     * @param message ログメッセージ
     */
    @Override
    public void sendCommunicationLog(String message) {
        // Fourteen-digit timestamp in the device's default locale, in the form yyyyMMddHHmmss.
        String dateTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
        // Position is written as "lat,lon" from the last saved coordinates, and becomes "0.0,0.0"
        // when none are saved.
        String posString = G.libPrefs.getDouble(LC.LibPreferences.SYS_LATITUDE, 0d) + "," +
                G.libPrefs.getDouble(LC.LibPreferences.SYS_LONGITUDE, 0d);

        // The label stays "NOT+SET" only when no TelephonyManager is available; otherwise the SIM
        // operator code is matched against fixed codes, and any other code is kept as "UNKNOWN+"
        // followed by the code.
        String telecomClass = "NOT+SET";
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
        if (telephonyManager != null) {
            if (telephonyManager.getSimOperator().equals("44010")) {
                telecomClass = "NTT+DOCOMO";
            } else if (telephonyManager.getSimOperator().equals("44020")) {
                telecomClass = "SOFTBANK";
            } else if (telephonyManager.getSimOperator().equals("44070") || telephonyManager.getSimOperator().equals("44054")) {
                telecomClass = "AU";
            } else {
                telecomClass = "UNKNOWN+" + telephonyManager.getSimOperator();
            }
        }

        // The two lines differ only in the OK/NG marker; fields are joined with "#", and the
        // constant 2 sits between the position and the carrier.
        String successLog = dateTime + "#" + "OK" + "#" + posString + "#2#" + telecomClass;
        String errorLog = dateTime + "#" + "NG" + "#" + posString + "#2#" + telecomClass;
        // Entries that were never acknowledged stay in preferences and are appended after a tab,
        // so one request carries the whole backlog: with "X" stored, this send carries
        // "now#OK#…\tX" and stores "now#NG#…\tX".
        String currentErrorLog = G.libPrefs.getString(LC.LibPreferences.COMMUNICATION_LOG_NG, "");
        if (!currentErrorLog.isEmpty()) {
            successLog += "\t" + currentErrorLog;
            errorLog += "\t" + currentErrorLog;
        }
        // The NG version is saved before sending. If the request fails, gets a NAK or never
        // completes, the entry survives and goes out again with the next call.
        G.libPrefs.setString(LC.LibPreferences.COMMUNICATION_LOG_NG, errorLog);

        // Only the OK version is sent to the server, tagged with the installation id.
        Request request = PutLogMessage.getRequest(Installation.id(this), successLog);
        // The callbacks run later on the UI thread, through OkHttpRequest.enqueue.
        createRequest()
            .request(request)
            .successCallback(new RequestHelperInterface.SuccessCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    sendCommunicationLogOk(result);
                }
            })
            .failureCallback(new RequestHelperInterface.FailureCallback() {
                @Override
                public void onFailure(Throwable throwable) {
                    sendCommunicationLogNg(throwable);
                }
            })
            .enqueue();

        // This event is written right after the request is queued, so it is recorded before the
        // ACK, NAK or error event; the message argument is used only in this title.
        writeEvent("ログメッセージ登録 "+message+" 送信", successLog, LC.EventType.WEB_API);
    }

    /**
     * 通信ログメッセージ送信エラー処理
     *
     * @param throwable 例外
     */
    public void sendCommunicationLogNg(Throwable throwable) {
        // A failure leaves the stored NG backlog in place for the next send.
        writeEvent("ログメッセージ登録 エラー", throwable.toString(), LC.EventType.WEB_API);
    }

    /**
     * 通信ログメッセージ送信成功処理
     *
     * @param result レスポンス
     */
    public void sendCommunicationLogOk(JSONObject result) {
        // The backlog is cleared only when checkResponse accepts the body; a NAK keeps it, so
        // those entries are sent again.
        if(BaseAPI.checkResponse(result)) {
            writeEvent("ログメッセージ登録 ACK", result.toString(), LC.EventType.WEB_API);
            G.libPrefs.setString(LC.LibPreferences.COMMUNICATION_LOG_NG, "");
        } else {
            writeEvent("ログメッセージ登録 NAK", result.toString(), LC.EventType.WEB_API);
        }
    }

    /**
     * スナックバーを表示する
     *
     * @param message  表示メッセージ
     * @param duration 表示時間
     */
    @Override
    public void showSnackbar(String message, int duration) {
        // Without initSnackbar nothing is shown, and only an error is logged.
        if (this.snackbarLayout != null) {
            final Snackbar snackbar = Snackbar.make(this.snackbarLayout, message, duration);
            snackbar.show();
        } else {
            LogUtils.e("CoordinatorLayoutが設定されていない。");
        }
    }

    /**
     * Toastを表示する
     *
     * @param message  表示メッセージ
     */
    @Override
    public void showToast(String message) {
        // Uses the long toast duration.
        showToast(message, Toast.LENGTH_LONG);
    }

    /**
     * ネットワーク接続状態を確認し、接続不可の場合はスナックバーを表示する
     *
     * @param message  接続不可時の表示メッセージ
     * @param duration 表示時間
     * @return True：ネットワーク環境ある, False: 接続不可
     */
    public boolean isReadyNetwork(String message, int duration) {
        // Unlike the overload without arguments, an OFF status also shows the given message, which
        // needs initSnackbar to have run.
        if (getNetworkStatus() == NetworkStatus.OFF) {
            showSnackbar(message, duration);
            return false;
        }
        return true;
    }

    /**
     * Toastを表示する
     *
     * @param message 表示メッセージ
     * @param duration 表示時間
     */
    public void showToast(String message, int duration) {
        // The custom toast layout is inflated without a parent and shown by a Toast built on the
        // application context, not on this activity.
        View layout = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toast, null);

        TextView oTvMessage = layout.findViewById(R.id.toast_tvText);
        oTvMessage.setText(message);

        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

    /**
     * OkHttpRequestラッピングクラス
     */
    public class OkHttpRequest implements RequestHelperInterface {
        /** HTTP Request Object */
        public Request pendingRequest;
        /** リクエスト成功時のCallback Object */
        public SuccessCallback successListener;
        /** リクエスト失敗時のCallback Object */
        public FailureCallback failureListener;

        /**
         *　{@inheritDoc}
         */
        @Override
        public OkHttpRequest request(@NonNull Request request) {
            // Each builder method stores its argument and returns the same object, so calls can be
            // chained in any order; enqueue needs a request set here first.
            this.pendingRequest = request;
            return this;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public OkHttpRequest successCallback(SuccessCallback successListener) {
            this.successListener = successListener;
            return this;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public OkHttpRequest failureCallback(FailureCallback failureListener) {
            this.failureListener = failureListener;
            return this;
        }

        /**
         *　{@inheritDoc}
         */
        @Override
        public void enqueue() {
            // G.httpClient runs the call off the main thread, and each listener call is posted
            // with runOnUiThread so listeners can touch views.
            G.httpClient.newCall(pendingRequest)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(final Call call, final IOException e) {
                        // A network error is dropped when no failure listener is set.
                        if(failureListener != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Debug output of the call's state before the exception is
                                    // passed on.
                                    LogUtils.d("isCanceled : " + call.isCanceled() +"\nisExecuted : " + call.isExecuted() + "\nisFailureCallbackNull : " + (failureListener == null));
                                    failureListener.onFailure(e);
                                }
                            });
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // Without a success listener the response body is never read or parsed.
                        if(successListener != null) {
                            JSONObject result;
                            try {
                                // Any HTTP status reaches this point. The body must parse as a
                                // JSON object; a read or parse error goes to the failure listener
                                // instead.
                                result = new JSONObject(response.body().string());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        successListener.onSuccess(result);
                                    }
                                });
                            } catch (IOException | JSONException ex) {
                                if(failureListener != null) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            failureListener.onFailure(ex);
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
        }
    }

    public int getVersionCode() {
        return 0;
    }

    public String getVersionName() {
        return "";
    }

    /**
     * A null title or message is replaced with fixed text, so each row has both. The position
     * comes from the saved coordinates (0 when unset), and the network field stores the enum name,
     * such as "WIFI".
     */
    @Override
    public void writeEvent(final String title, final String message, final String type) {
        EventEntity entity = new EventEntity();
        entity.event_type = type;
        entity.title = title == null ? "No title." : title;
        entity.detail = message == null ? "No message." : message;
        entity.latitude = G.libPrefs.getDouble(LC.LibPreferences.SYS_LATITUDE, 0d);
        entity.longitude = G.libPrefs.getDouble(LC.LibPreferences.SYS_LONGITUDE, 0d);
        entity.network = getNetworkStatus().toString();

        // The row is passed to EventModel.insert with the library database G.libDb.
        EventModel.insert(G.libDb, entity);
    }

    @Override
    public OkHttpRequest createRequest() {
        // Each call returns a new builder, so requests and listeners are never shared between
        // calls.
        return new OkHttpRequest();
    }
}
