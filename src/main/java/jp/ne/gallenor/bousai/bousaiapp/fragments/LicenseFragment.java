/*
 * Reads startup values from the fragment arguments in onCreate and copies them into G.libPrefs
 * under fixed keys. Each argument key is the class name plus a suffix, so callers must build the
 * Bundle with these constants. A missing string is stored as empty and a missing icon as 0, so all
 * five keys are overwritten on every onCreate.
 */
package jp.ne.gallenor.bousai.bousaiapp.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;

public class LicenseFragment extends Fragment {

    /**
     * Prefixing the keys with the class name keeps them apart from other entries in the same
     * Bundle.
     */
    public static final String TAG =
            LicenseFragment.class.getName();

    public static final String MAP_DISPATCH_ACTIVITY = LicenseFragment.TAG + ".arg.map.dispatch.activity";
    public static final String LICENSE_KEY =
            LicenseFragment.TAG + ".arg.license.key";

    public static final String FCM_DISPATCH_ACTIVITY =
            LicenseFragment.TAG + ".arg.gcm.dispatch.activity";

    public static final String APPLICATION_TITLE =
            LicenseFragment.TAG + ".arg.application.title";

    public static final String APPLICATION_ICON =
            LicenseFragment.TAG + ".arg.application.icon";

    public static final String APPLICATION_NOTIFICATION_ICON =
            LicenseFragment.TAG + ".arg.application.notification.icon";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.dMethodName();

        // Requires a Bundle set before the fragment is created: getArguments() returns null
        // otherwise and this call throws.
        String licenseKey = getArguments().getString(LICENSE_KEY, "");
        String gcmDispatchActivity = getArguments().getString(FCM_DISPATCH_ACTIVITY, "");
        String mapDispatchActivity = getArguments().getString(MAP_DISPATCH_ACTIVITY, "");
        String applicationTitle = getArguments().getString(APPLICATION_TITLE, "");

        // The license key itself is not written to the log
        LogUtils.i("Acme Disaster Library: license key = " + (licenseKey.isEmpty() ? "" : "****") +
                ", main activity = " + gcmDispatchActivity +
                ", application title = " + applicationTitle);

        G.libPrefs.setString(
                "lib_pref_application_name", applicationTitle);

        G.libPrefs.setString(
                "lib_pref_gcm_dispatch_activity", gcmDispatchActivity);

        G.libPrefs.setString(
                "lib_pref_map_dispatch_activity", mapDispatchActivity);

        // When no icon is passed, 0 is stored.
        G.libPrefs.setInt(
                "lib_pref_application_icon", getArguments().getInt(APPLICATION_ICON, 0));

        G.libPrefs.setInt(
                "lib_pref_application_notification_icon", getArguments().getInt(APPLICATION_NOTIFICATION_ICON, 0));

    }
}
