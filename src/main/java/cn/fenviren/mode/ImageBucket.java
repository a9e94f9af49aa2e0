/*
 * Public-field group of ImageItem entries; count is set on its own and is not derived from
 * imageList's size.
 */
package cn.fenviren.mode;

import java.util.ArrayList;

/**
 * 类功能：图片集
 */
public class ImageBucket {
	
	public int count = 0;
	public String bucketName;
	//图片集Id
	public String bucketId;
	public ArrayList<ImageItem> imageList;
	
}
