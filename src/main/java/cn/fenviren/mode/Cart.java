/*
 * One cart row as the server sends it. Unlike Address it is not Serializable, so it cannot go into
 * an Intent as is. Price, score and amount are separate fields that nothing here combines.
 */
package cn.fenviren.mode;

/**
 * 购物车里的一行：一件商品、数量与付款方式
 */
public class Cart {
	private long orderid;
	/**
	 * The quantity of the product in this row, as sent.
	 */
	private int ordernum;
	private String goodname;
	private String goodimgurl;
	private String goodspecnames;
	/**
	 * The unit price, held as a double; nothing in this class rounds or formats it.
	 */
	private double goodprice;
	private int goodscore;
	/**
	 * The total of the row as sent by the server; it is not worked out here from price and
	 * quantity.
	 */
	private double orderAmt;
	/**
	 * The payment type as an int code; this class defines no values for it.
	 */
	private int paytype;

	public long getOrderid() {
		return orderid;
	}

	public void setOrderid(long orderid) {
		this.orderid = orderid;
	}

	public int getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(int ordernum) {
		this.ordernum = ordernum;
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

	public String getGoodspecnames() {
		return goodspecnames;
	}

	public void setGoodspecnames(String goodspecnames) {
		this.goodspecnames = goodspecnames;
	}

	public double getGoodprice() {
		return goodprice;
	}

	public void setGoodprice(double goodprice) {
		this.goodprice = goodprice;
	}

	public int getGoodscore() {
		return goodscore;
	}

	public void setGoodscore(int goodscore) {
		this.goodscore = goodscore;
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

}
