/*
 * Displays comments in el_comment_item rows with the author's nickname, avatar, comment text and a
 * relative time from TimeUtils. Tapping an avatar opens a UserInfoDialog for that comment's member
 * id; nothing else in the row reacts to touch.
 */
package cn.fenviren.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.mode.MyComment;
import cn.fenviren.update.ImageLoader;
import cn.fenviren.update.UserInfoDialog;
import cn.fenviren.util.TimeUtils;

import java.util.List;

public class CommentAdapter extends BaseAdapter{
	
	private List<MyComment> comments;
	private Context context;
	
	public CommentAdapter(Context context,List<MyComment> rows){
		this.context = context;
		comments = rows;
	}
	
	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return getComment(position);
	}
	
	public MyComment getComment(int position){
		
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.el_comment_item, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView)convertView.findViewById(R.id.img_header);
			holder.content = (TextView)convertView.findViewById(R.id.comment_content);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.time = (TextView)convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		MyComment comment = getComment(position);
		
		holder.name.setText(comment.getNickname());
		holder.content.setText(comment.getCommentcontent());
		
		// The comment time is parsed with the pattern yyyyMMddHHmmss, so the data must use that
		// 14-digit layout for friendlyTime to turn it into relative text.
		holder.time.setText(TimeUtils.friendlyTime(comment.getCommenttime(), "yyyyMMddHHmmss"));
		
		ImageLoader.displayImage(context, holder.avatar, comment.getHeadimgurl());
		
		// The comment is read again by position at tap time, so after setComments the dialog shows
		// the author at that position in the new list. Each bind replaces the listener, so
		// recycled rows do not keep an old one.
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserInfoDialog userInfoDialog = new UserInfoDialog(context,getComment(position).getMemberid());
				userInfoDialog.show();
			}
		});
		
		return convertView;
	}
	
	/**
	 * Replaces the list reference and triggers a redraw. The list passed in is used as is, so
	 * later edits made to it from outside appear only after another notifyDataSetChanged.
	 */
	public void setComments(List<MyComment> comments){
		this.comments = comments;
		notifyDataSetChanged();
	}
	
	static class ViewHolder{
		TextView name;
		TextView content;
		ImageView avatar;
		TextView time;
		
	}
}
