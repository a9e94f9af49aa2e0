/*
 * Lists group members with avatar, name and a review-status button. The button's text and enabled
 * state come from mjstate and from whether the viewer is the leader. For a leader, state 0 leaves
 * the button enabled, and a tap forwards the member to OnMemberCheckListener. Other rows disable
 * the button so it only shows the status. setLeader only stores the flag, while setCheckListener
 * also refreshes the list.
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
import cn.fenviren.mode.Member;

import java.util.List;

public class MemberAdapter extends BaseAdapter {
	
	/**
	 * Switches getView between the leader's review controls and the plain status display.
	 */
	private boolean isLeader = false;
	private Context context;
	private List<Member> members;
	private OnMemberCheckListener checkListener;
	
	@Override
	public Object getItem(int position) {
		return getMember(position);
	}

	public MemberAdapter(Context context, List<Member> members) {
		this.context = context;
		this.members = members;
	}

	@Override
	public int getCount() {
		return members.size();
	}

	public Member getMember(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		MemberHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate( R.layout.member_item,null);
			holder = new MemberHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.img_header);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.checkButton = (Button) convertView.findViewById(R.id.btn_check);
			convertView.setTag(holder);
		} else {
			holder = (MemberHolder) convertView.getTag();
		}
		Member member = getMember(position);
		
		ImageLoader.displayImage(context, holder.image, member.getHeadimgurl());
		holder.nameText.setText(member.getNickname());

		 if(isLeader) {
			 // State 0 gets an enabled review button. State 1 and any other value get a disabled
			 // button with the passed or not-passed label.
			 if(member.getMjstate() == 0) {
				 holder.checkButton.setEnabled(true);
				 holder.checkButton.setText("审核");
			 }
			 else if(member.getMjstate() == 1) {
				 holder.checkButton.setEnabled(false);
				 holder.checkButton.setText("审核通过");
			 }
			 else {
				 holder.checkButton.setEnabled(false);
				 holder.checkButton.setText("审核未通过");
			 }
			 // The listener is set on every leader row. A disabled button does not deliver clicks,
			 // so only state-0 rows reach onCheck.
			 holder.checkButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(checkListener != null)
						checkListener.onCheck(getMember(position));
				}
			});
		 } else {
			 // For non-leaders the button is always disabled and shows one of three status labels
			 // based on the same mjstate values.
			 holder.checkButton.setEnabled(false);
			 
			 if(member.getMjstate() == 0)
				 holder.checkButton.setText("正在审核");
			 else if(member.getMjstate() == 1)
				 holder.checkButton.setText("审核通过");
			 else
				 holder.checkButton.setText("审核未通过");
		 }
		
		return convertView;
	}

	/**
	 * Call before the list renders, or refresh it afterwards, since this setter does not call
	 * notifyDataSetChanged.
	 */
	public void setLeader(boolean isLeader) {
		this.isLeader = isLeader;
	}
	
	public void setCheckListener(OnMemberCheckListener listener) {
		this.checkListener = listener;
		// Redrawing rebinds the rows, so click handlers are attached to them.
		notifyDataSetChanged();
	}

	static class MemberHolder {
		ImageView image;
		TextView nameText;
		Button checkButton;
	}
	
	/**
	 * Implemented by the screen that performs the review; it receives the Member whose button was
	 * tapped.
	 */
	public interface OnMemberCheckListener {
		public void onCheck(Member member);
	}
}
