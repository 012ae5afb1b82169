/*
 * Draws a row of page dots with a separate selected-dot image layered over it, and slides that
 * image to follow a ViewPager it listens to. setCount rebuilds the dots and puts the marker on the
 * first page; scroll callbacks then move it by setting its x from the target dot's left edge plus
 * a fraction of its width. currentPosition and count are shared by these paths, and onLayout
 * repositions the marker once the dots have real bounds.
 */
package jp.ne.gallenor.bousai.bousaiapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import jp.ne.gallenor.bousai.bousaiapp.R;

public class ScrollViewPagerIndicator extends FrameLayout implements ViewPager.OnPageChangeListener {
    public LinearLayout indicatorContainer;
    public ImageView selectedIndicator;

    public int count;
    public int currentPosition;
    public int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public ScrollViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ScrollViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        indicatorContainer = new LinearLayout(context);
        indicatorContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        indicatorContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(indicatorContainer);

        selectedIndicator = new ImageView(context);
        selectedIndicator.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(selectedIndicator);
    }

    /**
     * position must index an existing dot, since getChildAt returns null otherwise; for a dot at
     * left 40 and width 20 with offset 0.5, x becomes 50.
     */
    public final void moveIndicator(int position, float positionOffset) {
        currentPosition = position;

        View indicator = indicatorContainer.getChildAt(position);
        float x = indicator.getLeft() + positionOffset * indicator.getWidth();
        selectedIndicator.setX((int)x);
    }

    public void setCount(int count) {
        this.count = count;

        indicatorContainer.removeAllViews();

        for (int i = 0; i < count; i++) {
            ImageView indicator = new ImageView(getContext());
            indicator.setImageResource(R.drawable.indicator_normal);
            indicatorContainer.addView(indicator);
        }

        selectedIndicator.setImageResource(R.drawable.indicator_selected);

        // Passing -1 clamps to 0 when there are dots; until the new dots are laid out their left
        // is 0, which onLayout corrects.
        setCurrentPosition(-1);
    }

    public void setCurrentPosition(int position) {
        // Clamps into range: with count 3, 5 becomes 2 and -4 becomes 0; with count 0 everything
        // becomes -1 and nothing moves.
        if (position >= count) {
            position = count - 1;
        }
        if (position < 0) {
            if (count > 0) {
                position = 0;
            } else {
                position = -1;
            }
        }

        if (position >= 0 && position < count) {
            moveIndicator(position, 0);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (currentPosition >= 0 && currentPosition < count) {
            // Only when bounds changed, so the marker is realigned after the dots gain or change
            // their positions.
            if (changed) {
                moveIndicator(currentPosition, 0);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        moveIndicator(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        // While dragging or settling, onPageScrolled already moves the marker; an idle selection
        // jumps straight to the page.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            moveIndicator(position, 0);
        }
    }
}
