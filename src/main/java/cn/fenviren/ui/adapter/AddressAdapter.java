/*
 * Binds a list of Address records to address_item rows for a ListView, showing the contact name,
 * phone and address text on each row. Rows are reused through a ViewHolder kept in the view tag.
 * setAddresses swaps the whole list and asks the list view to redraw.
 */
package cn.fenviren.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.mode.Address;

import java.util.List;

public class AddressAdapter extends BaseAdapter{
	
	/**
	 * Every method reads this list directly, and it is held by reference, so changes made to it
	 * from outside show only after notifyDataSetChanged.
	 */
	private List<Address> addresses;
	private Context context;
	
	public AddressAdapter(Context context,List<Address> rows){
		this.context = context;
		addresses = rows;
		
	}
	
	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int position) {
		
		return getAddress(position);
	}
	
	public Address getAddress(int position){
		
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an id does not follow its item when the list is
		// replaced or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// child views are looked up once and cached in the tag; later binds reuse them.
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.address_item, null);
			holder = new ViewHolder();
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.address = (TextView)convertView.findViewById(R.id.address);
			holder.phone = (TextView)convertView.findViewById(R.id.phone_num);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		Address addr = getAddress(position);
		holder.name.setText(addr.getLinkman());
		holder.phone.setText(addr.getPhone());
		holder.address.setText(addr.getAddrinfo());
		
		return convertView;
	}

	public void setAddresses(List<Address> rows){
		this.addresses = rows;
		notifyDataSetChanged();
	}
	
	static class ViewHolder{
		TextView name;
		TextView address;
		TextView phone;
	}
	
}
