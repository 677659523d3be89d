/*
 * Gets bitmaps for image views off the main thread. A memory hit is returned at once. Otherwise a
 * pool worker fills the file cache if needed, decodes the file, stores the bitmap in memory and
 * posts the display to the main looper through the handler.
 */
package com.jalsatix.tiantianwallpaper.imagechache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.jalsatix.tiantianwallpaper.constant.Variable;
import com.jalsatix.tiantianwallpaper.utils.NetUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片：内存缓存、文件缓存、网络依次取图
 */
public class AsyncImageLoader {
	private MemoryCache memoryCache;
	private FileCache fileCache;
	private Handler handler;
	private ExecutorService pool = Executors.newFixedThreadPool(Variable.MAX_THREADS);

	public AsyncImageLoader(Context context, MemoryCache memoryCache, FileCache fileCache) {
		this.memoryCache = memoryCache;
		this.fileCache = fileCache;
		handler = new Handler(context.getMainLooper());
	}

	/**
	 * 内存缓存中有图时直接返回；否则返回null，在线程池里取到图后显示到imageView上。
	 * 
	 * @param isReused
	 *            imageView会被列表复用给别的url时为true：只在它仍对应此url时显示
	 */
	public Bitmap loadBitmap(final ImageView imageView, final String url, final boolean isReused) {
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		// The tag records the url this view last asked for; the posted task compares against it
		// when the view is reused.
		imageView.setTag(url);
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = loadFromFile(url);
				if (bmp == null) {
					return;
				}
				memoryCache.put(url, bmp);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A recycled view may have been tagged with a newer url in the meantime;
						// the late bitmap is then not shown, though it stays in the memory cache.
						if (!isReused || url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bmp);
						}
					}
				});
			}
		});
		return null;
	}

	/**
	 * 从文件缓存取图，没有时先下载到文件缓存
	 */
	private Bitmap loadFromFile(String url) {
		File file = fileCache.getFile(url);
		try {
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				// Each thread downloads into its own temp file named after its thread id, and the
				// rename then gives the finished file its cache name, so a partly written download
				// is not found under that name.
				File temp = new File(file.getPath() + "." + Thread.currentThread().getId());
				OutputStream out = new FileOutputStream(temp);
				try {
					NetUtils.download(url, out);
				} finally {
					out.close();
				}
				temp.renameTo(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	public void destroy() {
		pool.shutdownNow();
	}
}
