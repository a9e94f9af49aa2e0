/*
 * Shows a grid of media files as thumbnails and lets the user choose one. The choice is kept in a
 * path list shared with the caller. Selection state lives both in each ImageItem's isSelected flag
 * and in selectedPaths. getView reconciles the two when binding, and the click handler updates
 * both, then reports the new count to the OnSelectionChangedListener. Tapping a second item while
 * one is already chosen sends an empty message with what 0 to the caller's Handler instead.
 * setSelectedPaths must be given a list before any tap, because the click handler uses it
 * directly.
 */
package cn.fenviren.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.fenviren.R;
import cn.fenviren.mode.ImageItem;

import com.telrovik.ui.record.MediaRecorderActivity;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

	private Context context;

	private List<ImageItem> items;

	/**
	 * Holds the chosen paths. Taps change this list in place, and the caller sees the changes.
	 */
	private List<String> selectedPaths;

	public interface OnSelectionChangedListener {
		public void onSelectionChanged(int selectionCount);
	}

	/**
	 * Receives the size of selectedPaths after each select or deselect.
	 */
	private OnSelectionChangedListener selectionListener = null;

	private Handler handler;

	private Bitmap cachedBitmap = null;

	public ImageGridAdapter(Context act, List<ImageItem> list, Handler mHandler) {
		context = act;
		this.items = list;
		this.handler = mHandler;

	}

	public void setSelectedPaths(List<String> paths) {
		this.selectedPaths = paths;
	}

	public void setSelectionListener(OnSelectionChangedListener listener) {
		selectionListener = listener;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PhotoHolder holder;
		if (convertView == null) {
			holder = new PhotoHolder();
			convertView = View.inflate(context, R.layout.image_item_grid, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.selectedMark = (ImageView) convertView.findViewById(R.id.isselected);
			convertView.setTag(holder);
		} else {
			holder = (PhotoHolder) convertView.getTag();
		}

		final ImageItem item = items.get(position);

		// The image view is tagged with the file path of the item it currently shows.
		holder.image.setTag(item.imagePath);
		// The thumbnail is made inside getView on every bind, at 100 by 100. If it comes back
		// null, the video placeholder icon is shown.
		Bitmap bm = MediaRecorderActivity.getVideoThumbnail(item.imagePath, 100, 100);
		if (bm != null)
			holder.image.setImageBitmap(bm);
		else
			holder.image.setImageResource(R.drawable.video_d_icon);
		// 如果已经选中
		if (item.isSelected) {
			holder.selectedMark.setImageResource(R.drawable.icon_data_select);
			convertView.setBackgroundResource(R.drawable.bgd_relatly_line);
		} else {

			// An unflagged item is matched against selectedPaths, skipping null and empty entries.
			// A match sets the flag, so later binds take the first branch.
			if (selectedPaths != null && selectedPaths.size() > 0) {
				for (String selp : selectedPaths) {
					if (selp != null && selp.length() > 0 && selp.equals(item.imagePath)) {
						holder.selectedMark.setImageResource(R.drawable.icon_data_select);
						convertView.setBackgroundResource(R.drawable.bgd_relatly_line);
						item.isSelected = true;
						break;
					}
				}
			}

			// Clears the mark and background left on a recycled view when the item is not
			// selected.
			if (!item.isSelected) {
				holder.selectedMark.setImageDrawable(null);
				convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
			}
		}
		final View itemView = convertView;

		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 文件路径
				final String path = items.get(position).imagePath;

				// A trailing empty string in selectedPaths is dropped before counting, so it does
				// not take up the single slot.
				if (selectedPaths.size() > 0) {
					String laststr = selectedPaths.get(selectedPaths.size() - 1);
					if (laststr.length() == 0) {
						selectedPaths.remove(selectedPaths.size() - 1);
					}
				}

				// A max of 1 allows one chosen path. Example: with one path stored, tapping that
				// item deselects it and reports 0; tapping any other item sends the handler
				// message.
				int max = 1;
				if (selectedPaths.size() < max) {
					item.isSelected = !item.isSelected;
					if (item.isSelected) {
						holder.selectedMark.setImageResource(R.drawable.icon_data_select);
						itemView.setBackgroundResource(R.drawable.bgd_relatly_line);

						selectedPaths.add(path);

						if (selectionListener != null)
							selectionListener.onSelectionChanged(selectedPaths.size());

					} else if (!item.isSelected) {
						holder.selectedMark.setImageDrawable(null);
						itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
						selectedPaths.remove(path);

						if (selectionListener != null)
							selectionListener.onSelectionChanged(selectedPaths.size());
					}
				} else if (selectedPaths.size() >= max) {
					if (item.isSelected) {
						// Flips the flag from true to false, deselecting the item.
						item.isSelected = item.isSelected ? false : true;
						holder.selectedMark.setImageDrawable(null);
						itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
						selectedPaths.remove(path);

						if (selectionListener != null)
							selectionListener.onSelectionChanged(selectedPaths.size());
					} else {
						// Tells the Handler owner that the limit has been reached.
						Message message = Message.obtain(handler, 0);
						message.sendToTarget();
					}
				}
			}
		});

		return convertView;
	}

	class PhotoHolder {
		private ImageView image;
		private ImageView selectedMark;
	}
}
