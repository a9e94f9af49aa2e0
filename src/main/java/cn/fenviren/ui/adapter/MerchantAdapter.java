/*
 * Binds a list of Merchant objects to rows inflated from view_mechant_item, one row per element in
 * list order. getView either inflates a new row or reuses a recycled one. It keeps the row's child
 * views in a MerchantViewHolder stored as the row's tag, then fills every field from the merchant
 * and its optional Round. Because rows are recycled, each Round-dependent field is written on both
 * the round-present and the round-absent path, so no old text survives. setRows swaps in a new
 * list and asks the attached view to rebind.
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
import cn.fenviren.mode.Merchant;
import cn.fenviren.mode.Round;
import cn.fenviren.update.ImageLoader;
import cn.fenviren.util.TimeUtils;

import java.util.List;

/**
 * 商家列表适配器
 */
public class MerchantAdapter extends BaseAdapter {
    /**
     * Used both to inflate rows and as the context handed to ImageLoader.
     */
    private Context context;
    /**
     * Held by reference, not copied; getCount and getMerchant read it directly, so it must not be
     * null.
     */
    private List<Merchant> merchants;

    @Override
    public Object getItem(int i) {
        return getMerchant(i);
    }

    public MerchantAdapter(Context context, List<Merchant> rows) {
        this.context = context;
        merchants = rows;
    }

    @Override
    public int getCount() {
        return merchants.size();
    }

    public Merchant getMerchant(int position) {
        return merchants.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id only identifies a row within the current list
        // and changes meaning once setRows replaces it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MerchantViewHolder holder;
        // A null convertView means there is no row to reuse: inflate and look up the children
        // once, and keep them in the tag so later binds skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_mechant_item, null);
            holder = new MerchantViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.dayNum = (TextView) convertView.findViewById(R.id.daynum);
            holder.image = (ImageView) convertView.findViewById(R.id.img);
            holder.merchantFee = (TextView) convertView.findViewById(R.id.merchantfee);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.discount = (TextView) convertView.findViewById(R.id.tv_discount);
            holder.surplus = (TextView) convertView.findViewById(R.id.tv_surplus);
            convertView.setTag(holder);
        } else {
            holder = (MerchantViewHolder) convertView.getTag();
        }

        Merchant merchant = getMerchant(position);
        Round round = merchant.getRound();

        ImageLoader.displayImage(context, holder.image, merchant.getMerchantpicurl());

        holder.distance.setText("距离：" + TimeUtils.formatDistance(merchant.getDistance()));
        holder.name.setText(merchant.getMerchantname());
        holder.address.setText("地址：" + merchant.getMerchantadr());
        holder.merchantFee.setText("人均消费" + TimeUtils.formatAmount(merchant.getMerchantfee()) + "元");
        holder.description.setText("介绍：" + merchant.getMerchantdesc());
        if (round != null) {
            // Type 0 is a discount rate: promotionrate is divided by 10.0, so 85 becomes 8.5
            // before TimeUtils.formatAmount turns it into the 折 label. Any other type shows a
            // spend-X-get-Y coupon text.
            if (round.getPromotiontype() == 0) {
                holder.discount.setText("约团专属优惠" + TimeUtils.formatAmount(round.getPromotionrate() / 10.0) + "折");
            } else {
                holder.discount.setText("满" + round.getPromotionfee() + "元送" +
                        round.getPromotionamt() + "元优惠券");
            }

            // The remaining count is totalnum minus booknum, so 100 and 30 give "剩余70份".
            holder.surplus.setText("剩余" + (round.getTotalnum() - round.getBooknum()) + "份");
            // A daily limit of 0 means unlimited, not zero portions.
            if (round.getDaynum() == 0) {
                holder.dayNum.setText("每日限量：不限量");
            } else {
                holder.dayNum.setText("每日限量：" + round.getDaynum());
            }
        } else {
            holder.discount.setText("约团专属优惠：无");
            holder.surplus.setText("剩余0份");
            holder.dayNum.setText(""); // as a new row, not a recycled row's limit
        }


        return convertView;
    }

    /**
     * Replaces the list reference and notifies, so the view calls getCount again and rebinds the
     * visible rows.
     */
    public void setRows(List<Merchant> rows) {
        this.merchants = rows;
        this.notifyDataSetChanged();
    }

    /**
     * Child views of one inflated row, reached through the row's tag so each bind avoids repeated
     * lookups.
     */
    static class MerchantViewHolder {
        TextView name;
        TextView merchantFee;
        TextView address;
        TextView distance;
        TextView description;
        TextView discount;
        TextView surplus;
        TextView dayNum;
        ImageView image;
    }
}
