/*
 * Shows cart entries in cart_item rows with name, quantity, spec, price and an image, and passes
 * delete presses to an OnDeleteListener with the entry's order id. Removing the entry is left to
 * the listener's owner, which then supplies a new list through setCarts so the rows redraw.
 */
package cn.fenviren.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.mode.Cart;
import cn.fenviren.update.ImageLoader;

import java.util.List;

public class CartAdapter extends BaseAdapter{
	
	/**
	 * Package-private, unlike the other fields, so other classes in this package can read the list
	 * directly.
	 */
	List<Cart> carts;
	private Context context;
	private OnDeleteListener listener;
	
	public interface OnDeleteListener{
		public void onDelete(long id);
	}
	
	public void setListener(OnDeleteListener listener){
		this.listener = listener;
	}
	
	public CartAdapter(Context context,List<Cart> rows){
		this.context = context;
		carts = rows;
	}
	
	@Override
	public int getCount() {
		return carts.size();
	}

	@Override
	public Object getItem(int position) {
		return getCart(position);
	}
	
	public Cart getCart(int position){
		return carts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.cart_item, null);
			holder = new ViewHolder();
			holder.deleteButton = (Button)convertView.findViewById(R.id.btn_delete);
			holder.img = (ImageView)convertView.findViewById(R.id.img);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.num = (TextView)convertView.findViewById(R.id.num);
			holder.spec = (TextView)convertView.findViewById(R.id.spec);
			holder.price = (TextView)convertView.findViewById(R.id.price);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		final Cart cart = getCart(position);
		
		holder.name.setText(cart.getGoodname());
		holder.num.setText("数量："+cart.getOrdernum());
		// A pay type of 0 labels the amount as points needed; any other pay type labels the same
		// amount as a price.
		if(cart.getPaytype()==0){
			holder.price.setText("所需积分："+cart.getOrderAmt());
		}else {
			holder.price.setText("价格："+cart.getOrderAmt());
		}
		
		// A null or empty spec string shows the placeholder text instead of the spec names.
		holder.spec.setText("规格："+(TextUtils.isEmpty(cart.getGoodspecnames())?"无":cart.getGoodspecnames()));
		ImageLoader.displayImage(context, holder.img, cart.getGoodimgurl());
		
		// The click handler captures the Cart bound in this call, so the id sent belongs to the
		// entry the row showed when it was last bound; rebinding a recycled row replaces the
		// handler.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onDelete(cart.getOrderid());
				}
			}
		});
		
		return convertView;
	}
	
	public void setCarts(List<Cart> rows){
		this.carts = rows;
		notifyDataSetChanged();
	}
	
	static class ViewHolder{
		TextView name;
		TextView num;
		TextView spec;
		TextView price;
		ImageView img;
		Button deleteButton;
	}
	
}
