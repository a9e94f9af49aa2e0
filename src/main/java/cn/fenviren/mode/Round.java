/*
 * Serializable bean for one promotion round of a merchant: begin and end dates as text, booking,
 * day, required and total counts, and promotion type, rate, fee and amount. Every field is a plain
 * stored value. Nothing derives one count from another or checks that begdate comes before
 * enddate.
 */
package cn.fenviren.mode;

import java.io.Serializable;

public class Round implements Serializable{

	private String begdate;
	private int booknum;
	private int daynum;
	private String enddate;
	private long merchantid;
	/**
	 * promotionamt and promotionrate are ints while promotionfee is a double. Tryst has the same
	 * four names but declares promotionfee as an int. Copying a fee from a Round into a Tryst
	 * therefore needs a narrowing cast that drops the fraction, so 12.5 becomes 12.
	 */
	private int promotionamt;
	private double promotionfee;
	private int promotionrate;
	private int promotiontype;
	private String remark;
	private int requirenum;
	private long roundid;
	private int totalnum;
	public String getBegdate() {
		return begdate;
	}
	public void setBegdate(String begdate) {
		this.begdate = begdate;
	}
	public int getBooknum() {
		return booknum;
	}
	public void setBooknum(int booknum) {
		this.booknum = booknum;
	}
	public int getDaynum() {
		return daynum;
	}
	public void setDaynum(int daynum) {
		this.daynum = daynum;
	}
	public String getEnddate() {
		return enddate;
	}
	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}
	public long getMerchantid() {
		return merchantid;
	}
	public void setMerchantid(long merchantid) {
		this.merchantid = merchantid;
	}
	public int getPromotionamt() {
		return promotionamt;
	}
	public void setPromotionamt(int promotionamt) {
		this.promotionamt = promotionamt;
	}
	public double getPromotionfee() {
		return promotionfee;
	}
	public void setPromotionfee(double promotionfee) {
		this.promotionfee = promotionfee;
	}
	public int getPromotionrate() {
		return promotionrate;
	}
	public void setPromotionrate(int promotionrate) {
		this.promotionrate = promotionrate;
	}
	public int getPromotiontype() {
		return promotiontype;
	}
	public void setPromotiontype(int promotiontype) {
		this.promotiontype = promotiontype;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public int getRequirenum() {
		return requirenum;
	}
	public void setRequirenum(int requirenum) {
		this.requirenum = requirenum;
	}
	public long getRoundid() {
		return roundid;
	}
	public void setRoundid(long roundid) {
		this.roundid = roundid;
	}
	public int getTotalnum() {
		return totalnum;
	}
	public void setTotalnum(int totalnum) {
		this.totalnum = totalnum;
	}
	
}
