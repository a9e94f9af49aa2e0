/*
 * One comment as shown in a comment list. It carries the author's id, nickname and avatar URL next
 * to the text and time, so each row has all it shows.
 */
package cn.fenviren.mode;

/**
 * 评论
 */
public class MyComment {
	private long memberid;
	private String nickname;
	private String headimgurl;
	private String commentcontent;
	/**
	 * The server's time string; nothing here parses it.
	 */
	private String commenttime;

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

	public String getCommentcontent() {
		return commentcontent;
	}

	public void setCommentcontent(String commentcontent) {
		this.commentcontent = commentcontent;
	}

	public String getCommenttime() {
		return commenttime;
	}

	public void setCommenttime(String commenttime) {
		this.commenttime = commenttime;
	}

}
