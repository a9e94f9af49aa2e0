/*
 * Displays a list of images, loading each entry's URL into a row. The entry with id -1 gets the
 * add-photo drawable instead. Widgets are cached in an ImageListHolder kept in the view tag.
 * getItem returns the ImageList at the given position.
 */
package cn.fenviren.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.fenviren.R;
import cn.fenviren.update.ImageLoader;
import cn.fenviren.mode.ImageList;

import java.util.List;

public class ImageListAdapter extends BaseAdapter {

	private Context context;
	private List<ImageList> images;

	@Override
	public Object getItem(int position) {
		return getImageList(position);
	}

	public ImageListAdapter(Context context, List<ImageList> images) {
		this.context = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		// There is no setter, so the list passed to the constructor is the one shown. A caller
		// that changes it must call notifyDataSetChanged itself.
		return images.size();
	}

	public ImageList getImageList(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageListHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate( R.layout.image_view, null);
			holder = new ImageListHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image_view);
			holder.playIcon = (ImageView) convertView.findViewById(R.id.iv_play);
			convertView.setTag(holder);
		} else {
			holder = (ImageListHolder) convertView.getTag();
		}
		// an id of -1 marks the "add photo" placeholder
		if(getImageList(position).getImgid()==-1)
			holder.image.setImageResource(R.drawable.add_photo);
		else 
			ImageLoader.displayImage(context, holder.image, images.get(position).getImgurl());
		// The layout includes a play icon, which is hidden on every bind.
		holder.playIcon.setVisibility(View.GONE);
		return convertView;
	}

	static class ImageListHolder {
		ImageView image;
		ImageView playIcon;
	}
}
