/*
 * Shows the user's red bags and coupons as two pages of a ViewPager, each backed by a paged list
 * request tagged 0 for red bags and 1 for coupons. Replies come back through parseJsonWithTag,
 * which merges or replaces redBagData and bouponData and updates the count labels. onDataLoaded
 * and onRequestFailed then tell the matching view. Both lists are requested on create, and
 * selecting a page reloads it only when its data holds no rows. Tapping a tab header switches the
 * page, and the page listener then updates the tab marks and colors.
 */
package cn.fenviren.ui.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.mode.Boupon;
import cn.fenviren.mode.RedBag;
import cn.fenviren.mode.RequestListData;
import cn.fenviren.ui.view.BouponView;
import cn.fenviren.ui.view.RedBagView;
import cn.fenviren.update.UserSession;
import cn.fenviren.util.LogUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 我的>福利中心红包优惠
 */
public class WelfareActivity extends BaseActivity  {

	@ViewInject(R.id.red_bag)
	private TextView redBagCountView;
	@ViewInject(R.id.boupon)
	private TextView bouponCountView;
	@ViewInject(R.id.view_pager)
	private ViewPager viewPager;
	@ViewInject(R.id.ivTag1)
	private ImageView tag1Image;
	@ViewInject(R.id.ivTag2)
	private ImageView tag2Image;
	@ViewInject(R.id.tvTag1)
	private TextView tag1Text;
	@ViewInject(R.id.tvTag2)
	private TextView tag2Text;
	
	private RedBagView redBagView;
	private BouponView bouponView;
	/**
	 * Null until the first reply parses; the page listener treats null or empty rows as a reason
	 * to reload.
	 */
	public RequestListData<RedBag> redBagData;
	public RequestListData<Boupon> bouponData;

