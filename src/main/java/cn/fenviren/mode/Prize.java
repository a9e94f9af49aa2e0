/*
 * Describes one prize of a draw scheme: linked goods id and image URL, a name, counts, and a
 * scheme type with its text. PrizeRecord holds one Prize and Shake holds a list of them. No
 * accessor computes anything, and prizeNum and piedNum are stored side by side with no check that
 * the won count stays within the total.
 */
package cn.fenviren.mode;

public class Prize {

	/**图片url*/
	private String goodImgUrl;
	
	/**商品Id*/
	private long goodId;
	
	/**
	 * Kept as an unparsed String, like the other time fields in these beans.
	 */
	private String createTime;
	
	/**摇奖方案ID*/
	private long pfId;
	
	/**产品名称*/
	private String piName;
	/**
	 * Stored separately from prizeNum and piedNum, with no documented meaning; it is 0 until set.
	 */
	private int piNum;
	
	/**奖品已经中奖个数*/
	private int piedNum;
	
	/**产品方案关联Id*/
	private long piid;
	
	/**奖品数量*/
	private int prizeNum;
	
	/**方案类型(1：购买送券，2：中奖一次，3：中奖两次，4：订房送券，5：分享送券，6：签到，7：购买送券)*/
	private int prizeType;
	
	/**方案说明*/
	private String prizeTypeStr;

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

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public long getPfId() {
		return pfId;
	}

	public void setPfId(long pfId) {
		this.pfId = pfId;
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

	public int getPiedNum() {
		return piedNum;
	}

	public void setPiedNum(int piedNum) {
		this.piedNum = piedNum;
	}

	public long getPiid() {
		return piid;
	}

	public void setPiid(long piid) {
		this.piid = piid;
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
