/*
 * A merchant as the server returns it, Serializable so it can go into an Intent. Its current date
 * round is nested as a Round object rather than flattened into fields.
 */
package cn.fenviren.mode;

import java.io.Serializable;

/**
 * 商户及其当前的约会场次
 */
public class Merchant implements Serializable {
	private long merchantid;
	private String merchantname;
	private String merchantpicurl;
	private String merchantadr;
	private String merchantdesc;
	/**
	 * The fee as a double, with no unit or rounding applied here.
	 */
	private double merchantfee;
	/**
	 * Kept as a string, so any unit or formatting comes from the server and is shown as given; it
	 * cannot be sorted as a number without parsing.
	 */
	private String distance;
	/**
	 * Null until set, so callers must allow for a merchant without a round.
	 */
	private Round round;

	public long getMerchantid() {
		return merchantid;
	}

	public void setMerchantid(long merchantid) {
		this.merchantid = merchantid;
	}

	public String getMerchantname() {
		return merchantname;
	}

	public void setMerchantname(String merchantname) {
		this.merchantname = merchantname;
	}

	public String getMerchantpicurl() {
		return merchantpicurl;
	}

	public void setMerchantpicurl(String merchantpicurl) {
		this.merchantpicurl = merchantpicurl;
	}

	public String getMerchantadr() {
		return merchantadr;
	}

	public void setMerchantadr(String merchantadr) {
		this.merchantadr = merchantadr;
	}

	public String getMerchantdesc() {
		return merchantdesc;
	}

	public void setMerchantdesc(String merchantdesc) {
		this.merchantdesc = merchantdesc;
	}

	public double getMerchantfee() {
		return merchantfee;
	}

	public void setMerchantfee(double merchantfee) {
		this.merchantfee = merchantfee;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public Round getRound() {
		return round;
	}

	public void setRound(Round round) {
		this.round = round;
	}

}
