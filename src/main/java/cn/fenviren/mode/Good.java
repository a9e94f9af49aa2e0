/*
 * Holds a good for sale: ids, name, description, state and type codes, price, exchangeable points,
 * sold and total stock counts, a purchase limit, and create and update times. It also holds three
 * lists, for images, spec values and spec price combinations. Accessors store and return values
 * without checks or copies, so each list is shared with whoever set it and stays null until set.
 */
package cn.fenviren.mode;

import java.io.Serializable;
import java.util.List;

public class Good implements Serializable {
	private String createtime;
	private String updatetime;
	private long goodid;
	private String gooddesc;
	private String goodname;
	private long memberid;
	private int goodstate;
	private String remark;
	private int goodtype;
	/**
	 * Both counts are set to 0 explicitly, which matches the int default, and nothing in this
	 * class changes them as sales happen.
	 */
	private int goodsalenum = 0; // 商品已售数量(实际销量)
	private int goodtotalnum = 0; // 商品总库存
	/**
	 * goodprice is a double, so decimal prices such as 0.1 are stored as binary approximations.
	 */
	private double goodprice;
	private int goodscore;// 商品可兑换成的积分
	/**
	 * goodspecdetailList holds GoodSpecDetail values, while goodspecList holds GoodSpecPrice
	 * entries, so getGoodspecList returns price combinations, not spec details.
	 */
	private List<GoodImage> goodimgList;
	private List<GoodSpecDetail> goodspecdetailList;

	private List<GoodSpecPrice> goodspecList;
	/**
	 * goodMaxSaleNum is the purchase limit from its note, and this class never compares it with
	 * goodsalenum or goodtotalnum.
	 */
	private int   goodMaxSaleNum;//  商品限购数量 
	
	
	public int getGoodMaxSaleNum() {
		return goodMaxSaleNum;
	}

	public void setGoodMaxSaleNum(int goodMaxSaleNum) {
		this.goodMaxSaleNum = goodMaxSaleNum;
	}

	public int getGoodscore() {
		return goodscore;
	}

	public void setGoodscore(int goodscore) {
		this.goodscore = goodscore;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}



	public String getGooddesc() {
		return gooddesc;
	}

	public void setGooddesc(String gooddesc) {
		this.gooddesc = gooddesc;
	}

	public String getGoodname() {
		return goodname;
	}

	public void setGoodname(String goodname) {
		this.goodname = goodname;
	}


	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public long getGoodid() {
		return goodid;
	}

	public void setGoodid(long goodid) {
		this.goodid = goodid;
	}

	public long getMemberid() {
		return memberid;
	}

	public void setMemberid(long memberid) {
		this.memberid = memberid;
	}

	public int getGoodstate() {
		return goodstate;
	}

	public void setGoodstate(int goodstate) {
		this.goodstate = goodstate;
	}

	public int getGoodtype() {
		return goodtype;
	}

	public void setGoodtype(int goodtype) {
		this.goodtype = goodtype;
	}

	public int getGoodsalenum() {
		return goodsalenum;
	}

	public void setGoodsalenum(int goodsalenum) {
		this.goodsalenum = goodsalenum;
	}

	public int getGoodtotalnum() {
		return goodtotalnum;
	}

	public void setGoodtotalnum(int goodtotalnum) {
		this.goodtotalnum = goodtotalnum;
	}

	public double getGoodprice() {
		return goodprice;
	}

	public void setGoodprice(double goodprice) {
		this.goodprice = goodprice;
	}

	public List<GoodImage> getGoodimgList() {
		return goodimgList;
	}

	public void setGoodimgList(List<GoodImage> goodimgList) {
		this.goodimgList = goodimgList;
	}

	public List<GoodSpecPrice> getGoodspecList() {
		return goodspecList;
	}

	public void setGoodspecList(List<GoodSpecPrice> goodspecList) {
		this.goodspecList = goodspecList;
	}

	public List<GoodSpecDetail> getGoodspecdetailList() {
		return goodspecdetailList;
	}

	public void setGoodspecdetailList(List<GoodSpecDetail> goodspecdetailList) {
		this.goodspecdetailList = goodspecdetailList;
	}

}
