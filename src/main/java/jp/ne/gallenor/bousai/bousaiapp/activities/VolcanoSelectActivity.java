/*
 * Runs a two-step volcano picker: the activity first shows a list of volcano regions, and tapping
 * a region swaps in a checkbox list of that region's volcanoes. The areaSelected flag records
 * which of the two fragments is in the container. Back and the toolbar Up button use it to return
 * from the volcano list to the region list instead of closing. Both navigation methods replace the
 * fragment in fragment_container with slide animations, and the region code reaches the volcano
 * list through its ARG_AREA_CODE argument. When the volcano list pauses, it merges its checkbox
 * states into the integer set stored under "lib_pref_push_volcano_selection" in G.libPrefs.
 */
package jp.ne.gallenor.bousai.bousaiapp.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.models.VolcanoEntity;
import jp.ne.gallenor.bousai.bousaiapp.models.VolcanoRegionEntity;
import jp.ne.gallenor.bousai.bousaimap.C;
import jp.ne.gallenor.bousai.databinding.CommonActivityFixedBinding;
import jp.ne.gallenor.bousai.lib.base.BaseActivity;
import jp.ne.gallenor.bousai.lib.exceptions.ApplicationException;
import jp.ne.gallenor.bousai.lib.models.grids.CheckboxItem;
import jp.ne.gallenor.bousai.lib.models.grids.GridItem;
import jp.ne.gallenor.bousai.lib.models.grids.InformationListItem;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;
import jp.ne.gallenor.bousai.lib.views.adapters.GridAdapter;

public class VolcanoSelectActivity extends BaseActivity {

    /**
     * True only while VolcanoSelectFragment is the shown fragment; the two navigation methods set
     * it, and onCreate recomputes it after recreation, while onKeyDown and onOptionsItemSelected
     * read it to choose between stepping back and finishing.
     */
    public boolean areaSelected = false;

