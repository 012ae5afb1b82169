/*
 * Shows a single WebContentFragment configured entirely by Intent extras. The URL, title,
 * JavaScript flag and check-open-view flag are copied into the fragment's arguments under the
 * fragment's own keys. The title and colors are applied to the toolbar. Subclasses can override
 * getFragment to supply a different WebContentFragment.
 */
package jp.ne.gallenor.bousai.bousaiapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.fragments.WebContentFragment;
import jp.ne.gallenor.bousai.databinding.CommonActivityFixedFabBinding;
import jp.ne.gallenor.bousai.lib.base.BaseActivity;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;

public class WebContentsActivity extends BaseActivity {

    /**
     * Prefix for every extra key below; the keys are computed once at class initialization, so
     * reassigning className later would not change them.
     */
    public static String className = WebContentsActivity.class.getName();
    public static final String ARG_STR_URL = className + ".arg.str.url";
    public static final String ARG_STR_TITLE = className + ".arg.str.title";
    public static final String ARG_INT_TITLE_TEXT_COLOR = className + ".arg.int.title.text.color";
    public static final String ARG_INT_BACKGROUND_COLOR = className + ".arg.int.background.color";
    public static final String ARG_BOOL_JS_ENABLE = className + ".arg.bool.js.enable";
    public static final String ARG_BOOL_CHECK_OPEN_VIEW = className + ".arg.bool.check.open.view";

    /**
     * Returns a new instance on each call; onCreate calls it only on first creation.
     */
    public WebContentFragment getFragment() {
        return new WebContentFragment();
    }

    public CommonActivityFixedFabBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.dMethodName();

        binding = DataBindingUtil.setContentView(this, R.layout.common_activity_fixed_fab);
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initSnackbar(binding.coordinatorLayout);

        Intent intent = getIntent();

        // On recreation the fragment manager restores the existing fragment with its arguments, so
        // a new one is built only on first start.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment fragment = getFragment();
            Bundle args = new Bundle();
            String title = intent.getStringExtra(ARG_STR_TITLE);
            args.putString(WebContentFragment.ARG_STR_TITLE, title);
            String url = intent.getStringExtra(ARG_STR_URL);
            args.putString(WebContentFragment.ARG_STR_URL, url);
            // If the extras are absent, JavaScript defaults to off and checkOpenView defaults to
            // true.
            boolean javaScriptEnabled = intent.getBooleanExtra(ARG_BOOL_JS_ENABLE, false);
            args.putBoolean(WebContentFragment.ARG_BOOL_JS_ENABLE, javaScriptEnabled);
            boolean checkOpenView = intent.getBooleanExtra(ARG_BOOL_CHECK_OPEN_VIEW, true);
            args.putBoolean(WebContentFragment.ARG_BOOL_CHECK_OPEN_VIEW, checkOpenView);

            fragment.setArguments(args);
            transaction.replace(binding.fragmentContainer.getId(), fragment);
            transaction.commit();
        }

        if(getSupportActionBar() != null) {
            // The title is read from the intent on every creation, including recreation; if the
            // extra is missing it is null.
            getSupportActionBar().setTitle(intent.getStringExtra(ARG_STR_TITLE));
        }
        binding.toolbar.setTag(className);
        // Without the color extras, the toolbar shows white text on a black background.
        int defaultColor = ContextCompat.getColor(this, android.R.color.white);
        binding.toolbar.setTitleTextColor(intent.getIntExtra(ARG_INT_TITLE_TEXT_COLOR, defaultColor));
        defaultColor = ContextCompat.getColor(this, android.R.color.black);
        binding.toolbar.setBackgroundColor(intent.getIntExtra(ARG_INT_BACKGROUND_COLOR, defaultColor));
    }

    @Override
    public void onDestroy() {
        // Hides the activity's window before the base class tears it down.
        this.setVisible(false);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtils.dMethodName();
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes this screen; super is still called afterwards.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
