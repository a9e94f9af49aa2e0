/*
 * Represents one row in a member's list of activity prizes. It holds the record, activity, join
 * and member ids, the member's phone number, the claim state as both an int and a display string,
 * and the nested ActPrize with the prize details. Fields are only stored and returned.
 */
package cn.fenviren.mode;

/***
 * 用于生成我的活动奖品的实体
 */

public class ActPrizeRecord {
	private long apid;
	private long activityid;
	private String activityTpye; // 活动类型  报名
	private String createtime;
	/**
	 * apstate and apStateStr are independent fields, so setting one does not update the other.
	 */
	private int apstate; // 领取状态 0 未领取  1 以领取
	private String apStateStr;
	private long joinid;
	private long memberid;
	private String phonenum;	
	/**
	 * aps is held by reference and stays null until setAps is called.
	 */
	private ActPrize  aps;
	
	public String getActivityTpye() {
		return activityTpye;
	}
	public void setActivityTpye(String activityTpye) {
		this.activityTpye = activityTpye;
	}
	public long getActivityid() {
		return activityid;
	}
	public void setActivityid(long activityid) {
		this.activityid = activityid;
	}
	public String getApStateStr() {
		return apStateStr;
	}
	public void setApStateStr(String apStateStr) {
		this.apStateStr = apStateStr;
	}
	public long getApid() {
		return apid;
	}
	public void setApid(long apid) {
		this.apid = apid;
	}
	public int getApstate() {
		return apstate;
	}
	public void setApstate(int apstate) {
		this.apstate = apstate;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public long getJoinid() {
		return joinid;
	}
	public void setJoinid(long joinid) {
		this.joinid = joinid;
	}
	public long getMemberid() {
		return memberid;
	}
	public void setMemberid(long memberid) {
		this.memberid = memberid;
	}
	public String getPhonenum() {
		return phonenum;
	}
	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}
	public ActPrize getAps() {
		return aps;
	}
	public void setAps(ActPrize aps) {
		this.aps = aps;
	}
}
