/*
 * Holds only references to a row's views; whoever inflates the row assigns them, and they stay
 * null until then.
 */
package jp.ne.gallenor.bousai.bousaimap.views;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder of a drill history row (item_history).
 */
public class HistoryItemHolder {
    public TextView dateText;
    public TextView goalText;
    public ImageView icon;
}
