/*
 * Builds the home screen: a title bar without a back button, a row of feature tiles and an
 * advertisement slider. Tile clicks arrive in viewOnClick, which opens each feature through
 * AdJumpUtils.startWithAd with a fixed number per target. For the shake, customer-service and
 * QR-scan entries it sends the user to LoginActivity instead while UserSession has no user id.
 * showAdvertisements fills the slider from a list of Advertisement and tags each slide with its
 * index, so onSliderClick can map a tap back to the stored list; onResume and onPause start and
 * stop the slider's automatic cycling.
 */
package cn.fenviren.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.mode.Advertisement;
import cn.fenviren.ui.activity.CSActivity;
import cn.fenviren.ui.activity.MainActivity;
import cn.fenviren.ui.activity.MipcaActivityCapture;
import cn.fenviren.ui.activity.ShakeActivity;
import cn.fenviren.ui.activity.enjoylife.EnjoyLifeActivity;
import cn.fenviren.ui.activity.mall.MallActivity;
import cn.fenviren.ui.activity.tryst.TrystActivity;
import cn.fenviren.ui.activity.user.LoginActivity;
import cn.fenviren.ui.view.TextSliderView;
import cn.fenviren.update.UserSession;
import cn.fenviren.util.AdJumpUtils;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class IndexFragment extends BaseFragment implements
        BaseSliderView.OnSliderClickListener {

    @ViewInject(R.id.title)
    TextView titleView;
    @ViewInject(R.id.ib_back)
    ImageButton backButton;

    @ViewInject(R.id.slider_layout)
    private SliderLayout sliderLayout;

    @ViewInject(R.id.one_image)
    private ImageView singleImage;

    /**
     * The list last passed to showAdvertisements; onSliderClick looks slides up in it by index.
     */
    private List<Advertisement> advertisements;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_index, container, false);
        ViewUtils.inject(this, view);

        titleView.setText(R.string.title);
        backButton.setVisibility(View.GONE);

        return view;
    }

    public void viewOnClick(View v) {
        switch (v.getId()) {
        // Enjoy-life, appointment and mall open without a login check, and the number passed to
        // startWithAd differs for each target.
        case R.id.enjoy_life:
            AdJumpUtils.startWithAd(MainActivity.instance, EnjoyLifeActivity.class,
                    2);
            break;
        case R.id.appointment:
            AdJumpUtils.startWithAd(MainActivity.instance, TrystActivity.class,
                    3);
            break;
        case R.id.shake:
            // An empty user id means no one is logged in, so the login screen opens instead of the
            // shake screen.
            if (TextUtils.isEmpty(UserSession.getInstance().getUserId())) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                AdJumpUtils.startWithAd(MainActivity.instance, ShakeActivity.class,
                        4);
            }
            break;
        case R.id.mall: // 商城
            AdJumpUtils.startWithAd(MainActivity.instance, MallActivity.class,
                    5);
            break;
        case R.id.custom_service: // 客服
            if (TextUtils.isEmpty(UserSession.getInstance().getUserId())) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                AdJumpUtils.startWithAd(MainActivity.instance, CSActivity.class,
                        6);
            }
            break;
        case R.id.ib_right: // 二维码
            // The scanner opens directly with startActivity, without going through AdJumpUtils.
            if (TextUtils.isEmpty(UserSession.getInstance().getUserId())) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                startActivity(new Intent(MainActivity.instance,
                        MipcaActivityCapture.class));
            }
            break;
        }
    }

    public void showAdvertisements(List<Advertisement> ads) {
        advertisements = ads;

        // With no ads, or a null list, the slider is hidden and a single static image takes its
        // place.
        if (ads == null || ads.size() == 0) {
            sliderLayout.setVisibility(View.GONE);
            singleImage.setVisibility(View.VISIBLE);
        } else {
            sliderLayout.setVisibility(View.VISIBLE);
            singleImage.setVisibility(View.GONE);

            for (int i = 0; i < ads.size(); i++) {
                String url = ads.get(i).getImgurl();
                String name = ads.get(i).getRemark();

                TextSliderView textSliderView = new TextSliderView(
                        MainActivity.instance);
                // Each slide stores its list index; for example, the third ad gets position 2, and
                // onSliderClick reads it back to find advertisements.get(2).
                textSliderView.description(name).image(url)
                        .setOnSliderClickListener(this);
                // add your extra information
                textSliderView.getBundle().putInt("position", i); // 点击的用
                // The same default picture stands in both for an empty image and for a failed one.
                textSliderView.empty(R.drawable.default_pic);
                textSliderView.error(R.drawable.default_pic);
                sliderLayout.addSlider(textSliderView);
            }
            sliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
            SliderLayout.PresetIndicators presetIndicator = SliderLayout.PresetIndicators.Center_Bottom;
            // The preset bottom-centre indicator is found in MainActivity's view tree by its
            // resource id, then restyled with the selected and normal drawables before being
            // attached to the slider.
            PagerIndicator pagerIndicator = (PagerIndicator) MainActivity.instance
                    .findViewById(presetIndicator.getResourceId());
            pagerIndicator.setIndicatorStyleResource(
                    R.drawable.pager_indicator_sel,
                    R.drawable.pager_indicator_nor);
            sliderLayout.setCustomIndicator(pagerIndicator);
            
            sliderLayout.setCustomAnimation(new DescriptionAnimation());
        }
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        int position = slider.getBundle().getInt("position");
        // The position is an index into the list from the latest showAdvertisements call.
        AdJumpUtils.jump(MainActivity.instance, advertisements.get(position));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto cycling runs only while the fragment is resumed; onPause stops it before the
        // fragment pauses.
        sliderLayout.startAutoCycle();
    }

    @Override
    public void onPause() {
        sliderLayout.stopAutoCycle();
        super.onPause();
    }
}
