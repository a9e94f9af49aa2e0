/*
 * Shows UserInfo entries from recent_item with an avatar, a nickname, a signature and a sex icon,
 * reusing recycled rows through a UserInfoViewHolder kept in the row's tag. setUsers replaces the
 * list and triggers a rebind.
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
import cn.fenviren.mode.UserInfo;
import cn.fenviren.update.ImageLoader;

import java.util.List;

/**
 * 成员列表适配器
 */
public class UserInfoAdapter extends BaseAdapter {
    private Context context;
    private List<UserInfo> users;

    @Override
    public Object getItem(int i) {
        return getUser(i);
    }

    public UserInfoAdapter(Context context, List<UserInfo> rows) {
        this.context = context;
        users = rows;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    public UserInfo getUser(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position as id, valid only within the current list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserInfoViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.recent_item, null);
            holder = new UserInfoViewHolder();
            holder.nickname = (TextView) convertView.findViewById(R.id.name);
            holder.sign = (TextView) convertView.findViewById(R.id.sign);
            holder.avatar = (ImageView) convertView.findViewById(R.id.img);
            holder.sex = (ImageView) convertView.findViewById(R.id.sex);
            convertView.setTag(holder);
        } else {
            holder = (UserInfoViewHolder) convertView.getTag();
        }

        UserInfo userInfo = getUser(position);

        ImageLoader.displayImage(context, holder.avatar, userInfo.getHeadimgurl());

        holder.nickname.setText("昵称：" + userInfo.getNickname());

        // A null signature shows only the label, where plain concatenation would print "null".
        holder.sign.setText(userInfo.getSignature() == null ? "个性签名：" :
                "个性签名：" + userInfo.getSignature());
        // Only sex 1 selects the female icon; 0 or any other value shows the male one.
        if (userInfo.getSex() == 1) {
            holder.sex.setImageResource(R.drawable.female);
        } else {
            holder.sex.setImageResource(R.drawable.male);
        }

        return convertView;
    }

    /**
     * Replaces the list reference and notifies so the visible rows rebind.
     */
    public void setUsers(List<UserInfo> rows) {
        this.users = rows;
        this.notifyDataSetChanged();
    }

    /**
     * Child views of one member row, kept in the row's tag between binds.
     */
    static class UserInfoViewHolder {
        TextView sign;
        TextView nickname;
        ImageView avatar;
        ImageView sex;
    }


}
