/*
 * LRU map from url to bitmap whose capacity is counted in bytes through sizeOf.
 */
package com.jalsatix.tiantianwallpaper.imagechache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 内存缓存：按url存图片，超出容量时丢掉最久没用的
 */
public class MemoryCache extends LruCache<String, Bitmap> {

	public MemoryCache(int maxBytes) {
		super(maxBytes);
	}

	@Override
	protected int sizeOf(String url, Bitmap bitmap) {
		// Example: a 6 by 10 ARGB_8888 bitmap has 24 row bytes, so it counts as 240.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	/**
	 * 缓存的图片所占字节数
	 */
	public long getChacheSize() {
		return size();
	}
}
