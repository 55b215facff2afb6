/*
 * A MaterialCardView that sets its corner radius to half its laid-out width, so a square card
 * draws as a circle.
 */
package app.tfs.util;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.card.MaterialCardView;

public class RoundMaterialCardView extends MaterialCardView {
    public RoundMaterialCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RoundMaterialCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The radius is recomputed only when the bounds change; for example, a card 100 px wide
        // gets radius 50.
        if (changed) {
            setRadius(Math.abs(right - left) / 2f);
        }

    }
}
