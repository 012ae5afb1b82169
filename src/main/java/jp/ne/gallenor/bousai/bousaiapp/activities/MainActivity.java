/*
 * Entry screen that hands off immediately. onCreate attaches a LicenseFragment with no view,
 * configured with the app's title, icon and target activities, and moves an old single push
 * preference to per-type keys. onStart then chooses the next screen from two stored flags and
 * finishes itself.
 */
package jp.ne.gallenor.bousai.bousaiapp.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.fragments.LicenseFragment;
import jp.ne.gallenor.bousai.bousaimap.controllers.MapActivity;

public class MainActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Bundle arg = new Bundle();
        arg.putString(LicenseFragment.LICENSE_KEY, "1111-2222-3333");
        arg.putString(LicenseFragment.APPLICATION_TITLE, getResources().getString(R.string.app_name));
        // Target activities are passed as class-name strings, so the fragment can launch them
        // without referencing their classes.
        arg.putString(LicenseFragment.FCM_DISPATCH_ACTIVITY, MenuActivity.class.getName());
        arg.putString(LicenseFragment.MAP_DISPATCH_ACTIVITY, MapActivity.class.getName());
        arg.putInt(LicenseFragment.APPLICATION_NOTIFICATION_ICON, R.drawable.ic_stat_bousai);

        Fragment fragment = new LicenseFragment();
        fragment.setArguments(arg);
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        // The fragment is added with no container, so it has no view in this layout and can be
        // found only by LicenseFragment.TAG.
        tx.add(fragment, LicenseFragment.TAG);
        tx.commit();

        // 旧設定を種別ごとの設定へ移行
        if (G.libPrefs.contains("lib_pref_push_alert") == true){
            boolean isEnabled = G.libPrefs.getBoolean("lib_pref_push_alert", true);
            G.libPrefs.setBoolean("lib_pref_push_alert_warning", isEnabled);
            G.libPrefs.setBoolean("lib_pref_push_alert_advisory", isEnabled);
            G.libPrefs.setBoolean("lib_pref_push_alert_release", isEnabled);
            G.libPrefs.remove("lib_pref_push_alert");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Intent next;
        // Without agreement the user goes to the terms screen. With agreement but no completed
        // tutorial, the user goes to the tutorial. With both, the user goes to the menu.
        if (G.appPrefs.getBoolean("app_pref_is_agree", false)) {
            if (G.appPrefs.getBoolean("app_pref_is_tutorial_complete", false)) {
                next = new Intent(this, MenuActivity.class);
            } else {
                next = new Intent(this, TutorialActivity.class);
            }
        } else {
            next = new Intent(this, TermsOfServiceActivity.class);
        }

        startActivity(next);
        // Finishing removes this screen from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
