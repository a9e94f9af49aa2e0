/*
 * Renders ActMode rows into act_item views using the view-holder pattern: a title, a state label
 * and up to three images per row. setRows swaps in a new list and refreshes the view. Row
 * positions double as item ids.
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
import cn.fenviren.update.ImageLoader;
import cn.fenviren.mode.ActImageList;
import cn.fenviren.mode.ActMode;

import java.util.List;

public class ActAdapter  extends BaseAdapter {
	private Context context;
	private List<ActMode> rows;
	
	public ActAdapter(Context context, List<ActMode> rows) {
        this.context = context;
        this.rows = rows;
    }
	
	@Override
    public int getCount() {
        return rows.size();
    }
	
	@Override
    public Object getItem(int position) {
        return getActMode(position);
    }
	
	public ActMode getActMode(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ActViewHolder holder;
		// Views are inflated only when no recycled view is offered; otherwise the holder stored in
		// the tag is reused, which avoids repeated findViewById calls.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.act_item, null);
			holder = new ActViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.statusView = (TextView) convertView.findViewById(R.id.status);
			holder.image1 = (ImageView) convertView.findViewById(R.id.img1);
			holder.image2 = (ImageView) convertView.findViewById(R.id.img2);
			holder.image3 = (ImageView) convertView.findViewById(R.id.img3);
			convertView.setTag(holder);
		} else {
			holder = (ActViewHolder) convertView.getTag();
		}

		ActMode mode = getActMode(position);
		
		holder.titleView.setText(mode.getActivitytitle());
		// Only states 0, 1 and 2 set a label; any other value leaves whatever text the recycled
		// view last showed.
		if(mode.getActivitystate() == 0) {
			holder.statusView.setText("未开始");
		} else if(mode.getActivitystate() == 1) {
			holder.statusView.setText("进行中");
		} else if(mode.getActivitystate() == 2) {
			holder.statusView.setText("已结束");
		}

		List<ActImageList> il = mode.getImgList();
		// Slots beyond the image count are hidden: with 2 images, img1 and img2 are shown and img3
		// is gone. Images past the third are not shown.
		if(il.size() > 0) {
			holder.image1.setVisibility(View.VISIBLE);
			ImageLoader.displayImage(context, holder.image1,  il.get(0).getActivityimgurl());
			
			holder.image2.setVisibility(View.GONE);
			holder.image3.setVisibility(View.GONE);
			if(il.size() > 1) {
				holder.image2.setVisibility(View.VISIBLE);			
				ImageLoader.displayImage(context, holder.image2,  il.get(1).getActivityimgurl());
			}
			
			if(il.size() > 2) {
				holder.image3.setVisibility(View.VISIBLE);
				ImageLoader.displayImage(context, holder.image3,  il.get(2).getActivityimgurl());				
			}
			
		} else {
			// With no images, img1 shows the default drawable and the other two slots are hidden;
			// img1's visibility is left as it was.
			holder.image1.setImageResource(R.drawable.activity_default);
			holder.image2.setVisibility(View.GONE);
			holder.image3.setVisibility(View.GONE);
		}

		return convertView;
	}	

	static class ActViewHolder {
        TextView titleView, statusView; 
        ImageView image1,image2,image3;
    }
	
	/**
	 * Stores the caller's list reference and triggers a redraw.
	 */
	public void setRows(List<ActMode> rows) {
		this.rows = rows;
		notifyDataSetChanged();
	}
}
