/*
 * Shows two paged lists of users, the members the signed-in phone number follows and its fans, on
 * two ViewPager pages, and lets a row be followed or unfollowed. List requests are posted with tag
 * 0 or 1, and follow changes with tag 3 or 2. parseJsonWithTag stores or patches concernData and
 * fansData, and then either onDataLoaded or the patch code pushes them into the matching
 * MyConcernView. A page's list is requested when that page is selected while empty, and page 0's
 * list is also requested from onCreate. Follow changes record the member and the current page
 * first, because the reply handler uses them to decide which list to edit.
 */
package cn.fenviren.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.update.UserSession;
import cn.fenviren.util.LogUtils;
import cn.fenviren.mode.RequestListData;
import cn.fenviren.mode.UserInfo;
import cn.fenviren.ui.activity.BaseActivity;
import cn.fenviren.ui.activity.mall.CartActivity;
import cn.fenviren.ui.view.MyConcernView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 我的好友
 * 
 */
public class MyFriendActivity extends BaseActivity {

	@ViewInject(R.id.view_pager)
	private ViewPager viewPager;
	@ViewInject(R.id.ivTag1)
	private ImageView tabIcon1;
	@ViewInject(R.id.ivTag2)
	private ImageView tabIcon2;
	@ViewInject(R.id.tvTag1)
	private TextView tabText1;
	@ViewInject(R.id.tvTag2)
	private TextView tabText2;

	/** 我的关注 */
	private MyConcernView concernView;
	/** 我的粉丝 */
	private MyConcernView fansView;

