/*
 * Binds HistoryEntry items to item_history rows, showing the formatted time, the name and the
 * icon. Recycled row views are reused through a holder stored in each view's tag.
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
import jp.ne.gallenor.bousai.bousaimap.utils.DateUtils;

public class HistoryItemAdapter extends ArrayAdapter<HistoryEntry> {

    public final LayoutInflater inflater;

    public HistoryItemAdapter(Context context, int resource, List<HistoryEntry> objects) {

        // The resource id is not used by this class, because getView inflates its own layout.
        // ArrayAdapter keeps the given list, so removals made by the owner show after
        // notifyDataSetChanged.
        super(context, resource, objects);

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        HistoryItemHolder holder;

        // 初回(受け取ったビューがnullの時)のみ処理
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_history, parent, false);

            // 表示データを取得しやすくするためにViewHolderを作成
            holder = new HistoryItemHolder();
            holder.dateText = convertView.findViewById(R.id.history_item_tvDate);
            holder.goalText = convertView.findViewById(R.id.history_item_tvGoal);
            holder.icon = convertView.findViewById(R.id.history_item_iIcon);
            // Keeping the holder in the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);

        } else {    // 初回以外
            holder = (HistoryItemHolder)convertView.getTag();
        }

        // All three fields are rebound on every call, because a recycled view still shows the
        // previous row's values.
        HistoryEntry history = getItem(position);
        holder.dateText.setText(DateUtils.formatSqliteDate(history.time));
        holder.goalText.setText(history.name);
        holder.icon.setImageResource(history.iconResId);

        return convertView;
    }
}
