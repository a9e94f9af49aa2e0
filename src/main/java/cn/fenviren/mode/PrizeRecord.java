/*
 * Records one prize claim by a member: claim id, member id, shake and link ids, claim state,
 * creation time, and the claimed Prize object itself.
 */
package cn.fenviren.mode;

public class PrizeRecord {
	
	/**
	 * 商品已领取状态
	 * 已领取 1
	 */
	private int  spState;
	
	private String createtime;
	private long memberid;
	/*产品，奖品，及摇一摇区域的关联Id*/
	private long piid;
	/*摇一摇Id*/
	private long shakeid;
	/*领取奖品Id*/
	private long spid;
	/*摇一摇奖品信息*/
	private Prize ps;
	
	
	
	/**
	 * spState starts at 0, not the documented claimed value 1, so a new record does not read as
	 * claimed until it is set to 1.
	 */
	public int getSpState() {
		return spState;
	}
	public void setSpState(int spState) {
		this.spState = spState;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public long getMemberid() {
		return memberid;
	}
	public void setMemberid(long memberid) {
		this.memberid = memberid;
	}
	public long getPiid() {
		return piid;
	}
	public void setPiid(long piid) {
		this.piid = piid;
	}
	public long getShakeid() {
		return shakeid;
	}
	public void setShakeid(long shakeid) {
		this.shakeid = shakeid;
	}
	public long getSpid() {
		return spid;
	}
	public void setSpid(long spid) {
		this.spid = spid;
	}
	public Prize getPs() {
		return ps;
	}
	/**
	 * Stores the given Prize reference as is, so later changes to that Prize show through this
	 * record.
	 */
	public void setPs(Prize ps) {
		this.ps = ps;
	}
	
}
