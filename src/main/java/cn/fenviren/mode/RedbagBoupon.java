/*
 * Pairs a list of Boupon entries with a list of RedBag entries; both lists start null and are kept
 * by reference when set.
 */
package cn.fenviren.mode;

import java.util.List;

public class RedbagBoupon {

	private List<Boupon> bouponList;
	private List<RedBag> redbagList;
	public List<Boupon> getBouponList() {
		return bouponList;
	}
	public void setBouponList(List<Boupon> bouponList) {
		this.bouponList = bouponList;
	}
	public List<RedBag> getRedbagList() {
		return redbagList;
	}
	public void setRedbagList(List<RedBag> redbagList) {
		this.redbagList = redbagList;
	}

    
}
