/*
 * Renders ActShareJoin items as image cells in image_view layouts through a view holder. An item
 * with activityjoinid -1 is drawn as an add-photo cell on a transparent background. Other items
 * load their picture and show a play icon when they carry an mp4 video. setRows replaces the list
 * and redraws.
 */
package cn.fenviren.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.fenviren.R;
import cn.fenviren.update.ImageLoader;
import cn.fenviren.mode.ActShareJoin;

import java.util.List;

public class ShareJoinAdapter extends BaseAdapter {
	private Context context;
	private List<ActShareJoin> rows;

	public ShareJoinAdapter(Context context, List<ActShareJoin> images) {
		this.context = context;
		this.rows = images;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return getShareJoin(position);
	}

	public ActShareJoin getShareJoin(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ShareJoinViewHolder holder;
		// New cells are inflated and looked up once; recycled cells reuse the holder from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.image_view, null);
			holder = new ShareJoinViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
			holder.playIcon = (ImageView) convertView.findViewById(R.id.iv_play);
			convertView.setTag(holder);
		} else {
			holder = (ShareJoinViewHolder) convertView.getTag();
		}

		ActShareJoin shareJoin = getShareJoin(position);
		// The id -1 marks the add-photo placeholder, which hides the play icon and shows a local
		// drawable instead of a remote picture.
		if (shareJoin.getActivityjoinid() == -1) {
			// 0x00ffffff has a zero alpha byte, so the background is fully transparent.
			holder.imageView.setBackgroundColor(0x00ffffff);
			holder.imageView.setImageResource(R.drawable.add_photo);
			holder.playIcon.setVisibility(View.GONE);
		} else {
			holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.camera_bg));
			ImageLoader.displayImage(context, holder.imageView, shareJoin.getPicurl());
			// The suffix check is case-sensitive: "clip.mp4" shows the icon, while "clip.MP4" or
			// an empty URL hides it.
			if(!TextUtils.isEmpty(shareJoin.getVideourl()) && shareJoin.getVideourl().endsWith(".mp4")){
				holder.playIcon.setVisibility(View.VISIBLE);
			}else{
				holder.playIcon.setVisibility(View.GONE);
			}
		}

		return convertView;

	}

	static class ShareJoinViewHolder {
		ImageView imageView,playIcon;
	}

	/**
	 * Replaces the list reference and triggers a redraw.
	 */
	public void setRows(List<ActShareJoin> rows) {
		this.rows = rows;
		notifyDataSetChanged();
	}
}
