/*
 * Feeds a list with one row per image bucket, showing the bucket's name and count next to a folder
 * icon. Each row's widgets are found once when the row is inflated and kept in a BucketHolder
 * stored in the view's tag, so a recycled row only has its text and icon rebound.
 */
package cn.fenviren.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.mode.ImageBucket;

import java.util.List;

public class BucketAdapter extends BaseAdapter {

	private List<ImageBucket> buckets;
	private Context context;
	
	public BucketAdapter(Context context, List<ImageBucket> list) {
		super();
		this.context = context;
		buckets = list;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list shows no rows.
		return buckets != null ? buckets.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BucketHolder holder;
		if (convertView == null) {
			holder = new BucketHolder();
			convertView = View.inflate(context, R.layout.image_item_bucket, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.countText = (TextView) convertView.findViewById(R.id.count);
			// Storing the holder in the tag lets the else branch skip the findViewById lookups on
			// recycled rows.
			convertView.setTag(holder);
		} else {
			holder = (BucketHolder) convertView.getTag();
		}
		ImageBucket item = buckets.get(position);
		// String concatenation turns the count into text before it is shown.
		holder.countText.setText("" + item.count);
		holder.nameText.setText(item.bucketName);
		// The icon is the same drawable for every bucket; no field of the item affects it.
		holder.image.setImageResource(R.drawable.video_folder);
		return convertView;
	}

	class BucketHolder {
		private ImageView image;
		private TextView nameText;
		private TextView countText;
	}
}
