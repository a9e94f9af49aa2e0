/*
 * Binds shared posts to rows showing the author's avatar, sex icon, name, view count, text,
 * relative time and either a video cover or up to three pictures. Widgets are cached in an
 * EnjoyLifeHolder kept in the recycled view's tag. Each bind sets the visibility of the media
 * areas again, because a recycled row may still carry the previous post's layout. Tapping the
 * avatar opens a UserInfoDialog for the post's member. Tapping the row opens EnjoyLifeItemActivity
 * with the post as an extra, unless setMyPost(true) was called.
 */
package cn.fenviren.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.update.ImageLoader;
import cn.fenviren.update.UserInfoDialog;
import cn.fenviren.mode.EnjoyLife;
import cn.fenviren.mode.ImageList;
import cn.fenviren.ui.activity.enjoylife.EnjoyLifeItemActivity;
import cn.fenviren.util.TimeUtils;

import java.util.List;

public class EnjoyLifeAdapter extends BaseAdapter {

	private Activity activity;
	private List<EnjoyLife> items;
	
	/**
	 * When true, getView does not attach the row click that opens the detail screen; set it before
	 * the list renders.
	 */
	boolean isMyPost=false;
	
	
	public void setMyPost(boolean isMyPost) {
		this.isMyPost = isMyPost;
	}

	@Override
	public Object getItem(int position) {
		return getEnjoyLife(position);
	}

	public EnjoyLifeAdapter(Activity context, List<EnjoyLife> rows) {
		this.activity = context;
		this.items = rows;
	}

	@Override
	public int getCount() {
		// The list is dereferenced here, so the constructor and setItems expect a non-null list.
		return items.size();
	}

