/*
 * Binds PresetItem names to item_preset rows for the preset list, reusing recycled rows.
 */
package jp.ne.gallenor.bousai.bousaimap.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.ne.gallenor.bousai.R;

public class PresetItemAdapter extends ArrayAdapter<PresetItem>
{
    public final LayoutInflater inflater;

    public PresetItemAdapter(
            Context context,
            int textViewResourceId,
            List<PresetItem> objects)
    {
        // getView never calls super, so the resource id passed here does not shape the rows; the
        // caller passes 0.
        super(context, textViewResourceId, objects);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        PresetItemViewHolder holder;
        // A new row is inflated and its name view cached in a holder on the tag; a recycled row
        // gets the holder back, and the name is always set because a reused row still shows its
        // previous item.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_preset, parent, false);
            holder = new PresetItemViewHolder();
            holder.tvName = convertView.findViewById(R.id.preset_item_tvName);
            convertView.setTag(holder);
        }
        else
        {
            holder = (PresetItemViewHolder)convertView.getTag();
        }

        PresetItem itemData = getItem(position);
        holder.tvName.setText(itemData.name);
        return convertView;
    }
}
