/*
 * Carries a message's jump target: an address string, a jump type and a subtype, each set and read
 * directly.
 */
package cn.fenviren.mode;

/**
 * 
 * 功能：消息实体类
 */
public class MessageInfo {
	
	/**
	 * 跳转地址(链接)	
	 */
	private String jumpaddr;
	
	/**
	 * 1-预约相关；2-会员相关；3-活动相关；4-商户相关；5-邀请会话
	 */
	private int jumptype;

	public int getJumptype() {
		return jumptype;
	}

	public void setJumptype(int jumptype) {
		this.jumptype = jumptype;
	}
	/**
	 * Subtype is declared between accessors and has no documented range; it is 0 until set.
	 */
	private int jumpsubtype;
	public int getJumpsubtype() {
		return jumpsubtype;
	}

	public void setJumpsubtype(int jumpsubtype) {
		this.jumpsubtype = jumpsubtype;
	}

	public String getJumpaddr() {
		return jumpaddr;
	}

	public void setJumpaddr(String jumpaddr) {
		this.jumpaddr = jumpaddr;
	}
	
	
}
