/*
 * Shows footprint records. Each row pairs the logged-in user's avatar with the record's formatted
 * time and description. Widgets are cached in a FootprintHolder kept in the view tag.
 * setFootprints replaces the list and triggers a redraw.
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
import cn.fenviren.update.UserSession;
import cn.fenviren.mode.Footprint;
import cn.fenviren.util.TimeUtils;

import java.util.List;

public class FootprintAdapter extends BaseAdapter {

	private Context context;
	private List<Footprint> footprints;

	@Override
	public Object getItem(int position) {
		return getFootprint(position);
	}

	public FootprintAdapter(Context context, List<Footprint> rows) {
		this.context = context;
		this.footprints = rows;
	}

	@Override
	public int getCount() {
		// The list is used directly, so the constructor and setFootprints expect a non-null list.
		return footprints.size();
	}

	public Footprint getFootprint(int position) {
		return footprints.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FootprintHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.foot_print_item, null);
			holder = new FootprintHolder();
			holder.contentText = (TextView) convertView.findViewById(R.id.content);
			holder.image = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			holder = (FootprintHolder) convertView.getTag();
		}
		Footprint fp = getFootprint(position);

		// The image URL comes from the user session, not from the footprint, so every row shows
		// the same avatar.
		ImageLoader.displayImage(context, holder.image, UserSession.getInstance().getHeadImgUrl());
		
		// fptime is parsed as yyyyMMddHHmmss and reformatted as yyyy.MM.dd HH:mm:ss, so the two
		// patterns must match the stored format.
		String time = TimeUtils.formatDate(
				TimeUtils.parseDate(fp.getFptime(), "yyyyMMddHHmmss"),
				"yyyy.MM.dd HH:mm:ss");
		// Time and description are joined with a single space into one text view.
		holder.contentText.setText(time + " " + fp.getFpdesc());

		return convertView;
	}

	public void setFootprints(List<Footprint> rows) {
		this.footprints = rows;
		notifyDataSetChanged();
	}

	static class FootprintHolder {
		TextView contentText;
		ImageView image;
	}
}
