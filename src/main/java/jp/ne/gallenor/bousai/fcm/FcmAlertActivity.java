/*
 * Hosts the push-alert dialog, and it can appear over the lock screen and wake the display.
 * FcmIntentService launches it with the extras "contentText", "startUrl" and "isAlert". The
 * activity copies the last two into public fields and passes the text to FcmAlertDialogFragment
 * through its arguments, always under the class-name tag. The dialog's buttons call back into this
 * activity. OK opens the activity class named in lib prefs with the stored push values, cancels
 * notifications and finishes. Cancel only closes. A later push arriving as a new intent swaps the
 * dialog and briefly wakes the screen. The screen-off receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package jp.ne.gallenor.bousai.fcm;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.lib.base.DialogCallbackListener;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;

public class FcmAlertActivity extends FragmentActivity implements DialogCallbackListener {

    /**
     * Holds the push id of the current message, overwritten on each intent. It is null when the
     * extra is absent.
     */
    public String startUrl = "";
    public boolean isAlert = false;

    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.dMethodName();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.dMethodName();

        // This receiver only logs. It must stay paired with unregisterReceiver in onDestroy(),
        // which throws for a receiver that is not registered.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mReceiver, filter);

        // Must come before any content is added to the window. This activity sets no content view
        // of its own.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String message = getIntent().getStringExtra("contentText");
        startUrl = getIntent().getStringExtra("startUrl");
        isAlert = getIntent().getBooleanExtra("isAlert", false);

        LogUtils.d("arg push_id = " + startUrl);
        LogUtils.d("arg l_alert = " + isAlert);

        // A recreated activity gets its dialog back from the saved state.
        if (getSupportFragmentManager().findFragmentByTag(FcmAlertActivity.class.getName()) != null) {
            return;
        }
        // The dialog reads only "contentText" from its arguments. The url and alert flag stay in
        // this activity's fields for the positive callback.
        DialogFragment dialog = new FcmAlertDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("contentText", message);
        dialog.setArguments(bundle);
        // Every lookup in this class uses this class-name tag to find the single dialog.
        dialog.show(getSupportFragmentManager(), FcmAlertActivity.class.getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.dMethodName();
        Window window = getWindow();

        // These flags let the window appear over the keyguard, dismiss it and turn the screen on.
        // finish clears the same three flags.
        int windowFlag =
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        window.addFlags(windowFlag);


        FcmAlertDialogFragment fragment = (FcmAlertDialogFragment) getSupportFragmentManager().findFragmentByTag(FcmAlertActivity.class.getName());
        if (fragment != null) {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            // A missing keyguard service is treated as locked.
            boolean keyguard = keyguardManager != null ? keyguardManager.inKeyguardRestrictedInputMode() : true;
            // This restyles the dialog built in onCreateDialog. On a locked screen the white
            // background becomes black. When unlocked, the window is fully dimmed behind a
            // transparent background.
            if (keyguard) {
                LogUtils.d("Keyguard");
                fragment.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            } else {
                LogUtils.d("Not Keyguard");
                fragment.getDialog().getWindow().setDimAmount(1.0f);
                fragment.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.dMethodName();
        // Assumes the intent carries extras. It becomes the activity's intent, so a recreated
        // activity reads the latest push.
        setIntent(intent);
        String message = intent.getExtras().getString("contentText");
        Bundle bundle = new Bundle();
        bundle.putString("contentText", message);
        // The fields are replaced before the new dialog is shown, so OK on it forwards this push,
        // not the previous one.
        startUrl = intent.getStringExtra("startUrl");
        isAlert = intent.getBooleanExtra("isAlert", false);

        FragmentManager fm = getSupportFragmentManager();
        FcmAlertDialogFragment fragment = (FcmAlertDialogFragment) fm.findFragmentByTag(FcmAlertActivity.class.getName());
        if (fragment != null) {
            LogUtils.d("Replace Fragment");
            // The old dialog is removed before a new one is shown under the same tag. Otherwise
            // two fragments would share the tag and lookups could return either one.
            fm.beginTransaction().remove(fragment).commit();
        }

        DialogFragment dialog = new FcmAlertDialogFragment();
        dialog.setArguments(bundle);
        dialog.show(fm, FcmAlertActivity.class.getName());

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire. The lock is released right
            // away, with ON_AFTER_RELEASE keeping the screen lit a little longer, so the 15000 ms
            // timeout only bounds the hold.
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, FcmAlertActivity.class.getName());
            wakeLock.acquire(15000);
            wakeLock.release();
        }

    }

    @Override
    public void finish() {
        super.finish();

        Window window = getWindow();
        int windowFlag = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        // Removes the lock-screen flags added in onResume so the window no longer keeps the
        // display on. The (0, 0) transition drops the exit animation.
        window.clearFlags(windowFlag);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs once per instance, also when the activity is destroyed without finish().
        unregisterReceiver(mReceiver);
    }

    // region DialogFragment callback support
    @Override
    public void onDialogClosedWithNegative() {
        LogUtils.dMethodName();
        // activity close
        FragmentManager fm = getSupportFragmentManager();
        FcmAlertDialogFragment fragment = (FcmAlertDialogFragment) fm.findFragmentByTag(FcmAlertActivity.class.getName());
        if (fragment != null) {
            fragment.dismiss();
            fm.beginTransaction().remove(fragment).commit();
        }
        this.finish();
    }

    @Override
    public void onDialogClosedWithPositive(int id, String[] inputs) {

        LogUtils.dMethodName();

        // Intent送信
        Intent intent = new Intent();
        // The class name comes from lib prefs with an empty default. The entry must name an
        // activity of this app for startActivity to resolve.
        intent.setClassName(getApplicationContext(), G.libPrefs.getString("lib_pref_gcm_dispatch_activity", ""));
        intent.putExtra("startUrl", startUrl);
        intent.putExtra("isAlert", isAlert);
        startActivity(intent);

        // close Dialog
        FragmentManager fm = getSupportFragmentManager();
        FcmAlertDialogFragment fragment = (FcmAlertDialogFragment) fm.findFragmentByTag(FcmAlertActivity.class.getName());
        if (fragment != null) {
            fragment.dismiss();
            fm.beginTransaction().remove(fragment).commit();
        }

        // cancel notification
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // cancelAll removes every notification of this app, including the one FcmIntentService
        // posted for this push.
        manager.cancelAll();
        // close activity
        this.finish();
    }
    // endregion

}
