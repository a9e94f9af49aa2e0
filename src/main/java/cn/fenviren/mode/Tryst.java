/*
 * Bean for one booking or meeting record: member and merchant details, meeting date and text, a
 * fee and fee type, people counts, an audio URL, two status codes, promotion settings, and the
 * list of joined Member entries. Every accessor stores or returns its value unchanged. status and
 * meetstate are separate fields with separately documented codes, and nothing here keeps them in
 * step.
 */
package cn.fenviren.mode;

import java.util.List;

/**
 * 
 * 功能：预约实体类
 */
public class Tryst {
	/** 图片地址*/
	private String merchantpicurl;

	/** 距离*/
	private String distance = "0";

	/**
	 * 2.商家已接单   3.剩余时间不足1小时，商家延长一个小时     4.商家未处理  5.分钟超时，自动转义单  6已预定7已入住8未入住9购房费到账
	 */
	private int status;
	
	/** 头像地址*/
	private String headimgurl;

	/** 活动日期*/
	private String meetdate;
	
	/** 活动说明*/
	private String meetdesc;
	/** 押金额*/
	private double meetfee;
	/** 押金类型（1:人民币,2:模拟币）*/
	private int meetfeetype;
	/** 记录id*/
	private long meetid;
	/** 已有人数*/
	private int meetjoinnum;
	/** 需求人数*/
	private int meetrequirenum;
	/** 声音url*/
	private String meetsoundurl;
	/** 标题*/
	private String meettitle;
	/** 1:自助 2:活动邀约(匹配帮)*/
	private int meettype;
	/** (会员id)*/
	private long memberid;
	/** 商户id*/
	private long merchantid;
	/** 商戶名稱*/
	private String merchantname;
	/** 昵称*/
	private String nickname;
	/** 手机号*/
	private String phonenum;
	/** 0.男  1.女*/
	private int sex;
	
	/**
	 * Joined members list; it starts null rather than empty, so check it before iterating.
	 * setMeetjoinList keeps the caller's reference.
	 */
	private List<Member> meetjoinList;

	public String getMerchantpicurl() {
		return merchantpicurl;
	}

	public void setMerchantpicurl(String merchantpicurl) {
		this.merchantpicurl = merchantpicurl;
	}

	/**
	 * Returns "0" until setDistance is called, because distance starts as that string; passing
	 * null to the setter makes this return null.
	 */
	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	/**
	 * Status is 0 until set, which is absent from the documented status codes.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public String getMeetdate() {
		return meetdate;
	}

	public void setMeetdate(String meetdate) {
		this.meetdate = meetdate;
	}

	public String getMeetdesc() {
		return meetdesc;
	}

	public void setMeetdesc(String meetdesc) {
		this.meetdesc = meetdesc;
	}

	public double getMeetfee() {
		return meetfee;
	}

	public void setMeetfee(double meetfee) {
		this.meetfee = meetfee;
	}

	/**
	 * The fee type qualifies meetfee: the same amount means a different currency when this is 1
	 * than when it is 2.
	 */
	public int getMeetfeetype() {
		return meetfeetype;
	}

	public void setMeetfeetype(int meetfeetype) {
		this.meetfeetype = meetfeetype;
	}

	public long getMeetid() {
		return meetid;
	}

	public void setMeetid(long meetid) {
		this.meetid = meetid;
	}

	/**
	 * meetjoinnum is stored apart from meetjoinList, so it need not equal the list's size.
	 */
	public int getMeetjoinnum() {
		return meetjoinnum;
	}

	public void setMeetjoinnum(int meetjoinnum) {
		this.meetjoinnum = meetjoinnum;
	}

	/**
	 * Required and joined counts are independent ints; nothing compares them, so a record can show
	 * more joined than required.
	 */
	public int getMeetrequirenum() {
		return meetrequirenum;
	}

	public void setMeetrequirenum(int meetrequirenum) {
		this.meetrequirenum = meetrequirenum;
	}

	public String getMeetsoundurl() {
		return meetsoundurl;
	}

