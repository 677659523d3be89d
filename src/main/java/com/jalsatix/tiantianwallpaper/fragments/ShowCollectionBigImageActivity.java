/*
 * Shows the saved wallpapers from the database full-screen in a swiping pager, starting at the
 * index passed in the launching intent. The user can set the current image as the home or
 * lock-screen wallpaper, or remove it from the saved list. initData builds one ImageView per
 * database row up front, and the adapter reuses those views; with more than two images it reports
 * Integer.MAX_VALUE pages and maps each page back to a view by modulo, so swiping wraps around.
 * currSelectedItem holds the raw pager index, and each action reduces it by the image count before
 * indexing the list. Tapping an image slides the top and bottom bars out or back in.
 */
package com.jalsatix.tiantianwallpaper.fragments;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jalsatix.tiantianwallpaper.R;
import com.jalsatix.tiantianwallpaper.bean.CollectionImage;
import com.jalsatix.tiantianwallpaper.db.DBHelper;
import com.jalsatix.tiantianwallpaper.imagechache.AsyncImageLoader;
import com.jalsatix.tiantianwallpaper.imagechache.ImageCacheManager;
import com.jalsatix.tiantianwallpaper.lockwallpaper.LockWallpaperMeizu;
import com.jalsatix.tiantianwallpaper.lockwallpaper.LockWallpaperSamsung;
import com.jalsatix.tiantianwallpaper.utils.AnimationUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 类名称：收藏查看大图的类
 */
