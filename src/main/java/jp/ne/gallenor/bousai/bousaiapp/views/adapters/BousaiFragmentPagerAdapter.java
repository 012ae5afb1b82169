/*
 * Backs a ViewPager with a list of PageItem entries, using each item's title as the page title and
 * creating a fresh fragment for it by its type; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only
 * the visible page's fragment reaches the resumed state.
 */
package jp.ne.gallenor.bousai.bousaiapp.views.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import jp.ne.gallenor.bousai.bousaiapp.fragments.BousaiFragment;
import jp.ne.gallenor.bousai.bousaiapp.fragments.HomeFragment;
import jp.ne.gallenor.bousai.bousaiapp.fragments.SnsFragment;
import jp.ne.gallenor.bousai.bousaiapp.models.pagers.PageItem;

public class BousaiFragmentPagerAdapter extends FragmentPagerAdapter {
    public ArrayList<PageItem> items = new ArrayList<>();

    public BousaiFragmentPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /**
     * Does not notify the pager; items added after it is attached need notifyDataSetChanged from
     * the caller.
     */
    public void addItem(PageItem pageItem) {
        items.add(pageItem);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        PageItem item = items.get(position);

        return item.title;
    }

    @Override
    public Fragment getItem(int position) {
        PageItem item = items.get(position);

        if (item != null) {
            switch (item.fragmentType) {
                case PageItem.HOME:
                    return new HomeFragment();
                case PageItem.BOUSAI:
                    return new BousaiFragment();
                case PageItem.SNS:
                    return new SnsFragment();
            }
        }

        // A type other than HOME, BOUSAI or SNS reaches here and yields null.
        return null;
    }
}
