/*
 * Serializable bean linking one image id and URL to a merchant id.
 */
package cn.fenviren.mode;

import java.io.Serializable;

/**
 * 
 * 功能：商户图片
 */
public class MerchantImg implements Serializable{

	
	/**
	 * All ids here are Strings, unlike the numeric ids of other beans, so comparisons must use
	 * equals rather than ==.
	 */
	private String merchantId;
	
	private String merchantImgId;
	
	private String merchantImgUrl;

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getMerchantImgId() {
		return merchantImgId;
	}

	public void setMerchantImgId(String merchantImgId) {
		this.merchantImgId = merchantImgId;
	}

	public String getMerchantImgUrl() {
		return merchantImgUrl;
	}

	public void setMerchantImgUrl(String merchantImgUrl) {
		this.merchantImgUrl = merchantImgUrl;
	}

	
	
}
