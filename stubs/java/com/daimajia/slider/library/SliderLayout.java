// Stand-in for the image slider library: pages through its slides, by hand or, while cycling,
// every four seconds, and keeps its indicator on the current slide.
package com.daimajia.slider.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import java.util.ArrayList;
import java.util.List;

public class SliderLayout extends RelativeLayout {

    public enum Transformer {
        Default
    }

    /** Where the indicator stands; its view is the one with this id in the screen's layout. */
    public enum PresetIndicators {
        Center_Bottom(cn.fenviren.R.id.default_center_bottom_indicator),
        Right_Bottom(cn.fenviren.R.id.default_bottom_right_indicator);

        private final int id;

        PresetIndicators(int id) {
            this.id = id;
        }

        public int getResourceId() {
            return id;
        }
    }

    private static final long CYCLE_MILLIS = 4000;

    private final ViewPager pager;
    private final List<BaseSliderView> sliders = new ArrayList<BaseSliderView>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!sliders.isEmpty()) {
                // Goes from the last slide back to the first with a modulo, so the pager scrolls
                // back across every slide, where the library's slider pages on through an endless
                // adapter.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % sliders.size());
            }
            handler.postDelayed(this, CYCLE_MILLIS);
        }
    };
    private PagerIndicator indicator;

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return sliders.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = sliders.get(position).getView();
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCurrent();
            }
        });
    }

    /** Adds a slide. */
    public void addSlider(BaseSliderView slider) {
        sliders.add(slider);
        pager.getAdapter().notifyDataSetChanged();
        showCurrent();
    }

    /** Starts cycling through the slides. */
    public void startAutoCycle() {
        // In this stub cycling starts only when this is called, unlike the library's slider, which
        // cycles by default from its creation.
        handler.removeCallbacks(next);
        handler.postDelayed(next, CYCLE_MILLIS);
    }

    /** Stops cycling. */
    public void stopAutoCycle() {
        handler.removeCallbacks(next);
    }

    /** The slides change without a transformation here. */
    public void setPresetTransformer(Transformer transformer) {
    }

    public void setCustomIndicator(PagerIndicator indicator) {
        this.indicator = indicator;
        showCurrent();
    }

    /** The slides come in without an animation here. */
    public void setCustomAnimation(DescriptionAnimation animation) {
    }

    private void showCurrent() {
        if (indicator != null) {
            indicator.show(sliders.size(), pager.getCurrentItem());
        }
    }
}
