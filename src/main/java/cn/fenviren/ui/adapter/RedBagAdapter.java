/*
 * Renders RedBag entries into welfare_redbag_item rows through a view holder. Each row shows a
 * fixed type label, the valid date split into a date and a time, the formatted amount and a state
 * label. setRows swaps the list and redraws, and positions serve as ids.
 */
package cn.fenviren.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.mode.RedBag;
import cn.fenviren.util.TimeUtils;

import java.util.List;

public class RedBagAdapter extends BaseAdapter {
	private Context context;
	private List<RedBag> rows;

	public RedBagAdapter(Context context, List<RedBag> items) {
		this.context = context;
		this.rows = items;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return getRedBag(position);
	}

	public RedBag getRedBag(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		RedBagViewHolder holder;
		// Views are inflated and looked up only for new rows; recycled rows take their holder from
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.welfare_redbag_item, null);
			holder = new RedBagViewHolder();
			holder.typeView = (TextView) convertView.findViewById(R.id.type);
			holder.dateView = (TextView) convertView.findViewById(R.id.time);
			holder.hourView = (TextView) convertView.findViewById(R.id.time_hour);
			holder.valueView = (TextView) convertView.findViewById(R.id.value);
			holder.statusView = (TextView) convertView.findViewById(R.id.status);
			convertView.setTag(holder);
		} else {
			holder = (RedBagViewHolder) convertView.getTag();
		}

		RedBag mode = getRedBag(position);
		
		holder.typeView.setText("红包");
		// validdate is read as compact digits and needs at least 8 characters; for example,
		// "20240105" becomes "2024-01-05".
		holder.dateView.setText(mode.getValiddate().substring(0, 4) + "-" + 
									mode.getValiddate().substring(4, 6) + "-" + 
									mode.getValiddate().substring(6, 8));
		// The time is shown only when all 14 characters are present, for example "20240105093000"
		// gives "09:30:00"; otherwise hourView is emptied.
		if(mode.getValiddate().length() > 13) {
			holder.hourView.setText(mode.getValiddate().substring(8, 10) + ":" + 
					mode.getValiddate().substring(10, 12) + ":" + 
					mode.getValiddate().substring(12, 14));			
		} else {
			holder.hourView.setText("");
		}
		
        // The amount is formatted by TimeUtils.formatAmount and prefixed with "" to make it a
        // String.
        holder.valueView.setText("" + TimeUtils.formatAmount(mode.getRedbagamt()));

        // State 0 and state 2 have their own labels; every other value, including unexpected ones,
        // shows the used label.
        if(mode.getRedbagstate() == 0) 
        	holder.statusView.setText("未使用");
        else if(mode.getRedbagstate() == 2) 
        	holder.statusView.setText("已冻结");
        else
        	holder.statusView.setText("已使用");
        		

		return convertView;

	}

	static class RedBagViewHolder {
		TextView typeView, dateView, valueView, statusView, hourView;
	}

	/**
	 * Stores the given list reference and requests a redraw.
	 */
	public void setRows(List<RedBag> rows) {
		this.rows = rows;
		notifyDataSetChanged();
	}
	
	
}
