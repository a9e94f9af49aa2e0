/*
 * Plain bean for one score entry of a member: member id, score, a type code with its text form, an
 * id, and creation and update times as strings.
 */
package cn.fenviren.mode;

/**
 * Does not implement Serializable, unlike several sibling beans, so it cannot go where Java
 * serialization is required.
 */
public class Integral {

	private String createtime;
	private int memberid;
	private int score;
	private int sdid;
	private int sdtype;
	/**
	 * Text label stored beside the numeric sdtype; the two are set independently and nothing keeps
	 * them consistent.
	 */
	private String sdtypestr;
	private String updatetime;
	public String getSdtypestr() {
		return sdtypestr;
	}
	public void setSdtypestr(String sdtypestr) {
		this.sdtypestr = sdtypestr;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	public int getMemberid() {
		return memberid;
	}
	public void setMemberid(int memberid) {
		this.memberid = memberid;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public int getSdid() {
		return sdid;
	}
	public void setSdid(int sdid) {
		this.sdid = sdid;
	}
	public int getSdtype() {
		return sdtype;
	}
	public void setSdtype(int sdtype) {
		this.sdtype = sdtype;
	}
	

	
}
