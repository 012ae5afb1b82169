/*
 * Shows a linked list of id and text pairs as single-line rows in a RecyclerView, with every row
 * using one fixed layout. The adapter registers itself as the click listener on each inflated row.
 * While attached, it resolves a clicked row back to its position and ListItem and passes both to
 * the OnItemClickListener.
 */
package jp.ne.gallenor.bousai.lib.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;

import jp.ne.gallenor.bousai.R;

public class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{

    public ListAdapter.OnItemClickListener onItemClickListener;

    public LinkedList<ListItem> items;

    /**
     * Held only between attach and detach; onClick returns early when it is null.
     */
    public RecyclerView recyclerView;

    public ListAdapter(LinkedList<ListItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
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
        // The cast holds because onCreateViewHolder only ever creates ListHolder instances.
        if (items != null) {
            ((ListHolder) holder).mTitle.setText(items.get(pos).text);
        }
    }

    @Override
    public void onClick(View view) {
        if (recyclerView == null || onItemClickListener == null) {
            return;
        }
        // The position is looked up at click time rather than captured at bind, so it stays
        // correct after inserts or removals; NO_POSITION clicks are dropped.
        int position = recyclerView.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        ListItem item = items.get(position);
        onItemClickListener.onItemClick(this, position, item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout id from getItemViewType, inflated directly.
        final View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        v.setOnClickListener(this);
        return new ListHolder(v);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        this.recyclerView = null;
    }

    public void setOnItemClickListener(ListAdapter.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public class ListHolder extends RecyclerView.ViewHolder  {

        public TextView mTitle;

        public ListHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.grid_item_text);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // One layout for every row, which onCreateViewHolder inflates as the view type.
        return R.layout.grid_item_list_single_line;
    }

    public interface OnItemClickListener {
        void onItemClick(ListAdapter adapter, int pos, ListItem item);
    }

    public static class ListItem {
        public int id;
        public String text;

        public ListItem(int id, String text) {
            this.id = id;
            this.text = text;
        }
    }
}
