/*
 * Lists the child records of a content entry whose id arrives in the launching intent. The
 * activity looks up the parent record for the toolbar title and passes the id to
 * ListContentsFragment through its arguments. The fragment builds a two-level list in one
 * RecyclerView: each child appears as a header row with a chevron, followed by that child's own
 * children in grey. Tapping any row hands its id to dispatchContentsActivity. Each database lookup
 * opens its own Database and closes it in a finally block.
 */
package jp.ne.gallenor.bousai.bousaiapp.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.db.BousaiDatabaseHelper;
import jp.ne.gallenor.bousai.bousaiapp.db.Database;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.ContentsEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.models.ContentsModel;
import jp.ne.gallenor.bousai.bousaiapp.fragments.BaseContentsFragment;
import jp.ne.gallenor.bousai.databinding.CommonActivityFixedBinding;
import jp.ne.gallenor.bousai.lib.exceptions.ApplicationException;
import jp.ne.gallenor.bousai.lib.models.grids.GridItem;
import jp.ne.gallenor.bousai.lib.models.grids.ListItem;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;
import jp.ne.gallenor.bousai.lib.views.adapters.GridAdapter;

public class ListContentsActivity extends BousaiActivity {

    public static String className = ListContentsActivity.class.getName();
    /**
     * Intent-extra key for the parent id. The fragment has its own key built from its own class
     * name, so the two strings differ and each side must use its own constant.
     */
    public static final String ARG_PARENT_CONTENTS_ID = className + ".arg.parent.contents.id";

    public CommonActivityFixedBinding mBinding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.dMethodName();

        // レイアウト設定
        mBinding = DataBindingUtil.setContentView(this, R.layout.common_activity_fixed);

        setSupportActionBar(mBinding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initSnackbar(mBinding.coordinatorLayout);

        Intent intent = getIntent();
        if (intent == null) {
            throw new ApplicationException(ApplicationException.PROGRAM_IMPLEMENTS_ERRORS, "Argument is NULL");
        }

        // A missing extra yields 0, which is looked up like any other id. If no row matches,
        // creation stops with DATA_NOT_FOUND.
        int parentContentsId = intent.getIntExtra(ARG_PARENT_CONTENTS_ID, 0);
        BousaiDatabaseHelper helper = new BousaiDatabaseHelper(getApplicationContext());
        Database db = Database.open(helper.getReadableDatabase());
        // The finally block closes the database even when the lookup throws.
        try {
            ContentsEntity parentContents = ContentsModel.selectContentsId(db, parentContentsId);
            if (parentContents == null) {
                throw new ApplicationException(ApplicationException.DATA_NOT_FOUND, "contents not found");
            }

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(parentContents.title);
            }
            mBinding.toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.key_color));

            // This runs without a savedInstanceState check, so each creation, including after
            // rotation, replaces whatever fragment the manager restored with a fresh one.
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            Fragment f = new ListContentsFragment();
            Bundle bundle = new Bundle();
            // The fragment's key is used here because ListContentsFragment reads its arguments
            // with that key, not the activity's.
            bundle.putInt(ListContentsFragment.ARG_PARENT_CONTENTS_ID, parentContentsId);
            f.setArguments(bundle);
            tx.replace(mBinding.fragmentContainer.getId(), f);
            tx.commit();
        } finally {
            db.close();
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

    public static class ListContentsFragment extends BaseContentsFragment implements GridAdapter.OnItemClickListener {
        public static String className = ListContentsFragment.class.getName();
        public static String ARG_PARENT_CONTENTS_ID = className + ".arg.parent.contents.id";

        public GridAdapter mGridAdapter;
        public ArrayList<? super GridItem> mGridItems;
        public RecyclerView mRecyclerView;
        public GridLayoutManager mGridLayoutManager;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LogUtils.dMethodName();

            // Without arguments mGridItems stays null; getSpanSize checks for that case.
            Bundle args = getArguments();
            if (args != null) {
                mGridItems = new ArrayList<>();
                int parentContentsId = args.getInt(ARG_PARENT_CONTENTS_ID, 0);
                LogUtils.d("parentId = " + parentContentsId);

                // The fragment is attached by onCreate, so getActivity supplies the context for
                // both the database and the colours.
                BousaiDatabaseHelper helper = new BousaiDatabaseHelper(getActivity().getApplicationContext());
                Database db = Database.open(helper.getReadableDatabase());
                try {
                    // One query per child is needed to fetch its own children. For example, a
                    // parent with three children that each have two children gives nine rows
                    // (header, child, child, repeated three times) from four queries. Header rows
                    // differ from child rows in text colour, the chevron drawable and the final
                    // colour argument.
                    for (ContentsEntity middleContents : ContentsModel.selectChildren(db, parentContentsId)) {
                        // 大カテゴリ
                        mGridItems.add(new ListItem(middleContents.contents_id, R.layout.grid_item_list_learge,
                                1, middleContents.title, ContextCompat.getColor(getActivity(), R.color.key_font),
                                Color.WHITE, 0, R.drawable.ic_chevron_right_grey_600_24dp, 0, Color.WHITE));

                        // 小カテゴリを表示
                        for (ContentsEntity smallContents : ContentsModel.selectChildren(db, middleContents.contents_id)) {
                            // Child rows reuse the header layout, with grey text and no trailing
                            // image.
                            mGridItems.add(new ListItem(smallContents.contents_id, R.layout.grid_item_list_learge,
                                    1, smallContents.title, Color.GRAY,
                                    Color.WHITE, 0, 0, 0, Color.TRANSPARENT));
                        }
                    }
                } finally {
                    db.close();
                }
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            LogUtils.dMethodName();

            View v = inflater.inflate(R.layout.fragment_recycler_view_container, container, false);
            v.setTag(className);

            // RecyclerView
            mRecyclerView = v.findViewById(R.id.recycler_view);

            mGridLayoutManager = new GridLayoutManager(getActivity(), 1);
            mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (mGridItems != null) {
                        // The span of each row comes from its own size field, read at the same
                        // position the adapter is drawing.
                        return ((GridItem) mGridItems.get(position)).size;
                    }
                    return -1;
                }
            });
            mRecyclerView.setLayoutManager(mGridLayoutManager);
            mGridAdapter = new GridAdapter(mGridItems);
            mGridAdapter.setOnItemClickListener(this);
            mRecyclerView.setAdapter(mGridAdapter);

            return v;
        }

        @Override
        public void onItemClick(GridAdapter adapter, int id, GridItem item) {
            LogUtils.d("pos = " + id +", id = " + item.id);

            // Header and child rows are both clickable. Each passes its own id to
            // dispatchContentsActivity from BaseContentsFragment.
            dispatchContentsActivity(item.id);
        }
    }
}
