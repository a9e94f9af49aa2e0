/*
 * Runs a two-tab mall screen with an advertisement slider above a pager that holds a trade-goods
 * list and a mall-goods list, and opens a dialog for picking a spec and quantity and adding it to
 * the cart. Every network call goes through post with an integer tag: 0 and 1 are the goods lists
 * (the goodtype value), 2 is the add-to-cart call and 3 is the ads. Responses come back through
 * parseJsonWithTag, which stores or merges the data, and then onDataLoaded or onRequestFailed,
 * which push it into the matching list view. The buy dialog shares good, selectedSpec, buyNum and
 * payType across its listeners. The quantity watcher and the refresh helpers read those fields,
 * and the cart request sends them.
 */
package cn.fenviren.ui.activity.mall;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.update.UserSession;
import cn.fenviren.util.AdJumpUtils;
import cn.fenviren.util.LogUtils;
import cn.fenviren.util.TimeUtils;
import cn.fenviren.mode.Advertisement;
import cn.fenviren.mode.Good;
import cn.fenviren.mode.GoodSpecDetail;
import cn.fenviren.mode.GoodSpecPrice;
import cn.fenviren.mode.RequestListData;
import cn.fenviren.ui.activity.BaseActivity;
import cn.fenviren.ui.activity.user.LoginActivity;
import cn.fenviren.ui.view.FlowRadioGroup;
import cn.fenviren.ui.view.GoodsView;
import cn.fenviren.ui.view.ITradeView;
import cn.fenviren.ui.view.TextSliderView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MallActivity extends BaseActivity implements BaseSliderView.OnSliderClickListener{
	private ITradeView tradeView;
	private GoodsView goodsView;

	private List<Advertisement> ads;

	/**
	 * Either the checked spec price entry or null when the good has no specs; buildSpecRadios sets
	 * it on every dialog open, and every stock, price and request branch forks on it.
	 */
	private GoodSpecPrice selectedSpec = null;

	private TextView specTip;
	private TextView priceText;
	private TextView saleNumText;
	private TextView surplusText;
	private TextView maxBuyText;
	private int payType;
	private Good good;
	/**
	 * Quantity in the dialog; 0 means sold out or a cleared field, and the confirm button rejects
	 * it.
	 */
	private int buyNum = 1;
	private EditText numEdit;
	private ImageButton minusButton, plusButton;
	private Dialog buyDialog;

	/**
	 * Accumulated list data per tab, replaced on page 1 and appended to on later pages in
	 * parseJsonWithTag.
	 */
	public RequestListData<Good> tradeData, goodsData;

	// 请求标识：商品列表用 goodtype（1 交易商品，0 商城商品），2 加入购物车，3 轮播广告
	@Override
	protected void onDataLoaded(Object tag) {
		// The == comparison against Integer.valueOf works because Java caches Integer instances
		// for small values, so a tag boxed from the same int is the same object.
		if (tradeView!=null && Integer.valueOf(1) == tag) {
			tradeView.setLoadDataSuccess(tradeData);
		}
		if (goodsView != null && Integer.valueOf(0) == tag) {
			goodsView.setLoadDataSuccess(goodsData);
		}
	}
	
	@Override
	public void onRequestFailed(Object tag, int errCode, String errMsg) {
		super.onRequestFailed(tag, errCode, errMsg);
		if (tradeView != null && Integer.valueOf(1) == tag) {
			tradeView.setLoadDataFail();
		}
		if (goodsView != null && Integer.valueOf(0) == tag) {
			goodsView.setLoadDataFail();
		}
		// A failed ad request is treated like an empty ad list, which hides the slider.
		if (Integer.valueOf(3) == tag) {
			showAds(null);
		}
	}
	
	@ViewInject(R.id.view_pager)
	private ViewPager viewPager;
	@ViewInject(R.id.ivTag1)
	private ImageView ivTag1;
	@ViewInject(R.id.ivTag2)
	private ImageView ivTag2;
	@ViewInject(R.id.tvTag1)
	private TextView tvTag1;
	@ViewInject(R.id.tvTag2)
	private TextView tvTag2;
	@ViewInject(R.id.slider_layout)
	private SliderLayout sliderLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall);
		ViewUtils.inject(this);
		setTitleText("码头商城");
		setRightIcon(R.drawable.shopping_cart);
		initView();
		// Ads and the trade tab (goodtype 1, page 1, with progress) load at start; the mall tab
		// loads only when first shown.
		loadAds(3);
		loadGoods(1, 1, true);
	}

	private void initView() {
		tradeView = new ITradeView(this);
		goodsView = new GoodsView(this);
		List<View> views = new ArrayList<View>();
		views.add(tradeView);
		views.add(goodsView);
		viewPager.setAdapter(new ViewPagerAdapter(views));
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	// 设置轮播广告数据
	private void loadAds(int adtype) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("adtype", "" + adtype));
		post("main/ads", params, 3);
	}

	// 加载商品数据
	public void loadGoods(int goodtype, int pagenum, boolean isShowPd) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pagenum", "" + pagenum));
		params.add(new BasicNameValuePair("pagesize", "20"));
		params.add(new BasicNameValuePair("goodtype", "" + goodtype));
		// The goodtype doubles as the request tag, so responses for the two tabs route back by the
		// same 0 or 1.
		post("mall/goods", params, goodtype, isShowPd);
	}

	public void openBuyDialog(Good goodToBuy, int type) {
		showBuyDialog(goodToBuy, type);
	}

	@Override
	public boolean parseJsonWithTag(String json, boolean isNew, Object tag) {
		// The tab's own page field decides whether the response is appended or replaces the data,
		// so the view must set its page before calling loadGoods.
		if (Integer.valueOf(1) == tag) {
			RequestListData<Good> data = JSON.parseObject(json, new TypeReference<RequestListData<Good>>() {});

			// A page above 1 appends the new rows to the existing data and takes its page, size
			// and total. For example, page 2 with 20 rows on top of 20 gives 40 rows. Page 1
			// replaces the data outright; a null parse keeps it.
			if (data != null && tradeView.page > 1) {
				tradeData.setPage(data.getPage());
				tradeData.setPagesize(data.getPagesize());
				tradeData.setTotal(data.getTotal());
				tradeData.getRows().addAll(data.getRows());
			} else if (data != null) {
				tradeData = data;
			}
		} else if (Integer.valueOf(0) == tag) {
			// Same merge rule as the trade tab, keyed on goodsView.page.
			RequestListData<Good> data = JSON.parseObject(json, new TypeReference<RequestListData<Good>>() {});

			if (data != null && goodsView.page > 1) {
				goodsData.setPage(data.getPage());
				goodsData.setPagesize(data.getPagesize());
				goodsData.setTotal(data.getTotal());
				goodsData.getRows().addAll(data.getRows());
			} else if (data != null) {
				goodsData = data;
			}
		} else if (Integer.valueOf(2) == tag) {
			// Tag 2 only arrives after the confirm button posted, so buyDialog is set by then.
			showToast("添加到购物车成功");
			buyDialog.dismiss();
		} else if (Integer.valueOf(3) == tag) {
			List<Advertisement> ads = JSON.parseArray(json, Advertisement.class);
			showAds(ads);
		}
		// Each branch only stores or shows data; the base class still gets the call for its own
		// handling.
		return super.parseJsonWithTag(json, isNew, tag);
	}

	private void showBuyDialog(Good goodToBuy, int type) {
		// A fresh dialog is built on every open, and all the view fields below are rebound to that
		// dialog's views.
		buyDialog = new Dialog(this, R.style.MyDialog);
		buyDialog.setContentView(R.layout.dialog_chose_spec);
		good = goodToBuy;
		// Clears the added flag on every spec detail of this good, so no state on the shared Good
		// object carries over from an earlier opening.
		for (GoodSpecDetail goodSpecDetail : good.getGoodspecdetailList()) {
			goodSpecDetail.setHasAdd(false);
		}
		payType = type;
		specPrices = good.getGoodspecList();
		specLayout = (LinearLayout) buyDialog.findViewById(R.id.spec_ll);
		specTip = (TextView) buyDialog.findViewById(R.id.spec_tip);
		maxBuyText = (TextView) buyDialog.findViewById(R.id.max_buy_num);

		// A limit of 0 or less means no per-purchase limit, so the label is hidden.
		if (good.getGoodMaxSaleNum() > 0) {
			maxBuyText.setText("限购" + good.getGoodMaxSaleNum() + "件");
		} else {
			maxBuyText.setVisibility(View.GONE);
		}

		priceText = (TextView) buyDialog.findViewById(R.id.tv_price);
		saleNumText = (TextView) buyDialog.findViewById(R.id.tv_sale_num);
		surplusText = (TextView) buyDialog.findViewById(R.id.tv_surplus);
		numEdit = (EditText) buyDialog.findViewById(R.id.num);
		buyNum = 1;
		// The watcher must be attached before buildSpecRadios, whose refreshBuyNum call writes the
		// initial quantity through setText and so runs this check.
		numEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// When the current spec or good is sold out the text is left alone; refreshBuyNum
				// has already set 0 and refreshed the labels.
				if (selectedSpec != null) {
					if (selectedSpec.getGoodtotalnum() - selectedSpec.getGoodsalenum() <= 0) {
						return;
					}
				} else {
					if (good.getGoodtotalnum() - good.getGoodsalenum() <= 0) {
						return;
					}
				}

				// A cleared field sets the quantity to 0 and shows a zero price, rather than
				// forcing a value while the user types.
				if (s == null || s.toString().equals("")) {
					buyNum = 0;
					refreshPriceAndSale();
					return;
				}
				buyNum = Integer.parseInt(s.toString());
				// Zero or less is reset to 1; that setText re-enters this watcher with "1", which
				// then takes the refresh path. This also catches the minus button driving 1 down
				// to 0.
				if (buyNum <= 0) {
					numEdit.setText("1");
					numEdit.setSelection(1);
				} else {
					if (selectedSpec != null) {
						// Clamps to remaining stock. For example, total 50 and sold 47 leave 3, so
						// typing 8 becomes 3; the inner setText re-enters once with an in-range
						// value and stops.
						if (buyNum > selectedSpec.getGoodtotalnum() - selectedSpec.getGoodsalenum()) {
							buyNum = selectedSpec.getGoodtotalnum() - selectedSpec.getGoodsalenum();
							numEdit.setText(buyNum + "");
						}
					} else {
						if (buyNum > good.getGoodtotalnum() - good.getGoodsalenum()) {
							buyNum = good.getGoodtotalnum() - good.getGoodsalenum();
							numEdit.setText(buyNum + "");
						}
					}
					// Keeps the cursor at the end of the rewritten number.
					numEdit.setSelection((buyNum + "").length());
					refreshPriceAndSale();
				}
			}
		});
		minusButton = (ImageButton) buyDialog.findViewById(R.id.iv_mines);
		plusButton = (ImageButton) buyDialog.findViewById(R.id.iv_pules);
		minusButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Minus and plus only change buyNum and write it back; range checks happen in the
				// text watcher that the setText triggers.
				if (selectedSpec != null) {
					if (selectedSpec.getGoodtotalnum() - selectedSpec.getGoodsalenum() > 0) {
						buyNum--;
						numEdit.setText(buyNum + "");
					}
				} else {
					if (good.getGoodtotalnum() - good.getGoodsalenum() > 0) {
						buyNum--;
						numEdit.setText(buyNum + "");
					}
				}
			}
		});

		plusButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectedSpec != null) {
					if (selectedSpec.getGoodtotalnum() - selectedSpec.getGoodsalenum() > 0) {
						buyNum++;
						numEdit.setText(buyNum + "");
					}
				} else {
					if (good.getGoodtotalnum() - good.getGoodsalenum() > 0) {
						buyNum++;
						numEdit.setText(buyNum + "");
					}
				}
			}
		});

		Button btnConfrim = (Button) buyDialog.findViewById(R.id.btn_confirm);
		btnConfrim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a login token the user is sent to login instead of adding to the cart.
				if (TextUtils.isEmpty(UserSession.getInstance().getToken())) {
					startActivity(new Intent(MallActivity.this, LoginActivity.class));
					return;
				}
				// The whole good's stock is checked even when a spec is chosen, then the spec's
				// own stock.
				if (good.getGoodtotalnum() - good.getGoodsalenum() == 0) {
					showToast("该商品已售罄");
					return;
				}

				if (selectedSpec != null) {
					if (selectedSpec.getGoodtotalnum() - selectedSpec.getGoodsalenum() == 0) {
						showToast("该规格商品已售罄");
						return;
					}
				}
				// a cleared quantity field leaves buyNum at 0
				if (buyNum <= 0) {
					showToast("请选择数量");
					return;
				}

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
				params.add(new BasicNameValuePair("goodid", "" + good.getGoodid()));
				params.add(new BasicNameValuePair("goodname", good.getGoodname()));
				if (good.getGoodimgList() != null && good.getGoodimgList().size() > 0) {
					// Only the first image URL is sent, and only when the good has images.
					params.add(new BasicNameValuePair("goodimgurl",good.getGoodimgList().get(0).getGoodimgurl()));
				}
				if(selectedSpec != null){
					params.add(new BasicNameValuePair("goodspecid", "" + selectedSpec.getGoodspecid()));
					// After resolveSpecNames this holds the readable spec names, not the id
					// string.
					params.add(new BasicNameValuePair("goodspecnames", selectedSpec.getGsdids()));
				}
				params.add(new BasicNameValuePair("paytype", "" + payType));
				params.add(new BasicNameValuePair("ordernum", "" + buyNum));
				// The unit price and score come from the spec when one is chosen, otherwise from
				// the good; ordernum carries the quantity.
				if (selectedSpec != null) {
					params.add(new BasicNameValuePair("goodprice", "" + selectedSpec.getGoodspecprice()));
					params.add(new BasicNameValuePair("goodscore", "" + selectedSpec.getGoodscore()));
				} else {
					params.add(new BasicNameValuePair("goodprice", "" + good.getGoodprice()));
					params.add(new BasicNameValuePair("goodscore", "" + good.getGoodscore()));
				}
				post("mall/addtocar", params, 2);
			}

		});

		Button btnCanel = (Button) buyDialog.findViewById(R.id.btn_cancel);
		btnCanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buyDialog.dismiss();
			}
		});
		buildSpecRadios();
		buyDialog.show();
		WindowManager manager = buyDialog.getWindow().getWindowManager();
		Display d = manager.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams lp = buyDialog.getWindow().getAttributes();
		Point outSize = new Point();
		outSize.x = d.getWidth();
		// The dialog spans the display width less 32dp of margin, 16dp per side; a 1080px display
		// at three pixels per dp gives 1080 − 96 = 984px. The window attributes are changed after
		// show().
		lp.width = outSize.x - TimeUtils.dpToPx(this, 32.0F);

		lp.gravity = Gravity.CENTER;
		buyDialog.getWindow().setAttributes(lp);
		buyDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
	}

	/**
	 * Spec entries of the good in the open dialog, rendered as radio buttons by index.
	 */
	List<GoodSpecPrice> specPrices;
	LinearLayout specLayout;

	private void buildSpecRadios() {
		if (specPrices != null) {
			// Rewrites each spec's id string into names before the names are used as radio labels.
			resolveSpecNames();
		}
		if (specPrices != null && specPrices.size() > 0) {
			specTip.setText("规格：");
			FlowRadioGroup flowRadioGroup = new FlowRadioGroup(MallActivity.this);
			LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ll1.bottomMargin = TimeUtils.dpToPx(this, 10.0F);
			flowRadioGroup.setLayoutParams(ll1);
			flowRadioGroup.setOrientation(FlowRadioGroup.HORIZONTAL);
			specLayout.addView(flowRadioGroup);

			for (int i = 0; i < specPrices.size(); i++) {
				GoodSpecPrice goodSpecPrice = specPrices.get(i);
				RadioButton rb = new RadioButton(this);
				rb.setText(goodSpecPrice.getGsdids());
				// The view id equals the list index, so the checked-change listener can index
				// specPrices directly with checkedId.
				rb.setId(i);
				Bitmap a = null;
				// A drawable with no bitmap replaces the radio circle, leaving only the text and
				// background.
				rb.setButtonDrawable(new BitmapDrawable(a));
				rb.setTextColor(getResources().getColorStateList(R.color.spec_tb_text));
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,TimeUtils.dpToPx(this, 40.0F));
				params.setMargins(0, 10, TimeUtils.dpToPx(this, 10.0F), 0);
				rb.setLayoutParams(params);
				rb.setBackgroundResource(R.drawable.spec_rb_bg);

				int padding = TimeUtils.dpToPx(this, 10.0F);
				rb.setPadding(padding, padding, padding, padding);

				// The first spec is preselected, so selectedSpec is set before refreshBuyNum runs
				// below.
				if (i == 0) {
					rb.setChecked(true);
					selectedSpec = goodSpecPrice;
				}

				flowRadioGroup.addView(rb);
			}

			flowRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					selectedSpec = specPrices.get(checkedId);
					refreshBuyNum();
				}
			});
			refreshBuyNum();
		} else {
			specTip.setText("规格：暂无规格");
			selectedSpec = null;
			refreshBuyNum();
		}
	}

	/**
	 * Resets the quantity field for the current spec or good: a sold-out one disables the field
	 * and forces 0, otherwise buyNum is kept and the field is enabled.
	 */
	private void refreshBuyNum() {
		if (selectedSpec != null) {
			if (selectedSpec.getGoodtotalnum() - selectedSpec.getGoodsalenum() <= 0) {
				buyNum = 0;
				numEdit.setEnabled(false);
			} else {
				numEdit.setEnabled(true);
			}
		} else {
			if (good.getGoodtotalnum() - good.getGoodsalenum() <= 0) {
				buyNum = 0;
				numEdit.setEnabled(false);
			} else {
				numEdit.setEnabled(true);
			}
		}
		// On stock this setText runs the watcher, which clamps and refreshes. When sold out, the
		// watcher returns early, so the explicit refresh below is what updates the labels.
		numEdit.setText(buyNum + "");
		refreshPriceAndSale();
	}

	/**
	 * Shows total cost as unit value × buyNum: payType 1 uses the money price, for example 15.5 ×
	 * 2 = 31.0; any other type uses the score instead. It also shows sold and remaining counts.
	 */
	private void refreshPriceAndSale() {
		if (selectedSpec != null) {
			if (payType == 1) {
				priceText.setText("价格：" + TimeUtils.formatAmount(selectedSpec.getGoodspecprice() * buyNum) + "元");
			} else {
				priceText.setText("需要积分：" + TimeUtils.formatAmount(selectedSpec.getGoodscore() * buyNum));
			}

			// A negative sold count is displayed as 0 and the full total is shown as remaining.
			if (selectedSpec.getGoodsalenum() < 0) {
				saleNumText.setText("已销售：0");
				surplusText.setText("剩余：" + selectedSpec.getGoodtotalnum());
			} else {
				saleNumText.setText("已销售：" + selectedSpec.getGoodsalenum());
				int surplus = selectedSpec.getGoodtotalnum() - selectedSpec.getGoodsalenum();
				surplusText.setText("剩余：" + surplus);
			}

		} else {
			if (payType == 1) {
				priceText.setText("价格：" + TimeUtils.formatAmount(good.getGoodprice() * buyNum) + "元");
			} else {
				priceText.setText("需要积分：" + TimeUtils.formatAmount(good.getGoodscore() * buyNum));
			}

			if (good.getGoodsalenum() < 0) {
				saleNumText.setText("已销售：0");
				surplusText.setText("剩余：" + good.getGoodtotalnum());
			} else {
				saleNumText.setText("已销售：" + good.getGoodsalenum());
				surplusText.setText("剩余：" + (good.getGoodtotalnum() - good.getGoodsalenum()));
			}

		}
	}

	// 解析规格名称
	private void resolveSpecNames() {
		List<GoodSpecDetail> goodSpecDetails = good.getGoodspecdetailList();
		for (GoodSpecPrice goodSpecPrice : specPrices) {
			// 当前规格明细id串 10,7,11
			String gsdids = goodSpecPrice.getGsdids();
			String[] strs = gsdids.split(",");
			String[] gsdidStrs = new String[strs.length];
			for (GoodSpecDetail goodSpecDetail : goodSpecDetails) {
				// The substring test is a quick filter; the exact token match below decides the
				// slot, so id 1 is not taken for token 11.
				if (gsdids.contains(goodSpecDetail.getGsdid() + "")) {
					for (int i = 0; i < strs.length; i++) {
						String str = strs[i];
						// 相同规格
						if (str.equals(goodSpecDetail.getGsdid() + "")) {
							// The slot index follows the id's position in the string, so the name
							// order matches the id order whatever order the details come in.
							gsdidStrs[i] = goodSpecDetail.getGoodspecvalue();
							break;
						}
					}
				}
			}
			// If the first id found no detail, the spec keeps its original id string.
			if(TextUtils.isEmpty(gsdidStrs[0])){
				continue;
			}
			String s = "";
			for (String string : gsdidStrs) {
				s += string + ",";
			}
			// 去逗号
			goodSpecPrice.setGsdids(s.substring(0, s.length() - 1));
		}
	}

	/**
	 * Switching tabs moves the highlight between the two tab headers and loads that tab's list
	 * when it has no rows yet, using the tab's current page.
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				ivTag1.setVisibility(View.VISIBLE);
				ivTag2.setVisibility(View.GONE);
				tvTag1.setTextColor(getResources().getColor(R.color.text_green));
				tvTag2.setTextColor(getResources().getColor(R.color.text_black));
				if (tradeData == null || tradeData.getRows() == null || tradeData.getRows().size() == 0) {
					loadGoods(1, tradeView.page, true);
				}
				break;
			case 1:
				ivTag1.setVisibility(View.GONE);
				ivTag2.setVisibility(View.VISIBLE);
				tvTag1.setTextColor(getResources().getColor(R.color.text_black));
				tvTag2.setTextColor(getResources().getColor(R.color.text_green));
				if (goodsData == null || goodsData.getRows() == null || goodsData.getRows().size() == 0) {
					loadGoods(0, goodsView.page, true);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	}

	@Override
	public void viewOnClick(View v) {
		super.viewOnClick(v);
		int vid = v.getId();
		switch (vid) {
		case R.id.rlTag1:
			viewPager.setCurrentItem(0);
			break;
		case R.id.rlTag2:
			viewPager.setCurrentItem(1);
			break;
		case R.id.ib_right:
			if (TextUtils.isEmpty(UserSession.getInstance().getToken())) {
				startActivity(new Intent(MallActivity.this, LoginActivity.class));
				return;
			}
			startActivity(new Intent(MallActivity.this, CartActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the two list views in a fixed list; a view is returned by position and identified by
	 * reference equality in isViewFromObject.
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		private List<View> views;

		public ViewPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		// 第一页不移除，只添加一次
		@Override
		public void destroyItem(View container, int position, Object object) {
			// Page 0 is never removed, so it stays attached for the adapter's lifetime.
			if (position == 0) {
				LogUtils.debug("MallActivity", "destroyItem");
			} else {
				((ViewPager) container).removeView(views.get(position));
			}
		}

		/**
		 * Guards against adding page 0 a second time, since it is never removed.
		 */
		private boolean firstInstantiate = true;

		@Override
		public Object instantiateItem(View container, int position) {
			// Page 0 is added once on its first instantiation; other pages are added on each call
			// because destroyItem removes them.
			if (position == 0 && firstInstantiate) {
				LogUtils.debug("MallActivity", "instantiateItem");
				((ViewPager) container).addView(views.get(position));
				firstInstantiate = false;
			}
			if (position != 0) {
				((ViewPager) container).addView(views.get(position));
			}
			return views.get(position);
		}
	}


	/**
	 * Remembers the list so slide clicks can map back to an ad by index; a null or empty list
	 * hides the slider.
	 */
	private void showAds(List<Advertisement> listAds) {
		ads = listAds;
		if (listAds ==null||listAds.size() == 0) {
			sliderLayout.setVisibility(View.GONE);
		} else {
			sliderLayout.setVisibility(View.VISIBLE);

			for (int i = 0; i < listAds.size(); i++) {
				String url = listAds.get(i).getImgurl();
				String name = listAds.get(i).getRemark();
				TextSliderView textSliderView = new TextSliderView(this);
				textSliderView.description(name).image(url)
						.setOnSliderClickListener(this);
				// The index stored in the slide's bundle is read back by onSliderClick to pick the
				// ad.
				textSliderView.getBundle().putInt("position", i);
				// The same default picture is used both while an image is empty and on a load
				// error.
				textSliderView.empty(R.drawable.default_pic);
				textSliderView.error(R.drawable.default_pic);
				sliderLayout.addSlider(textSliderView);

				sliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
				SliderLayout.PresetIndicators presetIndicator = SliderLayout.PresetIndicators.Center_Bottom;
				// The indicator is the slider's preset center-bottom view found by its resource
				// id, restyled with the selected and normal dot drawables.
				PagerIndicator pagerIndicator = (PagerIndicator) findViewById(presetIndicator.getResourceId());
				pagerIndicator.setIndicatorStyleResource(R.drawable.pager_indicator_sel, R.drawable.pager_indicator_nor);
				sliderLayout.setCustomIndicator(pagerIndicator);
				sliderLayout.setCustomAnimation(new DescriptionAnimation());
			}
		}
	}
	@Override
	public void onSliderClick(BaseSliderView slider) {
		// Looks up the ad by the stored index in the list most recently passed to showAds.
		int position = slider.getBundle().getInt("position");
		AdJumpUtils.jump(this, ads.get(position));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Auto-cycling runs only while the screen is in the foreground; onStop pauses it again.
		sliderLayout.startAutoCycle();
	}
	
	@Override
	public void onStop() {
		sliderLayout.stopAutoCycle();
		super.onStop();
	}
}
