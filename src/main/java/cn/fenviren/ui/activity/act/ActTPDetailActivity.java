/*
 * Shows an activity detail screen whose slider cycles through three placeholder slides.
 * initSliders builds the slides, labels them 广告_0 to 广告_2 and puts each slide's index in its
 * bundle under "position". It adds the bottom-right preset indicator with custom drawables and a
 * description animation. The auto cycle runs from onResume to onStop. Slide clicks are ignored.
 */
package cn.fenviren.ui.activity.act;

import android.os.Bundle;

import cn.fenviren.R;
import cn.fenviren.ui.activity.BaseActivity;
import cn.fenviren.ui.view.TextSliderView;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ActTPDetailActivity extends BaseActivity implements BaseSliderView.OnSliderClickListener {

    @ViewInject(R.id.slider_layout)
    private SliderLayout sliderLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_tp_detail);
        ViewUtils.inject(this);
        setTitleText("活动详情");
        initView();
    }

    private void initView() {
        initSliders();
    }

    private void initSliders() {
        // Each of the three slides uses default_pic as its image and for its empty and error
        // states.
        for(int i=0;i<3;i++){
            String name = "广告_" + i;
            TextSliderView textSliderView = new TextSliderView(this);
            textSliderView
                    .description(name)
                    .image(R.drawable.default_pic)
                    .setOnSliderClickListener(this);

            textSliderView.bundle(new Bundle());

            // Stores each slide's index in its bundle; bundle() must be called first so that getBundle()
            // returns a bundle.
            textSliderView.getBundle().putInt("position", i);
            textSliderView.empty(R.drawable.default_pic);
            textSliderView.error(R.drawable.default_pic);
            sliderLayout.addSlider(textSliderView);
        }
        sliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
        SliderLayout.PresetIndicators presetIndicator = SliderLayout.PresetIndicators.Right_Bottom;
        // The indicator view is found by the preset's resource id. It must be a PagerIndicator in
        // this layout, or the cast fails.
        PagerIndicator pagerIndicator = (PagerIndicator) findViewById(presetIndicator.getResourceId());
        pagerIndicator.setIndicatorStyleResource(R.drawable.pager_indicator_sel,R.drawable.pager_indicator_nor);
        sliderLayout.setCustomIndicator(pagerIndicator);
        sliderLayout.setCustomAnimation(new DescriptionAnimation());

    }

    /**
     * Slide taps have no effect; the listener is registered only to satisfy the slider API.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
    }

    @Override
    public void onResume() {
        super .onResume();
        // Paired with stopAutoCycle() in onStop so that the slider only runs while the screen is visible.
        sliderLayout.startAutoCycle();
    }

    @Override
    public void onStop() {
        // Stopping before super.onStop keeps the slider from advancing once the screen is no
        // longer visible.
        sliderLayout.stopAutoCycle();
        super.onStop();
    }
}
