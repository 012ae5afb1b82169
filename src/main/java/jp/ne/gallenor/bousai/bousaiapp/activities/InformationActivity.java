/*
 * Shows a filterable list of locally stored push notifications and fetches details for entries not
 * yet acquired. The activity only sets up the toolbar and hosts InformationFragment. The fragment
 * fills its rows from up to 100 recent "notification" rows when it is created, and rebuilds them
 * in makeList whenever the category spinner, sort spinner or search text changes. Each onStart
 * sends a request for rows returned by selectNotAcquired, and a successful reply is written back
 * through GetWarningMessage.updateEntity before the list is rebuilt. pushEntities and mGridItems
 * are built from the same rows in the same order, so a tapped position maps directly to an entity.
 */
package jp.ne.gallenor.bousai.bousaiapp.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.bousaiapp.C;
import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.PushEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.models.PushModel;
import jp.ne.gallenor.bousai.bousaiapp.util.ColorUtil;
import jp.ne.gallenor.bousai.databinding.CommonActivityFixedBinding;
import jp.ne.gallenor.bousai.lib.base.BaseFragment;
import jp.ne.gallenor.bousai.lib.bousai.GetWarningMessage;
import jp.ne.gallenor.bousai.lib.exceptions.ApplicationException;
import jp.ne.gallenor.bousai.lib.helpers.RequestHelperInterface;
import jp.ne.gallenor.bousai.lib.models.grids.GridItem;
import jp.ne.gallenor.bousai.lib.models.grids.InformationListItem;
import jp.ne.gallenor.bousai.lib.utils.DateUtils;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;
import jp.ne.gallenor.bousai.lib.views.adapters.GridAdapter;

import org.json.JSONObject;

