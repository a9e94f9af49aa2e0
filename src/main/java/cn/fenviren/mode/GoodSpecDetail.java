/*
 * Holds one value of a good's spec and links it to the spec id, the good id, and a spec
 * combination given by id and name, plus a hasAdd flag. It implements Serializable, as does Good,
 * which keeps a list of these.
 */
package cn.fenviren.mode;

import java.io.Serializable;

public class GoodSpecDetail implements Serializable{
	private long gsdid;//商品规格明细ID
	private long goodspecid;//商品规格ID
	private String goodspecvalue;//商品规格名称
	private long goodid;//商品ID
	private long gspid;//商品规格组合ID
	private String gspname;//商品规格组合名称
	/**
	 * hasAdd starts false on each new object; per its note it marks whether this value has been
	 * added while choosing specs.
	 */
	private boolean hasAdd = false;//是否添加  用在  选择规格
	
	
	
	public boolean isHasAdd() {
		return hasAdd;
	}

	public void setHasAdd(boolean hasAdd) {
		this.hasAdd = hasAdd;
	}

	public long getGoodid() {
		return goodid;
	}

	public void setGoodid(long goodid) {
		this.goodid = goodid;
	}

	public long getGoodspecid() {
		return goodspecid;
	}

	public void setGoodspecid(long goodspecid) {
		this.goodspecid = goodspecid;
	}

	public String getGoodspecvalue() {
		return goodspecvalue;
	}

	public void setGoodspecvalue(String goodspecvalue) {
		this.goodspecvalue = goodspecvalue;
	}

	public long getGsdid() {
		return gsdid;
	}

	public void setGsdid(long gsdid) {
		this.gsdid = gsdid;
	}

	public long getGspid() {
		return gspid;
	}

	public void setGspid(long gspid) {
		this.gspid = gspid;
	}

	public String getGspname() {
		return gspname;
	}

	public void setGspname(String gspname) {
		this.gspname = gspname;
	}
}
