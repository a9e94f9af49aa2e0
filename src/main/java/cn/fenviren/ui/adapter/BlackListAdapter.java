/*
 * Shows blocked users in black_list_item rows with a nickname, a sex icon, an avatar loaded
 * through ImageLoader and a recover button. The adapter never changes the list itself. A press on
 * the button only reports the user's member id to the OnRecoverListener, and the rows change only
 * when the caller passes a new list to setUsers.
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
import cn.fenviren.mode.UserInfo;
import cn.fenviren.update.ImageLoader;

import java.util.List;

public class BlackListAdapter extends BaseAdapter{
	
	private List<UserInfo> users;
	private Context context;
	/**
	 * Optional; while it is null the recover button does nothing.
	 */
	private OnRecoverListener listener;
	
	public BlackListAdapter(Context context,List<UserInfo> rows){
		this.context =context;
		users = rows;
	}
	
	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		
		return getUser(position);
	}
	
	public UserInfo getUser(int position){
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.black_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.avatar = (ImageView)convertView.findViewById(R.id.img);
			holder.sex = (ImageView)convertView.findViewById(R.id.sex);
			holder.recoverButton = (Button)convertView.findViewById(R.id.btn_recover);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		UserInfo userInfo = getUser(position);
		holder.name.setText("昵称："+userInfo.getNickname());
		// A sex value of 1 selects the female icon; every other value, including 0 or unknown
		// codes, shows the male icon.
		if(userInfo.getSex()==1){
			holder.sex.setImageResource(R.drawable.female);
		}else {
			holder.sex.setImageResource(R.drawable.male);
		}
		ImageLoader.displayImage(context, holder.avatar, userInfo.getHeadimgurl());
		// A new listener is attached on every bind so a recycled row never keeps the previous
		// row's handler; the user is looked up by position when pressed, so the id comes from the
		// list held at that moment.
		holder.recoverButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onRecover(getUser(position).getMemberid());
				}
			}
		});
		return convertView;
	}
	
	public void setUsers(List<UserInfo> rows){
		this.users = rows;
		notifyDataSetChanged();
	}
	

	public void setListener(OnRecoverListener listener){
		this.listener = listener;
	}
	
	public interface OnRecoverListener{
		public void onRecover(long memberid);
	}
	
	static class ViewHolder{
		TextView name;
		ImageView avatar;
		ImageView sex;
		Button recoverButton;
	}
}
