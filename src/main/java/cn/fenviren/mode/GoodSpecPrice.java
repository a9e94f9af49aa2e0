/*
 * Holds one priced specification entry of a goods item as a serializable bean: ids, a price, sale
 * and total counts, a score and an id string. Each is read and written through plain accessors,
 * with no checks or derived values.
 */
package cn.fenviren.mode;

import java.io.Serializable;

/**
 * 
 * 功能：商品规格商品
 */
public class GoodSpecPrice implements Serializable{

	/**
	 * Primitive fields start at zero and the String at null until a setter runs, so an unset entry
	 * reads as all zeros.
	 */
	private long goodid;
	
	private int goodsalenum;
	
	private int goodscore;
	
	private long goodspecid;
	
	private double goodspecprice;
	
	private int goodtotalnum;
	
	/**
	 * Kept as one String exactly as set; nothing here splits or validates it.
	 */
	private String gsdids;

	public int getGoodscore() {
		return goodscore;
	}

	public void setGoodscore(int goodscore) {
		this.goodscore = goodscore;
	}

	public long getGoodid() {
		return goodid;
	}

	public void setGoodid(long goodid) {
		this.goodid = goodid;
	}

	public int getGoodsalenum() {
		return goodsalenum;
	}

	public void setGoodsalenum(int goodsalenum) {
		this.goodsalenum = goodsalenum;
	}

	public long getGoodspecid() {
		return goodspecid;
	}

	public void setGoodspecid(long goodspecid) {
		this.goodspecid = goodspecid;
	}

	public double getGoodspecprice() {
		return goodspecprice;
	}

	public void setGoodspecprice(double goodspecprice) {
		this.goodspecprice = goodspecprice;
	}

	public int getGoodtotalnum() {
		return goodtotalnum;
	}

	public void setGoodtotalnum(int goodtotalnum) {
		this.goodtotalnum = goodtotalnum;
	}

	public String getGsdids() {
		return gsdids;
	}

	public void setGsdids(String gsdids) {
		this.gsdids = gsdids;
	}

	
}
