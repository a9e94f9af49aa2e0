/*
 * Describes a prize tied to an activity and the result of its draw, as plain fields with
 * accessors. It joins ids for the activity, a coupon (bouponId) and a good, the good's name and
 * image URL, fields prefixed pi for the prize item, counts of current participants and winners,
 * and the prize type both as an int code and as a display string. Unlike ActMode it does not
 * implement Serializable.
 */
package cn.fenviren.mode;

/***
 * 用于记录参加活动的奖品  以及 抽奖的结果
 */
public class ActPrize {
	private long activityId;
	private long bouponId;
	private String createTime;
	private long goodId;
	private String goodImgUrl;
	private String goodname;
	private int nowManNum;
	private long piId;
	private String piName;
	private int piNum;
	private int prizeNum; // 中奖人数
	/**
	 * prizeType and prizeTypeStr are set separately and nothing here derives the string from the
	 * code, so callers must keep the two in step.
	 */
	private int prizeType; // 活动类型  
	private String prizeTypeStr;//  活动报名  或   抽奖活动
	public long getActivityId() {
		return activityId;
	}
	public void setActivityId(long activityId) {
		this.activityId = activityId;
	}
	public long getBouponId() {
		return bouponId;
	}
	public void setBouponId(long bouponId) {
		this.bouponId = bouponId;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public long getGoodId() {
		return goodId;
	}
	public void setGoodId(long goodId) {
		this.goodId = goodId;
	}
	public String getGoodImgUrl() {
		return goodImgUrl;
	}
	public void setGoodImgUrl(String goodImgUrl) {
		this.goodImgUrl = goodImgUrl;
	}
	public String getGoodname() {
		return goodname;
	}
	public void setGoodname(String goodname) {
		this.goodname = goodname;
	}
	public int getNowManNum() {
		return nowManNum;
	}
	public void setNowManNum(int nowManNum) {
		this.nowManNum = nowManNum;
	}
	public long getPiId() {
		return piId;
	}
	public void setPiId(long piId) {
		this.piId = piId;
	}
	public String getPiName() {
		return piName;
	}
	public void setPiName(String piName) {
		this.piName = piName;
	}
	public int getPiNum() {
		return piNum;
	}
	public void setPiNum(int piNum) {
		this.piNum = piNum;
	}
	public int getPrizeNum() {
		return prizeNum;
	}
	public void setPrizeNum(int prizeNum) {
		this.prizeNum = prizeNum;
	}
	public int getPrizeType() {
		return prizeType;
	}
	public void setPrizeType(int prizeType) {
		this.prizeType = prizeType;
	}
	public String getPrizeTypeStr() {
		return prizeTypeStr;
	}
	public void setPrizeTypeStr(String prizeTypeStr) {
		this.prizeTypeStr = prizeTypeStr;
	}
}
