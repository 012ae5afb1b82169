/*
 * Shows a screen with a key-colored toolbar, an up arrow and OshieteFragment in the container
 * below it. onCreate has to inflate the layout first, because the toolbar, the snackbar anchor and
 * the container all come from mBinding. The title is read through a database opened just for that
 * one query, and the finally block closes it even if the query throws.
 */
package jp.ne.gallenor.bousai.bousaiapp.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentTransaction;

import jp.ne.gallenor.bousai.bousaiapp.C;
import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.db.BousaiDatabaseHelper;
import jp.ne.gallenor.bousai.bousaiapp.db.Database;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.ContentsEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.models.ContentsModel;
import jp.ne.gallenor.bousai.bousaiapp.fragments.OshieteFragment;
import jp.ne.gallenor.bousai.databinding.CommonActivityFixedBinding;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;

/**
 * Hosts OshieteFragment under a toolbar titled with content 30000.
 */
public class OshieteActivity extends BousaiActivity {

    /**
     * Assigned by DataBindingUtil in onCreate and null before that.
     */
    public CommonActivityFixedBinding mBinding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.dMethodName();

        // レイアウト設定
        mBinding = DataBindingUtil.setContentView(this, R.layout.common_activity_fixed);

        setSupportActionBar(mBinding.toolbar);
        // Taps on the up arrow come back through onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mBinding.toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.key_color));

        initSnackbar(mBinding.coordinatorLayout);

        Database db = Database.open(new BousaiDatabaseHelper(getApplicationContext()).getReadableDatabase());
        try {
            ContentsEntity contents = ContentsModel.selectContentsId(db, C.Cid.OSHIETE);
            // When no row matches, the toolbar title is left unchanged.
            if (contents != null) {
                getSupportActionBar().setTitle(contents.title);
            }
        } finally {
            db.close();
        }

        // On recreation the fragment manager restores the earlier fragment itself, so adding one
        // again would put a second copy in the container.
        if (savedInstanceState == null) {
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            tx.replace(mBinding.fragmentContainer.getId(), new OshieteFragment(), OshieteFragment.TAG);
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
