package jp.ne.gallenor.bousai.lib.views.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * AdjustTextView
 */
public class AdjustTextView extends AppCompatTextView {

    /**
     * Separate Paint used only to measure candidate sizes. It copies the view's own paint
     * (typeface, letter spacing) on every pass, so leftover state from an earlier measure does
     * not matter.
     */
    public final Paint paint = new Paint();

    /**
     * Text size set from outside, from which every pass starts, and the size the last pass set
     */
    private float originalTextSize, adjustedTextSize;

    /**
     * adjust enabled
     */
    public boolean adjustEnabled = true;

    /**
     * @see View#View(Context)
     */
    public AdjustTextView(Context context) {
        super(context);
    }

    /**
     * @see View#View(Context, AttributeSet)
     */
    public AdjustTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @see View#View(Context, AttributeSet, int)
     */
    public AdjustTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // When disabled, the size that super measured is kept unchanged.
        if (!adjustEnabled) return;

        paint.set(getPaint());
        String maxTextLine = "";
        String currentText = getText().toString();

        if (!currentText.isEmpty()) {
            //check longest text line
            if (currentText.contains("\n")) {
                // Picks the widest line by measured width, not by character count. Empty text
                // leaves maxTextLine as "", which measures 0, so the loop stops at the current
                // size.
                String[] textLines = currentText.split("\n");
                for (String textLine : textLines) {
                    if(paint.measureText(maxTextLine) < paint.measureText(textLine)){
                        maxTextLine = textLine;
                    }
                }
            } else {
                maxTextLine = currentText;
            }
        }

        //calc text size
        if (getMeasuredWidth() > 0) {
            // A size other than the one set by the last pass was set from outside.
            if (getTextSize() != adjustedTextSize) originalTextSize = getTextSize();
            float textSize = originalTextSize;
            float horizontalPadding = getPaddingLeft() + getPaddingRight();

            // Shrinks in 0.5 px steps until the widest line fits within the measured width minus
            // horizontal padding. The loop ends once the size drops below 10, so the smallest
            // result is 9.5 px. For example, a 14 px line that never fits ends at 9.5.
            while (textSize >= 10f) {
                paint.setTextSize(textSize);
                if (getMeasuredWidth() - horizontalPadding < paint.measureText(maxTextLine)) {
                    textSize -= 0.5f;
                } else {
                    break;
                }
            }

            // getTextSize returns pixels, so the result is applied in px. Other units would
            // rescale it.
            adjustedTextSize = textSize;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * @param adjustEnable adjust enable
     */
    public void setAdjustEnable(boolean adjustEnable) {
        this.adjustEnabled = adjustEnable;
    }
}
