/*
 * Plain holder for one image category: its numeric id, its display name and two image counts.
 */
package com.jalsatix.tiantianwallpaper.bean;

/**
 * Setters do no checking, so null names or negative totals are stored as given. Both counts read 0
 * until they are set.
 */
public class ImageType {
	/**
	 * 每个图片种类的id
	 */
	private int categoryId;
	/**
	 * 图片种类名称
	 */
	private String categoryName;
	/**
	 * 原始尺寸图片总数
	 */
	private int categoryTotal1;
	/**
	 * 最佳宽度图片总数
	 */
	private int categoryTotal2;

	@Override
	public String toString() {
		return "ImageType [categoryId=" + categoryId + ", categoryName="
				+ categoryName + ", categoryTotal1=" + categoryTotal1
				+ ", categoryTotal2=" + categoryTotal2 + "]";
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public int getCategoryTotal1() {
		return categoryTotal1;
	}

	public void setCategoryTotal1(int categoryTotal1) {
		this.categoryTotal1 = categoryTotal1;
	}

	public int getCategoryTotal2() {
		return categoryTotal2;
	}

	public void setCategoryTotal2(int categoryTotal2) {
		this.categoryTotal2 = categoryTotal2;
	}

}
