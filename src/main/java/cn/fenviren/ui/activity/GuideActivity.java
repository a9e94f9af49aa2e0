/*
 * Runs a five-page swipe guide and then hands off to the main screen. onCreate fills a ViewFlipper
 * with one full-size image page per entry of guideImages. Touches that reach the activity go to a
 * GestureDetector, whose onFling moves forward or back one page and then calls updateIndicator.
 * updateIndicator finds the current page by its view id, highlights the matching dot and shows the
 * start button only on the last page. A forward swipe on the last page, or a tap on the start
 * button, opens MainActivity through AdJumpUtils and finishes this activity.
 */
package cn.fenviren.ui.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import cn.fenviren.R;
import cn.fenviren.util.AdJumpUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class GuideActivity extends BaseActivity {

	private GestureDetector gestureDetector;
	
	@ViewInject(R.id.viewflipper)
	private ViewFlipper viewFlipper;
	
	@ViewInject(R.id.iv_1)
	private ImageView dot1;
	@ViewInject(R.id.iv_2)
	private ImageView dot2;
    @ViewInject(R.id.iv_3)
    private ImageView dot3;
    @ViewInject(R.id.iv_4)
    private ImageView dot4;
    @ViewInject(R.id.iv_5)
    private ImageView dot5;
    @ViewInject(R.id.click2main)
    private ImageView startButton;
	
    
	/**
	 * Each drawable id also becomes the view id of its page (see createPageView), so comparing
	 * getCurrentView().getId() with an entry tells which page is showing. Index 4 is the last
	 * page.
	 */
	private int[] guideImages = new int[]{
			R.drawable.guide_bg1,R.drawable.guide_bg2,
			R.drawable.guide_bg3,R.drawable.guide_bg4,
			R.drawable.guide_bg5
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		ViewUtils.inject(this);
		
		// Pages are added in array order, so child index 0..4 of the flipper matches guideImages
		// index 0..4.
		viewFlipper.addView(createPageView(guideImages[0]));
		viewFlipper.addView(createPageView(guideImages[1]));
		viewFlipper.addView(createPageView(guideImages[2]));
		viewFlipper.addView(createPageView(guideImages[3]));
		viewFlipper.addView(createPageView(guideImages[4]));
		
		gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent arg0) {
				System.out.println("onSingleTapUp");
				return false;
			}

			@Override
			public void onShowPress(MotionEvent arg0) {
				System.out.println("onShowPress");
			}

			@Override
			public boolean onScroll(MotionEvent arg0, MotionEvent arg1,
					float arg2, float arg3) {
				System.out.println("onScroll");
				return false;
			}

			@Override
			public void onLongPress(MotionEvent arg0) {
				System.out.println("onLongPress");
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				System.out.println("onFling");
				// A horizontal travel of more than 120 pixels counts as a swipe. For example, a
				// fling from x=500 to x=300 gives 200, a leftward swipe that moves forward; 300 to
				// 500 gives -200 here and 200 in the else-if branch, which moves back. A travel of
				// 120 or less does nothing.
				if (e1.getX() - e2.getX() > 120) {
					viewFlipper.setInAnimation(AnimationUtils.loadAnimation(
							GuideActivity.this, R.anim.push_right_in));
					viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
							GuideActivity.this, R.anim.push_left_out));
					// A forward swipe past the last page leaves the guide rather than wrapping
					// around to the first page.
					if (viewFlipper.getCurrentView().getId() == guideImages[4]) {
						AdJumpUtils.startWithAd( GuideActivity.this,MainActivity.class, 0);
						finish();
					} else {
						viewFlipper.showNext();
						// The dots change once the old page's slide-out animation ends, so the
						// indicator lags the swipe by the length of the animation.
						viewFlipper.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
								
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								updateIndicator(viewFlipper.getCurrentView().getId());
							}
						});
					}
				} else if (e2.getX() - e1.getX() > 120) {
					viewFlipper.setInAnimation(AnimationUtils.loadAnimation(
							GuideActivity.this, R.anim.push_left_in));
					viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
							GuideActivity.this, R.anim.push_right_out));
					// A backward swipe on the first page is ignored, so the flipper never wraps
					// from page 1 to page 5.
					if (viewFlipper.getCurrentView().getId() == guideImages[0]) {

					} else {
						viewFlipper.showPrevious();
						viewFlipper.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
								// On backward moves the dots change as soon as the slide-out
								// starts, not when it ends.
								updateIndicator(viewFlipper.getCurrentView().getId());
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								
							}
						});
					}
				}
				return false;
			}

			@Override
			public boolean onDown(MotionEvent arg0) {
				System.out.println("onDown");
				return false;
			}
		});
		
		gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
			
			@Override
			public boolean onSingleTapConfirmed(MotionEvent arg0) {
				System.out.println("onSingleTapConfirmed");
				return false;
			}
			
			@Override
			public boolean onDoubleTapEvent(MotionEvent arg0) {
				System.out.println("onDoubleTapEvent");
				return false;
			}
			
			@Override
			public boolean onDoubleTap(MotionEvent arg0) {
				System.out.println("onDoubleTap");
				return false;
			}
		});
	}
	
	/**
	 * Compares the given id with each guideImages entry, so it expects a page view id. An id
	 * matching none of them leaves the dots and the button as they are.
	 */
	private void updateIndicator(int id) {
		if (id == guideImages[0]) {
			dot1.setImageResource(R.drawable.dot_focused);
			dot2.setImageResource(R.drawable.dot);
			dot3.setImageResource(R.drawable.dot);
			dot4.setImageResource(R.drawable.dot);
			dot5.setImageResource(R.drawable.dot);
			startButton.setVisibility(View.GONE);
		} else if (id == guideImages[1]) {
			dot1.setImageResource(R.drawable.dot);
			dot2.setImageResource(R.drawable.dot_focused);
			dot3.setImageResource(R.drawable.dot);
			dot4.setImageResource(R.drawable.dot);
			dot5.setImageResource(R.drawable.dot);
			startButton.setVisibility(View.GONE);
		} else if (id == guideImages[2]) {
			dot1.setImageResource(R.drawable.dot);
			dot2.setImageResource(R.drawable.dot);
			dot3.setImageResource(R.drawable.dot_focused);
			dot4.setImageResource(R.drawable.dot);
			dot5.setImageResource(R.drawable.dot);
			startButton.setVisibility(View.GONE);
		} else if (id == guideImages[3]) {
			dot1.setImageResource(R.drawable.dot);
			dot2.setImageResource(R.drawable.dot);
			dot3.setImageResource(R.drawable.dot);
			dot4.setImageResource(R.drawable.dot_focused);
			dot5.setImageResource(R.drawable.dot);
			startButton.setVisibility(View.GONE);
		} else if (id == guideImages[4]) {
			dot1.setImageResource(R.drawable.dot);
			dot2.setImageResource(R.drawable.dot);
			dot3.setImageResource(R.drawable.dot);
			dot4.setImageResource(R.drawable.dot);
			dot5.setImageResource(R.drawable.dot_focused);
			// The start button is visible only on the fifth page and hidden on the other four.
			startButton.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void viewOnClick(View v) {
		super.viewOnClick(v);
		// A tap on the start button takes the same exit as a forward swipe on the last page.
		if (v.getId() == R.id.click2main)
		{
			AdJumpUtils.startWithAd( GuideActivity.this,MainActivity.class, 0);
			finish();
		}
	}
	
	private View createPageView(int id) {
		ImageView imgView = new ImageView(this);
		// Setting the view id to the drawable id is what lets onFling and updateIndicator identify
		// the page.
		imgView.setId(id);
		imgView.setImageResource(id);
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imgView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no view consumes arrive here and feed the detector. Its onFling callback
		// performs the page changes.
		return gestureDetector.onTouchEvent(event);
	}
}
