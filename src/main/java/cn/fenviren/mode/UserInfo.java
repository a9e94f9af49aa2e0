/*
 * A member's public profile plus relateState, an int code for how that member relates to the
 * current user. It is not Serializable, unlike Member.
 */
package cn.fenviren.mode;

/**
 * 会员的公开资料，及与我的关系
 */
public class UserInfo {
	private long memberid;
	private String nickname;
	private String headimgurl;
	/**
	 * The sex as an int code; this class defines no values for it.
	 */
	private int sex;
	private String signature;
	private int relateState;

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

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public int getRelateState() {
		return relateState;
	}

	public void setRelateState(int relateState) {
		this.relateState = relateState;
	}

}
