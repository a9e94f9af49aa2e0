/*
 * One member who joined a date. It is Serializable so lists of them can go into an Intent. The row
 * is named by its join id, not by a member id.
 */
package cn.fenviren.mode;

import java.io.Serializable;

/**
 * 参加约会的会员
 */
public class Member implements Serializable {
	private long meetjoinid;
	private String nickname;
	private String headimgurl;
	private String phonenum;
	/**
	 * The join state as an int code; this class defines no values for it.
	 */
	private int mjstate;

	public long getMeetjoinid() {
		return meetjoinid;
	}

	public void setMeetjoinid(long meetjoinid) {
		this.meetjoinid = meetjoinid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public String getPhonenum() {
		return phonenum;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}

	public int getMjstate() {
		return mjstate;
	}

	public void setMjstate(int mjstate) {
		this.mjstate = mjstate;
	}

}