    /**
     * Clears the flag first, then installs a fresh region list; the transaction is not added to
     * the back stack, so the region items are rebuilt from C.VolcanoRegion every time.
     */
    public void backToAreaSelect() {
        areaSelected = false;
        VolcanoAreaSelectFragment fragment = new VolcanoAreaSelectFragment();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right)
                .replace(R.id.fragment_container, fragment)
                .commit();
    }
    /**
     * Receives the tapped item's id, which the region fragment built from the region code; the
     * arguments must be attached before commit because VolcanoSelectFragment reads ARG_AREA_CODE
     * in its own onCreate.
     */
    public void onAreaSelected(int areaCode) {
        areaSelected = true;
        Fragment fragment = new VolcanoSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(VolcanoSelectFragment.ARG_AREA_CODE, areaCode);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left)
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    public CommonActivityFixedBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.dMethodName();

        // The toolbar, coordinator layout and fragment container used below all come from this
        // binding, so it has to be set before any of them are touched.
        binding = DataBindingUtil.setContentView(this, R.layout.common_activity_fixed);
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initSnackbar(binding.coordinatorLayout);
        // The region list is added only on first creation; after recreation the fragment manager
        // restores whichever fragment was showing, and replacing it here would lose the volcano
        // list.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(binding.fragmentContainer.getId(), new VolcanoAreaSelectFragment())
                    .commit();
        }
        // On recreation the restored fragment tells whether the volcano list is showing.
        areaSelected = getSupportFragmentManager()
                .findFragmentById(binding.fragmentContainer.getId()) instanceof VolcanoSelectFragment;

        if(getSupportActionBar() == null || binding.toolbar == null) {
            throw new ApplicationException(ApplicationException.PROGRAM_IMPLEMENTS_ERRORS,"Widgets is NULL");
        }
        getSupportActionBar().setTitle(getString(R.string.push_setting_0014));
        binding.toolbar.setTitleTextColor(Color.WHITE);
        binding.toolbar.setBackgroundColor(Color.GRAY);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the volcano list shows, Back steps to the region list and super is not called, so
        // the default back handling does not run; in every other case the default handling
        // applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && areaSelected) {
            backToAreaSelect();
            return false;
        }
        else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtils.dMethodName();
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button mirrors the Back key: one step back from the volcano list,
                // otherwise finish; super is still called afterwards.
                if (areaSelected) {
                    backToAreaSelect();
                } else {
                    finish();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows one InformationListItem per region, each keyed by its region code, and forwards the
     * tapped item's id to the host activity.
     */
    public static class VolcanoAreaSelectFragment extends Fragment implements GridAdapter.OnItemClickListener {

        public static final String TAG = VolcanoSelectFragment.class.getName();

        /**
         * Filled in onCreate and handed to GridAdapter in onCreateView, which the fragment
         * lifecycle calls later, so the adapter always gets a built list.
         */
        public ArrayList<? super GridItem> mGridItems;
        public RecyclerView mRecyclerView;
        public GridLayoutManager mGridLayoutManager;
        public GridAdapter mGridAdapter;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LogUtils.dMethodName();

            mGridItems = new ArrayList<>();
            List<VolcanoRegionEntity> regions = C.VolcanoRegion.getRegions(getActivity());
            for (VolcanoRegionEntity e : regions) {
                // The item id is the region code, which onItemClick later passes to
                // onAreaSelected.
                InformationListItem gridItem = new InformationListItem(e.region.getCode())
                        .setTitleText(e.regionName)
                        .setRightImageId(R.drawable.ic_chevron_right_grey_600_24dp)
                        .setHasDivider(true);
                mGridItems.add(gridItem);

            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            LogUtils.dMethodName();

            View view = inflater.inflate(R.layout.fragment_recycler_view_container, container, false);
            view.setTag(TAG);
            mRecyclerView = view.findViewById(R.id.recycler_view);
            mRecyclerView.setHasFixedSize(true);
            // A span count of 1 lays the items out as a single vertical column.
            mGridLayoutManager = new GridLayoutManager(getActivity(), 1);
            mRecyclerView.setLayoutManager(mGridLayoutManager);
            mGridAdapter = new GridAdapter(mGridItems);
            mGridAdapter.setOnItemClickListener(this);
            mRecyclerView.setAdapter(mGridAdapter);

            return view;
        }

        @Override
        public void onItemClick(GridAdapter adapter, int position, GridItem gridItem) {
            LogUtils.d("select area = " + gridItem.id);
            // The cast requires the host to be VolcanoSelectActivity; any other host throws
            // ClassCastException here.
            VolcanoSelectActivity activity = (VolcanoSelectActivity)getActivity();
            activity.onAreaSelected(gridItem.id);
        }

    }

    /**
     * Shows a header row with the region name, followed by one checkbox row per volcano whose
     * initial state comes from VolcanoEntity.isSelected, and saves changes when paused.
     */
    public static class VolcanoSelectFragment extends Fragment {

        public static final String TAG = VolcanoSelectFragment.class.getName();

        public static final String ARG_AREA_CODE = TAG + ".arg.area.code";

        public ArrayList<? super GridItem> mGridItems;
        public RecyclerView mRecyclerView;
        public GridLayoutManager mGridLayoutManager;
        public GridAdapter mGridAdapter;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LogUtils.dMethodName();
            // getArguments() must be non-null; onAreaSelected always sets it, and codeOf maps the
            // stored int back to the region.
            C.VolcanoRegion region = C.VolcanoRegion.codeOf(getArguments().getInt(ARG_AREA_CODE));

            mGridItems = new ArrayList<>();
            // The header uses id 0 and is not a CheckboxItem, so onPause skips it.
            InformationListItem item = new InformationListItem(0).setTitleText(region.getRegionName(getActivity())).setHasDivider(true);
            mGridItems.add(item);

            List<VolcanoEntity> volcanoes = C.Volcano.getVolcanoes(getActivity(), region);
            for (VolcanoEntity e : volcanoes) {
                // The volcano id becomes the item id, and that id is what onPause writes to the
                // saved set.
                CheckboxItem checkboxItem = new CheckboxItem(e.volcanoId, R.layout.grid_item_list_checkbox, 1, e.volcanoName, e.isSelected);
                mGridItems.add(checkboxItem);
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            LogUtils.dMethodName();

            View view = inflater.inflate(R.layout.fragment_recycler_view_container, container, false);
            view.setTag(TAG);
            mRecyclerView = view.findViewById(R.id.recycler_view);
            mRecyclerView.setHasFixedSize(true);
            mGridLayoutManager = new GridLayoutManager(getActivity(), 1);
            // No click listener is set here, unlike the region list; onPause only reads each
            // CheckboxItem's checked field.
            mGridAdapter = new GridAdapter(mGridItems);

            mRecyclerView.setLayoutManager(mGridLayoutManager);
            mRecyclerView.setAdapter(mGridAdapter);

            return view;
        }

        /**
         * Writes back only what differs: stored but unchecked ids go to removeSet, and checked but
         * unstored ids go to addSet. Ids from other regions stay untouched. For example, stored
         * {5, 9} with 5 unchecked and 7 checked gives remove {5}, add {7} and saves {7, 9}. This
         * also runs when backToAreaSelect replaces the fragment.
         */
        @Override
        public void onPause() {
            super.onPause();

            // Starts from an empty HashSet when nothing has been saved yet.
            Set<Integer> existSet = G.libPrefs.getIntegerSet("lib_pref_push_volcano_selection", new HashSet<Integer>());
            Set<Integer> removeSet = new HashSet<>();
            Set<Integer> addSet = new HashSet<>();
            if (mGridItems != null) {
                for (Object obj : mGridItems) {
                    if (obj instanceof CheckboxItem) {
                        CheckboxItem checkboxItem = (CheckboxItem) obj;
                        int id = checkboxItem.id;
                        boolean isChecked = checkboxItem.checked;
                        if (existSet.contains(id) && !isChecked) {
                            removeSet.add(id);
                        } else if (!existSet.contains(id) && isChecked) {
                            addSet.add(id);
                        }
                    }
                }
            }
            existSet.removeAll(removeSet);
            existSet.addAll(addSet);
            G.libPrefs.setIntegerSet("lib_pref_push_volcano_selection", existSet);
        }
    }

}
