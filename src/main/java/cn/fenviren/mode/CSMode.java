/*
 * Holds one feedback entry from a member: its id, the member id and phone number, the content, an
 * int state, creation and update times as strings, and an FbReply for the reply. The accessors
 * only store and return these values, and feedbackreply stays null until it is set.
 */
package cn.fenviren.mode;

/***
 * 
 * 意见反馈实体类
 *
 */
public class CSMode {
	private long feedbackid;
	private long memberid;
	/**
	 * feedbackstate is an int code whose values are not defined here; it defaults to 0.
	 */
	private int feedbackstate;
	private String content;
	private String createtime;
	private String phonenum;
	private String updatetime;
	private FbReply feedbackreply;
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getPhonenum() {
		return phonenum;
	}
	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	public long getFeedbackid() {
		return feedbackid;
	}
	public void setFeedbackid(long feedbackid) {
		this.feedbackid = feedbackid;
	}
	public int getFeedbackstate() {
		return feedbackstate;
	}
	public void setFeedbackstate(int feedbackstate) {
		this.feedbackstate = feedbackstate;
	}
	public long getMemberid() {
		return memberid;
	}
	public void setMemberid(long memberid) {
		this.memberid = memberid;
	}
	public FbReply getFeedbackreply() {
		return feedbackreply;
	}
	public void setFeedbackreply(FbReply feedbackreply) {
		this.feedbackreply = feedbackreply;
	}
}
