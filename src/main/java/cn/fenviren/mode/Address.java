/*
 * A delivery address that can be put into an Intent or Bundle because it is Serializable. It only
 * holds values, and its setters check nothing.
 */
package cn.fenviren.mode;

import java.io.Serializable;

/**
 * 收货地址
 */
public class Address implements Serializable {
	/**
	 * The server's id for the address; it stays 0 until set.
	 */
	private long addrid;
	private String addrtitle;
	private String addrinfo;
	private String linkman;
	private String phone;
	/**
	 * Kept as a string, so any leading zeros of a postcode are kept.
	 */
	private String postcode;

	public long getAddrid() {
		return addrid;
	}

	public void setAddrid(long addrid) {
		this.addrid = addrid;
	}

	public String getAddrtitle() {
		return addrtitle;
	}

	public void setAddrtitle(String addrtitle) {
		this.addrtitle = addrtitle;
	}

	public String getAddrinfo() {
		return addrinfo;
	}

	public void setAddrinfo(String addrinfo) {
		this.addrinfo = addrinfo;
	}

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

}
