/*
 * Lists prize records in act_prize_item rows showing the prize name, win time, claim status, prize
 * type with goods name and count, and the goods image. Unclaimed records show a QR code icon, and
 * pressing it passes the record's apid as a string to an OrderAdapter.OnPrizeApplyListener.
 * Pressing the image opens GoodsDetailActivity for the prize's goods when the goods id is
 * positive. A record whose prize is null is drawn as an error row with the default prize logo and
 * its detail views hidden.
 */
package cn.fenviren.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.mode.ActPrize;
import cn.fenviren.mode.ActPrizeRecord;
import cn.fenviren.ui.activity.mall.GoodsDetailActivity;
import cn.fenviren.update.ImageLoader;
import cn.fenviren.util.TimeUtils;

import java.util.Date;
import java.util.List;

public class PrizeRecordAdapter extends BaseAdapter{
	
	private List<ActPrizeRecord> records;
	private Context context;
	/**
	 * Uses OrderAdapter's listener type; only its onScanCode callback is called here.
	 */
	private OrderAdapter.OnPrizeApplyListener listener;
	
	public PrizeRecordAdapter(Context context,List<ActPrizeRecord> rows){
		this.context = context;
		records = rows;
	}
	
	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		
		return getRecord(position);
	}

	public ActPrizeRecord getRecord(int position){
		
		return records.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.act_prize_item, null);
			holder = new ViewHolder();
			holder.prizeDate = (TextView)convertView.findViewById(R.id.prize_date);
			holder.prizeName = (TextView)convertView.findViewById(R.id.prize_name);
			holder.prizeContent = (TextView)convertView.findViewById(R.id.prize_content);
			holder.img = (ImageView)convertView.findViewById(R.id.img);
			holder.qrCode = (ImageView)convertView.findViewById(R.id.img_qr_code);
			holder.status = (TextView)convertView.findViewById(R.id.status);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		final ActPrizeRecord pr = getRecord(position);
		ActPrize prize = pr.getAps();
		
		// Each branch sets the visibility of the date, content and QR views itself, because a
		// recycled row may last have shown the other case.
		if(prize!=null){
			holder.prizeContent.setVisibility(View.VISIBLE);
			holder.prizeDate.setVisibility(View.VISIBLE);
			holder.prizeName.setText(prize.getPiName());
			// The record time is parsed as yyyyMMddHHmmss and shown as yyyy.MM.dd HH:mm:ss, so a
			// 14-digit value keeps all its fields, with dots, a space and colons added.
			Date date = TimeUtils.parseDate(pr.getCreatetime(), "yyyyMMddHHmmss");
			holder.prizeDate.setText("中奖时间："+TimeUtils.formatDate(date, "yyyy.MM.dd HH:mm:ss"));
			// An apstate of 1 reads as claimed; every other value, including 0, reads as not
			// claimed.
			if(pr.getApstate()==1){
				holder.status.setText("已领取");
			}else {
				holder.status.setText("未领取");
			}
			holder.prizeContent.setText(prize.getPrizeTypeStr()+"："+prize.getGoodname()
										+"  数量："+prize.getPrizeNum());
			ImageLoader.displayImage(context, holder.img, prize.getGoodImgUrl());
			// Only state 0 gets the QR code, so a state other than 0 or 1 shows not claimed with
			// no QR code.
			if(pr.getApstate()==0){
				holder.qrCode.setVisibility(View.VISIBLE);
				holder.qrCode.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(listener!=null){
							// The empty-string concatenation turns the numeric apid into the
							// String that onScanCode takes.
							listener.onScanCode(""+getRecord(position).getApid());
						}
					}
				});
			}else {
				holder.qrCode.setVisibility(View.GONE);
			}
			
			holder.img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The goods id is read again by position when the image is pressed; an id of 0
					// or below means there is no goods page, so the press does nothing.
					if(getRecord(position).getAps().getGoodId()>0){
						Intent intent = new Intent(context,GoodsDetailActivity.class);
						// The detail activity reads the goods id from the "goodid" extra.
						intent.putExtra("goodid", getRecord(position).getAps().getGoodId());
						context.startActivity(intent);
					}
				}
			});
		}else {
			holder.img.setImageResource(R.drawable.prize_logo);
			holder.qrCode.setVisibility(View.GONE);
			holder.prizeContent.setVisibility(View.GONE);
			holder.prizeDate.setVisibility(View.GONE);
			holder.prizeName.setText("异常记录（奖品为空）");
		}
		
		return convertView;
	}
	
	public void setRecords(List<ActPrizeRecord> rows){
		this.records = rows;
		notifyDataSetChanged();
	}

	static class ViewHolder{
		TextView prizeDate;
		TextView prizeName;
		TextView prizeContent;
		TextView status;
		ImageView img;
		ImageView qrCode;
	}
	
	public void setListener(OrderAdapter.OnPrizeApplyListener listener){
		this.listener = listener;
	}
}
