/*
 * Shows the logged-in member's nickname, signature and head image at the top of the member tab,
 * and opens the member's screens from its entries. showMember reads UserSession again each time
 * the tab is resumed or shown, so changes made on another screen appear on return. viewOnClick
 * maps a clicked view id to an activity class and starts it. Only the settings entry is started
 * for a result, and onActivityResult sends MainActivity back to its first tab when settings
 * answers RESULT_OK.
 */
package cn.fenviren.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.ui.activity.MainActivity;
import cn.fenviren.ui.activity.SettingsActivity;
import cn.fenviren.ui.activity.ShakePrizeListActivity;
import cn.fenviren.ui.activity.WelfareActivity;
import cn.fenviren.ui.activity.act.ActPrizeListActivity;
import cn.fenviren.ui.activity.user.AddrMangerActivity;
import cn.fenviren.ui.activity.user.FootprintActivity;
import cn.fenviren.ui.activity.user.IntegralActivity;
import cn.fenviren.ui.activity.user.ModifyUserInfoActivity;
import cn.fenviren.ui.activity.user.MyFriendActivity;
import cn.fenviren.ui.activity.user.MyOrderActivity;
import cn.fenviren.ui.activity.user.MyPostActivity;
import cn.fenviren.ui.activity.user.RecentFriendActivity;
import cn.fenviren.update.ImageLoader;
import cn.fenviren.update.UserSession;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * The member's own tab: who is logged in, and the entries to the member's screens.
 */
public class SettingFragment extends BaseFragment {

	/**
	 * Request code that lets onActivityResult tell the settings screen's answer apart from any
	 * other result reaching this fragment.
	 */
	private static final int REQUEST_SETTINGS = 1;

	@ViewInject(R.id.title)
	private TextView titleView;
	@ViewInject(R.id.iv_header)
	private ImageView headerImage;
	@ViewInject(R.id.tv_nickname)
	private TextView nicknameText;
	@ViewInject(R.id.tv_signature)
	private TextView signatureText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting, container, false);
		// Fills the @ViewInject fields from the inflated view; titleView is used on the next line,
		// so this must come first.
		ViewUtils.inject(this, view);
		titleView.setText(R.string.me);
		// A top-level tab has no use for the title bar's back and right buttons, so both are
		// hidden.
		view.findViewById(R.id.ib_back).setVisibility(View.GONE);
		view.findViewById(R.id.ib_right).setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshed on every resume rather than once at creation, so an edited nickname or head
		// image shows when the user returns from another screen.
		showMember();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// A fragment shown again after hide() gets no onResume, so the member is refreshed here as
		// well when hidden turns false.
		if (!hidden) {
			showMember();
		}
	}

	private void showMember() {
		UserSession session = UserSession.getInstance();
		nicknameText.setText(session.getNickname());
		signatureText.setText(session.getSignature());
		// The head image address goes through ImageLoader, which prefixes addresses that are
		// relative to the API's resource address.
		ImageLoader.displayImage(getActivity(), headerImage, session.getHeadImgUrl());
	}

	public void viewOnClick(View v) {
		// Stays null only on paths that return before startActivity, so the last line never
		// receives a null class.
		Class<?> screen = null;
		switch (v.getId()) {
		case R.id.ll_user_info:
			screen = ModifyUserInfoActivity.class;
			break;
		case R.id.my_friend:
			screen = MyFriendActivity.class;
			break;
		case R.id.recent_friend:
			screen = RecentFriendActivity.class;
			break;
		case R.id.my_address:
			screen = AddrMangerActivity.class;
			break;
		case R.id.my_integral:
			screen = IntegralActivity.class;
			break;
		case R.id.my_order:
			screen = MyOrderActivity.class;
			break;
		case R.id.my_footprint:
			screen = FootprintActivity.class;
			break;
		case R.id.my_post:
			screen = MyPostActivity.class;
			break;
		case R.id.my_welfare:
			screen = WelfareActivity.class;
			break;
		case R.id.my_shake_prize:
			screen = ShakePrizeListActivity.class;
			break;
		case R.id.my_act_prize:
			screen = ActPrizeListActivity.class;
			break;
		case R.id.my_settings:
			// Settings is the only entry started for a result, so that its answer can switch the
			// tab.
			startActivityForResult(new Intent(getActivity(), SettingsActivity.class), REQUEST_SETTINGS);
			return;
		default:
			// Ids not listed above start nothing.
			return;
		}
		startActivity(new Intent(getActivity(), screen));
	}

	/** Settings answers RESULT_OK after logging out: the tab then goes back home. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as RESULT_CANCELED when the user backs out of settings,
		// leaves the tab as it is; the cast below assumes the fragment is hosted by MainActivity.
		if (requestCode == REQUEST_SETTINGS && resultCode == Activity.RESULT_OK) {
			((MainActivity) getActivity()).switchTab(0);
		}
	}
}
