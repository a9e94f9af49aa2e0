/*
 * Shows Order objects as rows from order_item, reusing recycled rows through an OrderViewHolder
 * kept in each row's tag. Each bind writes the quantity, a price label chosen by pay type, the
 * creation timestamp and a status chosen by order state, and sets the scan-code icon's visibility
 * to match. Tapping the goods image opens GoodsDetailActivity with the order's goodid. Tapping the
 * scan-code icon passes the order id as a string to the OnPrizeApplyListener, if one is set.
 * setOrders replaces the list and triggers a rebind.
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
import cn.fenviren.mode.Order;
import cn.fenviren.ui.activity.mall.GoodsDetailActivity;
import cn.fenviren.update.ImageLoader;

import java.util.List;

/**
 * 订单列表适配器
 */
public class OrderAdapter extends BaseAdapter {
    private Context context;
    private List<Order> orders;
    /**
     * Optional; while null, taps on the scan-code icon do nothing. It is read at tap time, so it
     * can be set before or after rows are shown.
     */
    private OnPrizeApplyListener listener;

    @Override
    public Object getItem(int i) {
        return getOrder(i);
    }

    public void setListener(OnPrizeApplyListener listener) {
        this.listener = listener;
    }

    public OrderAdapter(Context context, List<Order> rows) {
        this.context = context;
        orders = rows;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    public Order getOrder(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position as id: ids are only meaningful within the current list and shift when setOrders
        // replaces it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.order_item, null);
            holder = new OrderViewHolder();
            holder.scanCode = (ImageView) convertView.findViewById(R.id.ib_scan_code);
            holder.goodImage = (ImageView) convertView.findViewById(R.id.img);
            holder.goodName = (TextView) convertView.findViewById(R.id.name);
            holder.num = (TextView) convertView.findViewById(R.id.num);
            holder.createTime = (TextView) convertView.findViewById(R.id.create_time);
            holder.priceTip = (TextView) convertView.findViewById(R.id.price_tip);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.status = (TextView) convertView.findViewById(R.id.status);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }

        final Order order = getOrder(position);

        holder.goodName.setText(order.getGoodname());
        holder.num.setText("X" + order.getOrdernum());

        // Pay type 0 labels the amount as points; any other value labels it in yuan. The amount
        // itself is printed the same way in both branches.
        if (order.getPaytype() == 0) {
            holder.priceTip.setText("积分");
            holder.price.setText("" + order.getOrderAmt());
        } else {
            holder.priceTip.setText("金额(元)");
            holder.price.setText("" + order.getOrderAmt());
        }
        // Expects createtime to hold at least 14 characters laid out as yyyyMMddHHmmss and slices
        // them into "yyyy.MM.dd HH:mm:ss". A null or shorter string throws while the row is bound.
        holder.createTime.setText(order.getCreatetime().substring(0, 4) + "." +
                order.getCreatetime().substring(4, 6) + "." +
                order.getCreatetime().substring(6, 8) + " " +
                order.getCreatetime().substring(8, 10) + ":" +
                order.getCreatetime().substring(10, 12) + ":" +
                order.getCreatetime().substring(12, 14));

        // Only states 1 (paid) and 4 (unpaid) show the scan-code icon; 2, 3 and any other value
        // hide it. Every branch sets the visibility, so a recycled row never keeps the icon state
        // of the order it showed before.
        if (order.getOrderstate() == 1) {
            holder.status.setText("已支付");
            holder.scanCode.setVisibility(View.VISIBLE);
        } else if (order.getOrderstate() == 2) {
            holder.status.setText("已收货");
            holder.scanCode.setVisibility(View.GONE);
        } else if (order.getOrderstate() == 3) {
            holder.status.setText("已撤销");
            holder.scanCode.setVisibility(View.GONE);
        } else if (order.getOrderstate() == 4) {
            holder.status.setText("未支付");
            holder.scanCode.setVisibility(View.VISIBLE);
        } else {
            holder.status.setText("未知订单");
            holder.scanCode.setVisibility(View.GONE);
        }

        ImageLoader.displayImage(context, holder.goodImage, order.getGoodimgurl());

        // Both listeners are replaced on every bind. Because order is final, each closure captures
        // the order bound now and not one from an earlier use of this row.
        holder.goodImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, GoodsDetailActivity.class);
                intent.putExtra("goodid", order.getGoodid());
                context.startActivity(intent);
            }
        });

        holder.scanCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The numeric order id is turned into its string form for the callback.
                    listener.onScanCode("" + order.getOrderid());
                }
            }
        });

        return convertView;
    }

    public void setOrders(List<Order> rows) {
        this.orders = rows;
        this.notifyDataSetChanged();
    }

    /**
     * Child views of one order row, kept in the row's tag between binds.
     */
    static class OrderViewHolder {
        TextView goodName;
        TextView num;
        TextView createTime;
        TextView priceTip;
        TextView price;
        TextView status;
        ImageView goodImage;
        ImageView scanCode;
    }

    /**
     * Callback for scan-code taps. PrizeRecordAdapter2 reuses it and passes a prize record's spid
     * in place of an order id.
     */
    public static interface OnPrizeApplyListener {
        void onScanCode(String orderId);
    }
}
