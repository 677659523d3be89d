/*
 * Fetches JSONP from the picture server and turns it into beans. getJSON downloads the text and
 * strips the callback wrapper, and the two public methods read either the category list or one
 * page of pictures from the result. Network and parse failures all propagate as exceptions.
 */
package com.jalsatix.tiantianwallpaper.utils;

import com.jalsatix.tiantianwallpaper.bean.Image;
import com.jalsatix.tiantianwallpaper.bean.ImageType;
import com.jalsatix.tiantianwallpaper.constant.Variable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 请求图片服务器并解析其返回的JSONP数据
 */
public class JSONutil {
	/**
	 * 每页图片张数
	 */
	public static final int PAGE_SIZE = 18;

	/**
	 * 请求壁纸分类列表
	 */
	public static List<ImageType> getJSONImageTypeObject(String url) throws Exception {
		JSONArray array = getJSON(url).getJSONArray("categories");
		List<ImageType> typeList = new ArrayList<ImageType>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			ImageType imageType = new ImageType();
			imageType.setCategoryId(object.getInt("categoryId"));
			// getInt throws on a missing count, while a missing name becomes an empty string.
			imageType.setCategoryName(object.optString("categoryName"));
			imageType.setCategoryTotal1(object.getInt("categoryTotal1"));
			imageType.setCategoryTotal2(object.getInt("categoryTotal2"));
			typeList.add(imageType);
		}
		return typeList;
	}

	/**
	 * 请求某分类下第nPage页的壁纸，超出末页时为空列表
	 */
	public static List<Image> getJSONImageObject(int categoryId, int nPage) throws Exception {
		// Example: category 3, page 2 appends "&categoryId=3&page=2&pageSize=18" to PICTURE_URL.
		JSONArray array = getJSON(Variable.PICTURE_URL + "&categoryId=" + categoryId
				+ "&page=" + nPage + "&pageSize=" + PAGE_SIZE).getJSONArray("pictures");
		List<Image> imageList = new ArrayList<Image>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			Image image = new Image();
			image.setCategoryId(object.getString("categoryId"));
			image.setPicUrl1(object.getString("picUrl1"));
			image.setPicUrl3(object.getString("picUrl3"));
			imageList.add(image);
		}
		return imageList;
	}

	/**
	 * 取回url的内容，去掉JSONP的回调外壳后解析
	 */
	static JSONObject getJSON(String url) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		NetUtils.download(url, out);
		String text = out.toString("UTF-8");
		// Takes what lies between the first '(' and the last ')', so cb({"a":1}) becomes {"a":1};
		// text without a ')' makes substring throw.
		return new JSONObject(text.substring(text.indexOf('(') + 1, text.lastIndexOf(')')));
	}
}
