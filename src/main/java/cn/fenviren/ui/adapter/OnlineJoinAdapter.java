/*
 * Renders OnlineJoin entries into online_item rows, recycling views through a holder. Each row
 * shows the name, a remark and a formatted join time. setRows replaces the backing list and
 * redraws, and positions serve as ids.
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
import cn.fenviren.mode.OnlineJoin;
import cn.fenviren.util.TimeUtils;

import java.util.List;

public class OnlineJoinAdapter  extends BaseAdapter {
	private Context context;
	private List<OnlineJoin> rows;
	
	public OnlineJoinAdapter(Context context, List<OnlineJoin> rows) {
        this.context = context;
        this.rows = rows;
    }
	
	@Override
    public int getCount() {
        return rows.size();
    }
	
	@Override
    public Object getItem(int position) {
        return getOnlineJoin(position);
    }
	
	public OnlineJoin getOnlineJoin(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OnlineJoinViewHolder holder;
		// Inflation and view lookup happen only for new rows; recycled rows reuse the holder from
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.online_item, null);
			holder = new OnlineJoinViewHolder();
			holder.joinTimeView = (TextView) convertView.findViewById(R.id.join_time);
			holder.joinNameView = (TextView) convertView.findViewById(R.id.join_name);
			holder.joinMobileView = (TextView) convertView.findViewById(R.id.join_mobile);
			holder.remarkView = (TextView) convertView.findViewById(R.id.remark);
			convertView.setTag(holder);
		} else {
			holder = (OnlineJoinViewHolder) convertView.getTag();
		}

		final OnlineJoin mode = getOnlineJoin(position);
		
		holder.joinNameView.setText("姓名：" + mode.getName());
		// A null or empty remark shows the placeholder text, so the field is never left blank.
		if(TextUtils.isEmpty(mode.getRemark())) {
			holder.remarkView.setText("备注：无");
		} else {
			holder.remarkView.setText("备注：" + mode.getRemark());
		}
		// jointime is handed to TimeUtils.friendlyTime with the pattern yyyyMMddHHmmss, so it is
		// expected as a 14-digit timestamp such as "20240105093000".
		holder.joinTimeView.setText("报名时间：" + TimeUtils.friendlyTime(mode.getJointime(), "yyyyMMddHHmmss"));
		
		return convertView;

	}	

	static class OnlineJoinViewHolder {
        TextView joinTimeView, joinNameView; 
        TextView joinMobileView, remarkView; 
    }
	
	/**
	 * Replaces the list reference rather than copying it, then notifies the view.
	 */
	public void setRows(List<OnlineJoin> rows) {
		this.rows = rows;
		notifyDataSetChanged();		
	}
}
