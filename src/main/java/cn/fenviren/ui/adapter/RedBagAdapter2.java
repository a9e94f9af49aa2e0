/*
 * Lists RedBag coupons from boupon_item, each row showing the amount, an expiry date and a
 * checkbox. The checkbox keeps single selection in the data: checking one clears isChecked on
 * every coupon in the list, marks the chosen one and notifies the RedBagSelectListener. The RedBag
 * flags, not the checkboxes, hold the selection, and each bind restores a row's checkbox from its
 * RedBag.
 */
package cn.fenviren.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.mode.RedBag;

import java.util.List;

/**
 * 优惠券适配器
 */
public class RedBagAdapter2 extends BaseAdapter {

    private List<RedBag> redBags;
    private Context context;
    private RedBagSelectListener listener;


    @Override
    public Object getItem(int i) {
        return getRedBag(i);
    }

    public void setListener(RedBagSelectListener listener) {
        this.listener = listener;
    }

    public RedBagAdapter2(Context context, List<RedBag> redBags) {
        this.context = context;
        this.redBags = redBags;
    }

    @Override
    public int getCount() {
        return redBags.size();
    }

    public RedBag getRedBag(int i) {
        return redBags.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RedBagViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.boupon_item, null);
            holder = new RedBagViewHolder();
            holder.amount = (TextView) convertView.findViewById(R.id.bouponamt);
            holder.validity = (TextView) convertView.findViewById(R.id.validate);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.use_boupon);
            convertView.setTag(holder);
        } else {
            holder = (RedBagViewHolder) convertView.getTag();
        }

        final RedBag redBag = getRedBag(position);
        holder.amount.setText("面值：" + redBag.getRedbagamt());
        // validdate needs at least 8 characters laid out as yyyyMMdd and is shown as yyyy年MM月dd.
        // Shorter or null input throws while binding.
        holder.validity.setText("有效期至：" + redBag.getValiddate().substring(0, 4) + "年"
                + redBag.getValiddate().substring(4, 6) + "月" +
                redBag.getValiddate().substring(6, 8));

        // The listener is replaced before setChecked below. On a recycled row, the change that
        // setChecked fires then updates this row's RedBag and not the one the row showed before.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // With three coupons and the second checked, checking the third sets all three
                // false, then the third true, then calls onSelected. Unchecking only clears this
                // coupon and does not call the listener.
                if (b) {
                    for (RedBag item : redBags) {
                        item.setIsChecked(false);
                    }
                    redBag.setIsChecked(true);
                    if (listener != null) {
                        listener.onSelected();
                    }
                } else {
                    redBag.setIsChecked(false);
                }
            }
        });
        // Brings the checkbox in line with the model flag, which may have been changed while the
        // row was off screen.
        holder.checkBox.setChecked(redBag.isChecked());
        return convertView;
    }

    public void setRedBags(List<RedBag> rows) {
        this.redBags = rows;
        this.notifyDataSetChanged();
    }

    static class RedBagViewHolder {
        TextView amount;
        TextView validity;
        CheckBox checkBox;
    }

    /**
     * Called after a coupon becomes the selected one; the caller reads isChecked on the list to
     * find which one.
     */
    public static interface RedBagSelectListener {
        void onSelected();
    }

}
