// Stand-in for the image slider library: a row of dots, one a slide, the current one marked.
package com.daimajia.slider.library.Indicators;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class PagerIndicator extends LinearLayout {

    private int selectedRes;
    private int unselectedRes;

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setIndicatorStyleResource(int selectedRes, int unselectedRes) {
        this.selectedRes = selectedRes;
        this.unselectedRes = unselectedRes;
    }

    /** Shows count dots with the one at current marked. */
    public void show(int count, int current) {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(i == current ? selectedRes : unselectedRes);
            dot.setSelected(i == current);
            addView(dot);
        }
    }
}
