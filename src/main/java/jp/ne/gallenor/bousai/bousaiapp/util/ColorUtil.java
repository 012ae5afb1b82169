/*
 * Hands out color resource ids from a palette in turn, wrapping back to the start, so consecutive
 * list rows or tiles alternate colors; the shared index makes each result depend on every earlier
 * get call until reset.
 */
package jp.ne.gallenor.bousai.bousaiapp.util;

import androidx.annotation.ColorRes;

import jp.ne.gallenor.bousai.bousaiapp.R;

public final class ColorUtil {
    // 2色のパレット
    public final static int[] LIST_TWO_PALETTE = {
            R.color.list_color_1,
            R.color.list_color_2
    };
    // 6色のパレット
    public final static int[] LIST_SIX_PALETTE = {
            R.color.bousai_list_color_1,
            R.color.bousai_list_color_2,
            R.color.bousai_list_color_3,
            R.color.bousai_list_color_4,
            R.color.bousai_list_color_5,
            R.color.bousai_list_color_6
    };
    // 7色のパレット (Tile View用)
    public final static int[] TILE_PALETTE = {
            R.color.tile_color_1,
            R.color.tile_color_2,
            R.color.tile_color_3,
            R.color.tile_color_4,
            R.color.tile_color_5,
            R.color.tile_color_6,
            R.color.tile_color_7
    };

    public final int[] palette;
    public int index = 0;

    public ColorUtil(@ColorRes int[] palette) {
        this.palette = palette;
    }

    /**
     * Returns the entry at index, then advances and wraps: with the two-color palette calls give
     * color 1, 2, 1, 2; an empty palette throws on the first call.
     */
    public int get() {
        int color = palette[index];
        index += 1;
        if (index == palette.length) index = 0;

        return color;
    }

    public void reset() {
        this.index = 0;
    }
}
