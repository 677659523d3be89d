/*
 * Maps a url to a cache file path without touching the disk.
 */
package com.jalsatix.tiantianwallpaper.imagechache;

import com.jalsatix.tiantianwallpaper.constant.Variable;

import java.io.File;

/**
 * 文件缓存：每个url的图片存在图片缓存文件夹下的一个文件里
 */
public class FileCache {

	/**
	 * url对应的缓存文件，图片还没下载时文件不存在
	 */
	public File getFile(String url) {
		// The name is the hex of String.hashCode plus a fixed suffix; for example, "a" hashes to
		// 97, which gives "61" plus the suffix.
		return new File(Variable.IMAGE_CACHE_DIR, Integer.toHexString(url.hashCode())
				+ Variable.WHOLESALE_CONV);
	}
}
