/*
 * Drives the app's messaging service and alert screen under Robolectric, checking what a data
 * message leaves behind and how tokens and topic subscriptions follow the preferences. What a
 * message leaves behind is a stored row, an event, a notification and an opened activity. startApp
 * runs before each test: it fetches the messaging token first, since the registration tests
 * compare stored and server values with it, then sets up MainActivity and clears its start
 * request. push builds a RemoteMessage from key/value pairs and hands it straight to
 * onMessageReceived, and tapTarget reads the intent behind the posted notification. Server-side
 * registrations are read back through serverState.
 */
package jp.ne.gallenor.bousai.fcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.TreeSet;

import jp.ne.gallenor.bousai.AppTestBase;
import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.R;
import jp.ne.gallenor.bousai.bousaiapp.activities.MainActivity;
import jp.ne.gallenor.bousai.bousaiapp.activities.MenuActivity;
import jp.ne.gallenor.bousai.bousaiapp.activities.TutorialActivity;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.PushEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.models.EventModel;
import jp.ne.gallenor.bousai.bousaiapp.db.models.PushModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17 push receipt and alert screen; J18 token registration and topics. */
public class FcmTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    private final FirebaseMessaging messaging = FirebaseMessaging.getInstance();
    /**
     * The token the messaging instance hands out in this run; registration tests wait until the
     * app has stored this same value.
     */
    private String token;
    /**
     * Shadow of the app's notification manager, so tests can read what the service posted under
     * NOTIFICATION_ID.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void startApp() {
        Task<String> fetched = messaging.getToken();
        // getResult throws while the task is incomplete, so the test waits on isComplete first.
        waitFor(fetched::isComplete);
        token = fetched.getResult();
        // The app's start names the dispatch activity, the title and the icon (LicenseFragment).
        Robolectric.buildActivity(MainActivity.class).setup();
        // Without this, MainActivity's own start request would be the first intent push() returns.
        shadowOf(app).clearNextStartedActivities();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Delivers a data message as the Play services app does; returns the activity it opened, if any. */
    private Intent push(String... data) {
        Bundle bundle = new Bundle();
        // Arguments come as key, value pairs, so the count must be even; push("startUrl", "10001")
        // puts startUrl=10001 in the bundle.
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        Robolectric.setupService(FcmIntentService.class).onMessageReceived(new RemoteMessage(bundle));
        // Null when the service started no activity, as for an alert with the dialog preference
        // off.
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent tapTarget() {
        // Every push is posted under this one id, so a later push replaces the earlier
        // notification and this reads the latest.
        Notification n = notifications.getNotification(FcmIntentService.NOTIFICATION_ID);
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private static DialogFragment dialogOf(FcmAlertActivity alert) {
        // The alert activity adds its dialog with its own class name as the tag.
        return (DialogFragment) alert.getSupportFragmentManager().findFragmentByTag(FcmAlertActivity.class.getName());
    }

    /**
     * The server's record for a device code, or null when none is kept under it.
     */
    private static JsonObject registration(String deviceCode) {
        return serverState().getAsJsonObject("pushRegistrations").getAsJsonObject(deviceCode);
    }

    private static TreeSet<String> topics(String... names) {
        return new TreeSet<>(Arrays.asList(names));
    }

    @Test
    public void pushIsStoredNotifiedAndItsDialogOpensTheMenu() {
        // A push without isAlert is stored, notified and shown on the alert screen.
        Intent shown = push("startUrl", "10001", "contentText", "大雨警報が発表されました");
        assertEquals(FcmAlertActivity.class.getName(), shown.getComponent().getClassName());

        PushEntity row = PushModel.selectPushId(G.libDb, "10001");
        assertEquals("notification", row.push_type);
        assertEquals("大雨警報が発表されました", row.message);
        // The row keeps this flag as the text "false", not as a boolean.
        assertEquals("false", row.is_acquired);
        assertEquals("FCM受信", EventModel.selectRecently(G.libDb, 1).get(0).title);
        Notification n = notifications.getNotification(FcmIntentService.NOTIFICATION_ID);
        assertEquals("大雨警報が発表されました", shadowOf(n).getContentText());
        assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle());
        // Tapping the notification opens the menu with the same startUrl the push carried.
        assertEquals(MenuActivity.class.getName(), tapTarget().getComponent().getClassName());
        assertEquals("10001", tapTarget().getStringExtra("startUrl"));

        FcmAlertActivity alert = Robolectric.buildActivity(FcmAlertActivity.class, shown).setup().get();
        TextView text = dialogOf(alert).getDialog().findViewById(R.id.fcm_dialog_text);
        assertEquals("大雨警報が発表されました", text.getText().toString());
        // The mask keeps only the fullscreen bit, so other window flags don't affect the check.
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, dialogOf(alert).getDialog().getWindow()
                .getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialogOf(alert).getDialog().findViewById(R.id.fcm_dialog_positive).performClick();
        Intent opened = shadowOf(alert).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("10001", opened.getStringExtra("startUrl"));
        // The default is true, so this passes only if the extra is present and false; a missing
        // extra fails.
        assertFalse(opened.getBooleanExtra("isAlert", true));
        // The positive button also clears the posted notification and finishes the alert.
        assertTrue(notifications.getAllNotifications().isEmpty());
        assertTrue(alert.isFinishing());
    }

    @Test
    public void alertIsNotStoredAndTheDialogFollowsItsSetting() {
        // With the dialog preference off, an alert opens nothing but is still notified, and it is
        // not stored as a push row.
        G.libPrefs.setBoolean("lib_pref_push_dialog_enabled", false);
        assertNull(push("startUrl", "L1", "contentText", "避難指示", "isAlert", "1"));
        assertNull(PushModel.selectPushId(G.libDb, "L1"));
        assertTrue(tapTarget().getBooleanExtra("isAlert", false));

        G.libPrefs.setBoolean("lib_pref_push_dialog_enabled", true);
        Intent shown = push("startUrl", "L2", "contentText", "避難指示", "isAlert", "1");
        assertTrue(shown.getBooleanExtra("isAlert", false));
        // Two alerts have arrived but only one notification exists, since both use
        // NOTIFICATION_ID.
        assertEquals(1, notifications.getAllNotifications().size());
        FcmAlertActivity alert = Robolectric.buildActivity(FcmAlertActivity.class, shown).setup().get();
        dialogOf(alert).getDialog().findViewById(R.id.fcm_dialog_negative).performClick();
        assertTrue(alert.isFinishing());
        // The negative button only finishes: no activity is started and the notification is kept.
        assertNull(shadowOf(alert).getNextStartedActivity());
        assertEquals(1, notifications.getAllNotifications().size());
    }

    @Test
    public void pushArrivingWhileTheAlertIsOpenTurnsTheScreenOn() {
        Intent first = push("startUrl", "10001", "contentText", "大雨警報が発表されました");
        ActivityController<FcmAlertActivity> alert = Robolectric.buildActivity(FcmAlertActivity.class, first).setup();
        // The second push's intent reaches the already open alert as a new intent.
        alert.newIntent(push("startUrl", "10002", "contentText", "土砂災害警戒情報が発表されました"));
        // The lock's level (the low 16 bits): a partial lock never turns the screen on.
        int flags = ReflectionHelpers.getField(ShadowPowerManager.getLatestWakeLock(), "mFlags");
        assertNotEquals(PowerManager.PARTIAL_WAKE_LOCK, flags & 0xffff);
    }

    @Test
    public void tutorialRegistersTheTokenAndSubscribesTopics() throws Exception {
        // Agreement lets registration run; the old token and quake off are what the server record
        // should then show.
        G.appPrefs.setBoolean("app_pref_is_agree", true);
        G.libPrefs.setString("lib_pref_gcm_registration_id", "oldtoken");
        G.libPrefs.setBoolean("lib_pref_push_quake", false);
        Robolectric.buildActivity(TutorialActivity.class).setup();
        // Registration runs in the background; the stored id turning into the fetched token marks
        // its end.
        waitFor(() -> token.equals(G.libPrefs.getString("lib_pref_gcm_registration_id", "")));

        // The previous id is kept under the old-id preference and sent to the server as
        // old_device_code.
        assertEquals("oldtoken", G.libPrefs.getString("lib_pref_old_gcm_registration_id", ""));
        assertEquals(G.versionCode, G.libPrefs.getInt("lib_pref_version_at_gcm_registration", 0));
        JsonObject registered = registration(token);
        assertEquals("bousai", registered.get("app_code").getAsString());
        assertEquals("oldtoken", registered.get("old_device_code").getAsString());
        // Quake off is sent as "0", and its earthquake topic is left out of the subscriptions
        // below.
        assertEquals("0", registered.get("quake").getAsString());
        // After registration no record is kept under the old code.
        assertNull(registration("oldtoken"));
        // Topics are compared as sorted sets, so subscription order doesn't matter.
        assertEquals(topics("android_manual", "android_tsunami"), messaging.getTopics());
    }

    @Test
    public void tokenIsUploadedOnlyWhenItOrTheVersionChanged() {
        G.appPrefs.setBoolean("app_pref_is_agree", true);
        G.libPrefs.setString("lib_pref_gcm_registration_id", token);
        G.libPrefs.setInt("lib_pref_version_at_gcm_registration", G.versionCode);
        Robolectric.buildActivity(TutorialActivity.class).setup();
        waitFor(() -> true);
        // The token and version both match the stored ones, so no registration runs and no topic
        // is subscribed.
        assertTrue(messaging.getTopics().isEmpty());

        // An older stored version alone triggers a new upload, even with the same token.
        G.libPrefs.setInt("lib_pref_version_at_gcm_registration", G.versionCode - 1);
        Robolectric.buildActivity(TutorialActivity.class).setup();
        waitFor(() -> G.libPrefs.getInt("lib_pref_version_at_gcm_registration", 0) == G.versionCode);
        assertEquals(topics("android_earthquake", "android_manual", "android_tsunami"), messaging.getTopics());
    }

    @Test
    public void newTokenIsRegisteredOnlyAfterTheTermsWereAgreed() {
        FcmIntentService service = Robolectric.setupService(FcmIntentService.class);
        // Before the terms are agreed, a new token registers nothing.
        service.onNewToken(token);
        assertTrue(messaging.getTopics().isEmpty());

        G.appPrefs.setBoolean("app_pref_is_agree", true);
        service.onNewToken(token);
        waitFor(() -> token.equals(G.libPrefs.getString("lib_pref_gcm_registration_id", "")));
        assertEquals(topics("android_earthquake", "android_manual", "android_tsunami"), messaging.getTopics());

        // A changed token is sent with the previous one as old_device_code, and the server then
        // keeps only the record under the new one.
        service.onNewToken("newtoken");
        waitFor(() -> "newtoken".equals(G.libPrefs.getString("lib_pref_gcm_registration_id", "")));
        assertEquals(token, registration("newtoken").get("old_device_code").getAsString());
        assertNull(registration(token));
    }

    @Test
    public void topicsSwitchedOffAreDropped() {
        SubscribeHelper.subscribeInBackground();
        // unSubscribe returns a Subscriber that reads the push preferences only when subscribe()
        // runs, so switching tsunami off in between drops android_tsunami.
        SubscribeHelper.Subscriber subscriber = SubscribeHelper.unSubscribe();
        G.libPrefs.setBoolean("lib_pref_push_tsunami", false);
        subscriber.subscribe();
        assertEquals(topics("android_earthquake", "android_manual"), messaging.getTopics());

        subscriber = SubscribeHelper.unSubscribe();
        // Quake off and tsunami back on swap the two topics: android_earthquake goes and
        // android_tsunami returns.
        G.libPrefs.setBoolean("lib_pref_push_quake", false);
        G.libPrefs.setBoolean("lib_pref_push_tsunami", true);
        subscriber.subscribe();
        assertEquals(topics("android_manual", "android_tsunami"), messaging.getTopics());
    }
}
