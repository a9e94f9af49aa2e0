/*
 * Adapts a list of coupons to welfare_item rows, showing start and end times, face value, a status
 * label and the coupon image. Rows are recycled through a ViewHolder stored in the view tag. Only
 * unused coupons (state 0) show the QR code tip and pass their member coupon id to the registered
 * listener when the image is tapped. updateBouponList swaps in a new list and refreshes.
 */
package cn.fenviren.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.mode.Boupon;
import cn.fenviren.update.ImageLoader;
import cn.fenviren.util.TimeUtils;

import java.util.List;

public class BouponAdapter2 extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, not copied, so changes the caller makes to the list show up at the next
	 * refresh.
	 */
	private List<Boupon> bouponList;

	/**
	 * May be null; taps are then ignored.
	 */
	private OnBouponClickListener clickListener;

	public BouponAdapter2(Context context, List<Boupon> rows) {
		this.context = context;
		this.bouponList = rows;
	}

	public void setOnBouponClickListener(OnBouponClickListener listener) {
		this.clickListener = listener;
	}

	@Override
	public int getCount() {
		return bouponList.size();
	}

	@Override
	public Object getItem(int position) {
		return getBoupon(position);
	}

	public Boupon getBoupon(int position) {
		return bouponList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids are not stable across list updates.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The row is inflated with a null parent, so layout params from the root of welfare_item
		// are not applied.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.welfare_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.img);
			holder.startTimeView = (TextView) convertView
					.findViewById(R.id.start_time);
			holder.endTimeView = (TextView) convertView
					.findViewById(R.id.end_time);
			holder.valueView = (TextView) convertView.findViewById(R.id.value);
			holder.statusView = (TextView) convertView
					.findViewById(R.id.status);
			holder.qrcodeTipView = (TextView) convertView
					.findViewById(R.id.qrcode_tip);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Boupon boupon = getBoupon(position);
		// A non-empty start date must have at least 14 characters, or substring throws;
		// yyyyMMddHHmmss is shown as yyyy-MM-dd HH:mm:ss.
		if (TextUtils.isEmpty(boupon.getStartdate())) {
			holder.startTimeView.setText("开始时间：无");
		} else {
			holder.startTimeView.setText("开始时间："
					+ boupon.getStartdate().substring(0, 4) + "-"
					+ boupon.getStartdate().substring(4, 6) + "-"
					+ boupon.getStartdate().substring(6, 8) + " "
					+ boupon.getStartdate().substring(8, 10) + ":"
					+ boupon.getStartdate().substring(10, 12) + ":"
					+ boupon.getStartdate().substring(12, 14));
		}

		// The end date follows the same 14-character rule and format as the start date.
		if (TextUtils.isEmpty(boupon.getValiddate())) {
			holder.endTimeView.setText("结束时间：无");
		} else {
			holder.endTimeView.setText("结束时间："
					+ boupon.getValiddate().substring(0, 4) + "-"
					+ boupon.getValiddate().substring(4, 6) + "-"
					+ boupon.getValiddate().substring(6, 8) + " "
					+ boupon.getValiddate().substring(8, 10) + ":"
					+ boupon.getValiddate().substring(10, 12) + ":"
					+ boupon.getValiddate().substring(12, 14));
		}

		holder.valueView.setText("面值"
				+ TimeUtils.formatAmount(boupon.getBouponamt()));
		// States 0, 1, 3 and 4 have labels; any other value, including 2, shows the unknown label.
		if (boupon.getBouponstate() == 0L) {
			holder.statusView.setText("未使用");
		} else if (boupon.getBouponstate() == 1L) {
			holder.statusView.setText("已使用");
		} else if (boupon.getBouponstate() == 3L) {
			holder.statusView.setText("未到使用期");
		} else if (boupon.getBouponstate() == 4L) {
			holder.statusView.setText("已过期");
		} else {
			holder.statusView.setText("未知");
		}

		ImageLoader.displayImage(context, holder.imageView,
				boupon.getBouponimg());

		// 只有未使用的显示页面的小字
		if (boupon.getBouponstate() == 0L) {
			holder.qrcodeTipView.setVisibility(View.VISIBLE);
			holder.imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						// The id is turned into a string by concatenation, so a null id arrives as
						// the text "null".
						clickListener.onBouponClick("" + boupon.getMemberbouponid());
					}
				}
			});
		} else {
			holder.qrcodeTipView.setVisibility(View.GONE);
			holder.imageView.setOnClickListener(null);
		}
		return convertView;
	}

	/**
	 * Replaces the reference instead of copying, then redraws every visible row.
	 */
	public void updateBouponList(List<Boupon> rows) {
		this.bouponList = rows;
		notifyDataSetChanged();
	}

	/**
	 * Caches the row's views so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView imageView;
		TextView startTimeView;
		TextView endTimeView;
		TextView valueView;
		TextView statusView;
		TextView qrcodeTipView;
	}

	/**
	 * Implemented by the screen that shows a coupon's code when an unused coupon is tapped.
	 */
	public interface OnBouponClickListener {

		public void onBouponClick(String bouponId);
	}
}