public class ShowCollectionBigImageActivity extends Activity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	/**
	 * Kept parallel with imageViewList: entry i of each list refers to the same saved image, as
	 * built by initData.
	 */
	private List<CollectionImage> collectionList = null;
	List<ImageView> imageViewList = null;
	private DBHelper dbHelper;
	private MyViewPageAdapter adapter = null;
	/**
	 * True while the top bar and bottom settings bar are shown; each image tap flips it.
	 */
	private boolean isVisible = true;
	/**
	 * Holds the raw pager position, which in looping mode is far above the list size, so readers
	 * take it modulo imageViewList.size().
	 */
	private int currSelectedItem = 0;// 当前选中的图片
	private RelativeLayout rl_show_top_collection;// 顶部
	private LinearLayout ll_setting_collection;// 底部设置
	private ImageView iv_collection_back_collection;// 返回
	private TextView tv_show_sort_collection,
			tv_show_set_lock_img_collection, tv_show_set_wall_img_collection,
			tv_show_set_collection_collection;

	// 声明一个系统壁纸管理类对象
	WallpaperManager wallpaperManager;
	private ImageCacheManager cacheMgr;
	private AsyncImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_collection);
		initView();
		// Index into the saved list chosen on the previous screen; 0 if the extra is missing.
		int position = getIntent().getIntExtra("position", 0);
		currSelectedItem = position;
		collectionList = new ArrayList<CollectionImage>();
		imageViewList = new ArrayList<ImageView>();
		dbHelper = DBHelper.getInstance(ShowCollectionBigImageActivity.this);
		cacheMgr = new ImageCacheManager(this);
		imageLoader = new AsyncImageLoader(this, cacheMgr.getMemoryCache(),
				cacheMgr.getPlacardFileCache());
		// Must run before the adapter is set, because getCount reads imageViewList's size when
		// setAdapter is called.
		initData();
		adapter = new MyViewPageAdapter();
		viewPager.setAdapter(adapter);
		// 设置viewPager到当前正在查看的图片；只有循环显示时才偏移到中间
		if (adapter.getCount() == Integer.MAX_VALUE) {
			// Starting far from zero lets the user swipe backwards many times. For example, with 5
			// images and position 2 the pager opens at 502, and 502 % 5 = 2 shows the same image
			// that currSelectedItem = 2 already points at.
			viewPager.setCurrentItem(imageViewList.size() * 100 + position);
		} else {
			viewPager.setCurrentItem(position);
		}
		// The counter is 1-based, so position 2 of 5 reads "3/5".
		tv_show_sort_collection.setText(new StringBuilder().append(position + 1)
				.append("/").append(collectionList.size()));
	}

	/**
	 * 
	 * 方法说明：初始化界面
	 */

	void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewpager_show_big_collection);
		rl_show_top_collection = (RelativeLayout) findViewById(R.id.rl_show_top_collection);
		iv_collection_back_collection = (ImageView) findViewById(R.id.iv_collection_back_collection);
		tv_show_sort_collection = (TextView) findViewById(R.id.tv_show_sort_collection);
		ll_setting_collection = (LinearLayout) findViewById(R.id.ll_setting_collection);
		tv_show_set_lock_img_collection = (TextView) findViewById(R.id.tv_show_set_lock_img_collection);
		tv_show_set_wall_img_collection = (TextView) findViewById(R.id.tv_show_set_wall_img_collection);
		tv_show_set_collection_collection = (TextView) findViewById(R.id.tv_show_set_collection_collection);
		// onPageSelected keeps currSelectedItem and the counter in step with swipes.
		viewPager.setOnPageChangeListener(this);
		iv_collection_back_collection.setOnClickListener(this);
		tv_show_set_lock_img_collection.setOnClickListener(this);
		tv_show_set_wall_img_collection.setOnClickListener(this);
		tv_show_set_collection_collection.setOnClickListener(this);
	}

	/**
	 * 
	 * 方法说明：初始化数据
	 */
	void initData() {
		wallpaperManager = WallpaperManager
				.getInstance(ShowCollectionBigImageActivity.this);
		// Replaces the empty list created in onCreate with the rows from the database.
		collectionList = dbHelper.selectAllImage();
		for (int i = 0; i < collectionList.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// When the loader hands back no bitmap at this point, the view shows the default
			// placeholder instead.
			Bitmap firBmp = imageLoader.loadBitmap(imageView, collectionList
					.get(i).getImageBigUrl(), false);
			if (firBmp == null) {
				imageView.setImageResource(R.drawable.photo_default_big);
			} else {
				imageView.setImageBitmap(firBmp);
			}
			imageViewList.add(imageView);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hands teardown to the loader once the activity is destroyed, since the loader is created
		// per activity in onCreate.
		imageLoader.destroy();
	}

	/**
	 * 
	 * 方法说明：按钮的点击响应事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回收藏按钮
		case R.id.iv_collection_back_collection:
			backToCollection();
			break;
		// 设置锁屏壁纸
		case R.id.tv_show_set_lock_img_collection:
			setLockWallPaper();
			break;
		// 设置壁纸
		case R.id.tv_show_set_wall_img_collection:
			settingWallPaper();
			break;
		// 取消收藏
		case R.id.tv_show_set_collection_collection:
			cancleCollection();
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * 方法说明：设置锁屏壁纸
	 */
	private void setLockWallPaper() {
		try {
			// currSelectedItem is a raw pager index, so it is reduced modulo the image count. The
			// Throwable catch also reports failures from the vendor lock-screen calls.
			String url = collectionList.get(
					currSelectedItem % imageViewList.size()).getImageBigUrl();
			// The lock-screen paths work from the cached file of the big image, not from its URL.
			File file = cacheMgr.getPlacardFileCache().getFile(url);
			String filePathString = file.getAbsolutePath();
			if (!"".equals(filePathString)) {
				// Meizu is checked first, then Samsung; any other device falls through to the
				// system chooser in setMorePaper.
				if (LockWallpaperMeizu.isMeizu()) {
					// 魅族
					boolean bool = LockWallpaperMeizu.Create(this)
							.setLockWallpaper(filePathString, false);
					if (bool == true) {
						Toast.makeText(ShowCollectionBigImageActivity.this,
								"魅族手机锁屏壁纸设置成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ShowCollectionBigImageActivity.this,
								"魅族手机锁屏壁纸设置失败", Toast.LENGTH_SHORT).show();
					}
				}
				// 三星
				else if (LockWallpaperSamsung.isSamsung()) {
					boolean bool = LockWallpaperSamsung.Create(this)
							.setLockWallpaper(filePathString, false);
					if (bool == true) {
						Toast.makeText(ShowCollectionBigImageActivity.this,
								"三星手机锁屏壁纸设置成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ShowCollectionBigImageActivity.this,
								"三星手机锁屏壁纸设置失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					// 其他机型
					setMorePaper();
				}
			} else {
				Toast.makeText(ShowCollectionBigImageActivity.this,
						"锁屏壁纸设置失败！", Toast.LENGTH_SHORT).show();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Toast.makeText(ShowCollectionBigImageActivity.this,
					"锁屏壁纸设置失败！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 
	 * 方法说明：非魅族、三星手机，通过系统选择器设置壁纸
	 */
	private void setMorePaper() {
		// Uses the same modulo reduction as the other actions to find the image currently shown.
		String url = collectionList.get(
				currSelectedItem % imageViewList.size()).getImageBigUrl();
		File file = cacheMgr.getPlacardFileCache().getFile(url);
		Intent intent = createSetAsIntent(Uri.fromFile(file), null);
		// Lets the app picked in the chooser read the file URI.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(intent, "设置壁纸"));
	}

	/**
	 * 
	 * 方法说明：设置壁纸的Intent
	 * 
	 * @param uri
	 * @param defaultMimeType
	 * @return
	 */
	public static Intent createSetAsIntent(Uri uri, String defaultMimeType) {
		String mimeType;
		// For file URIs the MIME type comes from the extension, lower-cased; for example "a.JPG"
		// gives "jpg" and MimeTypeMap's type for it. A path with no dot, or any other scheme, uses
		// defaultMimeType, which setMorePaper passes as null.
		if (uri.getScheme().equals("file")) {
			int lastDot = uri.getPath().lastIndexOf('.');
			if (lastDot != -1) {
				mimeType = MimeTypeMap
						.getSingleton()
						.getMimeTypeFromExtension(
								uri.getPath().substring(lastDot + 1)
										.toLowerCase());
			} else {
				mimeType = defaultMimeType;
			}
		} else {
			mimeType = defaultMimeType;
		}
		Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		intent.setDataAndType(uri, mimeType);
		// The type is also sent as a "mimeType" extra next to the data type.
		intent.putExtra("mimeType", mimeType);
		return intent;
	}

	/**
	 * 返回键关闭页面，其他按键交给系统
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Unlike the back icon, the hardware back key just finishes and does not start
			// MyCollectionActivity again.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 
	 * 方法说明：取消收藏
	 */
	void cancleCollection() {
		// Deletes by the image id of the shown item, then reopens the collection screen so it
		// reads the updated rows.
		dbHelper.deleteImageById(collectionList.get(
				currSelectedItem % imageViewList.size()).getImageId());
		backToCollection();
	}

	/**
	 * 
	 * 方法说明：返回到收藏页面
	 */
	void backToCollection() {
		// Starts a new collection screen and finishes this one, so the pager with the old image
		// list is not left on the stack.
		Intent intent = new Intent(ShowCollectionBigImageActivity.this,
				MyCollectionActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * 
	 * 方法说明：ViewPager使用的适配器,用来放图集
	 * 
	 */
	class MyViewPageAdapter extends PagerAdapter {

		/**
		 * With 0, 1 or 2 images the real count is returned and the pager does not wrap.
		 */
		@Override
		public int getCount() {
			// 判断要进行显示的图片集合数量是否大于2,大于则返回一个很大的数，目的是让这些个图片去循环拿
			return imageViewList.size() > 2 ? Integer.MAX_VALUE
					: imageViewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * 
		 * 方法说明：删除多余的View
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Views are only detached when there are more than three images; otherwise each view
			// stays in the container once added.
			if (imageViewList.size() > 3) {
				container
						.removeView(imageViewList.get(position
								% imageViewList.size()));
			}
		}

		/**
		 * 
		 * 方法说明：添加新的View，按位置对图片数量取余循环取图
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			try {
				// Maps the page to a prebuilt view by modulo; for example, page 502 with 5 images
				// uses view 2.
				ImageView iv = imageViewList.get(position
						% imageViewList.size());
				container.addView(iv);
				// 绑定事件
				// 利用animation来实现滑入与滑出相应布局的效果
				iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each tap runs the slide animation on both bars and then sets their
						// visibility to match the new state.
						if (isVisible) {
							isVisible = false;
							AnimationUtils
									.translateOutToTop(rl_show_top_collection);
							AnimationUtils
									.translateOutToBottom(ll_setting_collection);
							rl_show_top_collection.setVisibility(View.INVISIBLE);
							ll_setting_collection
									.setVisibility(View.INVISIBLE);
						} else {
							isVisible = true;
							AnimationUtils
									.translateInFromTop(rl_show_top_collection);
							AnimationUtils
									.translateInFromBottom(ll_setting_collection);
							rl_show_top_collection.setVisibility(View.VISIBLE);
							ll_setting_collection
									.setVisibility(View.VISIBLE);

						}
					}
				});
			} catch (Exception e) {
			}
			// Returns the same view that was added, which is what isViewFromObject's identity
			// check expects.
			return imageViewList.get(position % imageViewList.size());
		}

	}

	@Override
	public void onPageSelected(int position) {
		// Stores the raw position and shows it reduced for the counter; for example, page 503 with
		// 5 images reads "4/5".
		currSelectedItem = position;
		tv_show_sort_collection.setText(new StringBuilder().append(
				position % imageViewList.size() + 1).append("/")
				.append(collectionList.size()));
	}

	/**
	 * 
	 * 方法说明：设置当前壁纸
	 */
	private void settingWallPaper() {
		String url = collectionList.get(
				currSelectedItem % imageViewList.size()).getImageBigUrl();
		// Uses only a bitmap the loader can return now. On null nothing is set and no message
		// appears; an IOException says that setting failed.
		Bitmap firBmp = imageLoader.loadBitmap(imageViewList
				.get(currSelectedItem % imageViewList.size()), url, false);
		if (firBmp != null) {
			try {
				// Sets the home-screen wallpaper through the WallpaperManager obtained in
				// initData.
				wallpaperManager.setBitmap(firBmp);
				Toast.makeText(ShowCollectionBigImageActivity.this, "设置壁纸成功！",
						Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(ShowCollectionBigImageActivity.this, "设置壁纸失败！",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
