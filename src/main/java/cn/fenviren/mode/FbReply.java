/*
 * Holds one reply to a feedback entry, its text and its creation time; the time is the server's
 * string and is never parsed here.
 */
package cn.fenviren.mode;

/**
 * 对一条反馈的回复
 */
public class FbReply {
	private String content;
	private String createtime;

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

}