	/**
	 * Stays null until the first reply for tag 0 or 1 parses. onPageSelected treats null or empty
	 * as not loaded and requests the list again.
	 */
	public RequestListData<UserInfo> concernData;
	public RequestListData<UserInfo> fansData;
	/**
	 * True until concernView has been added to the pager once. The adapter never removes that
	 * view, so adding it a second time would pass a child that already has a parent, which
	 * ViewGroup.addView rejects.
	 */
	private boolean firstInstantiate = true;
	/**
	 * Holds the member of the latest follow or unfollow, and is -1 until the first call. A second
	 * call before the first reply overwrites it and targetPage, so only the newest request is
	 * matched.
	 */
	private long targetMemberId = -1;
	/** The page that was showing when that follow or unfollow was sent. */
	private int targetPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_friend);
		ViewUtils.inject(this);

		setTitleText("好友");
		hideRightButton();

		initViews();
		// Page 0's list is requested here. Page 1's list is requested only from onPageSelected,
		// when that page is shown while empty.
		loadConcernList(concernView.page, true);
	}

	/** 初始化Views和数据 */
	private void initViews() {
		// The second argument, 0 or 1, equals the pager position each view is added at.
		concernView = new MyConcernView(this, 0);
		fansView = new MyConcernView(this, 1);
		List<View> views = new ArrayList<View>();
		views.add(concernView);
		views.add(fansView);
		viewPager.setAdapter(new FriendPagerAdapter(views));
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	/**
	 * Sends a tag 0 request for one page of 20. pageNum comes from concernView.page, which
	 * parseJsonWithTag also reads to decide between replacing and appending.
	 */
	public void loadConcernList(int pageNum, boolean showProgress) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phonenum", UserSession.getInstance()
				.getPhoneNum()));
		params.add(new BasicNameValuePair("pagenum", pageNum + ""));
		params.add(new BasicNameValuePair("pagesize", "20"));
		post("member/concernList", params, 0, showProgress);
	}

	public void loadFansList(int pageNum, boolean showProgress) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phonenum", UserSession.getInstance()
				.getPhoneNum()));
		params.add(new BasicNameValuePair("pagenum", pageNum + ""));
		params.add(new BasicNameValuePair("pagesize", "20"));
		// Same request shape as loadConcernList, but posted with tag 1 so the reply lands in
		// fansData.
		post("member/fansList", params, 1, showProgress);
	}

	public void concern(long memberId) {
		// Recorded before posting because the tag 3 handler finds the row through these two
		// fields, not through the reply.
		targetMemberId = memberId;
		targetPage = viewPager.getCurrentItem();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phonenum", UserSession.getInstance()
				.getPhoneNum()));
		params.add(new BasicNameValuePair("memberid", memberId + ""));
		post("member/concern", params, 3);
	}

	/**
	 * Request tag 2. The reply removes the row from the concern list, or marks the row as not
	 * followed in the fans list, depending on the page it was sent from.
	 */
	public void cancelConcern(long memberId) {
		targetMemberId = memberId;
		targetPage = viewPager.getCurrentItem();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phonenum", UserSession.getInstance()
				.getPhoneNum()));
		params.add(new BasicNameValuePair("memberid", memberId + ""));
		post("member/concerncancel", params, 2);
	}

	@Override
	public boolean parseJsonWithTag(String json, boolean cache, Object tag) {
		// Tags are compared by identity with Integer.valueOf. This matches because valueOf returns
		// one cached instance for small values such as 0 to 3, provided tag was boxed the same
		// way.
		if (Integer.valueOf(0) == tag) {
			RequestListData<UserInfo> data = JSON.parseObject(json,
					new TypeReference<RequestListData<UserInfo>>() {
					});
			// Pages after the first are appended to concernData and its page fields are
			// overwritten. Page 1 replaces the whole object; a null parse keeps it.
			if (data != null && concernView.page > 1) {
				// Example: with 20 rows already held, a 15-row page 2 reply leaves 35 rows, and
				// the page, pagesize and total fields come from the reply.
				concernData.setPage(data.getPage());
				concernData.setPagesize(data.getPagesize());
				concernData.setTotal(data.getTotal());
				concernData.getRows().addAll(data.getRows());
			} else if (data != null) {
				concernData = data;
			}

		} else if (Integer.valueOf(1) == tag) {
			RequestListData<UserInfo> data = JSON.parseObject(json,
					new TypeReference<RequestListData<UserInfo>>() {
					});
			if (data != null && fansView.page > 1) {
				fansData.setPage(data.getPage());
				fansData.setPagesize(data.getPagesize());
				fansData.setTotal(data.getTotal());
				fansData.getRows().addAll(data.getRows());
			} else if (data != null) {
				fansData = data;
			}

		} else if (Integer.valueOf(2) == tag) {
			showToast("已取消关注");
			// Which list gets patched depends on the page that sent the request.
			if (targetPage == 0) {
				for (UserInfo info : concernData.getRows()) {
					if (info.getMemberid() == targetMemberId) {
						// The break right after remove matters: continuing a for-each over a list
						// just changed by remove can throw ConcurrentModificationException.
						concernData.getRows().remove(info);
						break;
					}
				}
				// The view is refreshed here directly because onDataLoaded only handles tags 0 and
				// 1.
				concernView.setLoadDataSuccess(concernData);
			} else if (targetPage == 1) {
				for (UserInfo info : fansData.getRows()) {
					if (info.getMemberid() == targetMemberId) {
						// This branch writes relateState 0 and the tag 3 branch writes 1; the row
						// itself stays in fansData.
						info.setRelateState(0);
						break;
					}
				}
				fansView.setLoadDataSuccess(fansData);
			}
		} else if (Integer.valueOf(3) == tag) {
			showToast("添加关注成功");
			// A follow sent from the concern page updates no list here.
			if (targetPage == 1) {
				for (UserInfo info : fansData.getRows()) {
					if (info.getMemberid() == targetMemberId) {
						info.setRelateState(1);
						break;
					}
				}
				fansView.setLoadDataSuccess(fansData);
			}
		}
		// Every tag, including 2 and 3, returns the base class's result.
		return super.parseJsonWithTag(json, cache, tag);
	}

	@Override
	protected void onDataLoaded(Object tag) {
		// onDataLoaded reads concernData and fansData, so parseJsonWithTag must have stored them
		// first. Each tag refreshes only its own view.
		if (concernView != null && Integer.valueOf(0) == tag) {
			concernView.setLoadDataSuccess(concernData);
		}
		if (fansView != null && Integer.valueOf(1) == tag) {
			fansView.setLoadDataSuccess(fansData);
		}
	}

	@Override
	public void onRequestFailed(Object tag, int errCode, String errMsg) {
		// A failed list load puts its view into the failure state. Failures for tags 2 and 3 get
		// only the base handling.
		super.onRequestFailed(tag, errCode, errMsg);
		if (concernView != null && Integer.valueOf(0) == tag) {
			concernView.setLoadDataFail();
		}
		if (fansView != null && Integer.valueOf(1) == tag) {
			fansView.setLoadDataFail();
		}
	}

	@Override
	public void viewOnClick(View v) {
		super.viewOnClick(v);
		switch (v.getId()) {
		case R.id.rlTag1:// 我的关注
			// Switching to the other page fires onPageSelected, which restyles the tabs and loads
			// that list if it is empty.
			viewPager.setCurrentItem(0);
			break;
		case R.id.rlTag2:// 我的粉丝
			viewPager.setCurrentItem(1);
			break;

		case R.id.ib_right:
			startActivity(new Intent(this, CartActivity.class));
			break;
		}
	}

	/** 页面适配器 */
	private class FriendPagerAdapter extends PagerAdapter {

		private List<View> views;

		public FriendPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Page 0 is never removed from the container, which matches instantiateItem adding it
			// only once.
			if (position == 0) {
				LogUtils.debug("MyPagerAdapter", "destroyItem");
			} else {
				((ViewPager) container).removeView(views.get(position));
			}
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Later calls for position 0 skip the add and just return the view that is already
			// attached.
			if (position == 0 && firstInstantiate) {
				LogUtils.debug("MyPagerAdapter", "instantiateItem");
				((ViewPager) container).addView((views.get(position)));
				firstInstantiate = false;
			}
			if (position != 0) {
				((ViewPager) container).addView(views.get(position));
			}
			// The view itself is the key object, which is why isViewFromObject compares by
			// identity.
			return views.get(position);
		}
	}

	/** 页签监听 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:// 我的关注
				tabIcon1.setVisibility(View.VISIBLE);
				tabIcon2.setVisibility(View.GONE);
				tabText1.setTextColor(getResources()
						.getColor(R.color.text_green));
				tabText2.setTextColor(getResources()
						.getColor(R.color.text_black));

				// Reloads only when the list has no rows, so switching tabs back and forth does
				// not re-request a list that is already loaded.
				if (concernData == null || concernData.getRows() == null
						|| concernData.getRows().size() == 0) {
					loadConcernList(concernView.page, true);
				}
				break;
			case 1:// 我的粉丝
				tabIcon1.setVisibility(View.GONE);
				tabIcon2.setVisibility(View.VISIBLE);
				tabText1.setTextColor(getResources()
						.getColor(R.color.text_black));
				tabText2.setTextColor(getResources()
						.getColor(R.color.text_green));

				// Same rule as page 0, using the fans view's page number and fansData.
				if (fansData == null || fansData.getRows() == null
						|| fansData.getRows().size() == 0) {
					loadFansList(fansView.page, true);
				}
				break;
			}
		}

	}

}
