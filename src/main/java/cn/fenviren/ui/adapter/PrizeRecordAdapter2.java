/*
 * Displays PrizeRecord entries from prize_item, each with an optional Prize, reusing recycled rows
 * through a PrizeRecordViewHolder. When the prize exists, the bind reformats the record's creation
 * time, labels the claim state and branches on prize type. Points and cash show the default logo
 * with an amount, goods load the goods image and may show a QR icon, and other types show only the
 * type text. A record with no prize becomes a marker row with the date and content hidden. QR taps
 * reach the shared OrderAdapter.OnPrizeApplyListener with the record's spid, and goods-image taps
 * open GoodsDetailActivity.
 */
package cn.fenviren.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.mode.Prize;
import cn.fenviren.mode.PrizeRecord;
import cn.fenviren.ui.activity.mall.GoodsDetailActivity;
import cn.fenviren.update.ImageLoader;
import cn.fenviren.util.TimeUtils;

import java.util.Date;
import java.util.List;

/**
 * 中奖记录适配器
 */
public class PrizeRecordAdapter2 extends BaseAdapter {

    private Context context;
    private List<PrizeRecord> records;
    /**
     * Shared listener type from OrderAdapter; while null, QR taps are ignored.
     */
    private OrderAdapter.OnPrizeApplyListener listener;

    @Override
    public Object getItem(int i) {
        return getPrizeRecord(i);
    }

    public void setListener(OrderAdapter.OnPrizeApplyListener listener) {
        this.listener = listener;
    }

    public PrizeRecordAdapter2(Context context, List<PrizeRecord> rows) {
        this.context = context;
        records = rows;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    public PrizeRecord getPrizeRecord(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PrizeRecordViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.prize_item, null);
            holder = new PrizeRecordViewHolder();
            holder.date = (TextView) convertView.findViewById(R.id.prize_date);
            holder.prizeName = (TextView) convertView.findViewById(R.id.prize_name);
            holder.content = (TextView) convertView.findViewById(R.id.prize_content);
            holder.image = (ImageView) convertView.findViewById(R.id.img);
            holder.qrCode = (ImageView) convertView.findViewById(R.id.img_qr_code);
            holder.status = (TextView) convertView.findViewById(R.id.status);
            convertView.setTag(holder);
        } else {
            holder = (PrizeRecordViewHolder) convertView.getTag();
        }

        PrizeRecord pr = getPrizeRecord(position);
        Prize prize = pr.getPs();
        if (prize != null) {
            // Content and date are shown again because a recycled row may have been hidden by the
            // null-prize branch.
            holder.content.setVisibility(View.VISIBLE);
            holder.date.setVisibility(View.VISIBLE);
            holder.prizeName.setText(prize.getPiName());

            // The creation time is parsed with the pattern yyyyMMddHHmmss and shown as yyyy.MM.dd
            // HH:mm:ss through TimeUtils.
            Date date = TimeUtils.parseDate(getPrizeRecord(position).getCreatetime(), "yyyyMMddHHmmss");

            holder.date.setText("中奖时间：" + TimeUtils.formatDate(date, "yyyy.MM.dd HH:mm:ss"));

            // spState 1 reads as claimed; every other value reads as unclaimed.
            if (pr.getSpState() == 1) {
                holder.status.setText("已领取");
            } else {
                holder.status.setText("未领取");
            }

            // Type 0 is points: prizeNum 50 shows "<type text>：50积分". The QR icon is hidden and
            // the date gets a 6 dp top margin through TimeUtils.dpToPx.
            if (prize.getPrizeType() == 0) {
                holder.image.setImageResource(R.drawable.prize_logo);
                holder.content.setText(prize.getPrizeTypeStr() + "：" + prize.getPrizeNum() + "积分");
                holder.qrCode.setVisibility(View.GONE);
                // This cast requires the date view's parent in prize_item to be a LinearLayout.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.date.getLayoutParams();
                lp.topMargin = TimeUtils.dpToPx(context, 6.0F);
                holder.date.setLayoutParams(lp);
            } else if (prize.getPrizeType() == 1) {
                holder.image.setImageResource(R.drawable.prize_logo);
                holder.content.setText(prize.getPrizeTypeStr() + "：" + prize.getPrizeNum() + "元");
                holder.qrCode.setVisibility(View.GONE);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.date.getLayoutParams();
                lp.topMargin = TimeUtils.dpToPx(context, 6.0F);
                holder.date.setLayoutParams(lp);
            } else if (prize.getPrizeType() == 2) {
                holder.content.setText(prize.getPrizeTypeStr() + "  数量：" + prize.getPrizeNum());
                ImageLoader.displayImage(context, holder.image, prize.getGoodImgUrl());

                // The QR icon appears only for unclaimed (spState 0) goods prizes; a tap sends the
                // record's spid as a string.
                if (pr.getSpState() == 0) {
                    holder.qrCode.setVisibility(View.VISIBLE);
                    holder.qrCode.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onScanCode("" + getPrizeRecord(position).getSpid());
                            }
                        }
                    });
                } else {
                    holder.qrCode.setVisibility(View.GONE);
                }

                // When tapped, the record and prize are fetched again by position from whatever
                // list is current. Only a goodId above 0 opens the detail screen; 0 or below does
                // nothing.
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PrizeRecord pr = getPrizeRecord(position);
                        Prize ps = pr.getPs();
                        //点击去往商品详情
                        if (ps.getGoodId() > 0) {
                            Intent intent = new Intent(context, GoodsDetailActivity.class);
                            intent.putExtra("goodid", getPrizeRecord(position).getPs().getGoodId());
                            context.startActivity(intent);
                        }
                    }
                });
            } else {
                // Any other prize type shows only its type text with the logo and no QR icon.
                holder.image.setImageResource(R.drawable.prize_logo);
                holder.qrCode.setVisibility(View.GONE);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.date.getLayoutParams();
                lp.topMargin = TimeUtils.dpToPx(context, 6.0F);
                holder.date.setLayoutParams(lp);
                holder.content.setText(prize.getPrizeTypeStr());
            }
        } else {
            // A record without a prize shows a marker name and hides the date, the content and the
            // QR icon.
            holder.image.setImageResource(R.drawable.prize_logo);
            holder.qrCode.setVisibility(View.GONE);
            holder.content.setVisibility(View.GONE);
            holder.date.setVisibility(View.GONE);
            holder.prizeName.setText("异常记录（奖品为空）");
        }

        return convertView;
    }

    /**
     * Replaces the list reference and notifies so the visible rows rebind.
     */
    public void setRecords(List<PrizeRecord> rows) {
        this.records = rows;
        this.notifyDataSetChanged();
    }

    /**
     * Child views of one prize row, kept in the row's tag between binds.
     */
    static class PrizeRecordViewHolder {
        TextView date;
        TextView prizeName;
        TextView content;
        TextView status;
        ImageView image;
        ImageView qrCode;
    }
}
