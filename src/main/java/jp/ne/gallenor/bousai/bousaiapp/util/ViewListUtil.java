/*
 * Shows or hides a column of text fields so that trailing empty, unfocused fields collapse,
 * leaving one blank field visible after the last filled or focused one; each field's parent view
 * is shown or hidden along with it.
 */
package jp.ne.gallenor.bousai.bousaiapp.util;

import android.view.View;
import android.widget.TextView;

public final class ViewListUtil {
    //
    // メソッド
    //
    public static void expandList(TextView[] list) {
        boolean changeLayout = false;

        // Runs from the last element down to index 1, so the first field is never hidden; for
        // texts "a", "", "", "" with no focus the last two hide and index 1 stays visible.
        for (int index = list.length - 1; index > 0; index--) {
            if (changeLayout) {
                list[index].setVisibility(View.VISIBLE);
                ((View)list[index].getParent()).setVisibility(View.VISIBLE);
            } else if (list[index].getText().toString().trim().equals("") && !list[index].hasFocus()) {
                if (list[index - 1].getText().toString().trim().equals("") && !list[index - 1].hasFocus()) {
                    list[index].setVisibility(View.GONE);
                    ((View)list[index].getParent()).setVisibility(View.GONE);
                } else {
                    changeLayout = true;
                    list[index].setVisibility(View.VISIBLE);
                    ((View)list[index].getParent()).setVisibility(View.VISIBLE);
                }
            } else {
                changeLayout = true;
                list[index].setVisibility(View.VISIBLE);
                ((View)list[index].getParent()).setVisibility(View.VISIBLE);
            }
        }
    }
}
