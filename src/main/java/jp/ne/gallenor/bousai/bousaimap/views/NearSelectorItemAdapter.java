/*
 * Binds NearItem rows to the item_near_selector layout for the nearby-feature list, showing each
 * item's name, rounded distance text and icon resource.
 */
package jp.ne.gallenor.bousai.bousaimap.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.ne.gallenor.bousai.R;

public class NearSelectorItemAdapter extends ArrayAdapter<NearItem>
{
    public final LayoutInflater inflater;

    public NearSelectorItemAdapter(
            Context context,
            int textViewResourceId,
            List<NearItem> objects)
    {
        // The resource id reaches ArrayAdapter, but getView below never calls super, so rows come
        // from item_near_selector whatever is passed here; the caller passes 0.
        super(context, textViewResourceId, objects);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        NearItemViewHolder holder;
        // A new row is inflated and its three views cached in a holder on the tag; a recycled row
        // gets its holder back from the tag, so findViewById runs once per row view. Every field
        // is set below because a reused row still shows its previous item.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_near_selector, parent, false);
            holder = new NearItemViewHolder();

            holder.tvName = convertView.findViewById(R.id.near_selector_item_tvName);
            holder.tvDistance = convertView.findViewById(R.id.near_selector_item_tvDistance);
            holder.ivIcon = convertView.findViewById(R.id.near_selector_item_iIcon);
            convertView.setTag(holder);
        }
        else
        {
            holder = (NearItemViewHolder)convertView.getTag();
        }

        NearItem itemData = getItem(position);
        holder.tvName.setText(itemData.name);
        holder.tvDistance.setText(itemData.distanceText);
        holder.ivIcon.setImageResource(itemData.iconId);
        return convertView;
    }
}
