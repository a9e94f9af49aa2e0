/*
 * Shows one mall item and lets the user add it to the cart or buy it. The item arrives either as a
 * serialized extra or is fetched by id, and bindGood then fills the name, description, image
 * slider, spec buttons, stock and price. Every request goes through post with an integer tag, and
 * every reply comes back through parseJsonWithTag, which branches on that tag: 0 cart, 1 points
 * balance, 2 purchase, 3 coupons and red packets, 4 item detail. The quantity buyNum and the
 * chosen spec selectedSpec are shared by the text watcher, the plus and minus buttons,
 * refreshStock and refreshPrice, and the cart and buy requests read them. Selecting a coupon
 * clears any selected red packet and the reverse, so at most one discount kind is normally sent.
 */
package cn.fenviren.ui.activity.mall;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.update.UserSession;
import cn.fenviren.util.TimeUtils;
import cn.fenviren.mode.Boupon;
import cn.fenviren.mode.Good;
import cn.fenviren.mode.GoodImage;
import cn.fenviren.mode.GoodSpecDetail;
import cn.fenviren.mode.GoodSpecPrice;
import cn.fenviren.mode.RedBag;
import cn.fenviren.mode.RedbagBoupon;
import cn.fenviren.ui.adapter.BouponAdapter;
import cn.fenviren.ui.adapter.RedBagAdapter2;
import cn.fenviren.ui.activity.BaseActivity;
import cn.fenviren.ui.activity.ImagePagerActivity;
import cn.fenviren.ui.activity.user.LoginActivity;
import cn.fenviren.ui.view.FlowRadioGroup;
import cn.fenviren.ui.view.ImageSliderView;
import cn.fenviren.ui.view.MyListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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

/**
 * Implements the slider click callback so that a tap on any slide opens the full-screen image
 * pager.
 */
