/*
 * Renders Tryst entries from tryst_item: the poster's nickname, sex icon and avatar, the merchant
 * name and picture, the meeting time and description, and a grid of avatars of joined members.
 * Rows are reused through a TrystViewHolder. The grid gets a fresh MemberAvatarAdapter on every
 * bind, built over the tryst's meetjoinList. The inner adapter reuses its own cells through
 * TrystImageHolder and loads one avatar per member.
 */
package cn.fenviren.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.mode.Member;
import cn.fenviren.mode.Tryst;
import cn.fenviren.update.ImageLoader;
import cn.fenviren.util.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 约会列表适配器
 */
public class TrystAdapter extends BaseAdapter {
    private Context context;
    private List<Tryst> trysts;

    @Override
    public Object getItem(int i) {
        return getTryst(i);
    }

    public TrystAdapter(Context context, List<Tryst> rows) {
        this.context = context;
        trysts = rows;
    }

    @Override
    public int getCount() {
        return trysts.size();
    }

    public Tryst getTryst(int position) {
        return trysts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position as id, valid only within the current list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TrystViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.tryst_item, null);
            holder = new TrystViewHolder();
            holder.gridView = (GridView) convertView.findViewById(R.id.gv_enjoy_num);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.headerImage = (ImageView) convertView.findViewById(R.id.img_header);
            holder.image = (ImageView) convertView.findViewById(R.id.img);
            holder.sex = (ImageView) convertView.findViewById(R.id.sex);
            convertView.setTag(holder);
        } else {
            holder = (TrystViewHolder) convertView.getTag();
        }

        Tryst tryst = getTryst(position);
        holder.name.setText(tryst.getNickname());
        holder.address.setText("名称：" + tryst.getMerchantname());

        // meetdate is parsed with the pattern yyyyMMddHHmmss and shown as yyyy-MM-dd HH:mm:ss.
        Date date = TimeUtils.parseDate(tryst.getMeetdate(), "yyyyMMddHHmmss");

        holder.time.setText("时间：" + TimeUtils.formatDate(date, "yyyy-MM-dd HH:mm:ss"));
        holder.description.setText("说明：" + tryst.getMeetdesc());

        // Here sex 0 selects the male icon and any other value the female one; UserInfoAdapter
        // instead tests for 1 as female.
        if (tryst.getSex() == 0) {
            holder.sex.setImageResource(R.drawable.male);
        } else {
            holder.sex.setImageResource(R.drawable.female);
        }

        ImageLoader.displayImage(context, holder.headerImage, tryst.getHeadimgurl());

        ImageLoader.displayImage(context, holder.image, tryst.getMerchantpicurl());

        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();

        for (int i = 0; i < 16; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImage", R.drawable.default_img);
            lstImageItem.add(map);
        }

        // A null join list is replaced with an empty one stored back on the Tryst. The inner
        // adapter's getCount then returns 0, and later binds reuse that same list.
        if (tryst.getMeetjoinList() == null) {
            tryst.setMeetjoinList(new ArrayList<Member>());
        }

        // A new inner adapter on each bind points the grid at this row's members, replacing the
        // one a recycled row held.
        MemberAvatarAdapter saImageItems =
                new MemberAvatarAdapter(context, tryst.getMeetjoinList());
        holder.gridView.setAdapter(saImageItems);

        return convertView;
    }

    public void setTrysts(List<Tryst> rows) {
        this.trysts = rows;
        this.notifyDataSetChanged();
    }

    static class TrystViewHolder {
        TextView name;
        TextView address;
        TextView time;
        TextView description;
        ImageView image;
        ImageView sex;
        ImageView headerImage;
        GridView gridView;
    }

    /**
     * Grid adapter with one cell per member, in list order; its context field shadows the outer
     * one but is set to the same value.
     */
    private class MemberAvatarAdapter extends BaseAdapter {
        private Context context;
        private List<Member> members;

        public MemberAvatarAdapter(Context context, List<Member> members) {
            this.context = context;
            this.members = members;
        }

        @Override
        public int getCount() {
            // members must not be null; the outer getView guarantees this before building the
            // adapter.
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TrystImageHolder holder;
            // Cells are recycled like the outer rows, with the single ImageView kept in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.enjoy_num_item, null);
                holder = new TrystImageHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.item_image);
                convertView.setTag(holder);
            } else {
                holder = (TrystImageHolder) convertView.getTag();
            }

            ImageLoader.displayImage(context, holder.image, members.get(position).getHeadimgurl());

            return convertView;
        }
    }


    /**
     * Holds the one avatar ImageView of a grid cell.
     */
    static class TrystImageHolder {
        ImageView image;
    }
}
