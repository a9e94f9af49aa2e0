/*
 * Holds one member's entry in a shared activity: the join and activity ids, the member's id,
 * nickname, avatar, phone number and sex, and the posted comment with optional picture and video
 * URLs. It also keeps the join time as a string, a praise count and an isPraise flag. It is a
 * plain data holder, and every accessor just reads or writes its field.
 */
package cn.fenviren.mode;

public class ActShareJoin {
	private long activityid;
	private long activityjoinid;
	private String comment;
	private String headimgurl;
	/**
	 * isPraise is an int, not a boolean, and is kept apart from praisenum; the class never adjusts
	 * the count when the flag changes.
	 */
	private int isPraise;
	private String jointime;
	private long memberid;
	private String nickname;
	private String phonenum;
	/**
	 * picurl and videourl are independent strings, and either may be null.
	 */
	private String picurl;
	private int praisenum;
	private int sex;
	private String videourl;
	
	public long getActivityid() {
		return activityid;
	}
	public void setActivityid(long activityid) {
		this.activityid = activityid;
	}
	public long getActivityjoinid() {
		return activityjoinid;
	}
	public void setActivityjoinid(long activityjoinid) {
		this.activityjoinid = activityjoinid;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getHeadimgurl() {
		return headimgurl;
	}
	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}
	public int getIsPraise() {
		return isPraise;
	}
	public void setIsPraise(int isPraise) {
		this.isPraise = isPraise;
	}
	public String getJointime() {
		return jointime;
	}
	public void setJointime(String jointime) {
		this.jointime = jointime;
	}
	public long getMemberid() {
		return memberid;
	}
	public void setMemberid(long memberid) {
		this.memberid = memberid;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getPhonenum() {
		return phonenum;
	}
	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}
	public String getPicurl() {
		return picurl;
	}
	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
	public int getPraisenum() {
		return praisenum;
	}
	public void setPraisenum(int praisenum) {
		this.praisenum = praisenum;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public String getVideourl() {
		return videourl;
	}
	public void setVideourl(String videourl) {
		this.videourl = videourl;
	}
}
