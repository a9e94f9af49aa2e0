/*
 * Describes one shake draw area: a scheme id, a phone number, a title, a reason text, begin and
 * end times as strings, a state code, and the list of Prize entries it offers. Every accessor just
 * stores or returns a value.
 */
package cn.fenviren.mode;

import java.util.List;

public class Shake {
	
	/*方案Id*/
	private long pfid;
	/*手机号*/
	private String phonenum;
	/*摇一摇开始时间*/
	private String shakebegintime;
	/*赠送理由*/
	private String shakedesc;
	/*摇一摇结束时间*/
	private String shakeendtime;
	/*摇一摇Id*/
	private long shakeid;
	/*摇一摇区域状态（1：正在进行中，2：已结束，3：作废）*/
	private int shakestate;
	/*标题*/
	private String shaketitle;
	/*奖品*/
	private List<Prize> psList;
	
	
	public long getPfid() {
		return pfid;
	}
	public void setPfid(long pfid) {
		this.pfid = pfid;
	}
	public String getPhonenum() {
		return phonenum;
	}
	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}
	public String getShakebegintime() {
		return shakebegintime;
	}
	public void setShakebegintime(String shakebegintime) {
		this.shakebegintime = shakebegintime;
	}
	public String getShakedesc() {
		return shakedesc;
	}
	public void setShakedesc(String shakedesc) {
		this.shakedesc = shakedesc;
	}
	public String getShakeendtime() {
		return shakeendtime;
	}
	public void setShakeendtime(String shakeendtime) {
		this.shakeendtime = shakeendtime;
	}
	public long getShakeid() {
		return shakeid;
	}
	public void setShakeid(long shakeid) {
		this.shakeid = shakeid;
	}
	/**
	 * State is 0 until set, which lies outside the documented values 1 to 3.
	 */
	public int getShakestate() {
		return shakestate;
	}
	public void setShakestate(int shakestate) {
		this.shakestate = shakestate;
	}
	public String getShaketitle() {
		return shaketitle;
	}
	public void setShaketitle(String shaketitle) {
		this.shaketitle = shaketitle;
	}
	public List<Prize> getPsList() {
		return psList;
	}
	/**
	 * Keeps the caller's list reference, so adding to that list later also changes this Shake's
	 * prizes.
	 */
	public void setPsList(List<Prize> psList) {
		this.psList = psList;
	}
	
}
