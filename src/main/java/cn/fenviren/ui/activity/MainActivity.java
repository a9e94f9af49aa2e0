/*
 * Main screen with three bottom tabs (home, activity list, settings), each backed by a fragment
 * that is shown or hidden inside one container. Network calls go through post with an integer tag,
 * and parseJsonWithTag routes each response by that tag. Tag 0 carries home ads, 1 the sign
 * result, 2 the activity list, 3 the sign status and 4 the ads for the sign dialog. On every
 * resume a logged-in user's sign status is fetched, and the result may open a daily sign dialog.
 * That dialog shows per-day scores, highlights the current day and carries an ad slider built from
 * the tag 4 list. The static instance and activeFlag fields are set while the activity is alive
 * and cleared in onDestroy.
 */
package cn.fenviren.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.fenviren.AppManager;
import cn.fenviren.R;
import cn.fenviren.YndstvApp;
import cn.fenviren.update.UserSession;
import cn.fenviren.mode.Advertisement;
import cn.fenviren.mode.RedBag;
import cn.fenviren.ui.activity.user.LoginActivity;
import cn.fenviren.ui.fragment.ActListFragment;
import cn.fenviren.ui.fragment.IndexFragment;
import cn.fenviren.ui.fragment.SettingFragment;
import cn.fenviren.ui.view.MyAlertDialog;
import cn.fenviren.util.AdJumpUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends BaseActivity implements
		BaseSliderView.OnSliderClickListener {

	public static MainActivity instance = null;
	public static int activeFlag = 0;
	private Button[] tabButtons;
	private ActListFragment contactsFragment;
	private IndexFragment homeFragment;
	private SettingFragment settingFragment;
	private Fragment[] fragments;
	/**
	 * Index into fragments chosen by onTabClicked. It stays unchanged when the settings tab
	 * redirects to login.
	 */
	private int pendingTab;// 待跳转的tab
	private int currentTab;// 当前tab
	private Dialog signDialog;
	/**
	 * True for one second after the first back press on the home tab. A second press in that
	 * window exits the app.
	 */
	private boolean exitPending = false;
	private Handler exitHandler = new Handler(new Handler.Callback() {
		// Message 1 is sent one second after the first back press to clear exitPending again.
		public boolean handleMessage(Message msg) {
			if (msg.what == 1)
				exitPending = false;
			return false;
		}
	});
	/**
	 * Filled only by the tag 4 response. Until it arrives, bindAdSlider hides the slider.
	 */
	private List<Advertisement> advertisements;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initTabs();
		instance = this;
		activeFlag = 1;
		homeFragment = new IndexFragment();
		contactsFragment = new ActListFragment();
		settingFragment = new SettingFragment();
		fragments = new Fragment[] { homeFragment, contactsFragment,
				settingFragment };
		// Only home and the activity list are added at start. The settings fragment is added on
		// its first switchTab.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_container, homeFragment)
				.add(R.id.fragment_container, contactsFragment)
				.hide(contactsFragment).show(homeFragment).commit();
	}

	private void initTabs() {
		tabButtons = new Button[3];
		tabButtons[0] = (Button) findViewById(R.id.btn_conversation);
		tabButtons[1] = (Button) findViewById(R.id.btn_address_list);
		tabButtons[2] = (Button) findViewById(R.id.btn_setting);
		tabButtons[0].setSelected(true);

		// Ads of type 1 reply with tag 0 and go to the home fragment. Type 5 replies with tag 4
		// and feeds the sign dialog slider.
		loadAds(1, 0);
		loadAds(5, 4);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skips the request while the sign dialog is already open and when no user is logged in.
		if ((signDialog == null || !signDialog.isShowing())
				&& !TextUtils.isEmpty(UserSession.getInstance().getUserId())) {
			loadSignStatus();
		}
	}

	@Override
	protected void onDestroy() {
		instance = null;
		activeFlag = 0;
		super.onDestroy();
	}

	/**
	 * 处理获取签到状态
	 */
	private void handleSignResult(String signflag, int signcount) {

		// An empty flag opens the dialog on day 1. "-1" opens nothing. Any other flag opens it on
		// the server's signcount.
		if (TextUtils.isEmpty(signflag)) {
			showSignDialog(1);
		} else if ("-1".equals(signflag)) {// 不处理
		} else {
			showSignDialog(signcount);
		}
	}

	/**
	 * 显示签到框,signcount参数表示:签到到第#signcount天，#signcount从1开始
	 */
	private void showSignDialog(int signcount) {
		signDialog = new Dialog(this, R.style.MyDialog);
		signDialog.setContentView(R.layout.dialog_sign);
		SliderLayout mSlider = (SliderLayout) signDialog
				.findViewById(R.id.slider_layout);
		bindAdSlider(mSlider);

		final Button btnSign = (Button)signDialog.findViewById(R.id.btn_sign);
		btnSign.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(UserSession.getInstance().getUserId())
						|| TextUtils.isEmpty(UserSession.getInstance().getPhoneNum())) {
					final MyAlertDialog tipDg = new MyAlertDialog(MainActivity.this);
					tipDg.setTitle("提示");
					tipDg.setMessage("请先登陆");
					tipDg.addCancelButton("取消", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							tipDg.dismiss();
							signDialog.dismiss();
						}
					});
					tipDg.addConfirmButton("去登陆", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							tipDg.dismiss();
							startActivity(new Intent(
									MainActivity.this,
									LoginActivity.class));

						}
					});
					
				} else {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("phonenum", UserSession
							.getInstance().getPhoneNum()));
					params.add(new BasicNameValuePair("signtype", "1"));
					post("member/sign", params, 1);
				}
			}
		});

		// A visitor without both a user id and a phone number sees no highlighted day, since
		// signcount becomes 0.
		if (TextUtils.isEmpty(UserSession.getInstance().getUserId())
				|| TextUtils.isEmpty(UserSession.getInstance().getPhoneNum())) {
			signcount = 0;
		}
		
		if (YndstvApp.getInstance().getSignConfig() != null) {
			String value = YndstvApp.getInstance().getSignConfig().get("value");
			if (!TextUtils.isEmpty(value)) {
				// The config value must hold at least seven comma-separated entries, one per day.
				// Fewer makes values[i] throw ArrayIndexOutOfBoundsException.
				String[] values = value.split(",");
				TextView[] score = new TextView[7];
				score[0] = (TextView) signDialog
						.findViewById(R.id.tv_score_1);
				score[0].setText("积分：" + values[0]);
				score[1] = (TextView) signDialog
						.findViewById(R.id.tv_score_2);
				score[1].setText("积分：" + values[1]);
				score[2] = (TextView) signDialog
						.findViewById(R.id.tv_score_3);
				score[2].setText("积分：" + values[2]);
				score[3] = (TextView) signDialog
						.findViewById(R.id.tv_score_4);
				score[3].setText("积分：" + values[3]);
				score[4] = (TextView) signDialog
						.findViewById(R.id.tv_score_5);
				score[4].setText("积分：" + values[4]);
				score[5] = (TextView) signDialog
						.findViewById(R.id.tv_score_6);
				score[5].setText("积分：" + values[5]);
				score[6] = (TextView) signDialog
						.findViewById(R.id.tv_score_7);
				score[6].setText("积分：" + values[6]);
			}
		}

		// signcount is one-based: 3 selects tv[2]. Values above 7 are clamped, so 9 selects tv[6].
		if (signcount > 0) {
			TextView[] tv = new TextView[] {
					(TextView) signDialog.findViewById(R.id.tv_sign_1),
					(TextView) signDialog.findViewById(R.id.tv_sign_2),
					(TextView) signDialog.findViewById(R.id.tv_sign_3),
					(TextView) signDialog.findViewById(R.id.tv_sign_4),
					(TextView) signDialog.findViewById(R.id.tv_sign_5),
					(TextView) signDialog.findViewById(R.id.tv_sign_6),
					(TextView) signDialog.findViewById(R.id.tv_sign_7), };
			// 超过7天时按第7天显示
			if (signcount > 7) {
				signcount = 7;
			}
			tv[signcount - 1].setSelected(true);
		}
		signDialog.show();
	}

	/**
	 * Must run after signDialog has its content view, because the page indicator is looked up
	 * inside signDialog. Each slide stores its list index in its bundle for onSliderClick.
	 */
	public void bindAdSlider(SliderLayout mSlider) {
		if (advertisements == null || advertisements.size() == 0) {
			mSlider.setVisibility(View.GONE);
			return;
		}
		mSlider.setVisibility(View.VISIBLE);
		for (int i = 0; i < advertisements.size(); i++) {
			String url = advertisements.get(i).getImgurl();
			String name = advertisements.get(i).getRemark();
			cn.fenviren.ui.view.TextSliderView textSliderView = new cn.fenviren.ui.view.TextSliderView(instance);
			textSliderView.description(name).image(url)
					.setOnSliderClickListener(this);

			// add your extra information
			textSliderView.getBundle().putInt("position", i);
			textSliderView.empty(R.drawable.default_pic);
			textSliderView.error(R.drawable.default_pic);
			mSlider.addSlider(textSliderView);
		}
		mSlider.setPresetTransformer(SliderLayout.Transformer.Default);
		SliderLayout.PresetIndicators presetIndicator = SliderLayout.PresetIndicators.Center_Bottom;
		PagerIndicator pagerIndicator = (PagerIndicator) signDialog.findViewById(presetIndicator.getResourceId());
		pagerIndicator.setIndicatorStyleResource(R.drawable.pager_indicator_sel,R.drawable.pager_indicator_nor);
		mSlider.setCustomIndicator(pagerIndicator);
		mSlider.setCustomAnimation(new DescriptionAnimation());
	}

	@Override
	public void onSliderClick(BaseSliderView slider) {
		// The stored position indexes advertisements, so the list must not change while the slider
		// is shown.
		int position = slider.getBundle().getInt("position");
		AdJumpUtils.jump(this, advertisements.get(position));
	}

	/**
	 * 页面底部Tab点击事件
	 */
	public void onTabClicked(View view) {
		switch (view.getId()) {
		case R.id.btn_conversation:
			pendingTab = 0;
			break;
		case R.id.btn_address_list:
			// Starts the list load the first time the activity tab is opened.
			contactsFragment.loadIfEmpty();
			pendingTab = 1;
			break;
		case R.id.btn_setting:
			// Without a logged-in user the settings tab opens login and leaves the current tab
			// unchanged.
			if (TextUtils.isEmpty(UserSession.getInstance().getUserId())) {
				startActivity(new Intent(MainActivity.this, LoginActivity.class));
				return;
			} else {
				pendingTab = 2;
				break;
			}
		}
		switchTab(pendingTab);
	}

	public void switchTab(int index) {
		// Fragment changes only happen when the tab differs. Button selection is reset either way,
		// so a repeat click keeps the same button selected.
		if (currentTab != index) {
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
			trx.hide(fragments[currentTab]);
			if (!fragments[index].isAdded())
				trx.add(R.id.fragment_container, fragments[index]);
			trx.show(fragments[index]).commit();
		}
		tabButtons[currentTab].setSelected(false);
		tabButtons[index].setSelected(true);
		currentTab = index;
	}

	@Override
	public void viewOnClick(View v) {
		super.viewOnClick(v);
		// Clicks go to whichever tab fragment is currently showing.
		if (currentTab == 0) {
			homeFragment.viewOnClick(v);
		} else if (currentTab == 1) {
			contactsFragment.viewOnClick(v);
		} else if (currentTab == 2) {
			settingFragment.viewOnClick(v);
		}
	}

	private void loadAds(int adtype, int tag) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("adtype", adtype+""));
		post("main/ads", params, tag);
	}
	
	public void loadActivityList(int pagenum,int PAGESIZE) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
		params.add(new BasicNameValuePair("pagenum", pagenum+""));
		params.add(new BasicNameValuePair("pagesize", PAGESIZE+""));
		// The reply comes back with tag 2 and goes to contactsFragment.onListLoaded.
		post("activity/list", params,  2,false);
	}
	
	public void loadSignStatus() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
		post("member/getSign", params, 3,false);
	}

	@Override
	public boolean parseJsonWithTag(String json, boolean fromCache, Object tag) {
		// Tags are compared by reference. Integers boxed from small values share cached instances,
		// so a tag boxed from 0–4 matches here.
		if (Integer.valueOf(1) == tag) {// 签到
			if (signDialog != null && signDialog.isShowing()) {
				signDialog.dismiss();
			}
			// A non-empty reply carries a red packet amount to announce. An empty reply means
			// points only.
			if (!TextUtils.isEmpty(json)) {
				RedBag redBag = JSON.parseObject(json,RedBag.class);

				final MyAlertDialog dialog = new MyAlertDialog(this);
				dialog.setTitle("提示");
				dialog.setMessage("您获得了一个价值" + redBag.getRedbagamt() + "元的红包");
				dialog.addConfirmButton("确定", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			} else {
				showToast("签到成功，请在积分列表中查看赠送积分");
			}
		} else if (Integer.valueOf(0) == tag) {
            List<Advertisement> ads = JSON.parseArray(json,Advertisement.class);
            homeFragment.showAdvertisements(ads);
		} else if (Integer.valueOf(2) == tag) {
			contactsFragment.onListLoaded(json);
		} else if (Integer.valueOf(3) == tag) {// 检查签到状态
			// An empty status reply opens no dialog.
			if (!TextUtils.isEmpty(json)) {
				JSONObject jsonObject = JSON.parseObject(json);
				handleSignResult(jsonObject.getString("signflag"),
						jsonObject.getIntValue("signcount"));
			}
		} else if (Integer.valueOf(4) == tag) {
			// Later sign dialogs use this list. A dialog already on screen keeps the slides it was
			// built with.
			advertisements = JSON.parseArray(json,Advertisement.class);
		}
		return super.parseJsonWithTag(json, fromCache, tag);
	}

	@Override
	public void onRequestFailed(Object tag, int errCode, String errMsg) {
		super.onRequestFailed(tag, errCode, errMsg);
		if (Integer.valueOf(2) == tag) {
			contactsFragment.onRequestFailed(tag);
		} else if (Integer.valueOf(0) == tag) {
			// A failed home ad request still calls the fragment, with null ads.
			homeFragment.showAdvertisements((List<Advertisement>) null);
		}
	}

	@Override
	public void onBackPressed() {
		// On a non-home tab, back returns to the home tab. On the home tab it needs two presses
		// within 1000 ms to exit.
		if (currentTab == 0) {
			if (!exitPending) {
				exitPending = true;
				showToast("再按一次退出程序");
				exitHandler.sendMessageDelayed(exitHandler.obtainMessage(1),
						1000);
			} else {
				AppManager.getInstance().exitApp((Context) this);
			}
		} else {
			switchTab(0);
		}
	}
}
