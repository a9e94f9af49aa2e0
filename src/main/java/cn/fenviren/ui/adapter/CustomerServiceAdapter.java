/*
 * Shows customer feedback messages in cs_list_item rows, each with its text and creation time,
 * plus the service reply and reply time when the message has one. Time strings are cut into fixed
 * character ranges rather than parsed, so each one must hold at least 12 digits in year, month,
 * day, hour, minute order.
 */
package cn.fenviren.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.mode.CSMode;
import cn.fenviren.mode.FbReply;

import java.util.List;

public class CustomerServiceAdapter extends BaseAdapter{
	
	private List<CSMode> csModes;
	private Context context;
	
	public CustomerServiceAdapter(Context context, List<CSMode> rows){
		this.context = context;
		csModes = rows;
	}
	
	@Override
	public int getCount() {
		return csModes.size();
	}

	@Override
	public Object getItem(int position) {
		
		return getCsMode(position);
	}
	
	public CSMode getCsMode(int position){
		return csModes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.cs_list_item, null);
			holder = new ViewHolder();
			holder.content = (TextView)convertView.findViewById(R.id.content);
			holder.time = (TextView)convertView.findViewById(R.id.time);
			holder.replyTime = (TextView)convertView.findViewById(R.id.reply_time);
			holder.replyContent = (TextView)convertView.findViewById(R.id.reply_content);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		CSMode csMode = getCsMode(position);
		holder.content.setText(csMode.getContent());
		// Characters 0-3, 4-5, 6-7, 8-9 and 10-11 become year, month, day, hour and minute, giving
		// YYYY-MM-DD HH:mm. Anything from character 12 on is dropped, and a string shorter than 12
		// characters throws StringIndexOutOfBoundsException.
		holder.time.setText(csMode.getCreatetime().substring(0, 4)+"-"+csMode.getCreatetime().substring(4, 6)
				+"-"+csMode.getCreatetime().substring(6, 8)+" "+csMode.getCreatetime().substring(8, 10)
				+":"+csMode.getCreatetime().substring(10, 12));
		
		// Both reply views are shown or hidden together on every bind, because a recycled row may
		// come from a message whose reply state differs.
		if(csMode.getFeedbackreply()!=null){
			holder.replyContent.setVisibility(View.VISIBLE);
			holder.replyTime.setVisibility(View.VISIBLE);
			FbReply fbReply = csMode.getFeedbackreply();
			holder.replyContent.setText(fbReply.getContent());
			// The reply time uses the same 12-character slicing as the message time, with the
			// service-reply label placed in front.
			holder.replyTime.setText("客服回复："+fbReply.getCreatetime().substring(0, 4)+"-"+fbReply.getCreatetime().substring(4, 6)
					+"-"+fbReply.getCreatetime().substring(6, 8)+" "+fbReply.getCreatetime().substring(8, 10)
					+":"+fbReply.getCreatetime().substring(10, 12));
		}else {
			holder.replyContent.setVisibility(View.GONE);
			holder.replyTime.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	static class ViewHolder{
		TextView time;
		TextView content;
		TextView replyTime;
		TextView replyContent;
	}
	
	public void setCsModes(List<CSMode> rows){
		this.csModes = rows;
		notifyDataSetChanged();
	}
}
