/*
 * Feeds a RecyclerView from a list of GridItem objects whose layoutId field serves both as the
 * view type and as the layout resource to inflate, so each item picks its own row or tile layout.
 * onCreateViewHolder inflates that layout and maps it to one of four holder classes.
 * onBindViewHolder uses the same layoutId to cast the holder and item before calling setItem. The
 * adapter itself is the click listener on every inflated view, and it needs the RecyclerView
 * reference kept between attach and detach to turn a clicked view back into a position. Checkbox
 * holders write state changes straight back into the shared item list.
 */
package jp.ne.gallenor.bousai.lib.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.ne.gallenor.bousai.R;
import jp.ne.gallenor.bousai.lib.models.grids.CheckboxItem;
import jp.ne.gallenor.bousai.lib.models.grids.GridItem;
import jp.ne.gallenor.bousai.lib.models.grids.IconWithTextItem;
import jp.ne.gallenor.bousai.lib.models.grids.InformationListItem;
import jp.ne.gallenor.bousai.lib.models.grids.ListItem;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;
import jp.ne.gallenor.bousai.lib.views.holders.IconWithTextHolder;
import jp.ne.gallenor.bousai.lib.views.holders.InformationListHolder;

public class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Sizes count units of a six-unit width: SIZE_MINI 1 is one sixth, SIZE_HALF 3 is half and
     * SIZE_FULL 6 is the whole.
     */
    public static final int SIZE_LINE   = 1; // ラインレイアウトサイズ
    public static final int SIZE_NORMAL = 2;
    public static final int SIZE_MINI   = 1; // 1/6画面サイズ
    public static final int SIZE_HALF   = 3; // 半画面サイズ
    public static final int SIZE_FULL   = 6; // 全画面サイズ

    public static final int LAYOUT_LINE = SIZE_LINE;
    public static final int LAYOUT_TILE = SIZE_FULL;

    /**
     * Receives item clicks from onClick; while it is null, clicks are ignored.
     */
    public GridAdapter.OnItemClickListener onItemClickListener;

    /**
     * Elements are read only through casts to GridItem, or to a subclass chosen by layoutId; a
     * null list makes the adapter report zero items and bind nothing.
     */
    public ArrayList<? super GridItem> mGridItems;

    /**
     * Set while the adapter is attached and cleared on detach; onClick needs it to map a view to
     * its adapter position.
     */
    public RecyclerView recyclerView;

    public interface OnItemClickListener {
        void onItemClick(GridAdapter adapter, int pos, GridItem item);
    }

    public GridAdapter(ArrayList<? super GridItem> items) {
        this.mGridItems = items;
    }

    @Override
    public int getItemCount() {
        if (mGridItems != null) {
            return mGridItems.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (mGridItems != null) {
            // The item's layout resource id is returned as the view type, so RecyclerView reuses
            // holders only between items sharing a layout, and onCreateViewHolder can inflate the
            // type directly.
            return ((GridItem) mGridItems.get(position)).layoutId;
        } else {
            return 0;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        if (mGridItems != null) {
            int layoutId = ((GridItem) mGridItems.get(pos)).layoutId;
            // Dispatch mirrors onCreateViewHolder: the same layoutId picked the holder class, so
            // the holder cast matches, while the item cast depends on the item's class agreeing
            // with its layoutId. Unknown ids are only logged.
            if (layoutId == R.layout.grid_item_information_list) {
                ((InformationListHolder) holder).setItem((InformationListItem) mGridItems.get(pos));
            } else if (layoutId == R.layout.grid_item_square_icon) {
                ((IconWithTextHolder) holder).setItem((IconWithTextItem) mGridItems.get(pos));
            } else if (layoutId == R.layout.grid_item_list_checkbox) {
                ((CheckboxHolder) holder).setItem((CheckboxItem) mGridItems.get(pos));
            } else if (layoutId == R.layout.grid_item_list_learge) {
                ((ListHolder) holder).setItem((ListItem) mGridItems.get(pos));
            } else {
                LogUtils.e("unknown layout = " + layoutId);
            }
        }
    }

    @Override
    public void onClick(View view) {
        LogUtils.dMethodName();
        if (recyclerView == null || onItemClickListener == null) {
            return;
        }
        // This works because the clicked view is the inflated item root that onCreateViewHolder
        // registered; NO_POSITION comes back when the view is no longer tied to an adapter
        // position, such as during removal.
        int position = recyclerView.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        GridItem item = (GridItem) mGridItems.get(position);
        onItemClickListener.onItemClick(this, position, item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a layout resource id (see getItemViewType), so it is inflated as is; passing
        // false lets RecyclerView attach the view itself.
        final View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // Every item root shares this adapter as its click listener.
        v.setOnClickListener(this);
        if (viewType ==  R.layout.grid_item_information_list) {
            return new InformationListHolder(v);
        } else if (viewType ==  R.layout.grid_item_square_icon) {
            return new IconWithTextHolder(v);
        } else if (viewType == R.layout.grid_item_list_checkbox) {
            return new CheckboxHolder(v);
        } else if (viewType == R.layout.grid_item_list_learge) {
            return new ListHolder(v);
        } else {
            // Ids outside the four known layouts are logged and yield no holder.
            LogUtils.e("unknown layout = " + viewType);
            return null;
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        // With the reference dropped, onClick returns early until the adapter is attached again.
        this.recyclerView = null;
    }

    public void setOnItemClickListener(GridAdapter.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * An inner, non-static class, so its listener can reach the adapter's mGridItems.
     */
    public class CheckboxHolder extends RecyclerView.ViewHolder  {

        public CheckBox checkBox;

        public CheckboxHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.grid_item_text);
        }

        public void setItem(CheckboxItem item) {
            if (item != null) {
                // The tag is set before setChecked, so a listener left from an earlier bind of
                // this recycled view already sees the new item's id.
                checkBox.setTag(item.id);
                checkBox.setText(item.text);
                checkBox.setChecked(item.checked);

                // A new listener replaces the previous one on every bind. It finds items by the id
                // stored in the tag rather than by position, scanning the whole list and updating
                // every CheckboxItem whose id matches; for example, two items sharing id 5 are
                // both set when either box toggles. Non-checkbox items are skipped but still
                // counted in index.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        int index = 0;
                        for (Object object : mGridItems) {
                            if (object instanceof CheckboxItem) {
                                if (((CheckboxItem) object).id == (int) buttonView.getTag()) {
                                    ((CheckboxItem) mGridItems.get(index)).checked = isChecked;
                                }
                            }
                            index++;
                        }
                    }
                });
            }
        }
    }

    public class ListHolder extends RecyclerView.ViewHolder {

        public ImageView leftImage;
        public ImageView rightImage;
        public TextView titleText;
        public View borderBottom;
        public RelativeLayout layout;

        public ListHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.grid_item_list_text);
            leftImage = itemView.findViewById(R.id.grid_item_list_left_image);
            layout = itemView.findViewById(R.id.grid_item_list_layout);
            rightImage = itemView.findViewById(R.id.grid_item_list_right_image);
            borderBottom = itemView.findViewById(R.id.grid_item_list_border_bottom);
        }

        /**
         * Zero in a colour or image field means unset: colour setters are skipped, and a zero
         * image id hides that image with GONE, so no space is kept for it.
         */
        public void setItem(ListItem item) {
            if (item != null) {
                if (item.text_color != 0) {
                    titleText.setTextColor(item.text_color);
                }
                if (item.bg_color != 0) {
                    layout.setBackgroundColor(item.bg_color);
                }
                if (item.left_image_id == 0) {
                    leftImage.setVisibility(View.GONE);
                } else {
                    leftImage.setVisibility(View.VISIBLE);
                    leftImage.setImageResource(item.left_image_id);
                }
                if (item.right_image_id == 0) {
                    rightImage.setVisibility(View.GONE);
                } else {
                    rightImage.setVisibility(View.VISIBLE);
                    rightImage.setImageResource(item.right_image_id);
                }
                if (item.left_image_bg_color != 0) {
                    leftImage.setBackgroundColor(item.left_image_bg_color);
                }
                if (item.right_image_bg_color != 0) {
                    rightImage.setBackgroundColor(item.right_image_bg_color);
                }
                // The border colour is applied only when the border is shown and the colour is
                // non-zero.
                if (item.is_border_bottom) {
                    borderBottom.setVisibility(View.VISIBLE);
                    if (item.border_bottom_color != 0) {
                        borderBottom.setBackgroundColor(item.border_bottom_color);
                    }
                } else {
                    borderBottom.setVisibility(View.GONE);
                }
                titleText.setText(item.text);
            }
        }
    }
}