	/**
	 * Lets instantiateItem add the first page view to the pager only once, since destroyItem never
	 * removes it.
	 */
	private boolean firstInstantiate = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welfare);
		ViewUtils.inject(this);
		setTitleText("我的福利");
		hideRightButton();

		initView();
		
		 // Both lists load page 0 at start; only the red bag request passes true for isShowPd.
		 this.loadRedBags(0, true);
		 this.loadBoupons(0, false);
			
	}

	private void initView() {
		redBagView = new RedBagView(this);
		bouponView = new BouponView(this);
		
		// Index 0 must be the red bag view and 1 the coupon view, matching tags 0 and 1, the page
		// listener cases and the tab headers.
		List<View> views = new ArrayList<View>();
		views.add(redBagView);
		views.add(bouponView);
		
		viewPager.setAdapter(new TabPagerAdapter(views));
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}
	
	private class TabPagerAdapter extends PagerAdapter {
		private List<View> views;
		public TabPagerAdapter(List<View> views){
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
			// 第一页只添加一次，不移除
			if(position==0){
				LogUtils.debug("WelfareActivity", "destroyItem");
			}else{
				((ViewPager)container).removeView(views.get(position));
			}
		}
		@Override
		public Object instantiateItem(View container, int position) {
			// After the first call, position 0 just returns the view already attached, so it is
			// never added twice; position 1 is added on every call, matching its removal in
			// destroyItem.
			if(position==0&&firstInstantiate){
				LogUtils.debug("WelfareActivity", "instantiateItem");
				((ViewPager)container).addView(views.get(position));
				firstInstantiate = false;
			}
			if(position!=0){
				((ViewPager)container).addView(views.get(position));
			}
			return views.get(position);
		}
	}
	
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			switch (position) {
				case 0:
					tag1Image.setVisibility(View.VISIBLE);
					tag2Image.setVisibility(View.GONE);
					tag1Text.setTextColor(getResources().getColor(R.color.text_green));
					tag2Text.setTextColor(getResources().getColor(R.color.text_black));
					// Example: switching back to red bags with 0 rows held reloads redBagView.page
					// with isShowPd true; with rows held, nothing is requested.
					if(redBagData == null || redBagData.getRows() == null || redBagData.getRows().size() == 0){
						loadRedBags(redBagView.page,true);
					}
					break;
				case 1:
					tag1Image.setVisibility(View.GONE);
					tag2Image.setVisibility(View.VISIBLE);
					tag1Text.setTextColor(getResources().getColor(R.color.text_black));
					tag2Text.setTextColor(getResources().getColor(R.color.text_green));
					if(bouponData == null || bouponData.getRows() == null || bouponData.getRows().size() == 0){
						loadBoupons(bouponView.page,true);
					}
					break;
			}
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
	
	public void loadRedBags(int pagenum ,boolean isShowPd){
		// Requests one page of 20 items for the session phone number, and tag 0 routes the reply
		// to the red bag branches of the callbacks below.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phonenum",UserSession.getInstance().getPhoneNum()));
		params.add(new BasicNameValuePair("pagenum", ""+pagenum));
		params.add(new BasicNameValuePair("pagesize", "20"));	
		post("member/redbagList", params, 0, isShowPd);	
	}
	public void loadBoupons(int pagenum,boolean isShowPd){
		// The same request as loadRedBags sent to member/bouponList, tagged 1.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phonenum",UserSession.getInstance().getPhoneNum()));
		params.add(new BasicNameValuePair("pagenum", ""+pagenum));
		params.add(new BasicNameValuePair("pagesize", "20"));	
		post("member/bouponList", params, 1, isShowPd);	
	}
	
	@Override
	public boolean parseJsonWithTag(String json, boolean cache, Object tag) {
		// Example for the append branch: with 20 rows held and redBagView.page at 2, a reply with
		// 20 rows leaves 40 rows, and the label shows the reply's total.
		if (Integer.valueOf(0) == tag) {
			RequestListData<RedBag> id = JSON.parseObject(json,new TypeReference<RequestListData<RedBag>>() {});
			// When pageNum is above 1, the new rows are appended to the stored data and its paging
			// fields replaced. Otherwise the reply replaces the data outright; a null reply keeps
			// it, and shows no count while there is none.
			if(id != null && redBagView.page > 1){
				redBagData.setPage(id.getPage());
				redBagData.setPagesize(id.getPagesize());
				redBagData.setTotal(id.getTotal());
				redBagData.getRows().addAll(id.getRows());
			}else if(id != null){
				redBagData = id;
			}
			if(redBagData != null){
				redBagCountView.setText(""+redBagData.getTotal());
			}
		}else if (Integer.valueOf(1) == tag) {
			RequestListData<Boupon> id = JSON.parseObject(json,new TypeReference<RequestListData<Boupon>>() {});
			// This is the same append-or-replace rule as for red bags, keyed on
			// bouponView.page.
			if(id != null && bouponView.page > 1){
				bouponData.setPage(id.getPage());
				bouponData.setPagesize(id.getPagesize());
				bouponData.setTotal(id.getTotal());
				bouponData.getRows().addAll(id.getRows());
			}else if(id != null){
				bouponData = id;
			}
			if(bouponData != null){
				bouponCountView.setText(""+bouponData.getTotal());
			}
		}
		// The base handling runs after the fields are updated, whatever the tag.
		return super.parseJsonWithTag(json, cache, tag);
	}
	
	@Override
	protected void onDataLoaded(Object tag) {
		// Each view gets the held data for its own tag, which after a later page is the whole
		// merged list, not just the new rows.
		if(redBagView!=null && Integer.valueOf(0) == tag){
			redBagView.setLoadDataSuccess(redBagData);
		}
		if(bouponView!=null && Integer.valueOf(1) == tag){
			bouponView.setLoadDataSuccess(bouponData);
		}
	}
	
	@Override
	public void onRequestFailed(Object tag, int errCode, String errMsg) {
		super.onRequestFailed(tag, errCode, errMsg);
		// A failed request notifies only the view whose tag matches, and the held data is left as
		// it was.
		if(redBagView!=null && Integer.valueOf(0) == tag){
			redBagView.setLoadDataFail();
		}
		if(bouponView!=null && Integer.valueOf(1) == tag){
			bouponView.setLoadDataFail();
		}
	}
	@Override
	public void viewOnClick(View v) {
		super.viewOnClick(v);
		int vid = v.getId();
		switch (vid) {
		// Only the page changes here; the tab marks and any reload follow from onPageSelected when
		// the page actually changes.
		case R.id.rlTag1:
			viewPager.setCurrentItem(0);
			break;
		case R.id.rlTag2:
			viewPager.setCurrentItem(1);
			break;
		}
	}
	
}
