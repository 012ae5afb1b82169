/*
 * Binds an IconWithTextItem to a grid cell that holds an icon and a caption, both found once in
 * the constructor.
 */
package jp.ne.gallenor.bousai.lib.views.holders;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jp.ne.gallenor.bousai.R;
import jp.ne.gallenor.bousai.lib.models.grids.IconWithTextItem;

public class IconWithTextHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final ImageView icon;

    public IconWithTextHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.grid_item_list_left_image);
        title = itemView.findViewById(R.id.grid_item_text);
    }

    /**
     * Title and icon are set on every non-null item; background colour, text colour and text size
     * apply only when non-zero, and zero leaves the view's current value unchanged.
     */
    public void setItem(IconWithTextItem item) {
        if (null != item) {
            title.setText(item.title);
            icon.setImageResource(item.image_id);
            if (item.bg_color != 0) {
                icon.setBackgroundColor(item.bg_color);
            }
            if (item.text_color != 0) {
                title.setTextColor(item.text_color);
            }
            if (item.text_size_px != 0) {
                // The size is taken in raw pixels, with no density or font scaling, so a value of
                // 30 draws 30-pixel text on every screen.
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX,item.text_size_px);
            }
        }
    }
}
