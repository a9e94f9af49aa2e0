/*
 * Lists coupons in boupon_item rows with face value, expiry and a checkbox, tracking selection in
 * each Boupon's isChecked flag. A tap that checks a box clears the flag on every coupon in the
 * list, sets it on the tapped one, redraws all rows and notifies the RedBagSelectListener.
 * Unchecking only clears that coupon's flag and sends no notice.
 */
package cn.fenviren.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.mode.Boupon;

import java.util.List;

public class BouponAdapter extends BaseAdapter{
	
	private List<Boupon> boupons;
	private Context context;
	private RedBagAdapter2.RedBagSelectListener listener;
	
	public void setListener(RedBagAdapter2.RedBagSelectListener listener){
		this.listener = listener;
	}
	
	public BouponAdapter(Context context,List<Boupon> boupons){
		this.context = context;
		this.boupons = boupons;
	}
	
	@Override
	public int getCount() {
		return boupons.size();
	}

	@Override
	public Object getItem(int position) {
		return getBoupon(position);
	}
	
	public Boupon getBoupon(int position){
		return boupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.boupon_item, null);
			holder = new ViewHolder();
			holder.amount = (TextView)convertView.findViewById(R.id.bouponamt);
			holder.validDate = (TextView)convertView.findViewById(R.id.validate);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.use_boupon);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		final Boupon boupon = getBoupon(position);
		
		holder.amount.setText("面值："+boupon.getBouponamt());
		// The expiry string must hold at least 8 characters in year, month, day digit order. Its
		// first four characters become the year, the next two the month and the next two the day;
		// a shorter string throws StringIndexOutOfBoundsException.
		holder.validDate.setText("有效期至："+boupon.getValiddate().substring(0, 4)+"年"
									+boupon.getValiddate().substring(4, 6)+"月"
									+boupon.getValiddate().substring(6, 8));
		
		// The listener is replaced before setChecked below, so restoring a recycled row's state
		// acts on this row's coupon, not on the one the view showed before.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked == boupon.isChecked()){ // a recycled row bound to its coupon, not a tap
					return;
				}
				if(isChecked){
					for(Boupon b:boupons){
						b.setIsChecked(false);
					}
					boupon.setIsChecked(true);
					notifyDataSetChanged();
					if(listener!=null){
						listener.onSelected();
					}
				}else {
					boupon.setIsChecked(false);
				}
			}
		});
		
		// The checkbox state always comes from the model flag, so scrolling cannot carry a checked
		// box over to a different coupon.
		holder.checkBox.setChecked(boupon.isChecked());
		
		return convertView;
	}
	
	public void setBoupons(List<Boupon> rows){
		this.boupons = rows;
		notifyDataSetChanged();
	}
	
	static class ViewHolder{
		TextView amount;
		TextView validDate;
		CheckBox checkBox;
	}
}
