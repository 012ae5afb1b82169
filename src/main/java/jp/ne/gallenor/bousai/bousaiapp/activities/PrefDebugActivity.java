/*
 * Shows a debug settings screen. On first creation only, the activity places a framework
 * PreferenceFragment built from pref_debug into its container, under a gray toolbar with an up
 * arrow that finishes it. The fragment copies the stored registration id into its edit field and
 * fills the summaries of a fixed list of keys from their current text. While resumed, it keeps the
 * summaries in step with preference changes through a listener that is registered in onResume and
 * removed in onPause.
 */
package jp.ne.gallenor.bousai.bousaiapp.activities;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import androidx.databinding.DataBindingUtil;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.databinding.CommonActivityFixedScrollBinding;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;

/**
 * Setting for debug parameter
 */
public class PrefDebugActivity extends BousaiActivity {
    /**
     * Assigned in onCreate.
     */
    public CommonActivityFixedScrollBinding fixedScrollBinding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.dMethodName();
        fixedScrollBinding = DataBindingUtil.setContentView(this, R.layout.common_activity_fixed_scroll);
        setSupportActionBar(fixedScrollBinding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("\u30c7\u30d0\u30c3\u30b0\u7528\u8a2d\u5b9a");
            fixedScrollBinding.toolbar.setTitleTextColor(Color.WHITE);
            fixedScrollBinding.toolbar.setBackgroundColor(Color.GRAY);
        }
        // Snackbar を表示させるために必要
        initSnackbar(fixedScrollBinding.coordinatorLayout);
        // After recreation the framework restores the fragment itself; replacing it again would
        // create a fresh one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(fixedScrollBinding.fragmentContainer.getId(),
                    new SettingFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home にはActivityのアイコンが割り当てられている
        if (item.getItemId() == android.R.id.home) {
            // Up finishes the screen, returning to whichever activity opened it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This fragment shows preferences only.
     */
    public static class SettingFragment extends PreferenceFragment {
        /**
         * Called for every changed key in the screen's shared preferences; findPreference returns
         * null for keys not on this screen, instanceof is false for null, and nothing changes.
         */
        public SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                Preference pref = findPreference(key);
                if (pref instanceof ListPreference) {
                    // setting selection
                    pref.setSummary(((ListPreference) pref).getEntry());
                }
                if (pref instanceof EditTextPreference) {
                    pref.setSummary(((EditTextPreference) pref).getText());
                }
            }
        };

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LogUtils.dMethodName();
            addPreferencesFromResource(R.xml.pref_debug);
            // The cast requires pref_debug_gcm_id to be an EditTextPreference in pref_debug.
            EditTextPreference edit = (EditTextPreference)findPreference("pref_debug_gcm_id");
            // Shows the current registration id, or empty when none has been stored.
            edit.setText(G.libPrefs.getString("lib_pref_gcm_registration_id", ""));
            String[] prefs = {"pref_debug_api_key", "pref_debug_gcm_id", "pref_debug_sender_id",
                              "pref_debug_webapi_server_common", "pref_debug_webapi_server_separate",
                              "pref_debug_app_code", "pref_debug_getwarningmessage_id",
                              "pref_debug_getwarningmessage_count", "pref_debug_group_code_1",
                              "pref_debug_group_code_2", "pref_debug_group_code_3", "pref_debug_group_code_4",
                              "pref_debug_group_code_5", "pref_debug_group_code_6", "pref_debug_group_code_7",
                              "pref_debug_group_code_8", "pref_debug_group_code_9", "pref_debug_group_code_10"};
            // Keys that are missing or are not text preferences are skipped.
            for (String item : prefs) {
                Preference pref = findPreference(item);
                if (pref instanceof EditTextPreference) {
                    pref.setSummary(((EditTextPreference) pref).getText());
                }
            }
        }

        @Override
        public void onPause() {
            // Unregistering here pairs with the registration in onResume, so summaries update only
            // while the screen is visible.
            super.onPause();
            // Listenerを解除
            this.getPreferenceScreen()
                    .getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        }

        @Override
        public void onResume() {
            super.onResume();
            // preferenceすべてにListenerをセット
            this.getPreferenceScreen()
                    .getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(preferenceChangeListener);
        }
    }
}
