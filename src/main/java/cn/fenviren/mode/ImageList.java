/*
 * Serializable bean for one stored image: an id, a type code, a URL, a related id and a creation
 * time, exposed through plain getters and setters.
 */
package cn.fenviren.mode;

import java.io.Serializable;

/**
 * 
 * 功能：图片实体类
 */
public class ImageList implements Serializable{

	/**
	 * Creation time is kept as an unparsed String, so this class enforces no date format.
	 */
	private String createtime;
	
	private long imgid;
	
	private int imgtype;
	
	private String imgurl;
	
	private int relateid;

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public long getImgid() {
		return imgid;
	}

	public void setImgid(long imgid) {
		this.imgid = imgid;
	}

	public int getImgtype() {
		return imgtype;
	}

	public void setImgtype(int imgtype) {
		this.imgtype = imgtype;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public int getRelateid() {
		return relateid;
	}

	public void setRelateid(int relateid) {
		this.relateid = relateid;
	}
	
}