	public EnjoyLife getEnjoyLife(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		EnjoyLifeHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.enjoy_life_item, null);
			holder = new EnjoyLifeHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.timeText = (TextView) convertView.findViewById(R.id.time);
			holder.photoNumText = (TextView) convertView.findViewById(R.id.photo_num);
			holder.priceNumText = (TextView) convertView.findViewById(R.id.price_num);
			holder.contentText = (TextView) convertView.findViewById(R.id.content);
			holder.headerImage = (ImageView) convertView.findViewById(R.id.img_header);
			holder.sexImage = (ImageView) convertView.findViewById(R.id.img_sex);
			holder.image1=(ImageView)convertView.findViewById(R.id.img1);
			holder.image2=(ImageView)convertView.findViewById(R.id.img2);
			holder.image3=(ImageView)convertView.findViewById(R.id.img3);
			holder.videoLayout=(RelativeLayout)convertView.findViewById(R.id.video_rl);
			holder.imagesLayout=(LinearLayout)convertView.findViewById(R.id.img_ll);
			holder.playStatus=(ImageView)convertView.findViewById(R.id.play_status);
			holder.coverImage=(ImageView)convertView.findViewById(R.id.iv_cover);
			holder.oneImage=(ImageView)convertView.findViewById(R.id.one_image);
			holder.imageFrame=(FrameLayout)convertView.findViewById(R.id.image_fl);
			convertView.setTag(holder);
		} else {
			holder = (EnjoyLifeHolder) convertView.getTag();
		}
		final EnjoyLife el = getEnjoyLife(position);
	
		ImageLoader.displayImage(activity, holder.headerImage, el.getHeadimgurl());
		
		holder.headerImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The post is looked up by position when the tap happens, so it comes from
				// whichever list is current at that moment.
				UserInfoDialog userInfoDialog=new UserInfoDialog(activity,getEnjoyLife(position).getMemberid());
				userInfoDialog.show();
				
			}
		});
		
		// A sex value of 0 shows the male icon; every other value shows the female icon.
		if(el.getSex()==0)
			holder.sexImage.setImageResource(R.drawable.male);
		else
			holder.sexImage.setImageResource(R.drawable.female);
		List<ImageList> il=el.getImgList();
		// With no media entries, both the video area and the picture frame are hidden; the final
		// else pairs with this outer if.
		if(il.size()>0)
			if(el.getSharetype()==1) {
				holder.imageFrame.setVisibility(View.GONE);
				holder.videoLayout.setVisibility(View.VISIBLE);
				// When the first entry is an .mp4 file, the cover comes from the second entry.
				// With only one entry the cover bitmap is cleared, so a recycled row does not keep
				// another post's picture.
				if(il.get(0).getImgurl().endsWith(".mp4")) {
					if(il.size()>1)
						ImageLoader.displayImage(activity, holder.coverImage, il.get(1).getImgurl());
					else
						holder.coverImage.setImageBitmap(null);
				}else
					ImageLoader.displayImage(activity, holder.coverImage, il.get(0).getImgurl());
				// The video layout subtracts one from the share picture count; for example, a
				// count of 3 is shown as 2.
				holder.photoNumText.setText("作品（" + (el.getSharepicnum()-1)  + "）");
			}
			else {
				holder.imageFrame.setVisibility(View.VISIBLE);
				holder.videoLayout.setVisibility(View.GONE);
				// A single picture goes into the large oneImage view. Two or more use the row of
				// three thumbnails.
				if(il.size()==1) {
					holder.imagesLayout.setVisibility(View.GONE);
					holder.oneImage.setVisibility(View.VISIBLE);
					ImageLoader.displayImage(activity, holder.oneImage, il.get(0).getImgurl());
				}else {
					holder.oneImage.setVisibility(View.GONE);
					holder.imagesLayout.setVisibility(View.VISIBLE);
					ImageLoader.displayImage(activity, holder.image1, il.get(0).getImgurl());
					// image2 and image3 start INVISIBLE, which keeps their space, and are shown
					// only when the list has enough entries. With two entries, image3 stays blank.
					holder.image2.setVisibility(View.INVISIBLE);
					holder.image3.setVisibility(View.INVISIBLE);
					if(il.size()>1) {
						holder.image2.setVisibility(View.VISIBLE);
						ImageLoader.displayImage(activity, holder.image2, il.get(1).getImgurl());
					}
					if(il.size()>2) {
						holder.image3.setVisibility(View.VISIBLE);
						ImageLoader.displayImage(activity, holder.image3, il.get(2).getImgurl());
					}
				}
				holder.photoNumText.setText("作品（" + el.getSharepicnum() + "）");
			}
		else {
			holder.videoLayout.setVisibility(View.GONE);
			holder.imageFrame.setVisibility(View.GONE);
		}
		holder.nameText.setText(el.getNickname());
		holder.priceNumText.setText("浏览（" + el.getSharereadcount() + "）");
		holder.contentText.setText(el.getSharecontent());
		// The share time is parsed with the pattern yyyyMMddHHmmss and shown as a relative time.
		holder.timeText.setText(TimeUtils.friendlyTime(el.getSharetime(), "yyyyMMddHHmmss"));

		if(!isMyPost) {
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, EnjoyLifeItemActivity.class);
					// Passing the post as an extra requires EnjoyLife to be Serializable or
					// Parcelable, or this putExtra call would not compile.
					intent.putExtra("item", getEnjoyLife(position));
					activity.startActivity(intent);
				}
			});
		}
		
		return convertView;
	}

	/**
	 * Replaces the backing list and redraws. Because clicks look items up by position, they use
	 * the new list at once.
	 */
	public void setItems(List<EnjoyLife> rows) {
		this.items = rows;
		notifyDataSetChanged();
	}

	static class EnjoyLifeHolder {
		TextView nameText;
		TextView timeText;
		TextView photoNumText;
		TextView priceNumText;
		TextView contentText;
		ImageView headerImage;
		ImageView sexImage;
		ImageView image1;
		ImageView image2;
		ImageView image3;
		ImageView playStatus;
		ImageView coverImage;
		ImageView oneImage;
		LinearLayout imagesLayout;
		RelativeLayout videoLayout;
		FrameLayout imageFrame;
	}
}
