/*
 * Shows a one-column list of five fixed content entries and opens the one the user taps. onCreate
 * reads each id in contentIds from the local database and turns its title and image name into a
 * ListItem coloured by ColorUtil. It closes the database afterwards. onCreateView binds the list
 * to a RecyclerView through GridAdapter, taking each item's span from its size. onItemClick sends
 * BOUSAI_COLUMN to a list screen and every other id to a single contents screen.
 */
package jp.ne.gallenor.bousai.bousaiapp.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;

import java.util.ArrayList;

import jp.ne.gallenor.bousai.bousaiapp.C;
import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.db.BousaiDatabaseHelper;
import jp.ne.gallenor.bousai.bousaiapp.db.Database;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.ContentsEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.models.ContentsModel;
import jp.ne.gallenor.bousai.bousaiapp.util.ColorUtil;
import jp.ne.gallenor.bousai.databinding.FragmentRecyclerViewContainerBinding;
import jp.ne.gallenor.bousai.lib.models.grids.GridItem;
import jp.ne.gallenor.bousai.lib.models.grids.ListItem;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;
import jp.ne.gallenor.bousai.lib.views.adapters.GridAdapter;

public class OshieteFragment extends BaseContentsFragment
        implements GridAdapter.OnItemClickListener {

    public static final String TAG = OshieteFragment.class.getName();

    /**
     * Display order follows this array, since onCreate adds items in this sequence.
     */
    public static final int contentIds[] = {
            C.Cid.OSHIETE_KNOWLEDGE, C.Cid.OSHIETE_MEASURE, C.Cid.OSHIETE_CLOUDBURST,
            C.Cid.OSHIETE_VOLUNTEER, C.Cid.BOUSAI_COLUMN
    };

    public FragmentRecyclerViewContainerBinding mBinding;

    /**
     * With the wildcard "? super GridItem", elements are read back as Object, which is why
     * getSpanSize casts to GridItem.
     */
    public ArrayList<? super GridItem> mGridItems;
    public GridLayoutManager mGridLayoutManager;
    public GridAdapter mGridAdapter;

    /**
     * Every id must have a matching row, because entity is used without a null check.
     * getIdentifier looks up the drawable named in entity.image and returns 0 if there is none.
     * The last colour argument is a resource from colorUtil.get(), resolved through ContextCompat.
     */
    public final ListItem buildListItem(Database db, int contentId, ColorUtil colorUtil) {

        ContentsEntity entity = ContentsModel.selectContentsId(db, contentId);

        int iconId = getResources().getIdentifier(
                entity.image, "drawable", getActivity().getPackageName());

        // The third argument, 1, is read back as size by getSpanSize. In a one-span layout that
        // makes each item fill its row.
        return new ListItem(
                contentId,
                R.layout.grid_item_list_learge,
                1,
                entity.title,
                ContextCompat.getColor(getActivity(), R.color.key_font),
                Color.WHITE,
                iconId,
                0,
                ContextCompat.getColor(getActivity(), colorUtil.get()),
                0
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.dMethodName();

        ColorUtil colorUtil = new ColorUtil(ColorUtil.LIST_SIX_PALETTE);

        mGridItems = new ArrayList<>();

        // A fresh readable database is opened here. finally closes it even if building an item
        // throws.
        Database db = Database.open(new BousaiDatabaseHelper(getActivity().getApplicationContext()).getReadableDatabase());
        try {
            for (int contentId : contentIds) {

                mGridItems.add(buildListItem(db, contentId, colorUtil));
            }

        } finally {
            db.close();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.dMethodName();

        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_recycler_view_container, container, false);
        mBinding.getRoot().setTag(TAG);

        // The layout has one span in total, so a size of 1 takes the full width.
        mGridLayoutManager = new GridLayoutManager(getActivity(), 1);
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (mGridItems != null) ? ((GridItem) mGridItems.get(position)).size : -1;
            }
        });

        mBinding.recyclerView.setLayoutManager(mGridLayoutManager);

        // The adapter uses mGridItems from onCreate, which the fragment lifecycle runs before
        // onCreateView.
        mGridAdapter = new GridAdapter(mGridItems);
        mGridAdapter.setOnItemClickListener(this);
        mBinding.recyclerView.setAdapter(mGridAdapter);

        return mBinding.getRoot();
    }

    @Override
    public void onItemClick(GridAdapter adapter, int position, GridItem item) {
        LogUtils.d("pos = " + position + ", id = " + item.id);

        // BOUSAI_COLUMN is the only id routed to the list screen.
        if(item.id != C.Cid.BOUSAI_COLUMN){

            dispatchContentsActivity(item.id);
        } else {

            dispatchListContentsActivity(item.id);
        }
    }
}
