/*
 * Base screen that shows one list fragment under a toolbar. Subclasses supply the fragment plus
 * the toolbar title and colors. onCreate inflates the fixed layout, styles the toolbar, sets up
 * the snackbar, and then swaps the fragment into the container. The toolbar's home button closes
 * the screen.
 */
package jp.ne.gallenor.bousai.bousaiapp.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentTransaction;

import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.fragments.AbstractListFragment;
import jp.ne.gallenor.bousai.databinding.CommonActivityFixedBinding;
import jp.ne.gallenor.bousai.lib.base.BaseActivity;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;

abstract public class AbstractListActivity extends BaseActivity {

    /**
     * Null until onCreate has called setContentView, so subclasses can only reach views through it
     * after super.onCreate returns.
     */
    public CommonActivityFixedBinding m_binding;

    abstract public AbstractListFragment getContentsListFragment();

    /**
     * Passed straight to Toolbar.setBackgroundColor, so it must return a resolved color int, not a
     * resource id; the same holds for the text color.
     */
    abstract public int getActionbarBackgroundColor();

    abstract public int getActionbarTextColor();

    abstract public String getActionbarTitle();

    abstract public String getClassTag();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.dMethodName();
        super.onCreate(savedInstanceState);

        m_binding = DataBindingUtil.setContentView(this, R.layout.common_activity_fixed);
        // Must come before getSupportActionBar, which otherwise has no toolbar to return.
        setSupportActionBar(m_binding.toolbar);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setTitle(getActionbarTitle());
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        m_binding.toolbar.setTitleTextColor(this.getActionbarTextColor());
        m_binding.toolbar.setBackgroundColor(this.getActionbarBackgroundColor());
        // Snackbar settings.
        this.initSnackbar(m_binding.coordinatorLayout);

        // Runs on every onCreate, including recreation, and replace puts a fresh fragment from
        // getContentsListFragment in place of any restored one.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        AbstractListFragment fragment = getContentsListFragment();
        fragmentTransaction.replace(m_binding.fragmentContainer.getId(), fragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtils.dMethodName();

        if (item.getItemId() == android.R.id.home) {
            // When press back button.
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
