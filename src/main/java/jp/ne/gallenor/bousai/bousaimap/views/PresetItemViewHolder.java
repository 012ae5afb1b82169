/*
 * Holds a row's one text view, which is null until it is assigned.
 */
package jp.ne.gallenor.bousai.bousaimap.views;

import android.widget.TextView;

/**
 * View holder of a preset row (item_preset).
 */
public class PresetItemViewHolder {
    public TextView tvName;
}