	public void setMeetsoundurl(String meetsoundurl) {
		this.meetsoundurl = meetsoundurl;
	}

	public String getMeettitle() {
		return meettitle;
	}

	public void setMeettitle(String meettitle) {
		this.meettitle = meettitle;
	}

	public int getMeettype() {
		return meettype;
	}

	public void setMeettype(int meettype) {
		this.meettype = meettype;
	}

	public List<Member> getMeetjoinList() {
		return meetjoinList;
	}

	public void setMeetjoinList(List<Member> meetjoinList) {
		this.meetjoinList = meetjoinList;
	}

	public long getMemberid() {
		return memberid;
	}

	public void setMemberid(long memberid) {
		this.memberid = memberid;
	}

	public long getMerchantid() {
		return merchantid;
	}

	public void setMerchantid(long merchantid) {
		this.merchantid = merchantid;
	}

	public String getMerchantname() {
		return merchantname;
	}

	public void setMerchantname(String merchantname) {
		this.merchantname = merchantname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhonenum() {
		return phonenum;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}

	/**
	 * sex starts at 0, which the field comment reads as male, so an unset record looks male.
	 */
	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
	
	
	/**
	 * 1:品牌直销 2：商户推广
	 */
	private int promotiontype;

	/**
	 * 分销分润
	 */
	private int promotionrate;

	/**
	 * 推广返利固定值
	 */
	private int promotionfee;

	/**
	 * 推广券总面值
	 */
	private int promotionamt;

	/**
	 * 商户地址
	 */
	private String merchantadr;

	/**
	 * 1-新创建（用户新创建预约时的状态）<br/>
	 * 2-已确认（商户确认受理时的状态）<br/>
	 * 3-已分销（商户分销后的状态）<br/>
	 * 4-超时未受理（商户超时未受理而撤销时的状态）<br/>
	 * 5-限时失败（无法在限制时间前分销而撤销的状态）<br/>
	 * 6-已订单（预约随订单同生命周期，订单已生成时的状态，产生订单后，会生成购房人）<br/>
	 * 7-客户已入住（客户入住后的状态）<br/>
	 * 8-客户未入住（客户没有入住，时间超时的状态）<br/>
	 * 9-购房费到账（购房费入账后的状态）<br/>
	 * 10-已取消（商户协商后的撤销）<br/>
	 * 11-电话呼不出（商户无法联系上用户后的状态）<br/>
	 * 12-已建且到电话呼不出级（用户新建订单后，到电话呼不出级无人处理的状态）<br/>
	 * 以上就为本次预约的主状态
	 */
	private int meetstate;

	/**
	 * meetstate holds the main lifecycle codes 1 to 12 documented above. Setting it does not
	 * change status, and setting status does not change it.
	 */
	public int getMeetstate() {
		return meetstate;
	}

	public void setMeetstate(int meetstate) {
		this.meetstate = meetstate;
	}

	/**
	 * promotiontype is 0 until set, which is outside the documented 1 and 2.
	 */
	public int getPromotiontype() {
		return promotiontype;
	}

	public void setPromotiontype(int promotiontype) {
		this.promotiontype = promotiontype;
	}

	public int getPromotionrate() {
		return promotionrate;
	}

	public void setPromotionrate(int promotionrate) {
		this.promotionrate = promotionrate;
	}

	/**
	 * promotionfee is an int here but a double in Round, so a Round fee of 12.5 must be narrowed
	 * to 12 before it can be stored here.
	 */
	public int getPromotionfee() {
		return promotionfee;
	}

	public void setPromotionfee(int promotionfee) {
		this.promotionfee = promotionfee;
	}

	public int getPromotionamt() {
		return promotionamt;
	}

	public void setPromotionamt(int promotionamt) {
		this.promotionamt = promotionamt;
	}

	public String getMerchantadr() {
		return merchantadr;
	}

	public void setMerchantadr(String merchantadr) {
		this.merchantadr = merchantadr;
	}



}
