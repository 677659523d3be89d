/*
 * Binds a list of wallpapers to rows of three thumbnails, opens a full-screen view when one is
 * tapped, and reports the memory cache size each time a row is bound. Row n shows entries 3n, 3n+1
 * and 3n+2 of the shared list, loaded through an AsyncImageLoader backed by an ImageCacheManager's
 * memory and file caches. The owner keeps totalSize, categoryId and nPage current through the
 * setters, and those values go into the intent that opens ShowBigImageActivity.
 */
package com.jalsatix.tiantianwallpaper.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalsatix.tiantianwallpaper.R;
import com.jalsatix.tiantianwallpaper.bean.Image;
import com.jalsatix.tiantianwallpaper.imagechache.AsyncImageLoader;
import com.jalsatix.tiantianwallpaper.imagechache.ImageCacheManager;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
	/**
	 * Static and assigned in each constructor; getView gets its inflater through
	 * LayoutInflater.from instead.
	 */
	private static LayoutInflater inflater = null;
	public AsyncImageLoader imageLoader;
	/**
	 * Public so that the owning fragment can clear the memory cache and read its size.
	 */
	public ImageCacheManager cacheMgr = null;
	/**
	 * The getPicUrl1 values sent to the full-screen view, rebuilt from urlList on every tap.
	 */
	private ArrayList<String> list = null;
	/**
	 * The caller's list, not a copy, so items the caller adds appear here after
	 * notifyDataSetChanged.
	 */
	private List<Image> urlList;
	private Context mContext = null;
	private int categoryId = 1;// 当前分类的ID标志
	private int totalSize = 0;// 当前分类的总量
	private int nPage = 1;

	/**
	 * Rebuilt on each tap so that it matches urlList in order, making the tapped index valid in
	 * it.
	 */
	void initList() {
		list.clear();
		for (int i = 0; i < urlList.size(); i++) {
			list.add(urlList.get(i).getPicUrl1());
		}
	}

	public int getnPage() {
		return nPage;
	}

	/**
	 * Set by the owner after each loaded page, then sent with every tap.
	 */
	public void setnPage(int nPage) {
		this.nPage = nPage;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public ImageAdapter(Context context, List<Image> urlList) {
		this.mContext = context;
		this.urlList = urlList;
		list = new ArrayList<String>();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cacheMgr = new ImageCacheManager(context);
		// The loader works on the two caches of cacheMgr, so clearing the cache also affects what
		// the loader finds.
		imageLoader = new AsyncImageLoader(context, cacheMgr.getMemoryCache(),
				cacheMgr.getPlacardFileCache());
	}

	@Override
	public int getCount() {
		// Integer division drops a partial row, e.g. 10 images give 3 rows and the tenth image is
		// not shown.
		return urlList.size() / 3;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * The row at position uses entries position*3 to position*3+2, e.g. row 2 shows entries 6, 7
	 * and 8.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Recycled rows reuse their holder, so all three views get a new image and listener each
		// time.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.content_listview_item, null);
			viewHolder = new ViewHolder();

			viewHolder.imge_first = (ImageView) convertView
					.findViewById(R.id.img_first);
			viewHolder.imge_second = (ImageView) convertView
					.findViewById(R.id.img_second);
			viewHolder.imge_third = (ImageView) convertView
					.findViewById(R.id.img_third);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 加载第一张图片
		Bitmap firBmp = imageLoader.loadBitmap(viewHolder.imge_first, urlList
				.get(position * 3).getPicUrl3(), true);
		// 为空时有默认图片
		if (firBmp == null) {
			viewHolder.imge_first.setImageResource(R.drawable.photo_default);
		} else {
			viewHolder.imge_first.setImageBitmap(firBmp);
		}
		// 加载第二张图片
		Bitmap secBmp = imageLoader.loadBitmap(viewHolder.imge_second, urlList
				.get(position * 3 + 1).getPicUrl3(), true);
		// 为空时有默认图片
		if (secBmp == null) {
			viewHolder.imge_second.setImageResource(R.drawable.photo_default);
		} else {
			viewHolder.imge_second.setImageBitmap(secBmp);
		}
		// 加载第三张图片
		Bitmap thiBmp = imageLoader.loadBitmap(viewHolder.imge_third, urlList
				.get(position * 3 + 2).getPicUrl3(), true);
		// 为空时有默认图片
		if (thiBmp == null) {
			viewHolder.imge_third.setImageResource(R.drawable.photo_default);
		} else {
			viewHolder.imge_third.setImageBitmap(thiBmp);
		}

		// The listener captures this position, so a recycled row always opens the image it now
		// shows.
		viewHolder.imge_first.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initList();

				Intent intent = new Intent(mContext, ShowBigImageActivity.class);
				intent.putExtra("categoryId", urlList.get(position * 3)
						.getCategoryId());
				intent.putExtra("totalSize", getTotalSize());
				// Index of the tapped image in both urlList and the list of URLs sent with it.
				intent.putExtra("itemPosition", position * 3);
				intent.putExtra("nPage", nPage);
				intent.putStringArrayListExtra("list", list);
				mContext.startActivity(intent);

			}
		});

		viewHolder.imge_second.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initList();
				Intent intent = new Intent(mContext, ShowBigImageActivity.class);
				intent.putExtra("categoryId", urlList.get(position * 3 + 1)
						.getCategoryId());
				intent.putExtra("totalSize", getTotalSize());
				intent.putExtra("itemPosition", position * 3 + 1);
				intent.putExtra("nPage", nPage);
				intent.putStringArrayListExtra("list", list);
				mContext.startActivity(intent);
			}
		});

		viewHolder.imge_third.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initList();
				Intent intent = new Intent(mContext, ShowBigImageActivity.class);
				intent.putExtra("categoryId", urlList.get(position * 3 + 2)
						.getCategoryId());
				intent.putExtra("totalSize", getTotalSize());
				intent.putExtra("itemPosition", position * 3 + 2);
				intent.putExtra("nPage", nPage);
				intent.putStringArrayListExtra("list", list);
				mContext.startActivity(intent);
			}
		});

		// Sent on every row bind, so receivers of the refresh action see the cache size as
		// thumbnails load.
		Intent intent = new Intent();
		intent.setAction("com.jalsatix.tiantianwallpaper.rightFragment.refresh");
		intent.putExtra("cacheSize", cacheMgr.getMemoryCache().getChacheSize());
		mContext.sendBroadcast(intent);

		return convertView;
	}

	/**
	 * Caches the three image views of a row to skip repeated findViewById calls.
	 */
	static class ViewHolder {
		ImageView imge_first;
		ImageView imge_second;
		ImageView imge_third;
	}

	/**
	 * Releases the loader; ContentFragment calls imageLoader.destroy directly instead.
	 */
	public void destroy() {
		imageLoader.destroy();
	}
}
