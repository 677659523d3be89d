/*
 * Plain data holder for one wallpaper as read from the server's picture list: its category id,
 * kept as a string, and the addresses of its large and small images.
 */
package com.jalsatix.tiantianwallpaper.bean;

/**
 * 一张壁纸：所属分类和大小两种尺寸的地址
 */
public class Image {
	/**
	 * 图片种类的id
	 */
	private String categoryId;
	/**
	 * 大图url
	 */
	private String picUrl1;
	/**
	 * 小图url
	 */
	private String picUrl3;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getPicUrl1() {
		return picUrl1;
	}

	public void setPicUrl1(String picUrl1) {
		this.picUrl1 = picUrl1;
	}

	public String getPicUrl3() {
		return picUrl3;
	}

	public void setPicUrl3(String picUrl3) {
		this.picUrl3 = picUrl3;
	}

}
