/*
 * Supplies a view pager with one web-content fragment per UrlItem added through addItem, in
 * insertion order. getItem builds a new fragment and hands it the item's title and URL through its
 * argument bundle. getPageTitle returns the same title for the page's tab.
 */
package jp.ne.gallenor.bousai.lib.views.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import jp.ne.gallenor.bousai.bousaiapp.fragments.WebContentFragment;
import jp.ne.gallenor.bousai.lib.models.UrlItem;

public class WebContentsFragmentPagerAdapter extends FragmentPagerAdapter {

    public ArrayList<UrlItem> urls;

    public WebContentsFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        urls = new ArrayList<>();
    }

    public void addItem(UrlItem item) { this.urls.add(item); }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Fragment getItem(int position) {
        UrlItem item = urls.get(position);
        // A null entry yields no fragment.
        if (item != null) {
            Fragment fragment = new WebContentFragment();
            // Title and URL travel in the argument Bundle, where the fragment can read them under
            // the two ARG keys.
            Bundle bundle = new Bundle();
            bundle.putString(WebContentFragment.ARG_STR_TITLE, item.title);
            bundle.putString(WebContentFragment.ARG_STR_URL, item.url);
            fragment.setArguments(bundle);
            return fragment;
        } else {
            return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return urls.get(position).title;
    }
}
