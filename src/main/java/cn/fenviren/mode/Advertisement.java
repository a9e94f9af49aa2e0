/*
 * Describes one advertisement: where it shows, whether it is enabled, its kind, its image, its
 * order, and where a tap leads. Every field is an int code or a string, stored as given by its
 * setter.
 */
package cn.fenviren.mode;

import java.io.Serializable;

public class Advertisement implements Serializable{
	private int adid;//广告id
	/**
	 * adorder carries no rule in this class; any sorting by it happens outside.
	 */
	private int adorder;
	private int adposition;// 广告位置 ： 1首页 2 社区页 3商城页
	private int adstate;// 广告状态 : 1启用 0 停用
	private int adtype;// 广告类别: 1、固定广告 2、热点广告
	private String imgurl;// 图片url
	private int jumptype;// 跳转类型：: 1、H5页面，2、商品，3、活动
	/**
	 * The jump fields work as a set: jumptype picks an H5 page, a good or an activity, jumpaddr
	 * holds the target, and jumpsubtype adds 1 for a goods category or 2 for a goods list. The
	 * class does not check that they agree.
	 */
	private String jumpaddr;// 跳转地址
	private String remark;// 广告描述
	private int jumpsubtype; //子跳转类型 ：1-商品分类 2-商品列表
	
	public int getJumpsubtype() {
		return jumpsubtype;
	}
	public void setJumpsubtype(int jumpsubtype) {
		this.jumpsubtype = jumpsubtype;
	}
	public int getAdid() {
		return adid;
	}
	public void setAdid(int adid) {
		this.adid = adid;
	}
	public int getAdorder() {
		return adorder;
	}
	public void setAdorder(int adorder) {
		this.adorder = adorder;
	}
	public int getAdposition() {
		return adposition;
	}
	public void setAdposition(int adposition) {
		this.adposition = adposition;
	}
	public int getAdstate() {
		return adstate;
	}
	public void setAdstate(int adstate) {
		this.adstate = adstate;
	}
	public int getAdtype() {
		return adtype;
	}
	public void setAdtype(int adtype) {
		this.adtype = adtype;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public int getJumptype() {
		return jumptype;
	}
	public void setJumptype(int jumptype) {
		this.jumptype = jumptype;
	}
	public String getJumpaddr() {
		return jumpaddr;
	}
	public void setJumpaddr(String jumpaddr) {
		this.jumpaddr = jumpaddr;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
