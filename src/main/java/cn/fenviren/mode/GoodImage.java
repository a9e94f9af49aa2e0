/*
 * A Serializable holder for the URL string of one product picture.
 */
package cn.fenviren.mode;

import java.io.Serializable;

/**
 * 商品图片
 */
public class GoodImage implements Serializable {
	private String goodimgurl;

	public String getGoodimgurl() {
		return goodimgurl;
	}

	public void setGoodimgurl(String goodimgurl) {
		this.goodimgurl = goodimgurl;
	}

}
