/*
 * Hosts JanpiFragment beneath a collapsing toolbar with a backdrop image, and relays an area
 * chosen in another activity back to that fragment. onActivityResult reads an AreaInfo extra and
 * finds the fragment by JanpiFragment.TAG. That is why the fragment is added with that tag in
 * onCreate.
 */
package jp.ne.gallenor.bousai.bousaiapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;

import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.fragments.JanpiFragment;
import jp.ne.gallenor.bousai.databinding.CommonActivityCollapsingScrollBinding;
import jp.ne.gallenor.bousai.lib.models.bousai.AreaInfo;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;

public class JanpiActivity extends BousaiActivity {
    public CommonActivityCollapsingScrollBinding mBinding;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtils.d("result = " + requestCode);
        if (data != null) {
            // Any non-null result intent is read as an AreaInfo stored under the class-name key;
            // requestCode and resultCode are only logged.
            AreaInfo area = (AreaInfo) data.getSerializableExtra(AreaInfo.class.getName());
            LogUtils.d("City = " + area.prefecture + " " + area.localName);
            JanpiFragment f = (JanpiFragment) getSupportFragmentManager()
                    .findFragmentByTag(JanpiFragment.TAG);
            // The fragment can be absent if it has not been added yet; the area is then only
            // logged.
            if (f != null) {
                f.setAreaInfo(area);
            }
        } else {
            LogUtils.d("data is NULL");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.dMethodName();

        // レイアウト設定
        mBinding = DataBindingUtil.setContentView(this, R.layout.common_activity_collapsing_scroll);

        // ツールバーの設定
        setSupportActionBar(mBinding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // タイトルの設定
        mBinding.collapsingToolbar.setTitle(getString(R.string.contents_title_0004));
        mBinding.collapsingToolbar.setContentScrimColor(ContextCompat.getColor(this, R.color.key_color));

        // SnackBarの初期化
        initSnackbar(mBinding.coordinatorLayout);

        // Add backdrop.
        ImageView backdrop = findViewById(R.id.backdrop);
        // Glide loads the bundled drawable, crops it to fill the backdrop view and sets it.
        Glide.with(this).load(R.drawable.pic_512_janpi).centerCrop().into(backdrop);

        // Initial call.
        if (savedInstanceState == null) {
            // The fragment is added only on first creation; after recreation the restored fragment
            // keeps its tag, so onActivityResult still finds it.
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            JanpiFragment f = new JanpiFragment();
            tx.replace(mBinding.fragmentContainer.getId(), f, JanpiFragment.TAG);
            tx.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtils.dMethodName();

        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
