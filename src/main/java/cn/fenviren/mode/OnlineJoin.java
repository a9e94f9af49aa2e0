/*
 * One sign-up to an online activity: who joined, their note and when, all kept as the strings
 * received with no checks.
 */
package cn.fenviren.mode;

/**
 * 线上活动的报名
 */
public class OnlineJoin {
	private String name;
	private String remark;
	private String jointime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getJointime() {
		return jointime;
	}

	public void setJointime(String jointime) {
		this.jointime = jointime;
	}

}
