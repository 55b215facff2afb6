package com.zenrirex.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that keeps a fixed width:height ratio. With a ratio set, the height follows the
 * measured width; without one it measures like a plain image view.
 */
public class AspectRatioImageView extends AppCompatImageView {
    private int ratioWidth;
    private int ratioHeight;

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the ratio as width:height. With relayout, a changed ratio asks for a new layout pass.
     */
    public void setAspectRatio(int width, int height, boolean relayout) {
        boolean changed = width != ratioWidth || height != ratioHeight;
        ratioWidth = width;
        ratioHeight = height;
        if (changed && relayout) {
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratioWidth <= 0 || ratioHeight <= 0) {
            return;
        }
        int width = getMeasuredWidth();
        int height = Math.round(width * (float) ratioHeight / ratioWidth);
        setMeasuredDimension(width, height);
    }
}
