/*
 * Base for fragments that show a single RecyclerView grid whose items, click handling and view tag
 * come from subclasses. onCreate stores the subclass's list in mGridItems. onCreateView then
 * builds a GridLayoutManager, taking the column count from getSpanCount and each position's span
 * from that item's size, and hands the same list to a GridAdapter. The dispatch helpers start
 * WebContentsActivity, or an ACTION_VIEW intent, from the hosting activity.
 */
package jp.ne.gallenor.bousai.bousaiapp.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;

import java.util.ArrayList;

import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.activities.WebContentsActivity;
import jp.ne.gallenor.bousai.databinding.FragmentRecyclerViewContainerBinding;
import jp.ne.gallenor.bousai.lib.base.BaseFragment;
import jp.ne.gallenor.bousai.lib.models.grids.GridItem;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;
import jp.ne.gallenor.bousai.lib.views.adapters.GridAdapter;

public abstract class AbstractListFragment extends BaseFragment {
    /**
     * Filled once in onCreate and shared by reference with the adapter and the span lookup, so
     * changes to the list are seen by both.
     */
    public ArrayList<? super GridItem> mGridItems;

    public GridLayoutManager mGridLayoutManager;
    public GridAdapter mGridAdapter;

    public abstract String getClassTag();
    public abstract ArrayList<? super GridItem> getGridItems();
    public abstract GridAdapter.OnItemClickListener getGridAdapterItemClickListener();

    /**
     * Defaults to one column; with it, an item of size 1 fills a whole row.
     */
    public int getSpanCount() { return 1; }

    /**
     * Shorthand with check_open_view set to true.
     */
    public void dispatchWebContentsActivity(int title_text_color, int background_color, String name, String path, boolean js_enable) {
        this.dispatchWebContentsActivity(WebContentsActivity.class, title_text_color, background_color, name, path, js_enable, true);
    }

    public void dispatchWebContentsActivity(int title_text_color, int background_color, String name, String path, boolean js_enable, boolean check_open_view) {
        this.dispatchWebContentsActivity(WebContentsActivity.class, title_text_color, background_color, name, path, js_enable, check_open_view);
    }

    /**
     * Passes check_open_view as true, like the short overload without a class argument.
     */
    public void dispatchWebContentsActivity(Class<WebContentsActivity> class_ref, int title_text_color, int background_color, String name, String path, boolean js_enable) {
        this.dispatchWebContentsActivity(class_ref, title_text_color, background_color, name, path, js_enable, true);
    }

    /**
     * All other overloads end here; the extras carry the title text color, background color,
     * title, URL and two flags under the keys WebContentsActivity defines.
     */
    public void dispatchWebContentsActivity(Class<WebContentsActivity> class_ref, int title_text_color, int background_color, String name, String path, boolean js_enable, boolean check_open_view) {
        Intent intent = new Intent(getActivity(), class_ref);
        intent.putExtra(WebContentsActivity.ARG_INT_TITLE_TEXT_COLOR, title_text_color);
        intent.putExtra(WebContentsActivity.ARG_INT_BACKGROUND_COLOR, background_color);
        intent.putExtra(WebContentsActivity.ARG_STR_TITLE, name);
        intent.putExtra(WebContentsActivity.ARG_STR_URL, path);
        intent.putExtra(WebContentsActivity.ARG_BOOL_JS_ENABLE, js_enable);
        intent.putExtra(WebContentsActivity.ARG_BOOL_CHECK_OPEN_VIEW, check_open_view);
        startActivity(intent);
    }

    public void dispatchViewActionActivity(String path) {
        this.dispatchViewActionActivity(path, null);
    }

    public void dispatchViewActionActivity(String path, Integer flags) {
        Uri uri = Uri.parse(path);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // setFlags replaces any flags already on the intent; null leaves the intent's flags as
        // they are.
        if (flags != null) intent.setFlags(flags);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.dMethodName();
        super.onCreate(savedInstanceState);

        // This must run before onCreateView, which reads mGridItems for the adapter and the span
        // sizes.
        mGridItems = getGridItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.dMethodName();
        final FragmentRecyclerViewContainerBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_recycler_view_container, container, false);
        // The subclass tag is set on the root view so the view can be found by that tag.
        binding.getRoot().setTag(getClassTag());

        mGridLayoutManager = new GridLayoutManager(getActivity(), getSpanCount());
        // Each item's size is its width out of getSpanCount columns; with 2 columns, for example,
        // size 2 spans the row and size 1 takes half of it.
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mGridItems != null) {
                    return ((GridItem) mGridItems.get(position)).size;
                } else {
                    return -1;
                }
            }
        });

        binding.recyclerView.setLayoutManager(mGridLayoutManager);
        mGridAdapter = new GridAdapter(mGridItems);
        mGridAdapter.setOnItemClickListener(getGridAdapterItemClickListener());
        binding.recyclerView.setAdapter(mGridAdapter);

        return binding.getRoot();
    }
}
