package jp.ne.gallenor.bousai.lib.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * SquareView
 * <p>Square view by width</p>
 */
public class SquareView extends AppCompatImageView {

    /**
     * @see View#View(Context)
     */
    public SquareView(Context context) {
        this(context, null);
    }

    /**
     * @see View#View(Context, AttributeSet)
     */
    public SquareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * @see View#View(Context, AttributeSet, int)
     */
    public SquareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Crop the image to fill the square
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content gives AT_MOST or UNSPECIFIED: the width the image measures itself is used.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        }

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height always copies width. heightMeasureSpec is ignored.
        setMeasuredDimension(width, width); // Measure ourself to be width x width
    }
}
