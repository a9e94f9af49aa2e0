/*
 * Lists goods with an image, name, price and sold count. Taps on each row's add-to-cart button are
 * forwarded to an OnBuyClickListener. The price label depends on payType: 0 shows the score price,
 * and any other value shows the money price. setPayType and setBuyListener only store values, so
 * they affect rows bound afterwards. setGoods swaps the list and redraws.
 */
package cn.fenviren.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.update.ImageLoader;
import cn.fenviren.mode.Good;
import cn.fenviren.util.TimeUtils;

import java.util.List;

public class GoodsAdapter extends BaseAdapter {
	/**
	 * 0, the default, selects score pricing; any other value selects money pricing.
	 */
	private int payType=0;
	private Context context;
	private List<Good> goods;
	private OnBuyClickListener buyListener;
	
	@Override
	public Object getItem(int position) {
		return getGood(position);
	}

	public GoodsAdapter(Context context, List<Good> rows) {
		this.context = context;
		this.goods = rows;
	}

	public void setPayType(int payType){
		this.payType=payType;
	}
	
	public void setBuyListener(OnBuyClickListener listener) {
		buyListener = listener;
	}

	@Override
	public int getCount() {
		return goods.size();
	}

	public Good getGood(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		GoodsHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate( R.layout.goods_item,null);
			holder = new GoodsHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.img);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.priceText = (TextView) convertView.findViewById(R.id.price);
			holder.saleNumText = (TextView) convertView.findViewById(R.id.sale_num);
			holder.addToCartButton = (Button) convertView.findViewById(R.id.btn_add2cart);
			convertView.setTag(holder);
		} else {
			holder = (GoodsHolder) convertView.getTag();
		}
		Good good = getGood(position);
		
		// A good with no images gets the default drawable, so a recycled row does not keep another
		// good's picture.
		if (good.getGoodimgList().size() > 0)
			ImageLoader.displayImage(context, holder.image, good.getGoodimgList().get(0).getGoodimgurl());
		else
			holder.image.setImageResource(R.drawable.default_img);
		holder.nameText.setText(good.getGoodname());
		
		// Both amounts go through TimeUtils.formatAmount before the unit text is appended.
		if(payType==0)
			holder.priceText.setText(TimeUtils.formatAmount(good.getGoodscore()) + "积分/件");
		else
			holder.priceText.setText(TimeUtils.formatAmount(good.getGoodprice()) + "元/件");
		holder.saleNumText.setText("已售" + good.getGoodsalenum() + "件");
		

		// A new listener is attached on every bind. It replaces the one left on a recycled button,
		// so a tap reports the good now shown. Taps before setBuyListener is called do nothing.
		holder.addToCartButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(buyListener != null)
					buyListener.onBuy(getGood(position));
			}
		});
		
		return convertView;
	}

	public void setGoods(List<Good> rows) {
		this.goods = rows;
		notifyDataSetChanged();
	}

	static class GoodsHolder {
		ImageView image;
		TextView nameText;
		TextView priceText;
		TextView saleNumText;
		Button addToCartButton;
	}
	
	/**
	 * Implemented by the screen that handles the purchase; it receives the Good for the tapped
	 * row.
	 */
	public interface OnBuyClickListener {
		public void onBuy(Good good);
	}
}
