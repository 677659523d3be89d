/*
 * Holds one saved favourite image: an id, three URL variants and an int in-use flag. DBHelper maps
 * each field to a column of the same name, with imageId read back from the integer _id column as
 * text.
 */
package com.jalsatix.tiantianwallpaper.bean;

/**
 * Fields start as null, or 0 for the flag, until set. Setters accept any value, and insertImage
 * ignores imageId because the table assigns ids itself.
 */
public class CollectionImage {
	/**
	 * 图片id
	 */
	private String imageId;
	/**
	 * 图片小url
	 */
	private String imageSmallUrl;
	/**
	 * 图片大url
	 */
	private String imageBigUrl;
	/**
	 * 图片原始url
	 */
	private String imageUrl;
	/**
	 * 是否为正在使用
	 */
	private int imageIsUsing;

	@Override
	public String toString() {
		return "CollectionImage [imageId=" + imageId + ", imageSmallUrl="
				+ imageSmallUrl + ", imageBigUrl=" + imageBigUrl
				+ ", imageUrl=" + imageUrl + ", imageIsUsing=" + imageIsUsing
				+ "]";
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getImageSmallUrl() {
		return imageSmallUrl;
	}

	public void setImageSmallUrl(String imageSmallUrl) {
		this.imageSmallUrl = imageSmallUrl;
	}

	public String getImageBigUrl() {
		return imageBigUrl;
	}

	public void setImageBigUrl(String imageBigUrl) {
		this.imageBigUrl = imageBigUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getImageIsUsing() {
		return imageIsUsing;
	}

	public void setImageIsUsing(int imageIsUsing) {
		this.imageIsUsing = imageIsUsing;
	}

}
