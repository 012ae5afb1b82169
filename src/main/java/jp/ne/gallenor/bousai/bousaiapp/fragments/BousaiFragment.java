/*
 * Shows a one-column list of large cards built from fixed contents ids, in the order of
 * contentsIds. onCreate reads each id's title and image name from the contents table within one
 * open database and pairs them with a color from a shared ColorUtil. onCreateView then hands that
 * list to a GridAdapter, with this fragment as the click listener. onItemClick routes a tap by the
 * card's contents id to its own activity, to the contents dispatch, or to the list screen
 * inherited from BaseContentsFragment.
 */
package jp.ne.gallenor.bousai.bousaiapp.fragments;

import android.content.Intent;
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
import jp.ne.gallenor.bousai.bousaiapp.activities.OshieteActivity;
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

public class BousaiFragment extends BaseContentsFragment implements GridAdapter.OnItemClickListener {
    public static final String TAG = BousaiFragment.class.getName();

    // Contents IDs of the cards, in display order
    public static final int[] contentsIds = {C.Cid.TFD, C.Cid.HEALTH_MEDLEY, C.Cid.OSHIETE, C.Cid.BOUSAI_CONTACT, C.Cid.NTTRAPPS};

    public GridLayoutManager mGridLayoutManager;
    public GridAdapter mGridAdapter;
    public ArrayList<? super GridItem> mGridItems;

    /**
     * Looks up the row, turns its image name into a drawable id, and builds a card with span size
     * 1; getIdentifier returns 0 when no drawable of that name exists. Each call invokes
     * colorUtil.get() once for the card's accent color, so cards receive colors in the order the
     * shared instance supplies them.
     */
    public final ListItem createListItem(Database db, int contentsId, ColorUtil colorUtil) {
        final ContentsEntity contentsEntity = ContentsModel.selectContentsId(db, contentsId);
        final int imageResId = getResources().getIdentifier(
                contentsEntity.image, "drawable", getActivity().getPackageName());

        return new ListItem(contentsId,
                R.layout.grid_item_list_learge,
                1,
                contentsEntity.title,
                ContextCompat.getColor(getActivity(), R.color.key_font),
                Color.WHITE,
                imageResId,
                0,
                ContextCompat.getColor(getActivity(), colorUtil.get()),
                0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.dMethodName();

        // One ColorUtil built from LIST_SIX_PALETTE serves all cards.
        final ColorUtil colorUtil = new ColorUtil(ColorUtil.LIST_SIX_PALETTE);
        mGridItems = new ArrayList<>();

        // The database is closed in the finally block even if a lookup or resource call throws
        // while the cards are being built.
        final Database db = Database.open(new BousaiDatabaseHelper(getActivity().getApplicationContext()).getReadableDatabase());
        try {
            for (final int contentsId : contentsIds) {
                mGridItems.add(createListItem(db, contentsId, colorUtil));
            }
        } finally {
            db.close();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.dMethodName();
        final FragmentRecyclerViewContainerBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_recycler_view_container, container, false);
        binding.getRoot().setTag(TAG);

        // One column, and every card has size 1, so each card fills the full width.
        mGridLayoutManager = new GridLayoutManager(getActivity(), 1);
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (mGridItems != null) ? ((GridItem) mGridItems.get(position)).size : -1;
            }
        });

        binding.recyclerView.setLayoutManager(mGridLayoutManager);
        mGridAdapter = new GridAdapter(mGridItems);
        // Taps are handled by onItemClick below.
        mGridAdapter.setOnItemClickListener(this);
        binding.recyclerView.setAdapter(mGridAdapter);

        return binding.getRoot();
    }

    /*******************************************************************************
     * GridAdapter.OnItemClickListener
     ******************************************************************************/
    @Override
    public void onItemClick(GridAdapter gridAdapter, int position, GridItem item) {
        LogUtils.d("pos = " + position + ", id = " + item.id);
        // item.id is the contents id passed to ListItem, so the cases match the entries of
        // contentsIds; any other id is ignored.
        switch (item.id) {
            case C.Cid.OSHIETE:
                LogUtils.d("dispatch OSHIETE");
                final Intent intent = new Intent(getActivity(), OshieteActivity.class);
                startActivity(intent);
                break;
            case C.Cid.HEALTH_MEDLEY:
                // Looks up the row and opens it according to its contents type; the boolean result
                // is not used here.
                dispatchContentsActivity(item.id);
                break;
            case C.Cid.TFD:
            case C.Cid.BOUSAI_CONTACT:
            case C.Cid.NTTRAPPS:
                dispatchListContentsActivity(item.id);
                break;
            default:
                break;
        }
    }
}
