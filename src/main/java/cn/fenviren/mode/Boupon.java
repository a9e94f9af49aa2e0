/*
 * Holds one coupon owned by a member: the coupon and member-coupon ids, the member id, face value,
 * image, state, and start and valid dates as strings. Besides this stored data it keeps an
 * isChecked flag, which is false on each new object.
 */
package cn.fenviren.mode;

public class Boupon {
	private int bouponamt;// 优惠券面值
	private long bouponid;// 优惠券id
	private String bouponimg;
	/**
	 * bouponstate is a long, although it carries the 1 or 0 flag noted beside it.
	 */
	private long bouponstate;// 优惠券状态 1有效0无效
	private long memberbouponid;// 会员优惠券ID
	private long memberid;// 会员id  
	/**
	 * Both dates are plain strings with no parsing or range check, so startdate and validdate are
	 * never compared here.
	 */
	private String validdate;// 优惠券有效期
	private String startdate;
	
	private boolean isChecked = false;
	
	
	public boolean isChecked() {
		return isChecked;
	}
	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public int getBouponamt() {
		return bouponamt;
	}
	public void setBouponamt(int bouponamt) {
		this.bouponamt = bouponamt;
	}
	public long getBouponid() {
		return bouponid;
	}
	public void setBouponid(long bouponid) {
		this.bouponid = bouponid;
	}
	public long getBouponstate() {
		return bouponstate;
	}
	public void setBouponstate(long bouponstate) {
		this.bouponstate = bouponstate;
	}
	public long getMemberbouponid() {
		return memberbouponid;
	}
	public void setMemberbouponid(long memberbouponid) {
		this.memberbouponid = memberbouponid;
	}
	public long getMemberid() {
		return memberid;
	}
	public void setMemberid(long memberid) {
		this.memberid = memberid;
	}
	public String getValiddate() {
		return validdate;
	}
	public void setValiddate(String validdate) {
		this.validdate = validdate;
	}
	public String getBouponimg() {
		return bouponimg;
	}
	public void setBouponimg(String bouponimg) {
		this.bouponimg = bouponimg;
	}
	public String getStartdate() {
		return startdate;
	}
	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}
}
