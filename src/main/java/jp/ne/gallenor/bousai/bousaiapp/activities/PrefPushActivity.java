/*
 * Hosts the push-notification settings screen: it shows a PrefPushFragment under a fixed tag and
 * routes picker results and navigation events to it. onCreate inflates the shared fixed layout,
 * makes the toolbar the action bar and adds the fragment only on a fresh start. The area and
 * volcano pickers are started for a result. onActivityResult finds the fragment by tag, hands it
 * the chosen AreaInfo keyed by request code, then refreshes the volcano selection. Leaving by the
 * home button or the back key first tells the fragment to start communication.
 */
package jp.ne.gallenor.bousai.bousaiapp.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentTransaction;

import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.fragments.PrefPushFragment;
import jp.ne.gallenor.bousai.databinding.CommonActivityFixedBinding;
import jp.ne.gallenor.bousai.lib.base.BaseActivity;
import jp.ne.gallenor.bousai.lib.models.bousai.AreaInfo;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;

/**
 * プッシュ通知設定画面.
 */
public class PrefPushActivity extends BaseActivity {

    public CommonActivityFixedBinding mBinding;

    /**
     * Public and non-final, so a subclass can override it to supply a different fragment; onCreate
     * calls it only when there is no saved state.
     */
    public PrefPushFragment getPrefPushFragment() {
        return new PrefPushFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.dMethodName();

        // set layout
        this.mBinding = DataBindingUtil.setContentView(this, R.layout.common_activity_fixed);

        // The toolbar must be the support action bar before getSupportActionBar is used on the
        // next line and below.
        setSupportActionBar(this.mBinding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initSnackbar(mBinding.coordinatorLayout);

        // On recreation the FragmentManager restores the fragment itself, so replacing it here
        // again would discard the restored instance and its state.
        if (savedInstanceState == null) {
            // Display PushFragment
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            PrefPushFragment prefPushFragment = getPrefPushFragment();
            // The tag is how onActivityResult, onOptionsItemSelected and onKeyDown find this
            // fragment later.
            transaction.replace(this.mBinding.fragmentContainer.getId(), prefPushFragment, PrefPushFragment.TAG);
            transaction.commit();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getActionBarTitle());
        }
        this.mBinding.toolbar.setTitleTextColor(Color.WHITE);
        this.mBinding.toolbar.setBackgroundColor(Color.GRAY);
    }

    public String getActionBarTitle() {
        return getString(R.string.navi_push);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtils.d("result = " + requestCode);

        // If no fragment is found under the tag, the result is dropped entirely.
        PrefPushFragment f = (PrefPushFragment) getSupportFragmentManager()
                .findFragmentByTag(PrefPushFragment.TAG);

        if (f != null) {
            if (data != null) {
                AreaInfo areaInfo = (AreaInfo) data.getSerializableExtra(AreaInfo.class.getName());
                LogUtils.d("City = " + areaInfo.prefecture + " " + areaInfo.localName);
                // requestCode carries the area list index passed in onAreaClicked. For example,
                // tapping row 2 starts the picker with code 2, and the returned area is set at
                // index 2.
                f.setAreaInfo(requestCode, areaInfo);
            } else {
                LogUtils.d("onActivityResult data is NULL");
            }

            // Runs whether or not data was returned, so a picker that returns no data still
            // refreshes the volcano display.
            f.updateSelectedVolcano();
        }
    }

    /**
     * 火山選択が押された場合、火山選択画面を表示する.
     */
    public void onVolcanoClicked() {
        LogUtils.dMethodName();

        Intent activityIntent = new Intent(this, VolcanoSelectActivity.class);
        // Request code 0; the picker's answer comes back through onActivityResult.
        startActivityForResult(activityIntent, 0);
    }

    /**
     * 地域選択が押された場合、地域選択画面を表示する.
     *
     * @param index 地域リストのINDEX
     */
    public void onAreaClicked(int index) {
        LogUtils.d("pos = " + index);

        // Because the request code is the list index, the answer reaches the matching slot through
        // setAreaInfo in onActivityResult.
        Intent intent = new Intent(this, CityPickerActivity.class);
        // 表示されているものを選択肢から除外
        intent.putExtra(CityPickerActivity.ARG_BOOLEAN_REMOVE_DUPLICATE, true);
        // Indexをそのまま返す
        startActivityForResult(intent, index);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtils.dMethodName();

        if (item.getItemId() == android.R.id.home) {
            PrefPushFragment fragment = (PrefPushFragment) getSupportFragmentManager()
                    .findFragmentByTag(PrefPushFragment.TAG);

            if (fragment != null) {
                // The return value still comes from the superclass, so its handling of the home
                // item follows this call.
                fragment.startCommunication();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 戻るボタン処理向け
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PrefPushFragment fragment = (PrefPushFragment) getSupportFragmentManager()
                    .findFragmentByTag(PrefPushFragment.TAG);

            if (fragment != null) {
                fragment.startCommunication();
                // Returning false without calling super leaves the key unconsumed and skips the
                // superclass's back handling while the fragment exists. When there is no fragment,
                // the back key falls through to super.
                return false;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
