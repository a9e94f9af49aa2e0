/*
 * Shows a swipeable, full-screen list of images whose addresses come in as one comma-separated
 * "images" extra. Each address becomes an ImageDetailFragment page through a
 * FragmentStatePagerAdapter. A text indicator shows "current/total" and is updated on every page
 * change. The starting page comes from the "image_index" extra, or from the saved position after
 * recreation.
 */
package cn.fenviren.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.ui.fragment.ImageDetailFragment;
import cn.fenviren.ui.view.HackyViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImagePagerActivity extends FragmentActivity{

	private static final String STATE_POSITION = "STATE_POSITION";

	private HackyViewPager pager;
	private int currentPosition;
	private TextView pageIndicator;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		// Without the extra the pager starts on the first page, index 0.
		currentPosition = getIntent().getIntExtra("image_index", 0);
		String images = null;
		if (getIntent().getExtras() != null) {
			images = getIntent().getExtras().getString("images");
		}

		List<String> urls = new ArrayList<String>();
		// A null or empty "images" string yields zero pages. Otherwise "a.jpg,b.jpg" splits into
		// two pages.
		if (!TextUtils.isEmpty(images)) {
			Collections.addAll(urls, images.split(","));
		}

		pager = (HackyViewPager) findViewById(R.id.pager);
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
		pager.setAdapter(mAdapter);
		
		ImageView header_bar_photo_back = (ImageView) findViewById(R.id.header_bar_photo_back);
		header_bar_photo_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		pageIndicator = (TextView) findViewById(R.id.indicator);
		// The initial text always shows page 1. The listener below is registered before
		// setCurrentItem, so a start on a later page can still update it.
		CharSequence text = getString(R.string.viewpager_indicator, 1, pager.getAdapter().getCount());
		pageIndicator.setText(text);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Pages are zero-based and the text is one-based: selecting index 2 of 5 shows 3
				// and 5 through the viewpager_indicator format.
				CharSequence text = getString(R.string.viewpager_indicator,
						arg0 + 1, pager.getAdapter().getCount());
				pageIndicator.setText(text);
			}
		});

		// A saved position takes priority over the intent's index, so rotation keeps the page the
		// user was on.
		if (savedInstanceState != null) {
			currentPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		pager.setCurrentItem(currentPosition);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		public List<String> urls;

		public ImagePagerAdapter(FragmentManager fragmentManager, List<String> fileList) {
			super(fragmentManager);
			this.urls = fileList;
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages.
			return urls == null ? 0 : urls.size();
		}

		@Override
		public Fragment getItem(int position) {
			String url = urls.get(position);
			return ImageDetailFragment.newInstance(url);
		}

	}
}
