/*
 * Builds the SNS page as a six-column grid: onCreate reads content rows from the database into
 * mGridItems, and onCreateView hands that same list to a GridAdapter whose span lookup reads each
 * item's size. Two icon tiles come first (Twitter, then Facebook), followed by the Facebook child
 * rows and then the Twitter child rows, each tinted with its network's tile colour. A tap on any
 * tile passes the item's id to dispatchContentsActivity.
 */
package jp.ne.gallenor.bousai.bousaiapp.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.ne.gallenor.bousai.bousaiapp.C;
import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.db.BousaiDatabaseHelper;
import jp.ne.gallenor.bousai.bousaiapp.db.Database;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.ContentsEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.models.ContentsModel;
import jp.ne.gallenor.bousai.lib.models.grids.GridItem;
import jp.ne.gallenor.bousai.lib.models.grids.IconWithTextItem;
import jp.ne.gallenor.bousai.lib.models.grids.ListItem;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;
import jp.ne.gallenor.bousai.lib.views.adapters.GridAdapter;

/**
 * SNSメインコンテンツページ .
 */
public class SnsFragment extends BaseContentsFragment implements GridAdapter.OnItemClickListener {

    public static final String TAG = BousaiFragment.class.getName();

    public RecyclerView mRecyclerView;
    public GridAdapter mGridAdapter;
    public GridLayoutManager mGridLayoutManager;
    /**
     * Filled once in onCreate, which must run before onCreateView wraps it in the adapter; the
     * adapter and the span lookup both read this same list.
     */
    public ArrayList<? super GridItem> mGridItems;
    
    /**
     * Looks up the content row by id and resolves its image name to a drawable in this app's
     * package; getIdentifier yields 0 when no drawable of that name exists. The tile keeps the
     * requested id, which onItemClick later dispatches.
     */
    @NonNull
    public final IconWithTextItem createIconItem(Database db, int id, @ColorRes int colorId) {
        final ContentsEntity e = ContentsModel.selectContentsId(db, id);
        final int resId = getResources().getIdentifier(e.image, "drawable", getActivity().getPackageName());
        return new IconWithTextItem(id, R.layout.grid_item_square_icon, 3,
                resId, e.title, ContextCompat.getColor(getActivity(), colorId));
    }

    /**
     * Builds a row for one child content, keyed by the row's contents_id, with its title, its
     * drawable, the key_font and white colours, and the network colour given by colorId.
     */
    @NonNull
    public final ListItem createListItem(ContentsEntity e, @ColorRes int colorId) {
        final int resId = getResources().getIdentifier(e.image, "drawable", getActivity().getPackageName());
        return new ListItem(e.contents_id, R.layout.grid_item_list_learge, 6, e.title,
                ContextCompat.getColor(getActivity(), R.color.key_font), Color.WHITE, resId, 0, ContextCompat.getColor(getActivity(), colorId), 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.dMethodName();

        mGridItems = new ArrayList<>();

        // A readable handle is enough here; the finally block closes it even when a lookup throws.
        final Database db = Database.open(
                new BousaiDatabaseHelper(getActivity().getApplicationContext()).getReadableDatabase());
        try {
            mGridItems.add(createIconItem(db, C.Cid.SNS_TWITTER, R.color.tile_twitter));
            mGridItems.add(createIconItem(db, C.Cid.SNS_FACEBOOK, R.color.tile_facebook));
            // The children follow both icons, with Facebook's added before Twitter's, the reverse
            // of the icon order above.
            for (ContentsEntity e : ContentsModel.selectChildren(db, C.Cid.SNS_FACEBOOK)) {
                mGridItems.add(createListItem(e, R.color.tile_facebook));
            }
            for (ContentsEntity e : ContentsModel.selectChildren(db, C.Cid.SNS_TWITTER)) {
                mGridItems.add(createListItem(e, R.color.tile_twitter));
            }
        } finally {
            db.close();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.dMethodName();

        final View view = inflater.inflate(R.layout.fragment_recycler_view_container, container, false);
        view.setTag(TAG);


        mRecyclerView = view.findViewById(R.id.recycler_view);

        // Six spans per row, and each item's size field sets how many it takes: a size of 3 fills
        // half a row and 6 a whole row.
        mGridLayoutManager = new GridLayoutManager(getActivity(), 6);
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (mGridItems != null) ? ((GridItem) mGridItems.get(position)).size : -1;
            }
        });
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mGridAdapter = new GridAdapter(mGridItems);
        mGridAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mGridAdapter);

        return view;
    }

    @Override
    public void onItemClick(GridAdapter adapter, int position, GridItem item) {
        LogUtils.d("pos = " + position + ", id = " + item.id);
        // item.id is the content id set when the tile was built, so icons and list rows go through
        // the same dispatch.
        dispatchContentsActivity(item.id);
    }
}
