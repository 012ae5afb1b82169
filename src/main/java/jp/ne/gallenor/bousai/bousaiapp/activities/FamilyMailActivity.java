/*
 * Shows the family mail screen inside a collapsing toolbar with a header image, and on first
 * creation puts FamilyMailFragment into the fragment container. The snackbar is bound to the
 * coordinator layout so messages appear at the bottom of this layout. Up in the action bar
 * finishes the activity.
 */
package jp.ne.gallenor.bousai.bousaiapp.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;

import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.fragments.FamilyMailFragment;
import jp.ne.gallenor.bousai.databinding.CommonActivityCollapsingScrollBinding;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;

/**
 * 家族メール表示画面.
 */
public class FamilyMailActivity extends BousaiActivity {
    // -------------------------------------------------------------
    // Variable
    // -------------------------------------------------------------
    /** DataBinding. */
    public CommonActivityCollapsingScrollBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.dMethodName();

        // DataBinding
        binding = DataBindingUtil.setContentView(this, R.layout.common_activity_collapsing_scroll);

        // ActionBar表示設定
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        binding.collapsingToolbar.setTitle(getString(R.string.contents_title_0005));
        // The scrim colour applies when the toolbar is collapsed, while the expanded title colour
        // applies when the header is fully shown.
        binding.collapsingToolbar.setContentScrimColor(ContextCompat.getColor(this, R.color.key_color));
        binding.collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, R.color.key_font));

        // 画面下部にスナックバーを表示するためにcoordinatorLayoutを設定する
        initSnackbar(binding.coordinatorLayout);

        // ヘッダー画像設定
        ImageView imageView = findViewById(R.id.backdrop);
        // Glide loads the drawable with a centre crop into the backdrop, and its request follows
        // this activity's lifecycle.
        Glide.with(this)
                .load(R.drawable.pic_512_family)
                .centerCrop()
                .into(imageView);

        // 表示Fragment初期化
        if (savedInstanceState == null) {
            // Only on first creation; after recreation the fragment manager restores the existing
            // FamilyMailFragment.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            FamilyMailFragment fragment = new FamilyMailFragment();
            ft.replace(binding.fragmentContainer.getId(), fragment);
            ft.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other menu items are left to the parent class.
        LogUtils.dMethodName();

        // ActionBarItem選択
        if (item.getItemId() == android.R.id.home) {
            // 選択==GoBack
            finish();
        }

        // 親Activity処理
        return super.onOptionsItemSelected(item);
    }
}
