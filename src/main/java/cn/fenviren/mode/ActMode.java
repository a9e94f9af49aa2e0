/*
 * Carries one activity's data as plain fields with getters and setters. These are ids for the
 * activity and its linked good, person and join counts, text for the title, welfare, rules, prize
 * and description, int type and state codes, a date kept as a string, and a list of ActImageList
 * entries. No method checks or converts anything: each setter stores exactly what it is given,
 * null included.
 */
package cn.fenviren.mode;

import java.io.Serializable;
import java.util.List;

public class ActMode implements Serializable{
	private long activityid;
	private long goodid;
	/**
	 * activitypersonnum and activityjoinnum are independent ints, so any relation between them
	 * must be kept by callers.
	 */
	private int activitypersonnum;
	private int activityjoinnum;
	private String activitytitle;// 活动标题
	private String activitywelfare;// 福利内容
	private String activityrule;// 游戏规则
	private String activityprize;// 奖品介绍
	/**
	 * activitytype and activitystate are bare int codes with no meaning defined in this class, and
	 * both default to 0.
	 */
	private int activitytype;
	private String activitydesc;// 活动描述
	/**
	 * The date is an unparsed string, so its format is whatever the producer supplies.
	 */
	private String activitydate;// 活动日期
	/**
	 * setImgList stores the list by reference without copying it, so later changes to that list
	 * show through getImgList; it is null until set.
	 */
	private List<ActImageList>   imgList ; //   图片详情
	private int activitystate;
	
	
	
	public List<ActImageList> getImgList() {
		return imgList;
	}
	public void setImgList(List<ActImageList> imgList) {
		this.imgList = imgList;
	}
	public String getActivitywelfare() {
		return activitywelfare;
	}
	public void setActivitywelfare(String activitywelfare) {
		this.activitywelfare = activitywelfare;
	}
	public int getActivityjoinnum() {
		return activityjoinnum;
	}
	public void setActivityjoinnum(int activityjoinnum) {
		this.activityjoinnum = activityjoinnum;
	}
	public String getActivitydate() {
		return activitydate;
	}
	public void setActivitydate(String activitydate) {
		this.activitydate = activitydate;
	}
	public String getActivitydesc() {
		return activitydesc;
	}
	public void setActivitydesc(String activitydesc) {
		this.activitydesc = activitydesc;
	}
	public String getActivityprize() {
		return activityprize;
	}
	public void setActivityprize(String activityprize) {
		this.activityprize = activityprize;
	}
	public String getActivityrule() {
		return activityrule;
	}
	public void setActivityrule(String activityrule) {
		this.activityrule = activityrule;
	}
	public String getActivitytitle() {
		return activitytitle;
	}
	public void setActivitytitle(String activitytitle) {
		this.activitytitle = activitytitle;
	}
	public long getActivityid() {
		return activityid;
	}
	public void setActivityid(long activityid) {
		this.activityid = activityid;
	}
	public long getGoodid() {
		return goodid;
	}
	public void setGoodid(long goodid) {
		this.goodid = goodid;
	}
	public int getActivitypersonnum() {
		return activitypersonnum;
	}
	public void setActivitypersonnum(int activitypersonnum) {
		this.activitypersonnum = activitypersonnum;
	}
	public int getActivitystate() {
		return activitystate;
	}
	public void setActivitystate(int activitystate) {
		this.activitystate = activitystate;
	}
	public int getActivitytype() {
		return activitytype;
	}
	public void setActivitytype(int activitytype) {
		this.activitytype = activitytype;
	}
}