public class InformationActivity extends BousaiActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.dMethodName();

        CommonActivityFixedBinding binding = DataBindingUtil.setContentView(this, R.layout.common_activity_fixed);

        setSupportActionBar(binding.toolbar);
        // The check runs after setSupportActionBar so that it sees the bar backed by the toolbar
        // just installed. A missing toolbar or bar stops creation with ApplicationException here,
        // before any title or colour is set.
        if (getSupportActionBar() == null || binding.toolbar == null) {
            throw new ApplicationException(ApplicationException.PROGRAM_IMPLEMENTS_ERRORS, "Widgets is NULL");
        }
        getSupportActionBar().setTitle(getString(R.string.contents_title_0007));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        binding.toolbar.setTitleTextColor(Color.WHITE);
        binding.toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.key_color));
        initSnackbar(binding.coordinatorLayout);

        // The fragment is added only on first creation. After a configuration change the fragment
        // manager restores the existing fragment, and replacing it again would rebuild it for no
        // reason.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new InformationFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtils.dMethodName();
        // The up arrow enabled in onCreate closes this screen instead of navigating to a parent.
        // Every item, handled or not, is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public static class InformationFragment extends BaseFragment
            implements GridAdapter.OnItemClickListener, RequestHelperInterface.FailureCallback,
            RequestHelperInterface.SuccessCallback {
        public static final String TAG = InformationFragment.class.getName();

        public GridAdapter mGridAdapter;
        /**
         * GridAdapter is given this exact list and makeList edits it in place, notifying the
         * adapter per position, so the field must keep the same instance for the adapter's whole
         * life.
         */
        public ArrayList<? super GridItem> mGridItems;
        public RecyclerView mRecyclerView;
        public GridLayoutManager mGridLayoutManager;

        /**
         * Row order here matches mGridItems; onItemClick reads this list by adapter position, so
         * any rebuild of one must rebuild the other the same way.
         */
        public List<PushEntity> pushEntities;

        public AppCompatSpinner categorySpinner;
        public AppCompatSpinner sortSpinner;
        public SearchView searchView;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            mGridItems = new ArrayList<>();
            // The first build is unfiltered and newest-first as the model returns it, so something
            // is visible before any spinner or search callback runs makeList.
            pushEntities = PushModel.selectRecently(
                    G.libDb, 100, "notification");
            // A new ColorUtil is made for each build, and c.get() is called once per row to choose
            // that row's background colour.
            ColorUtil c = new ColorUtil(ColorUtil.LIST_TWO_PALETTE);
            for (PushEntity e : pushEntities) {
                // report_time is turned into display text by DateUtils.formatFromJst using the
                // activity as context; this call needs an attached activity.
                String reportTime = DateUtils.formatFromJst(getActivity(), e.report_time);
                mGridItems.add(new InformationListItem(C.Cid.PUSH_NOTIFICATION)
                        .setBodyText(e.headline)
                        .setBottomLeftText(reportTime)
                        .setBottomRightText(e.publisher)
                        .setRightImageId(R.drawable.ic_chevron_right_grey_600_24dp)
                        .setHasDivider(true)
                        .setBackgroundColor(ContextCompat.getColor(
                        getActivity(), c.get()))
                );
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.dMethodName();

            View v = inflater.inflate(R.layout.fragment_information, container, false);
            v.setTag(TAG);

            // RecyclerView
            mRecyclerView = v.findViewById(R.id.f_information_recycler_view);
            // A span count of 1 makes the grid lay out as a single-column list.
            mGridLayoutManager = new GridLayoutManager(getActivity(), 1);
            mRecyclerView.setLayoutManager(mGridLayoutManager);
            // The adapter is handed the list that onCreate already filled, so the first frame
            // shows those rows.
            mGridAdapter = new GridAdapter(mGridItems);
            mGridAdapter.setOnItemClickListener(this);
            mRecyclerView.setAdapter(mGridAdapter);

            // Spinner (カテゴリ)
            categorySpinner = v.findViewById(R.id.f_information_spinner_category);
            ArrayAdapter<CharSequence> categoryAdapter = ArrayAdapter.createFromResource(
                    getActivity(), R.array.category, android.R.layout.simple_spinner_item);
            categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Any category choice, including none, rebuilds the list. Spinners usually report
            // their initial selection once laid out, which also triggers a makeList call.
            categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    makeList();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    makeList();
                }
            });
            categorySpinner.setAdapter(categoryAdapter);

            // Spinner (ソート)
            sortSpinner = v.findViewById(R.id.f_information_spinner_sort);
            ArrayAdapter<CharSequence> sortAdapter = ArrayAdapter.createFromResource(
                    getActivity(), R.array.sort, android.R.layout.simple_spinner_item);
            sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sortSpinner.setAdapter(sortAdapter);
            // Position 0 of the sort spinner means newest first and any other position means
            // oldest first, as mapped in makeList.
            sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    makeList();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    makeList();
                }
            });

            // キーワード検索
            searchView = v.findViewById(R.id.f_information_search_view);
            searchView.setSubmitButtonEnabled(true);
            searchView.setQueryHint(getString(R.string.information_0003));
            // Both submitting and each text change rebuild the list, so filtering follows typing.
            // Returning false leaves the SearchView's default handling in place.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    makeList();
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    makeList();
                    return false;
                }
            });
            return v;
        }

        public void makeList() {
            // makeList is also reached from the network success callback, which can arrive after
            // the fragment has left its activity; with no activity it returns before using views
            // or a context.
            if (getActivity() == null) return;
            LogUtils.dMethodName();

            LogUtils.d("Category =" + categorySpinner.getSelectedItemPosition());
            LogUtils.d("Sort =" + sortSpinner.getSelectedItemPosition());
            LogUtils.d("Keyword =" + searchView.getQuery());

            // Category spinner positions index this array. Position 0 gives null, meaning no
            // category filter, and position 7 gives "50". R.array.category must have no more than
            // eight entries, or the lookup below throws.
            String[] category = {null, "1", "2", "3", "4", "5", "6", "50"};
            String categoryCode = category[categorySpinner.getSelectedItemPosition()];
            // For example, position 0 gives "DESC" and position 1 gives "ASC".
            String order = sortSpinner.getSelectedItemPosition() == 0 ? "DESC" : "ASC";
            String keyword = "" + searchView.getQuery().toString();

            // Rows are removed from the last index down so that each notifyItemRemoved(i) names a
            // position that is still valid. With three rows this removes 2, then 1, then 0.
            for(int i = mGridItems.size() - 1; i > -1; i--) {
                mGridItems.remove(i);
                mGridAdapter.notifyItemRemoved(i);
            }

            // pushEntities is replaced with the filtered rows so that later clicks resolve against
            // what is now on screen.
            pushEntities = PushModel.selectCondition(
                    G.libDb, 100, "notification",
                    categoryCode, keyword, order
            );

            ColorUtil c = new ColorUtil(ColorUtil.LIST_TWO_PALETTE);
            for (PushEntity e : pushEntities) {
                String reportTime = DateUtils.formatFromJst(getActivity(), e.report_time);
                mGridItems.add(new InformationListItem(C.Cid.PUSH_NOTIFICATION)
                        .setBodyText(e.headline)
                        .setBottomLeftText(reportTime)
                        .setBottomRightText(e.publisher)
                        .setRightImageId(R.drawable.ic_chevron_right_grey_600_24dp)
                        .setHasDivider(true)
                        .setBackgroundColor(ContextCompat.getColor(
                                getActivity(), c.get()))
                );
                // After each add the new row sits at size − 1, so the adapter is told of one
                // insertion at a time in list order.
                mGridAdapter.notifyItemInserted(mGridItems.size() - 1);
            }
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        /**
         * Because the fetch runs on every start, coming back from the detail screen checks again
         * for entries that are still not acquired.
         */
        @Override
        public void onStart() {
            super.onStart();
            startCommunication();
        }

        @Override
        public void onItemClick(GridAdapter adapter, int id, GridItem item) {
            LogUtils.d("pos = " + id + ", item = " + item.id);
            Intent intent = new Intent(getActivity(), PushDetailActivity.class);
            // With SINGLE_TOP, a PushDetailActivity already at the top of the task is reused
            // instead of being stacked again.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The click position indexes pushEntities, which is valid because both lists were
            // built from the same rows. The entity's push_id goes in the "startUrl" extra.
            intent.putExtra("startUrl", pushEntities.get(id).push_id);
            startActivity(intent);
        }

        public void startCommunication() {
            LogUtils.dMethodName();
            // Without a network, the user sees the error message and no request is made.
            if (getBaseActivity().isReadyNetwork() == false) {
                getBaseActivity().showSnackbar(getString(R.string.msg_e_0004), Snackbar.LENGTH_LONG);
                endCommunication();
                return;
            }
            // Only rows that are not yet acquired are requested, capped at 100. When there are
            // none, nothing is enqueued and neither callback nor endCommunication runs.
            List<PushEntity> updates = PushModel.selectNotAcquired(
                    G.libDb, 100, "notification");
            if (updates.size() > 0) {
                getBaseActivity().createRequest()
                        .request(GetWarningMessage.getRequest(updates))
                        .failureCallback(this)
                        .successCallback(this)
                        .enqueue();
            }
        }

        /**
         * Each path that finishes a fetch ends here; the method currently only logs.
         */
        public void endCommunication() {
            LogUtils.dMethodName();
        }

        @Override
        public void onFailure(Throwable t) {
            // The failure can arrive after the user has left the screen; then nothing is shown.
            if (getActivity() != null) {
                getBaseActivity().showSnackbar(getString(R.string.msg_e_0004), Snackbar.LENGTH_LONG);
            }
            endCommunication();
        }

        @Override
        public void onSuccess(JSONObject jObject) {
            // The reply is written into the stored entities first, so the makeList query that
            // follows picks up the updated rows. makeList returns early by itself if the fragment
            // is detached.
            GetWarningMessage.updateEntity(jObject);
            makeList();
            endCommunication();
        }
    }
}
