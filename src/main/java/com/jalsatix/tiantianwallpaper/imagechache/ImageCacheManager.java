/*
 * Builds and hands out a memory cache sized from the app's memory class, and a file cache.
 */
package com.jalsatix.tiantianwallpaper.imagechache;

import android.app.ActivityManager;
import android.content.Context;

/**
 * 图片缓存管理：一个内存缓存和一个文件缓存
 */
public class ImageCacheManager {
	private MemoryCache memoryCache;
	private FileCache fileCache;

	public ImageCacheManager(Context context) {
		// 内存缓存用应用可用内存的八分之一
		int memoryClass = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// getMemoryClass is in megabytes while MemoryCache counts bytes: 64 MB gives 64 * 1024 *
		// 1024 / 8 = 8388608 bytes.
		memoryCache = new MemoryCache(memoryClass * 1024 * 1024 / 8);
		fileCache = new FileCache();
	}

	public MemoryCache getMemoryCache() {
		return memoryCache;
	}

	public FileCache getPlacardFileCache() {
		return fileCache;
	}

	public void clearMemoryCache() {
		memoryCache.evictAll();
	}
}
