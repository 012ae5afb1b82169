/*
 * Hosts the preparations settings screen. On first creation it adds PrefPreparationsFragment under
 * its TAG. When a started activity returns an AreaInfo, it finds that fragment by the same tag and
 * passes the area to it. The gray toolbar's up arrow finishes the activity.
 */
package jp.ne.gallenor.bousai.bousaiapp.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentTransaction;

import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.fragments.PrefPreparationsFragment;
import jp.ne.gallenor.bousai.databinding.CommonActivityHideScrollBinding;
import jp.ne.gallenor.bousai.lib.models.bousai.AreaInfo;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;

public class PrefPreparationsActivity extends BousaiActivity {
    // 設定
    public CommonActivityHideScrollBinding hideScrollBinding;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d("result = " + requestCode);
        if (data != null) {
            // The area is read from the extra keyed by AreaInfo's class name.
            AreaInfo area = (AreaInfo)data.getSerializableExtra(AreaInfo.class.getName());
            LogUtils.d("City = " + area.prefecture + " " + area.localName);
            // The lookup depends on the tag given in onCreate's replace; if the fragment is not
            // found, only a log line is written.
            PrefPreparationsFragment fragment = (PrefPreparationsFragment)
                    getSupportFragmentManager().findFragmentByTag(PrefPreparationsFragment.TAG);
            if (fragment != null) {
                fragment.setAreaInfo(area);
            }
            else {
                LogUtils.d("fragment is NULL");
            }
        }
        else {
            LogUtils.d("data is NULL");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.dMethodName();
        hideScrollBinding = DataBindingUtil.setContentView(this, R.layout.common_activity_hide_scroll);
        setSupportActionBar(hideScrollBinding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Snackbar を表示させるために必要
        initSnackbar(hideScrollBinding.coordinatorLayout);
        // Added only on first creation; after recreation the fragment manager restores the
        // fragment with its tag.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            PrefPreparationsFragment fragment = new PrefPreparationsFragment();
            transaction.replace(hideScrollBinding.fragmentContainer.getId(),
                    fragment, PrefPreparationsFragment.TAG);
            transaction.commit();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.navi_setting));
        }
        hideScrollBinding.toolbar.setTitleTextColor(Color.WHITE);
        hideScrollBinding.toolbar.setBackgroundColor(Color.GRAY);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtils.dMethodName();
        if (item.getItemId() == android.R.id.home) {
            // 戻る矢印が押されたのでActivity終了
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
