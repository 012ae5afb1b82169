/*
 * A bare container for a row's two text views and its icon, with no behaviour; the fields are null
 * until whoever builds the row assigns them.
 */
package jp.ne.gallenor.bousai.bousaimap.views;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder of a near-place row (item_near_selector).
 */
public class NearItemViewHolder {
    public TextView tvName;
    public TextView tvDistance;
    public ImageView ivIcon;
}
