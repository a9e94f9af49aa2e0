/*
 * Lists score records, each row showing a date, the record type text and the score. Widgets are
 * cached in an IntegralHolder kept in the view tag. setIntegrals swaps the list and redraws.
 */
package cn.fenviren.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.mode.Integral;

import java.util.List;

public class IntegralAdapter extends BaseAdapter {

	private Context context;
	private List<Integral> integrals;

	@Override
	public Object getItem(int position) {
		return getIntegral(position);
	}

	public IntegralAdapter(Context context, List<Integral> rows) {
		this.context = context;
		integrals = rows;
	}

	@Override
	public int getCount() {
		return integrals.size();
	}

	public Integral getIntegral(int position) {
		return integrals.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the record's sdid, not its position, so callers of getItemId receive the
		// record id.
		return integrals.get(position).getSdid();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		IntegralHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.integral_item, null);
			holder = new IntegralHolder();
			holder.timeText = (TextView) convertView.findViewById(R.id.time);
			holder.typeText = (TextView) convertView.findViewById(R.id.getType);
			holder.scoreText = (TextView) convertView.findViewById(R.id.integral);
			convertView.setTag(holder);
		} else {
			holder = (IntegralHolder) convertView.getTag();
		}
		Integral integral = getIntegral(position);
        String time;
        // Uses updatetime when it is non-empty, otherwise createtime. The first eight characters
        // are split as year, month and day and joined with dots, so YYYYMMDDhhmmss becomes
        // YYYY.MM.DD. The chosen string needs at least eight characters, or substring throws.
        if(!TextUtils.isEmpty(integral.getUpdatetime())){
		     time=integral.getUpdatetime().substring(0, 4)+"."+integral.getUpdatetime().substring(4, 6)+"."+integral.getUpdatetime().substring(6, 8);
        }else {
             time=integral.getCreatetime().substring(0, 4)+"."+integral.getCreatetime().substring(4, 6)+"."+integral.getCreatetime().substring(6, 8);
        }
		holder.timeText.setText(time);
		holder.typeText.setText(integral.getSdtypestr());
		// Concatenating with an empty string turns the score into text.
		holder.scoreText.setText((integral.getScore()) + "");

		return convertView;
	}

	public void setIntegrals(List<Integral> rows) {
		integrals = rows;
		notifyDataSetChanged();
	}

	static class IntegralHolder {
		TextView timeText;
		TextView typeText;
		TextView scoreText;
	}
}
