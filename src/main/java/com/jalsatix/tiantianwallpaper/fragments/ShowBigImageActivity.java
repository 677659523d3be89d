/*
 * Shows a category's images full screen in a swipeable pager, starting from a URL list, position,
 * page number and category id passed in the launching intent. Two parallel lists, image URLs and
 * their ImageViews, back the pager, and an AsyncTask appends the next page to both when the last
 * image is reached. The shared currSelectedItem index is updated on each page change and tells the
 * lock screen, wallpaper and collection actions which URL to act on. Tapping an image toggles the
 * top and bottom bars, and the collection label is kept in step with the list read from the
 * database.
 */
package com.jalsatix.tiantianwallpaper.fragments;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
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
import com.jalsatix.tiantianwallpaper.bean.Image;
import com.jalsatix.tiantianwallpaper.db.DBHelper;
import com.jalsatix.tiantianwallpaper.imagechache.AsyncImageLoader;
import com.jalsatix.tiantianwallpaper.imagechache.ImageCacheManager;
import com.jalsatix.tiantianwallpaper.lockwallpaper.LockWallpaperMeizu;
import com.jalsatix.tiantianwallpaper.utils.AnimationUtils;
import com.jalsatix.tiantianwallpaper.utils.JSONutil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own buttons and to its pager, so all click and page-change handling runs through
 * onClick and onPageSelected below.
 */
