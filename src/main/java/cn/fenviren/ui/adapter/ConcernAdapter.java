/*
 * Lists users in myconcern_item rows with a nickname, a sex icon, a signature, an avatar and a
 * follow button whose label and icon depend on the user's relate state. Button presses go to
 * OnConcernListener as follow or unfollow calls carrying the member id. The adapter never changes
 * the relate state itself, so the owner must update the data and call setUsers before the button
 * switches.
 */
package cn.fenviren.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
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

public class ConcernAdapter extends BaseAdapter{
	
	private List<UserInfo> users;
	private Context context;
	private OnConcernListener listener;
	
	public ConcernAdapter(Context context, List<UserInfo> rows){
		this.context = context;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.myconcern_item, null);
			holder = new ViewHolder();
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.sign = (TextView)convertView.findViewById(R.id.sign);
			holder.button = (Button)convertView.findViewById(R.id.btn_add);
			holder.img = (ImageView)convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		UserInfo userInfo = getUser(position);
		
		holder.name.setText("昵称："+userInfo.getNickname());
		// The signature label is always shown, and the signature is appended only when it is
		// non-empty, so a null signature never prints as text.
		holder.sign.setText(TextUtils.isEmpty(userInfo.getSignature())?"个性签名：":"个性签名："+userInfo.getSignature());
		ImageLoader.displayImage(context, holder.img, userInfo.getHeadimgurl());
		
		// A sex value of 1 puts the female icon to the right of the name; all other values use the
		// male icon.
		if(userInfo.getSex()==1){
			holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.female, 0);
		} else{
			holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.male, 0);
		}
		
		// State 0 shows an add-follow button with the green add icon, state 1 shows a
		// cancel-follow button with the green cancel icon, and state 2 hides the button.
		if(userInfo.getRelateState()==0){
			holder.button.setVisibility(View.VISIBLE);
			holder.button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.add_friend_green, 0, 0, 0);
			holder.button.setText("加关注");
		}else if(userInfo.getRelateState()==1){
			holder.button.setVisibility(View.VISIBLE);
			holder.button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cancel_friend_green, 0, 0, 0);
			holder.button.setText("取消关注");
		}else if(userInfo.getRelateState()==2){
			holder.button.setVisibility(View.GONE);
		}
		
		// The state is read again by position when the button is pressed, so the call matches the
		// data at press time rather than at bind time. State 2 sends nothing, and without a
		// listener the press is ignored.
		holder.button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null){
					if(getUser(position).getRelateState()==0){
						listener.onFollow(getUser(position).getMemberid());
					}else if(getUser(position).getRelateState()==1){
						listener.onUnfollow(getUser(position).getMemberid());
					}else if(getUser(position).getRelateState()==2){
						//状态为2时不做处理
					}
				}
			}
		});
		
		return convertView;
	}
	
	public void setUsers(List<UserInfo> rows){
		this.users = rows;
		notifyDataSetChanged();
	}
	
	public interface OnConcernListener{
		/** 关注 */
		public void onFollow(long memberId);
		/** 取消关注 */
		public void onUnfollow(long memberId);
	}
	
	public void setListener(OnConcernListener listener){
		this.listener = listener;
	}
	
	static class ViewHolder {
		TextView name;
		TextView sign;
		Button button;
		ImageView img;
	}
	
}