public class GoodsDetailActivity extends BaseActivity implements
        BaseSliderView.OnSliderClickListener {

    /**
     * Either read from the intent or parsed from the tag 4 reply; bindGood and everything it calls
     * read this, so it must be set first.
     */
    private Good good;
    private long goodId;
    /**
     * 0 means the price is shown and sent as points, 1 means cash; refreshPrice treats any value
     * other than 1 as points.
     */
    private int payType;

    @ViewInject(R.id.buy_layout)
    private LinearLayout buyLayout;

    @ViewInject(R.id.btn_trade)
    private Button tradeButton;

    @ViewInject(R.id.boupon_list)
    private MyListView bouponList;
    private BouponAdapter bouponAdapter;
    @ViewInject(R.id.redbag_list)
    private MyListView redbagList;
    private RedBagAdapter2 redbagAdapter;
    /**
     * Parsed from the tag 3 reply and holds both the coupon list and the red packet list; the
     * Boupon and RedBag items are shared with the two adapters, so their checked flags are the
     * selection that addToCart and buyNow read.
     */
    private RedbagBoupon redbagBoupon;

    @ViewInject(R.id.use_boupon_ll)
    private LinearLayout useBouponLayout;
    @ViewInject(R.id.use_redbag_ll)
    private LinearLayout useRedbagLayout;

    /**
     * Spec and price combinations of the item; bindSpecNames rewrites each gsdids from an id list
     * into a list of value names.
     */
    List<GoodSpecPrice> specPrices;
    /**
     * Quantity shown in numInput; the watcher keeps it between 1 and the remaining stock, and it
     * becomes 0 when stock runs out or the field is cleared.
     */
    private int buyNum = 1;
    private int myScore = 0;
    /**
     * Stays null when the item has no specs, in which case stock and price come from good itself.
     */
    private GoodSpecPrice selectedSpec = null;

    @ViewInject(R.id.num)
    private EditText numInput;// 数量
    @ViewInject(R.id.good_name)
    private TextView goodNameView;// 商品名称
    @ViewInject(R.id.description)
    private TextView descriptionView;// 描述

    @ViewInject(R.id.specll)
    private LinearLayout specLayout;
    @ViewInject(R.id.spec_tip)
    private TextView specTipView;
    @ViewInject(R.id.tv_price)
    private TextView priceView;// 价格
    @ViewInject(R.id.tv_sale_num)
    private TextView saleNumView;// 已销售
    @ViewInject(R.id.tv_surplus)
    private TextView surplusView;// 剩余
    @ViewInject(R.id.tv_my_score)
    private TextView myScoreView;// 我的积分

    @ViewInject(R.id.slider_layout)
    private SliderLayout sliderLayout;

    @ViewInject(R.id.max_buy_num)
    private TextView maxBuyNumView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_detail);
        ViewUtils.inject(this);

        setRightIcon(R.drawable.shopping_cart);
        setTitleText("商品详情");

        // A Good passed directly skips the network round trip; otherwise a "goodid" extra is
        // needed, and without one the screen closes.
        good = (Good) getIntent().getSerializableExtra("good");
        if (good == null) {
            goodId = getIntent().getLongExtra("goodid", -1L);
            if (goodId == -1) {
                finish();
            } else {

                // 查询商品详细信息
                requestGoodDetail();

            }
        } else {
            bindGood();
        }

    }

    private void bindGood() {
        // Clears the hasAdd flag on every spec detail so each binding starts from an unmarked
        // state.
        for (GoodSpecDetail det : good.getGoodspecdetailList()) {
            det.setHasAdd(false);
        }
        // An explicit "paytype" extra wins. Otherwise goodtype 1, the mall's exchange list, means
        // points (payType 0) and any other type means cash (payType 1).
        payType = getIntent().getIntExtra("paytype", -1);
        if (payType == -1) {
            if (good.getGoodtype() == 1)
                payType = 0;
            else
                payType = 1;
        }
        if (payType == 0)
            tradeButton.setText("兑换");
        else
            tradeButton.setText("购买");

        // Goodtype 3 or goodstate 0 hides the whole buy area, and then neither the points balance
        // nor the discounts are requested.
        if (good.getGoodtype() == 3 || good.getGoodstate() == 0)
            buyLayout.setVisibility(View.GONE);
        else {
            buyLayout.setVisibility(View.VISIBLE);
            // 查询可使用的红包、优惠券
            if (!TextUtils.isEmpty(UserSession.getInstance().getToken())) {
                if (payType != 0) {
                    requestBouponList();
                }
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                pairs.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
                post("member/score", pairs, 1, false);
            }
        }
        goodNameView.setText(good.getGoodname());
        descriptionView.setText(good.getGooddesc());
        if (good.getGoodMaxSaleNum() > 0) {
            maxBuyNumView.setText("限购" + good.getGoodMaxSaleNum() + "件");
        } else {
            maxBuyNumView.setVisibility(View.GONE);
        }
        // Must be set before initSpecs, which reads specPrices to build the buttons and calls
        // bindSpecNames.
        specPrices = good.getGoodspecList();
        initSlider(good.getGoodimgList());
        // 生成规格选择按钮
        initSpecs();

        // Added after initSpecs, so the setText in the first refreshStock is not seen by it.
        numInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 判断库存是否可购买，库存不足，不能购买
                if (selectedSpec != null) {
                    if (selectedSpec.getGoodtotalnum()
                            - selectedSpec.getGoodsalenum() <= 0)
                        return;
                } else {
                    // good is null until the detail reply arrives
                    if (good == null || good.getGoodtotalnum() - good.getGoodsalenum() <= 0)
                        return;
                }
                // A cleared field counts as quantity 0 so the price label reads zero instead of
                // keeping the old total.
                if (s == null || s.toString().equals("")) {
                    buyNum = 0;
                    refreshPrice();
                    return;
                }
                // Setting text from inside this watcher calls it again with the new text; for
                // example, typing 0 becomes "1", and that second pass sets buyNum to 1 and
                // refreshes the price.
                buyNum = Integer.parseInt(s.toString());
                // 判断是否为空或小于0
                if (buyNum <= 0) {
                    numInput.setText("1");
                    numInput.setSelection(1);
                } else {
                    // 判断库存是否够
                    if (selectedSpec != null) {
                        if (buyNum > selectedSpec.getGoodtotalnum()
                                - selectedSpec.getGoodsalenum()) {
                            // Clamps to the remaining stock: with total 10 and sold 7, typing 8
                            // gives 3 and rewrites the field, and the pass that rewrite triggers
                            // sees 3 and keeps it.
                            buyNum = selectedSpec.getGoodtotalnum()
                                    - selectedSpec.getGoodsalenum();
                            numInput.setText("" + buyNum);
                        }
                    } else {
                        if (buyNum > good.getGoodtotalnum()
                                - good.getGoodsalenum()) {
                            buyNum = good.getGoodtotalnum()
                                    - good.getGoodsalenum();
                            numInput.setText("" + buyNum);
                        }
                    }

                    // Moves the cursor to the end of the rewritten number.
                    numInput.setSelection(("" + buyNum).length());
                    refreshPrice();
                }
            }
        });
    }

    /**
     * Adds one slide per image; with no images the slider is hidden and no indicator or animation
     * is set up.
     */
    public void initSlider(List<GoodImage> ads) {
        if (ads == null || ads.size() == 0) {
            sliderLayout.setVisibility(View.GONE);
            return;
        }
        sliderLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < ads.size(); i++) {
            String url = ads.get(i).getGoodimgurl();
            // Every slide uses the item name as its caption, not anything from the image.
            String title = good.getGoodname();
            ImageSliderView textSliderView = new ImageSliderView(this);
            textSliderView.description(title).image(url).setOnSliderClickListener(this);

            // add your extra information
            textSliderView.getBundle().putInt("position", i);
            // The same placeholder is shown while a picture loads and when loading fails.
            textSliderView.empty(R.drawable.default_pic);
            textSliderView.error(R.drawable.default_pic);

            sliderLayout.addSlider(textSliderView);
        }

        sliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
        // Takes the library's preset bottom-centre indicator view by its resource id and gives it
        // this app's selected and normal dot drawables.
        PagerIndicator pagerIndicator = (PagerIndicator) findViewById(SliderLayout.PresetIndicators.Center_Bottom
                .getResourceId());
        pagerIndicator.setIndicatorStyleResource(R.drawable.pager_indicator_sel,
                R.drawable.pager_indicator_nor);
        sliderLayout.setCustomIndicator(pagerIndicator);
        sliderLayout.setCustomAnimation(new DescriptionAnimation());
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // The pager receives every image URL as one comma-joined string, for example "a.jpg,b.jpg"
        // after the trailing comma is cut off.
        Intent intent = new Intent(this, ImagePagerActivity.class);
        String images = "";
        for (GoodImage g : good.getGoodimgList()) {
            images += g.getGoodimgurl() + ",";
        }
        if (images.endsWith(","))
            images = images.substring(0, images.length() - 1);
        intent.putExtra("images", images);
        startActivity(intent);
    }

    /**
     * 初始化规格
     */
    private void initSpecs() {
        // 绑定规格名称
        bindSpecNames();

        if (specPrices != null && specPrices.size() > 0) {

            specTipView.setText("规格：");
            // All spec buttons go into one flowing radio group, so only one spec can be checked at
            // a time.
            FlowRadioGroup rg = new FlowRadioGroup(this);
            LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lps.bottomMargin = TimeUtils.dpToPx(this, 10);
            rg.setLayoutParams(lps);
            rg.setOrientation(RadioGroup.HORIZONTAL);
            specLayout.addView(rg);

            for (int i = 0; i < specPrices.size(); i++) {
                GoodSpecPrice detail = specPrices.get(i);

                RadioButton rb = new RadioButton(this);
                // After bindSpecNames this is the name list, for example "Red,XL", and not the
                // ids.
                rb.setText(detail.getGsdids());
                // The button id is its index in specPrices, which lets the checked listener map
                // checkedId straight back to a GoodSpecPrice.
                rb.setId(i);
                // An empty bitmap drawable hides the radio circle so only the background drawable
                // and text show.
                rb.setButtonDrawable(new BitmapDrawable((Bitmap) null));
                rb.setTextColor(getResources().getColorStateList(
                        R.color.spec_tb_text));
                RadioGroup.LayoutParams rp = new RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.WRAP_CONTENT, TimeUtils.dpToPx(this, 40));
                // The top margin is 10 raw pixels while the right margin is converted from 10 dp.
                rp.setMargins(0, 10, TimeUtils.dpToPx(this, 10), 0);
                rb.setLayoutParams(rp);
                rb.setBackgroundResource(R.drawable.spec_rb_bg);
                int px = TimeUtils.dpToPx(this, 10);
                rb.setPadding(px, px, px, px);

                // The first spec is preselected before the listener is attached, so this initial
                // check does not call refreshStock; it is called once after the loop.
                if (i == 0) {
                    rb.setChecked(true);
                    selectedSpec = detail;
                }

                rg.addView(rb);
            }

            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Switching spec keeps the current buyNum; refreshStock then rewrites the
                    // field, and the watcher clamps it to the new spec's stock.
                    selectedSpec = specPrices.get(checkedId);
                    // 查询库存，更新buyNum
                    refreshStock();
                }
            });

            refreshStock();
        } else {
            specTipView.setText("规格：暂无规格");
            refreshStock();
        }
    }

    /**
     * Works out whether anything can be bought from the spec, or from the item when there is no
     * spec; with no stock it forces the quantity to 0 and disables the field.
     */
    private void refreshStock() {
        if (selectedSpec != null) {
            if (selectedSpec.getGoodtotalnum()
                    - selectedSpec.getGoodsalenum() <= 0) {
                buyNum = 0;
                numInput.setEnabled(false);
            } else
                numInput.setEnabled(true);
        } else {
            if (good.getGoodtotalnum() - good.getGoodsalenum() <= 0) {
                buyNum = 0;
                numInput.setEnabled(false);
            } else
                numInput.setEnabled(true);
        }
        // Writing the field sends the value through the watcher, which clamps it when stock
        // exists; the direct refreshPrice below still covers the sold-out case, where the watcher
        // returns early.
        numInput.setText("" + buyNum);
        refreshPrice();
    }

    /**
     * Total equals unit price or unit points times buyNum; for example, unit price 12.5 and
     * quantity 3 show 37.5 through TimeUtils.formatAmount.
     */
    private void refreshPrice() {
        if (selectedSpec != null) {
            if (payType == 1) {// 现金商品
                priceView.setText("价格："
                        + TimeUtils.formatAmount(selectedSpec.getGoodspecprice()
                        * buyNum) + "元");
            } else {// 积分兑换
                priceView.setText("需要积分："
                        + TimeUtils.formatAmount(selectedSpec.getGoodscore()
                        * buyNum));
            }

            // A negative sold count is shown as 0 sold, and the whole total as remaining.
            if (selectedSpec.getGoodsalenum() < 0) {
                saleNumView.setText("已销售：0");
                surplusView.setText("剩余："
                        + (selectedSpec.getGoodtotalnum()));
            } else {
                saleNumView.setText("已销售："
                        + (selectedSpec.getGoodsalenum()));
                surplusView.setText("剩余："
                        + (selectedSpec.getGoodtotalnum() - selectedSpec
                        .getGoodsalenum()));
            }

        } else {

            if (payType == 1) {// 现金商品
                priceView.setText("价格："
                        + TimeUtils.formatAmount(good.getGoodprice() * buyNum)
                        + "元");
            } else {// 积分兑换
                priceView.setText("需要积分："
                        + TimeUtils.formatAmount(good.getGoodscore() * buyNum));
            }

            if (good.getGoodsalenum() < 0) {
                saleNumView.setText("已销售：0");
                surplusView
                        .setText("剩余：" + (good.getGoodtotalnum()));
            } else {
                saleNumView.setText("已销售：" + (good.getGoodsalenum()));
                surplusView
                        .setText("剩余："
                                + (good.getGoodtotalnum() - good
                                .getGoodsalenum()));
            }

        }
    }

    /**
     * 把规格id串换成对应的规格值名称
     */
    private void bindSpecNames() {
        // Each spec detail maps one gsdid to a value name; a price entry's gsdids lists the detail
        // ids joined by commas.
        List<GoodSpecDetail> specDetList = good.getGoodspecdetailList();
        if (specPrices == null) {
            return;
        }
        for (GoodSpecPrice detail : specPrices) {
            String ids = detail.getGsdids();
            // terms keeps the order of ids in gsdids, so with ids "3,7" and details 3 named Red
            // and 7 named XL the result is "Red,XL".
            String[] ars = ids.split(",");
            String[] terms = new String[ars.length];
            for (GoodSpecDetail gsd : specDetList) {
                // The substring test only pre-filters; the exact per-id equals below decides which
                // slot gets the name.
                if (ids.contains(gsd.getGsdid() + "")) {
                    for (int i = 0; i < ars.length; i++) {
                        String id = ars[i];
                        if (id.equals(gsd.getGsdid() + "")) {
                            terms[i] = gsd.getGoodspecvalue();
                            break;
                        }
                    }
                }
            }
            // The string is rewritten only when the first id resolved to a name; otherwise gsdids
            // keeps its ids.
            if (!TextUtils.isEmpty(terms[0])) {
                String ary = "";
                for (String s : terms) {
                    ary += s + ",";
                }
                // Drops the trailing comma the loop left behind.
                detail.setGsdids(ary.substring(0, ary.length() - 1));
            }
        }

    }

    /**
     * 查询商品详情
     */
    private void requestGoodDetail() {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("goodid", "" + goodId));
        // Tag 4: the reply either fills good and binds the screen or closes it.
        post("mall/goodDetail", pairs, 4);
    }

    /**
     * Tag 3: fetches the coupons and red packets the user may apply to this seller's item, sent
     * with the item's memberid.
     */
    private void requestBouponList() {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
        pairs.add(new BasicNameValuePair("memberid", good.getMemberid() + ""));
        post("mall/bouponList", pairs, 3, false);
    }

    /*
     * 加入购物车
     * method#addtocar
     * 参数：
     * phonenum
     * goodid
     * goodname 商品名称
     * goodimgurl 图片
     * goodspecid 规格id
     * goodspecnames 规格名称
     * paytype
     * ordernum
     * goodprice 商品单价
     * goodscore 商品积分
     */
    private void addToCart() {
        // Checks the item and then the chosen spec for exactly zero remaining before anything is
        // sent.
        if (good.getGoodtotalnum() - good.getGoodsalenum() == 0) {
            showToast("该商品已售罄");
            return;
        }
        if (selectedSpec != null
                && selectedSpec.getGoodtotalnum()
                - selectedSpec.getGoodsalenum() == 0) {
            showToast("该规格商品已售罄");
            return;
        }
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
        pairs.add(new BasicNameValuePair("goodid", good.getGoodid() + ""));
        pairs.add(new BasicNameValuePair("goodname", good.getGoodname()));
        if (good.getGoodimgList() != null && good.getGoodimgList().size() > 0)
            pairs.add(new BasicNameValuePair("goodimgurl", good.getGoodimgList()
                    .get(0).getGoodimgurl()));
        // Without a spec, neither goodspecid nor goodspecnames is sent; goodspecnames carries the
        // value names that bindSpecNames produced.
        if (selectedSpec != null) {
            pairs.add(new BasicNameValuePair("goodspecid", selectedSpec
                    .getGoodspecid() + ""));
            pairs.add(new BasicNameValuePair("goodspecnames", selectedSpec
                    .getGsdids()));
        }

        pairs.add(new BasicNameValuePair("paytype", payType + ""));
        pairs.add(new BasicNameValuePair("ordernum", buyNum + ""));
        // Unit price and unit points come from the chosen spec when there is one, else from the
        // item; the quantity travels separately as ordernum.
        if (selectedSpec != null) {
            pairs.add(new BasicNameValuePair("goodprice", selectedSpec
                    .getGoodspecprice() + ""));
            pairs.add(new BasicNameValuePair("goodscore", selectedSpec
                    .getGoodscore() + ""));
        } else {
            pairs.add(new BasicNameValuePair("goodprice", good.getGoodprice()
                    + ""));
            pairs.add(new BasicNameValuePair("goodscore", good.getGoodscore()
                    + ""));
        }

        // Discounts are sent only for cash orders, and only the first checked coupon and the first
        // checked red packet are added.
        if (payType != 0) {// 现金购买
            if (redbagBoupon != null && redbagBoupon.getBouponList() != null
                    && redbagBoupon.getBouponList().size() > 0) {
                // 判断是否使用优惠券
                for (Boupon b : redbagBoupon.getBouponList()) {
                    if (b.isChecked()) {
                        pairs.add(new BasicNameValuePair("memberbouponid", b
                                .getMemberbouponid() + ""));
                        break;
                    }
                }
            }

            if (redbagBoupon != null && redbagBoupon.getRedbagList() != null
                    && redbagBoupon.getRedbagList().size() > 0) {
                // 判断是否使用红包
                for (RedBag r : redbagBoupon.getRedbagList()) {
                    if (r.isChecked()) {
                        pairs.add(new BasicNameValuePair("memberredbagid", r
                                .getMemberredbagid()
                                + ""));
                        break;
                    }
                }
            }
        }

        // Tag 0: parseJsonWithTag shows a success toast whatever the reply holds.
        post("mall/addtocar", pairs, 0);
    }

    /**
     * Builds the same fields as addToCart but posts to the purchase endpoint; it is reached from
     * the confirm button in the trade dialog.
     */
    public void buyNow() {
        if (good.getGoodtotalnum() - good.getGoodsalenum() == 0) {
            showToast("该商品已售罄");
            return;
        }
        if (selectedSpec != null
                && selectedSpec.getGoodtotalnum()
                - selectedSpec.getGoodsalenum() == 0) {
            showToast("该规格商品已售罄");
            return;
        }
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
        pairs.add(new BasicNameValuePair("goodid", good.getGoodid() + ""));
        pairs.add(new BasicNameValuePair("goodname", good.getGoodname()));
        if (good.getGoodimgList() != null && good.getGoodimgList().size() > 0)
            pairs.add(new BasicNameValuePair("goodimgurl", good.getGoodimgList()
                    .get(0).getGoodimgurl()));
        if (selectedSpec != null) {
            pairs.add(new BasicNameValuePair("goodspecid", selectedSpec
                    .getGoodspecid() + ""));
            pairs.add(new BasicNameValuePair("goodspecnames", selectedSpec
                    .getGsdids()));
        }

        pairs.add(new BasicNameValuePair("paytype", payType + ""));
        pairs.add(new BasicNameValuePair("ordernum", buyNum + ""));
        if (selectedSpec != null) {
            pairs.add(new BasicNameValuePair("goodprice", selectedSpec
                    .getGoodspecprice() + ""));
            pairs.add(new BasicNameValuePair("goodscore", selectedSpec
                    .getGoodscore() + ""));
        } else {
            pairs.add(new BasicNameValuePair("goodprice", good.getGoodprice()
                    + ""));
            pairs.add(new BasicNameValuePair("goodscore", good.getGoodscore()
                    + ""));
        }

        if (payType != 0) {// 现金购买
            if (redbagBoupon != null && redbagBoupon.getBouponList() != null
                    && redbagBoupon.getBouponList().size() > 0) {
                // 判断是否使用优惠券
                for (Boupon b : redbagBoupon.getBouponList()) {
                    if (b.isChecked()) {
                        pairs.add(new BasicNameValuePair("memberbouponid", b
                                .getMemberbouponid() + ""));
                        break;
                    }
                }
            }

            if (redbagBoupon != null && redbagBoupon.getRedbagList() != null
                    && redbagBoupon.getRedbagList().size() > 0) {
                // 判断是否使用红包
                for (RedBag r : redbagBoupon.getRedbagList()) {
                    if (r.isChecked()) {
                        pairs.add(new BasicNameValuePair("memberredbagid", r
                                .getMemberredbagid()
                                + ""));
                        break;
                    }
                }
            }
        }

        // Tag 2: an empty reply shows a failure toast, and any other reply shows success and
        // closes the screen.
        post("mall/buy", pairs, 2);
    }

    @Override
    public boolean parseJsonWithTag(String response, boolean isOffline, Object tag) {
        // Each branch handles the reply of the request posted with that tag; all of them except a
        // failed purchase fall through to the base class handler.
        if (Integer.valueOf(0) == tag) {
            showToast("添加到购物车成功");
        } else if (Integer.valueOf(1) == tag) {
            if (response == null)
                showToast("查询积分失败");
            else {
                JSONObject jo = JSON.parseObject(response);
                // Stored in myScore and shown next to the price.
                myScore = jo.getIntValue("score");
                myScoreView.setText("我的积分：" + myScore);
            }
        } else if (Integer.valueOf(2) == tag) {
            if (TextUtils.isEmpty(response)) {
                showToast("购买失败");
                // A failed purchase returns false here without calling the base class handler.
                return false;
            }
            showToast("购买成功，快去订单列表中看看吧");
            finish();
        } else if (Integer.valueOf(3) == tag) {
            if (!TextUtils.isEmpty(response)) {
                // Both lists are rebuilt from this one reply; an empty reply hides both discount
                // sections.
                redbagBoupon = JSON.parseObject(response, RedbagBoupon.class);
                showBouponList();
                showRedbagList();
            } else {
                useBouponLayout.setVisibility(View.GONE);
                useRedbagLayout.setVisibility(View.GONE);
            }
        } else if (Integer.valueOf(4) == tag) {
            if (TextUtils.isEmpty(response)) {
                showToast("查询商品详情失败，请重试。");
                finish();
            } else {
                good = JSON.parseObject(response, Good.class);
                // The detail request leads here, so bindGood runs only once good exists.
                bindGood();
            }
        }
        return super.parseJsonWithTag(response, isOffline, tag);
    }

    /**
     * Hides the coupon section when there are no coupons; otherwise it clears every selection and
     * attaches a fresh adapter.
     */
    private void showBouponList() {
        if (redbagBoupon == null || redbagBoupon.getBouponList() == null
                || redbagBoupon.getBouponList().size() <= 0) {
            useBouponLayout.setVisibility(View.GONE);
            return;
        } else
            useBouponLayout.setVisibility(View.VISIBLE);
        // 取消选择
        for (Boupon bp : redbagBoupon.getBouponList()) {
            bp.setIsChecked(false);
        }
        bouponAdapter = new BouponAdapter(this, redbagBoupon.getBouponList());
        // The coupon adapter takes the red packet adapter's listener type; choosing a coupon
        // unchecks all red packets and hands the list back to redbagAdapter so it redraws.
        bouponAdapter.setListener(new RedBagAdapter2.RedBagSelectListener() {

            @Override
            public void onSelected() {
                // 选择优惠券后，不能使用红包
                if (redbagBoupon.getRedbagList() != null
                        && redbagBoupon.getRedbagList().size() > 0) {
                    for (RedBag rb : redbagBoupon.getRedbagList()) {
                        rb.setIsChecked(false);
                    }
                    redbagAdapter.setRedBags(redbagBoupon.getRedbagList());
                }
            }
        });
        bouponList.setAdapter(bouponAdapter);
    }

    /**
     * Mirrors showBouponList for red packets, and parseJsonWithTag calls it right after that
     * method.
     */
    private void showRedbagList() {
        if (redbagBoupon == null || redbagBoupon.getRedbagList() == null
                || redbagBoupon.getRedbagList().size() <= 0) {
            useRedbagLayout.setVisibility(View.GONE);
            return;
        } else
            useRedbagLayout.setVisibility(View.VISIBLE);
        // 取消选择
        for (RedBag rb : redbagBoupon.getRedbagList()) {
            rb.setIsChecked(false);
        }
        redbagAdapter = new RedBagAdapter2(this, redbagBoupon.getRedbagList());
        // Choosing a red packet unchecks every coupon and pushes the list back to bouponAdapter so
        // the coupon list redraws.
        redbagAdapter.setListener(new RedBagAdapter2.RedBagSelectListener() {

            @Override
            public void onSelected() {
                // 选择红包后，不能使用优惠券
                if (redbagBoupon.getBouponList() != null
                        && redbagBoupon.getBouponList().size() > 0) {
                    for (Boupon b : redbagBoupon.getBouponList()) {
                        b.setIsChecked(false);
                    }
                    bouponAdapter.setBoupons(redbagBoupon.getBouponList());
                }
            }
        });
        redbagList.setAdapter(redbagAdapter);
    }

    @Override
    public void viewOnClick(View v) {
        super.viewOnClick(v);
        switch (v.getId()) {
            // Minus lowers buyNum even to 0; the watcher then turns "0" into "1", so the quantity
            // never goes below 1 while stock exists.
            case R.id.iv_mines:
                if (selectedSpec != null) {
                    if (selectedSpec.getGoodtotalnum()
                            - selectedSpec.getGoodsalenum() <= 0)
                        return;
                } else {
                    // good is null until the detail reply arrives
                    if (good == null || good.getGoodtotalnum() - good.getGoodsalenum() <= 0)
                        return;
                }
                buyNum--;
                numInput.setText("" + buyNum);
                break;
            // Plus may pass the stock; the watcher then clamps the written value back to what
            // remains.
            case R.id.iv_pules:
                if (selectedSpec != null) {
                    if (selectedSpec.getGoodtotalnum()
                            - selectedSpec.getGoodsalenum() <= 0)
                        return;
                } else {
                    // good is null until the detail reply arrives
                    if (good == null || good.getGoodtotalnum() - good.getGoodsalenum() <= 0)
                        return;
                }
                buyNum++;
                numInput.setText("" + buyNum);
                break;
            // Cart, trade and the cart icon all send a user without a login token to the login
            // screen instead.
            case R.id.btn_add2cart:
                if (TextUtils.isEmpty(UserSession.getInstance().getToken())) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else
                    addToCart();
                break;
            case R.id.btn_trade:
                if (TextUtils.isEmpty(UserSession.getInstance().getToken())) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else
                    showTradeDialog();
                break;
            case R.id.ib_right:
                if (TextUtils.isEmpty(UserSession.getInstance().getToken())) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else
                    startActivity(new Intent(this, CartActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 弹出商品交易确定框
     */
    private void showTradeDialog() {
        // A bottom sheet that sums up spec, quantity and price; only its confirm button calls
        // buyNow.
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_trade_cfdg);

        ImageView ivClose = (ImageView) dialog.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btnConfirm = (Button) dialog.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                buyNow();
                dialog.dismiss();
            }
        });

        TextView spec = (TextView) dialog.findViewById(R.id.spec);
        if (selectedSpec != null) {
            // Shows the spec value names produced by bindSpecNames.
            spec.setText("规格：" + selectedSpec.getGsdids());
        } else {
            spec.setText("规格：无");
        }
        TextView num = (TextView) dialog.findViewById(R.id.num);
        // Reads buyNum when the dialog opens; the dialog does not update if the quantity changes
        // later.
        num.setText("数量：" + buyNum);
        TextView priceDg = (TextView) dialog.findViewById(R.id.price);
        // This reuses the already formatted price label, which already starts with "价格：", so it
        // matches whatever refreshPrice last showed.
        priceDg.setText(priceView.getText().toString());

        dialog.show();

        // Window attributes are changed after show(), stretching the dialog to the display width
        // and pinning it to the bottom edge.
        WindowManager windowManager = dialog.getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        Point outSize = new Point();
        // Only the width is read into the Point; the height stays as the layout decides.
        outSize.x = display.getWidth();
        lp.width = outSize.x;
        lp.gravity = Gravity.BOTTOM;
        lp.y = 0;
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The slider auto-advances only while the screen is resumed.
        sliderLayout.startAutoCycle();
    }

    @Override
    public void onStop() {
        // Stopped before super.onStop so the slider is idle by the time the activity is fully
        // stopped.
        sliderLayout.stopAutoCycle();
        super.onStop();
    }


}
