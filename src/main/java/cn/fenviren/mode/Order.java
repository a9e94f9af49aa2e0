/*
 * An order row from the server. Unlike Cart it carries the product id, an order state and a
 * creation time, but no spec names, price or score.
 */
package cn.fenviren.mode;

/**
 * 订单
 */
public class Order {
	private long orderid;
	private long goodid;
	private String goodname;
	private String goodimgurl;
	private int ordernum;
	/**
	 * The order total as a double; nothing here rounds it.
	 */
	private double orderAmt;
	private int paytype;
	/**
	 * The order state as an int code; this class defines no values for it.
	 */
	private int orderstate;
	/**
	 * The creation time as the server's string, never parsed here.
	 */
	private String createtime;

	public long getOrderid() {
		return orderid;
	}

	public void setOrderid(long orderid) {
		this.orderid = orderid;
	}

	public long getGoodid() {
		return goodid;
	}

	public void setGoodid(long goodid) {
		this.goodid = goodid;
	}

	public String getGoodname() {
		return goodname;
	}

	public void setGoodname(String goodname) {
		this.goodname = goodname;
	}

	public String getGoodimgurl() {
		return goodimgurl;
	}

	public void setGoodimgurl(String goodimgurl) {
		this.goodimgurl = goodimgurl;
	}

	public int getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(int ordernum) {
		this.ordernum = ordernum;
	}

	public double getOrderAmt() {
		return orderAmt;
	}

	public void setOrderAmt(double orderAmt) {
		this.orderAmt = orderAmt;
	}

	public int getPaytype() {
		return paytype;
	}

	public void setPaytype(int paytype) {
		this.paytype = paytype;
	}

	public int getOrderstate() {
		return orderstate;
	}

	public void setOrderstate(int orderstate) {
		this.orderstate = orderstate;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

}
