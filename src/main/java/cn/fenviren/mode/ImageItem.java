package cn.fenviren.mode;

import java.io.Serializable;

/**
 * 类功能：相册实体类
 */
public class ImageItem implements Serializable{
	//相册Id
	public String imageId;
	//相册路径
	public String imagePath;
	//当前相册是否被选中
	public boolean isSelected = false;
}
