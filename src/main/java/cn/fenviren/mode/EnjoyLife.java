/*
 * Carries one member's shared post. It holds the content, place and coordinates, time, state and
 * type codes, and review fields, along with a read count, a picture count, the poster's phone,
 * nickname, avatar and sex, and a list of ImageList entries. Each field is set and read directly
 * with no checks, so codes such as the 0/1/2 share state are stored exactly as supplied. The class
 * implements Serializable.
 */
package cn.fenviren.mode;

import java.io.Serializable;
import java.util.List;

public class EnjoyLife implements Serializable{
	private long shareid;
	/**
	 * memberid is an int here, unlike the long member ids in ActShareJoin and ActPrizeRecord, so
	 * moving an id between them needs a cast.
	 */
	private int memberid;
	private int sharestate;// 分享状态 : 1正常发布0 草稿 2下架
	private int sharetype;// 分享类型 : 1图片文件 2视频
	private String sharetime;// 分享时间
	private String sharecontent;// 内容
	private String shareaddr;// 分享地址
	/**
	 * Coordinates are kept as one string, which the class does not split or parse.
	 */
	private String  sharecoordinates;// 分享坐标
	/**
	 * An unset int reads as 0, which is the default review state, so an object built without
	 * setSharecheckstate counts as not yet reviewed. sharecheckman holds the reviewer's id, and
	 * sharechecktime holds a string.
	 */
	private int sharecheckstate;// 审核状态： 1同意 2不同意 0默认
	private String  sharechecktime;// 审核时间
	private int  sharecheckman;// 审核人ID
	/**
	 * sharepicnum is a separate count and is not derived from the size of imgList.
	 */
	private int  sharepicnum;// 图片数量
	private int  sharereadcount;// 分享阅读次数
	private String   phonenum ;// 手机号码
	private String   headimgurl ;// 头像地址
	private String   nickname ; // 昵称
	private int   sex ;// 性别   1男  2女
	private List<ImageList>   imgList ; // 分享图片详情
	
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public int getSharereadcount() {
		return sharereadcount;
	}
	public void setSharereadcount(int sharereadcount) {
		this.sharereadcount = sharereadcount;
	}
	public int getSharetype() {
		return sharetype;
	}
	public void setSharetype(int sharetype) {
		this.sharetype = sharetype;
	}
	public String getHeadimgurl() {
		return headimgurl;
	}
	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}
	public List<ImageList> getImgList() {
		return imgList;
	}
	public void setImgList(List<ImageList> imgList) {
		this.imgList = imgList;
	}
	public int getMemberid() {
		return memberid;
	}
	public void setMemberid(int memberid) {
		this.memberid = memberid;
	}
	public String getPhonenum() {
		return phonenum;
	}
	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}
	public String getShareaddr() {
		return shareaddr;
	}
	public void setShareaddr(String shareaddr) {
		this.shareaddr = shareaddr;
	}
	public int getSharecheckman() {
		return sharecheckman;
	}
	public void setSharecheckman(int sharecheckman) {
		this.sharecheckman = sharecheckman;
	}
	public int getSharecheckstate() {
		return sharecheckstate;
	}
	public void setSharecheckstate(int sharecheckstate) {
		this.sharecheckstate = sharecheckstate;
	}
	public String getSharechecktime() {
		return sharechecktime;
	}
	public void setSharechecktime(String sharechecktime) {
		this.sharechecktime = sharechecktime;
	}
	public String getSharecontent() {
		return sharecontent;
	}
	public void setSharecontent(String sharecontent) {
		this.sharecontent = sharecontent;
	}
	public String getSharecoordinates() {
		return sharecoordinates;
	}
	public void setSharecoordinates(String sharecoordinates) {
		this.sharecoordinates = sharecoordinates;
	}
	public long getShareid() {
		return shareid;
	}
	public void setShareid(long shareid) {
		this.shareid = shareid;
	}
	public int getSharepicnum() {
		return sharepicnum;
	}
	public void setSharepicnum(int sharepicnum) {
		this.sharepicnum = sharepicnum;
	}
	public int getSharestate() {
		return sharestate;
	}
	public void setSharestate(int sharestate) {
		this.sharestate = sharestate;
	}
	public String getSharetime() {
		return sharetime;
	}
	public void setSharetime(String sharetime) {
		this.sharetime = sharetime;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	
}
