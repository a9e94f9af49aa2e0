/*
 * Records one footprint entry for a member: its id, a description, the time as a string, a
 * direction code and a related id.
 */
package cn.fenviren.mode;

/**
 * 足迹的实体
 *
 */
public class Footprint {

	private int fpid;// 痕迹Id
	private String fpdesc; // 描述
	private String fptime;// 时间
	/**
	 * fptype uses 1 for up and 2 for down, so 0, the default for an unset field, matches neither.
	 */
	private int fptype;// 1 上 2下
	/**
	 * fprelation is an int id whose target is not defined here.
	 */
	private int fprelation;// 关联ID
	private int memberid;// 会员ID
	
	public String getFpdesc() {
		return fpdesc;
	}
	public void setFpdesc(String fpdesc) {
		this.fpdesc = fpdesc;
	}
	public String getFptime() {
		return fptime;
	}
	public void setFptime(String fptime) {
		this.fptime = fptime;
	}
	public int getFpid() {
		return fpid;
	}
	public void setFpid(int fpid) {
		this.fpid = fpid;
	}
	public int getFprelation() {
		return fprelation;
	}
	public void setFprelation(int fprelation) {
		this.fprelation = fprelation;
	}
	public int getFptype() {
		return fptype;
	}
	public void setFptype(int fptype) {
		this.fptype = fptype;
	}

	public int getMemberid() {
		return memberid;
	}
	public void setMemberid(int memberid) {
		this.memberid = memberid;
	}
}
