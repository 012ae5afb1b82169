/*
 * Base activity with two jobs. dispatchContentsActivity looks up a content id in the local
 * database and, by its type, opens it in WebContentsActivity or hands its path to the system as a
 * view intent; it returns whether anything was started. registerFcmTokenInBackground fetches the
 * Firebase messaging token asynchronously and compares it and the app version code with the values
 * stored in the library preferences. Only on a change does it re-subscribe and call
 * uploadFcmToken. The upload's success path writes the new token and version back, so a failed
 * upload leaves them stale and the next check retries.
 */
package jp.ne.gallenor.bousai.bousaiapp.activities;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashSet;
import java.util.Set;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.bousaiapp.C;
import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.db.BousaiDatabaseHelper;
import jp.ne.gallenor.bousai.bousaiapp.db.Database;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.ContentsEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.models.ContentsModel;
import jp.ne.gallenor.bousai.fcm.SubscribeHelper;
import jp.ne.gallenor.bousai.lib.base.BaseActivity;
import jp.ne.gallenor.bousai.lib.bousai.BaseAPI;
import jp.ne.gallenor.bousai.lib.bousai.SetPushNotification;
import jp.ne.gallenor.bousai.lib.helpers.RequestHelperInterface;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;

import okhttp3.Request;

import org.json.JSONObject;

public class BousaiActivity extends BaseActivity {

    public boolean dispatchContentsActivity(int contents_id) {
        // Passes a null title, so the title stored with the content is used.
        return dispatchContentsActivity(contents_id, null);
    }

    public boolean dispatchContentsActivity(int contents_id, final String title) {
        LogUtils.d("dispatchContentsActivity id = " + contents_id);

        ContentsEntity contents;
        // A new database handle is opened per call; the finally block closes it on every exit,
        // including the early false returns.
        Database database = Database.open(new BousaiDatabaseHelper(this.getApplicationContext()).getReadableDatabase());
        try {
            contents = ContentsModel.selectContentsId(database, contents_id);
            if (contents == null) {
                LogUtils.e("Contents not found. contents_id = " + contents_id);
                return false;
            }
            // A blank path returns false without starting anything.
            if (contents.path.isEmpty()) {
                LogUtils.e("Contents path is empty. contents_id = " + contents_id);
                return false;
            }
            LogUtils.d("dispatchContentsActivity path = " + contents.path);

            // The three web types share one screen. Any other type except INTENT, such as TEXT or
            // WEB_ONLINE_INTENT, falls through to the final else and returns false.
            if (contents.contents_type.equals(C.Ctype.WEB_ONLINE)
                    || contents.contents_type.equals(C.Ctype.WEB_ONLINE_JS_ENABLE)
                    || contents.contents_type.equals(C.Ctype.WEB_LOCAL)) {
                Intent intent = new Intent(getApplicationContext(), WebContentsActivity.class);
                intent.putExtra(WebContentsActivity.ARG_INT_TITLE_TEXT_COLOR, ContextCompat.getColor(this, android.R.color.white));
                intent.putExtra(WebContentsActivity.ARG_INT_BACKGROUND_COLOR, ContextCompat.getColor(this, R.color.key_color));
                // A non-null caller title wins over contents.title.
                if (title != null) {
                    intent.putExtra(WebContentsActivity.ARG_STR_TITLE, title);
                } else {
                    intent.putExtra(WebContentsActivity.ARG_STR_TITLE, contents.title);
                }
                intent.putExtra(WebContentsActivity.ARG_STR_URL, contents.path);
                // Only this type sets the JS flag; for the other two web types the extra is simply
                // absent.
                if (contents.contents_type.equals(C.Ctype.WEB_ONLINE_JS_ENABLE)) {
                    intent.putExtra(WebContentsActivity.ARG_BOOL_JS_ENABLE, true);
                }
                this.startActivity(intent);
            } else if (contents.contents_type.equals(C.Ctype.INTENT)) {
                // The path itself becomes the view target, so whichever app handles that URI opens
                // it.
                final Uri uri = Uri.parse(contents.path);
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                this.startActivity(intent);
            } else {
                return false;
            }
        } finally {
            database.close();
        }
        // True means an activity start was requested.
        return true;
    }

    public void registerFcmTokenInBackground() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // On failure nothing is compared or stored, so the next call simply tries
                        // again.
                        if (!task.isSuccessful()) {
                            Log.w("FCM", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        final String token = task.getResult();
                        // Defaults of an empty string and 0 make a first run differ from any real
                        // token and version, which forces an upload. E.g. a stored version of 0
                        // against a versionCode of 12 compares false.
                        final Boolean isSameOldRegistrationId = token.equals(G.libPrefs.getString("lib_pref_gcm_registration_id", ""));
                        final Boolean isSameOldVersionCode = Integer.valueOf(G.versionCode).equals(G.libPrefs.getInt("lib_pref_version_at_gcm_registration", 0));

                        LogUtils.d("FCM get token. = [" + token + "]");

                        // Either a new token or a new app version triggers the work, and
                        // subscribing is started before the upload.
                        if (!isSameOldRegistrationId || !isSameOldVersionCode) {
                            SubscribeHelper.subscribeInBackground();

                            // Server update required.
                            uploadFcmToken(token);
                        }
                    }
                });
    }

    public final void uploadFcmToken(final String token) {
        LogUtils.dMethodName();
        // The selected notification types, defaulting to an empty set, travel with the token in
        // the request.
        final Set<Integer> notificationTypes = G.libPrefs.getIntegerSet("lib_pref_push_volcano_selection", new HashSet<Integer>());
        Request request = SetPushNotification.getRequest(notificationTypes, token);

        createRequest().request(request)
                .successCallback(new RequestHelperInterface.SuccessCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // Success
                            if (BaseAPI.checkResponse(response)) {
                                // The current token is copied to the old-token key before it is
                                // overwritten; swapping these two writes would put the new token
                                // under both keys.
                                G.libPrefs.setString("lib_pref_old_gcm_registration_id",
                                        G.libPrefs.getString("lib_pref_gcm_registration_id", ""));
                                G.libPrefs.setString("lib_pref_gcm_registration_id", token);
                                G.libPrefs.setInt("lib_pref_version_at_gcm_registration", G.versionCode);
                                LogUtils.d("FCM stored token. = [" + token + "]");
                            }
                        } catch (Exception e) {
                            // Any exception while checking or storing is logged and dropped,
                            // leaving whatever was already written.
                            LogUtils.e(e.getMessage());
                        }
                    }
                })
                .failureCallback(new RequestHelperInterface.FailureCallback() {
                    // Only logs the error; the stored token and version stay as they were, so the
                    // next check uploads again.
                    @Override
                    public void onFailure(Throwable throwable) {
                        // Failured
                        LogUtils.e(throwable.getMessage());
                    }
                })
                .enqueue();
    }
}
