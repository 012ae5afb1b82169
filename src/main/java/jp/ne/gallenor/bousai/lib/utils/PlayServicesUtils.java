/*
 * Reports whether Google Play services can be used on this device. For four problem codes it shows
 * the library's error dialog, through which the user can install, update or enable the services;
 * cancelling that dialog finishes the Activity.
 */
package jp.ne.gallenor.bousai.lib.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class PlayServicesUtils {
    /**
     * GooglePlayServicesの有効性をチェックするメソッド
     * @param activity チェックを行うActivity
     * @return GooglePlayServicesが有効かどうか
     */
    public static boolean checkGooglePlayServices(final Activity activity) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        switch (resultCode) {
            case ConnectionResult.SUCCESS:
                break;

            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_INVALID:
                Dialog dialog = GoogleApiAvailability.getInstance()
                        .getErrorDialog(activity, 0, resultCode);
                dialog.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                activity.finish();
                            }
                        }
                );

                // There is no break after show, so control falls into default and returns false
                // while the dialog is still open; any other unlisted code returns false with no
                // dialog.
                dialog.show();
            default:
                return false;
        }

        return true;
    }

}