public class ShowBigImageActivity extends Activity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	private ViewPager big_viewpager;
	private RelativeLayout rl_show_top;

	private ImageView iv_collection_back;
	private TextView tv_title_show;
	private TextView tv_show_sort;

	private LinearLayout ll_show_setting;
	private TextView tv_show_set_lock_img;
	private TextView tv_show_set_wall_img;
	private TextView tv_show_set_collection;

	/**
	 * Whether the top bar and bottom action bar are shown; each image tap flips it and animates
	 * both bars out or in.
	 */
	private boolean isVisible = true;

	WallpaperManager wallpaperManager;

	/**
	 * Category id as a string, parsed to an int for the title lookup and for each next-page
	 * request.
	 */
	String nCid = "1";
	private int itemPosition = 0;
	/**
	 * Total shown after the slash in the position label; it is only displayed and does not bound
	 * loading.
	 */
	private int totalSize = 100;
	/**
	 * Number of the next page to request; it is advanced only after a page loads, so a failed load
	 * asks for the same page again.
	 */
	private int nPage = 1;
	/**
	 * Index of the page now in view; every action reads the URL at this index.
	 */
	private int currSelectedItem = 0;

	Image image = null;
	String imageUrl = "";
	/**
	 * imageUrlList and imageViewList are parallel: index i of the view list holds the view for the
	 * URL at index i, and both grow together in ImageLoadTask.
	 */
	List<String> imageUrlList = null;
	List<ImageView> imageViewList = null;
	private List<Image> tempList = null;
	private AsyncTask<Integer, Void, List<Image>> loadTask = null;// 正在加载的下一页

	private ImageCacheManager cacheMgr;
	private AsyncImageLoader imageLoader;

	ViewPagerAdapter adapter = null;

	private DBHelper dbHelper = null;
	private List<CollectionImage> collectionList = null;

	private String[] imageTypeDefault = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initData, which writes the title and position label into the
		// views it finds.
		imageTypeDefault = getResources().getStringArray(R.array.imageTypes);
		setContentView(R.layout.activity_show);
		initView();
		initData();

		// The adapter is attached only after initData has built one view per URL, since getCount
		// reads imageViewList.
		adapter = new ViewPagerAdapter();
		big_viewpager.setAdapter(adapter);
		big_viewpager.setCurrentItem(itemPosition);
	}

	private void initView() {
		big_viewpager = (ViewPager) findViewById(R.id.big_viewpager);
		rl_show_top = (RelativeLayout) findViewById(R.id.rl_show_top);

		iv_collection_back = (ImageView) findViewById(R.id.iv_collection_back);
		tv_title_show = (TextView) findViewById(R.id.tv_title_show);
		tv_show_sort = (TextView) findViewById(R.id.tv_show_sort);

		ll_show_setting = (LinearLayout) findViewById(R.id.ll_show_setting);
		tv_show_set_lock_img = (TextView) findViewById(R.id.tv_show_set_lock_img);
		tv_show_set_wall_img = (TextView) findViewById(R.id.tv_show_set_wall_img);
		tv_show_set_collection = (TextView) findViewById(R.id.tv_show_set_collection);

		iv_collection_back.setOnClickListener(this);
		tv_show_set_lock_img.setOnClickListener(this);
		tv_show_set_wall_img.setOnClickListener(this);
		tv_show_set_collection.setOnClickListener(this);
		big_viewpager.setOnPageChangeListener(this);
	}

	void initData() {
		wallpaperManager = WallpaperManager.getInstance(this);
		cacheMgr = new ImageCacheManager(this);
		imageLoader = new AsyncImageLoader(this, cacheMgr.getMemoryCache(),
				cacheMgr.getPlacardFileCache());

		imageViewList = new ArrayList<ImageView>();
		collectionList = new ArrayList<CollectionImage>();

		dbHelper = DBHelper.getInstance(this);

		Intent intent = getIntent();
		nCid = intent.getStringExtra("categoryId");
		itemPosition = intent.getIntExtra("itemPosition", 0);
		totalSize = intent.getIntExtra("totalSize", 100);
		nPage = intent.getIntExtra("nPage", 1);
		imageUrlList = intent.getStringArrayListExtra("list");

		if (imageUrlList.size() > 0) {
			for (int i = 0; i < imageUrlList.size(); i++) {
				ImageView imageView = new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setImageResource(R.drawable.photo_default_bigger);
				imageViewList.add(imageView);
			}
		}

		// Category ids are 1-based into the imageTypes array: "3" picks index 2, while "0" or a
		// negative id falls back to index 0.
		if (Integer.parseInt(nCid) > 0) {
			tv_title_show.setText(imageTypeDefault[Integer.parseInt(nCid) - 1]);
		} else {
			tv_title_show.setText(imageTypeDefault[0]);
		}

		// For itemPosition 4 and totalSize 100 this reads "5/100".
		tv_show_sort.setText((itemPosition + 1) + "/" + totalSize);

		initCollectionData();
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

	void initCollectionData() {
		collectionList.clear();
		// The list is replaced by a fresh query rather than edited, so after each add or remove it
		// mirrors the database.
		collectionList = dbHelper.selectAllImage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroy();
	}

	public void destroy() {
		imageLoader.destroy();
		// A page that comes after the screen is gone is dropped.
		if (loadTask != null) {
			loadTask.cancel(false);
		}
		imageUrlList = null;
		imageViewList = null;
		tempList = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_collection_back:
			backToContentFragment();
			break;
		case R.id.tv_show_set_lock_img:
			// 设置锁屏壁纸
			new Thread(new Runnable() {
				public void run() {
					setLockWallPaper();
				}
			}).start();
			break;
		case R.id.tv_show_set_wall_img:
			// 设置壁纸
			settingWallPaper();
			break;
		case R.id.tv_show_set_collection:
			// 收藏壁纸
			addToCollection();
			break;
		}
	}

	/**
	 * 设置锁屏壁纸：魅族机直接设置，其他机型交给系统选择
	 */
	private void setLockWallPaper() {
		try {
			// Runs on the worker thread started in onClick, so every message goes through
			// showToast. The file comes from the same cache the image loader fills, looked up by
			// URL.
			String url = imageUrlList.get(currSelectedItem);
			File file = cacheMgr.getPlacardFileCache().getFile(url);
			String filePathString = file.getAbsolutePath();
			if (!"".equals(filePathString)) {
				if (LockWallpaperMeizu.isMeizu()) {
					boolean bool = LockWallpaperMeizu.Create(this)
							.setLockWallpaper(filePathString, false);
					if (bool) {
						showToast("锁屏壁纸设置成功");
					} else {
						showToast("锁屏壁纸设置失败");
					}
				} else {
					setMorePaper();
				}
			} else {
				showToast("锁屏壁纸设置失败！");
			}
		} catch (Throwable e) {
			e.printStackTrace();
			showToast("锁屏壁纸设置失败！");
		}
	}

	/**
	 * 在主线程显示提示（可从工作线程调用）
	 */
	private void showToast(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(ShowBigImageActivity.this, text,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 非魅族机壁纸设置
	 */
	private void setMorePaper() {
		String url = imageUrlList.get(currSelectedItem);
		File file = cacheMgr.getPlacardFileCache().getFile(url);
		// The intent carries a file URI with read permission; createSetAsIntent fills in the MIME
		// type from the file name.
		Intent intent = createSetAsIntent(Uri.fromFile(file), null);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(intent, "设置壁纸"));
	}

	public static Intent createSetAsIntent(Uri data, String mimeType) {
		// Only file URIs have their type derived. For a path ending in "a.JPG", lastDot finds the
		// dot, "jpg" is looked up and mimeType becomes "image/jpeg". With no dot, or another
		// scheme, the passed mimeType is kept, here null.
		if (data.getScheme().equals("file")) {
			final int lastDot = data.getPath().lastIndexOf('.');
			if (lastDot != -1) {
				mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
						data.getPath().substring(lastDot + 1).toLowerCase());
			}
		}
		// ACTION_ATTACH_DATA offers the image to apps that accept it; the type is also copied into
		// a "mimeType" extra.
		final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		intent.setDataAndType(data, mimeType);
		intent.putExtra("mimeType", mimeType);
		return intent;
	}

	private void backToContentFragment() {
		// Opens MainActivity before finishing, so the back icon lands on the main screen.
		Intent intent = new Intent(ShowBigImageActivity.this,
				MainActivity.class);
		startActivity(intent);
		finish();
	}

	private void settingWallPaper() {
		String url = imageUrlList.get(currSelectedItem);

		// Asks the loader for the bitmap of the current URL; if it returns null, nothing is set
		// and no message is shown.
		Bitmap firBmp = imageLoader.loadBitmap(
				imageViewList.get(currSelectedItem), url, true);
		System.out.println("imageUrl:" + url);

		if (firBmp != null) {
			try {
				wallpaperManager.setBitmap(firBmp);
				Toast.makeText(ShowBigImageActivity.this, "设置壁纸成功！",
						Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(ShowBigImageActivity.this, "设置壁纸失败！",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void addToCollection() {
		// Whether to add or remove is read from the button label, which checkIsCollected and this
		// method keep matching the stored list.
		if ("加入收藏".equals(tv_show_set_collection.getText().toString())) {
			CollectionImage collectionImage = new CollectionImage();
			// 存大图
			collectionImage.setImageBigUrl(imageUrlList.get(currSelectedItem));
			collectionImage.setImageIsUsing(0x00);
			dbHelper.insertImage(collectionImage);
			Toast.makeText(ShowBigImageActivity.this, "收藏成功！",
					Toast.LENGTH_SHORT).show();

			tv_show_set_collection.setText("取消收藏");

			initCollectionData();
		} else {
			dbHelper.deleteImageByUrl(imageUrlList.get(currSelectedItem));
			tv_show_set_collection.setText("加入收藏");
			Toast.makeText(ShowBigImageActivity.this, "取消成功！",
					Toast.LENGTH_SHORT).show();

			initCollectionData();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and closes this screen without starting MainActivity, unlike the back
		// icon. Other keys, such as volume, go to the system.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Stored first so the actions and checkIsCollected below use the new index.
		currSelectedItem = position;
		tv_show_sort.setText((position + 1) + "/" + totalSize);

		// Reaching the last loaded image triggers loading of the next page. Reaching it again
		// before that page has come cancels the first load, so the page is added once.
		if (position == imageUrlList.size() - 1) {
			if (loadTask != null) {
				loadTask.cancel(false);
			}
			// With 20 URLs loaded, selecting position 19 starts the request for page nPage.
			loadTask = new ImageLoadTask().execute(nPage);
		}

		checkIsCollected(position);
	}

	/**
	 * 检查当前图是否被收藏过
	 */
	void checkIsCollected(int position) {
		// Linear search by big-image URL; a match sets the label to remove, otherwise to add.
		boolean isCollected = false;
		for (int i = 0; i < collectionList.size(); i++) {
			if (imageUrlList.get(position).equals(
					collectionList.get(i).getImageBigUrl())) {
				isCollected = true;
				break;
			}
		}

		if (isCollected) {
			tv_show_set_collection.setText("取消收藏");
		} else {
			tv_show_set_collection.setText("加入收藏");
		}
	}

	class ImageLoadTask extends AsyncTask<Integer, Void, List<Image>> {

		@Override
		protected List<Image> doInBackground(Integer... params) {
			try {
				// Runs off the main thread; any exception yields null, which onPostExecute
				// ignores, leaving nPage unchanged.
				tempList = JSONutil.getJSONImageObject(
						Integer.parseInt(nCid), nPage);
				return tempList;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Image> result) {
			if (result != null) {
				// Each image adds its URL and a placeholder view together, keeping both lists the
				// same length before the adapter is told to refresh.
				for (int i = 0; i < result.size(); i++) {
					ImageView imageView = new ImageView(
							ShowBigImageActivity.this);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setImageResource(R.drawable.empty_photo);
					imageUrlList.add(result.get(i).getPicUrl1());
					imageViewList.add(imageView);
				}

				adapter.notifyDataSetChanged();
				tempList.clear();
				nPage++;
				return;
			}
		}
	}

	public class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The page count follows the view list, so appended pages appear after
			// notifyDataSetChanged.
			return imageViewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so an identity check
			// is enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is only detached from the pager; it stays in imageViewList and is added
			// back when the page is rebuilt.
			container.removeView(imageViewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = imageViewList.get(position);
			// A null bitmap means it is not ready yet, so the placeholder is shown meanwhile.
			Bitmap firBmp = imageLoader.loadBitmap(imageView,
					imageUrlList.get(position), true);
			if (firBmp == null) {
				imageView.setImageResource(R.drawable.photo_default_bigger);
			} else {
				imageView.setImageBitmap(firBmp);
			}
			container.addView(imageView);

			// A fresh ViewPager does not fire onPageSelected for item 0. This sets the collect
			// label for that starting page, and not for page 0 built as a neighbour of another.
			if (position == currSelectedItem) {
				checkIsCollected(position);
			}

			// 图片点击事件
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is flipped before the animations start, so the next tap runs the
					// opposite way.
					if (isVisible) {
						isVisible = false;
						AnimationUtils.translateOutToTop(rl_show_top);
						AnimationUtils.translateOutToBottom(ll_show_setting);
						rl_show_top.setVisibility(View.INVISIBLE);
						ll_show_setting.setVisibility(View.INVISIBLE);
					} else {
						isVisible = true;
						AnimationUtils.translateInFromTop(rl_show_top);
						AnimationUtils.translateInFromBottom(ll_show_setting);
						rl_show_top.setVisibility(View.VISIBLE);
						ll_show_setting.setVisibility(View.VISIBLE);
					}
				}
			});

			System.out.println("------>>>>图片集数量大小：" + imageViewList.size());
			return imageViewList.get(position);
		}
	}
}
