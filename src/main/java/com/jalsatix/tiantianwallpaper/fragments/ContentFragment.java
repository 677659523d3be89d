/*
 * Shows the wallpapers of one category as rows in an XListView, filled page by page by background
 * fetches, and reacts to broadcasts from the menus and the network. onCreateView builds the views
 * and an ImageAdapter that shares imgList with this fragment. ImageTypeTask fetches the category
 * list to learn totalSize, and ImageTask fetches page nPage of categoryId and appends it to
 * imgList. Both fetches start only while isConnected is true, and only the connectivity broadcast
 * sets that flag, so nothing loads until that broadcast has arrived. The receiver is registered in
 * onResume and unregistered in onPause, and choosing another category resets nPage to 1 before
 * reloading.
 */
package com.jalsatix.tiantianwallpaper.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jalsatix.tiantianwallpaper.R;
import com.jalsatix.tiantianwallpaper.bean.Image;
import com.jalsatix.tiantianwallpaper.bean.ImageType;
import com.jalsatix.tiantianwallpaper.constant.Variable;
import com.jalsatix.tiantianwallpaper.listview.XListView;
import com.jalsatix.tiantianwallpaper.utils.JSONutil;
import com.jalsatix.tiantianwallpaper.utils.NetUtils;
import com.jalsatix.tiantianwallpaper.view.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor takes arguments, so the lint check that wants fragments to have only a
 * no-argument constructor is turned off for this class.
 */
@SuppressLint("ValidFragment")
public class ContentFragment extends Fragment implements XListView.IXListViewListener,
		View.OnClickListener {

	private XListView mListView;
	private ImageAdapter adapter;
	private Handler mHandler;
	private ImageButton btn_more, btn_setting;
	private TextView tv_content_title;
	/**
	 * Stays null until an ImageTypeTask succeeds; the left-menu handler uses null to decide
	 * between switching category and fetching the types first.
	 */
	private List<ImageType> typeList = null;// 壁纸分类列表
	/**
	 * Holds the most recent page; ImageTask replaces this reference with the list it fetched.
	 */
	private List<Image> tempList = null;
	/**
	 * The same list object is handed to the adapter, so rows added here show after
	 * notifyDataSetChanged.
	 */
	private List<Image> imgList = null;
	private LinearLayout ll_content_bottom, ll_content_bottom_ku, rl_content_loadding;
	private Context mContext = null;
	private MyContentReceiver contentReceiver;
	/**
	 * Next page to request; it starts at 1 and grows only when a non-empty page arrives.
	 */
	private int nPage = 1;// 当前加载的页数
	private int totalSize = 0;// 当前分类的壁纸总数
	/**
	 * Kept equal to itemPos + 1 once the types are loaded, e.g. menu position 2 gives category 3.
	 */
	private int categoryId = 1;// 当前分类的ID标志
	/**
	 * Kept so that a newer load can cancel an older one that has not finished.
	 */
	private AsyncTask<Integer, Void, List<Image>> imageTask = null;// 正在加载的页
	private ScrollView sv_content_default;
	private ProgressWheel pb_content;
	View view;
	/**
	 * Starts false and is changed only by the connectivity broadcast; it gates initData and
	 * onLoadMore.
	 */
	boolean isConnected = false;// 查询网络状态
	/**
	 * Menu position of the category shown; ImageTypeTask reads it to pick which total to use.
	 */
	int itemPos = 0;// ListView List的索引位置
	private String[] imageTypeDefault = null;

	/**
	 * Only the context is kept; the tasks and the receiver use it for toasts and broadcasts.
	 */
	public ContentFragment(Context context, FragmentManager fm) {
		this.mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Category titles, indexed by the left-menu position when the title is set.
		imageTypeDefault = getActivity().getResources().getStringArray(
				R.array.imageTypes);
		// Created before the adapter so that the adapter is built on this list.
		imgList = new ArrayList<Image>();
		tempList = new ArrayList<Image>();

		view = inflater.inflate(R.layout.activity_main, null);

		btn_more = (ImageButton) view.findViewById(R.id.img_more);
		btn_setting = (ImageButton) view.findViewById(R.id.img_setting);
		ll_content_bottom = (LinearLayout) view
				.findViewById(R.id.ll_content_bottom_collection);
		ll_content_bottom_ku = (LinearLayout) view
				.findViewById(R.id.ll_content_bottom_ku);
		tv_content_title = (TextView) view.findViewById(R.id.tv_content_title);
		mListView = (XListView) view.findViewById(R.id.techan_xListView);

		sv_content_default = (ScrollView) view
				.findViewById(R.id.sv_content_default);
		rl_content_loadding = (LinearLayout) view
				.findViewById(R.id.rl_content_loadding);
		pb_content = (ProgressWheel) view.findViewById(R.id.pb_content);

		pb_content.spin();
		pb_content.setBarColor(Color.parseColor("#14B2D7"));
		pb_content.setRimColor(Color.LTGRAY);

		btn_more.setOnClickListener(this);
		btn_setting.setOnClickListener(this);
		ll_content_bottom.setOnClickListener(this);
		ll_content_bottom_ku.setOnClickListener(this);

		// 设置是否可以刷新Pull刷新功能
		mListView.setPullRefreshEnable(false);
		// 设置是否可以刷新Pull加载功能
		mListView.setPullLoadEnable(false);

		adapter = new ImageAdapter(getActivity(), imgList);
		// These start as 0 and 1; ImageTypeTask later replaces the total.
		adapter.setTotalSize(totalSize);
		adapter.setCategoryId(categoryId);
		mListView.setAdapter(adapter);
		mListView.setXListViewListener(this);
		mHandler = new Handler();

		// 检测当前网络状态
		if (!isNetAvailable(getActivity())) {
			Toast.makeText(getActivity(), "当前网络未连接！", Toast.LENGTH_SHORT).show();
			sv_content_default.setVisibility(View.VISIBLE);
		}

		initData();

		return view;
	}

	/**
	 * 初始化数据
	 */
	void initData() {

		// 检测当前网络状态
		if (isConnected) {
			imgList.clear();
			new ImageTypeTask().execute();
		}

	}

	/**
	 * Ends both the header and footer spinners and stamps the refresh time.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// After two seconds the list is redrawn and the spinners stop, whether or not the page
		// fetch has finished.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);

		if (isConnected) {
			// The task reads categoryId and nPage from the fields, not from this argument. A new load
			// cancels one whose result has not come yet, so that page is added once.
			if (imageTask != null) {
				imageTask.cancel(false);
			}
			imageTask = new ImageTask().execute(nPage);
		}else {
			// Without a connection nothing is fetched and nPage stays as it is.
			Toast.makeText(mContext, "当前无网络！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ContentFragment"); // 统计页面
		// A new receiver is made on each resume; the one registered here is the one onPause
		// unregisters.
		initBroadcast();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ContentFragment");
		getActivity().unregisterReceiver(contentReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the loader the adapter created.
		adapter.imageLoader.destroy();
	}

	void initBroadcast() {
		contentReceiver = new MyContentReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalsatix.tiantianwallpaper.contentReceiver.leftmenu");
		filter.addAction("com.jalsatix.tiantianwallpaper.rightFragment.clear");
		filter.addAction("com.jalsatix.tiantianwallpaper.myreceiver.showcontent");
		filter.addAction("com.jalsatix.tiantianwallpaper.myreceiver.showmenu");
		filter.addAction("com.jalsatix.tiantianwallpaper.myreceiver.showsecondarymenu");
		filter.addAction("com.jalsatix.tiantianwallpaper.rightFragment.dismiss");
		// Connectivity changes are what set isConnected and trigger the first load.
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		getActivity().registerReceiver(contentReceiver, filter);
	}

	/**
	 * Starts a type fetch (when connected), rebinds the adapter and then requests page nPage
	 * through onLoadMore, which cancels any page load still pending.
	 */
	void reloadData() {
		initData();
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		onLoadMore();
	}

	/***
	 * 查询手机当前网络状态
	 */
	public static boolean isNetAvailable(Context context) {
		boolean bisConnFlag = false;
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = conManager.getActiveNetworkInfo();
		if (network != null) {
			String netType = network.getTypeName().toLowerCase();
			boolean isWifi = false;
			if (netType.equals("wifi")) {
				isWifi = true;
			} else {
				// 非wifi时根据附加信息判断是否为net接入点
				String extranetInfo = network.getExtraInfo();
				if (extranetInfo != null && extranetInfo.toLowerCase().contains("net")) {
					isWifi = true;
				}
			}
			if (isWifi && network.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
				bisConnFlag = true;
			} else {
				bisConnFlag = false;
			}
		}
		return bisConnFlag;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// The menu buttons do not act themselves; they broadcast, and the showmenu and
		// showsecondarymenu broadcasts later change their icons here.
		case R.id.img_more:
			Intent intent = new Intent();
			intent.setAction("com.jalsatix.tiantianwallpaper.myreceiver.more");
			getActivity().sendBroadcast(intent);
			break;
		case R.id.img_setting:
			Intent settingIntent = new Intent();
			settingIntent
					.setAction("com.jalsatix.tiantianwallpaper.myreceiver.setting");
			getActivity().sendBroadcast(settingIntent);
			break;
		case R.id.ll_content_bottom_collection:
			Intent intent1 = new Intent(getActivity(),
					MyCollectionActivity.class);
			startActivity(intent1);
			break;

		default:
			break;
		}
	}

	/**
	 * Each action is tested on its own, so one intent runs only the branch whose action it
	 * matches.
	 */
	class MyContentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.jalsatix.tiantianwallpaper.contentReceiver.leftmenu"
					.equals(action)) {
				int itemPosition = intent.getIntExtra("itemPosition", 0);
				// Choosing the category already shown skips the reload and only resets the title.
				if (itemPos != itemPosition) {
					mListView.setPullLoadEnable(false);
					// With no types yet, initData fetches them and categoryId keeps its old value
					// for the page requested next.
					if (typeList != null) {
						categoryId = itemPosition + 1;
					} else {
						initData();
					}
					imgList.clear();
					adapter.notifyDataSetChanged();
					// Reset before reloadData so that the new category starts at page 1.
					nPage = 1;
					reloadData();
					// Set after reloadData, but ImageTypeTask reads itemPos in onPostExecute,
					// which runs later on the main thread and so sees this new value.
					itemPos = itemPosition;
					if (!isNetAvailable(getActivity())) {
						sv_content_default.setVisibility(View.VISIBLE);
					}
				}
				// itemPosition must be a valid index into imageTypeDefault.
				tv_content_title.setText(imageTypeDefault[itemPosition]);
			}

			if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
				isConnected = NetUtils.isNetworkConnected(context);
				if (isConnected) {
					sv_content_default.setVisibility(View.GONE);
					// A reconnect reloads only when no page has been added yet; later pages come
					// from pull-to-load.
					if (nPage == 1) {
						reloadData();
					}
				}
			}

			if ("com.jalsatix.tiantianwallpaper.rightFragment.clear"
					.equals(action)) {
				// The memory cache is emptied first so that the size sent back reflects the
				// cleared cache.
				adapter.cacheMgr.clearMemoryCache();

				Intent cacheIntent = new Intent();
				cacheIntent
						.setAction("com.jalsatix.tiantianwallpaper.rightFragment.refresh");
				cacheIntent.putExtra("cacheSize", adapter.cacheMgr
						.getMemoryCache().getChacheSize());
				mContext.sendBroadcast(cacheIntent);

				adapter.notifyDataSetChanged();
			}

			if ("com.jalsatix.tiantianwallpaper.myreceiver.showcontent"
					.equals(action)) {
				btn_more.setImageResource(R.drawable.img_more);
				btn_setting.setImageResource(R.drawable.img_setting);
			}
			if ("com.jalsatix.tiantianwallpaper.myreceiver.showmenu"
					.equals(action)) {
				btn_more.setImageResource(R.drawable.img_more_selected);
				btn_setting.setImageResource(R.drawable.img_setting);
			}
			if ("com.jalsatix.tiantianwallpaper.myreceiver.showsecondarymenu"
					.equals(action)) {
				btn_more.setImageResource(R.drawable.img_more);
				btn_setting.setImageResource(R.drawable.img_setting_selected);
			}

			if ("com.jalsatix.tiantianwallpaper.rightFragment.dismiss"
					.equals(action)) {
				pb_content.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * 异步加载每种分类下的图片
	 */
	class ImageTask extends AsyncTask<Integer, Void, List<Image>> {

		/**
		 * Runs on the main thread before the fetch, so the spinner and loading bar show at once.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pb_content.setVisibility(View.VISIBLE);
			rl_content_loadding.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<Image> doInBackground(Integer... params) {
			// The old page is cleared in the background before the new list replaces the
			// reference.
			tempList.clear();
			try {
				// Reads categoryId and nPage as they are when the task runs, not from params.
				tempList = JSONutil.getJSONImageObject(categoryId, nPage);
				return tempList;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Image> result) {
			rl_content_loadding.setVisibility(View.GONE);
			// A null result means the fetch threw; totalSize decides whether to report the end of
			// the category or a failure.
			if (result == null) {

				if (imgList.size() >= totalSize) {
					Toast.makeText(mContext, "没有更多图片了！", Toast.LENGTH_SHORT)
							.show();
					mListView.setPullLoadEnable(false);
				} else {
					Toast.makeText(mContext, "加载失败！", Toast.LENGTH_SHORT).show();
				}

			} else {

				if (result.size() > 0) {

					mListView.setPullLoadEnable(true);
					// result is the same list as tempList, since doInBackground returned tempList,
					// so the loop copies the whole page.
					for (int i = 0; i < tempList.size(); i++) {
						imgList.add(result.get(i));
					}
					// Advanced only after a non-empty page, and passed on so the adapter can send
					// it to the detail screen.
					nPage++;
					adapter.setnPage(nPage);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(mContext, "没有更多图片了！", Toast.LENGTH_SHORT)
							.show();
					mListView.setPullLoadEnable(false);
				}

			}
		}
	}

	/**
	 * 异步加载分类接口
	 */
	class ImageTypeTask extends AsyncTask<Void, Void, List<ImageType>> {

		/**
		 * Shows only the loading bar; the spinner is left as it is.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			rl_content_loadding.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<ImageType> doInBackground(Void... params) {
			try {
				// Any exception becomes null, which onPostExecute reports as a failed load.
				return JSONutil.getJSONImageTypeObject(Variable.PICTURE_URL);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<ImageType> result) {
			if (result == null) {
				Toast.makeText(mContext, "加载失败！", Toast.LENGTH_SHORT).show();
			} else {
				typeList = result;
				// The total of the entry at itemPos, e.g. itemPos 0 uses the first category;
				// itemPos must be below the list size.
				totalSize = typeList.get(itemPos).getCategoryTotal2();// 目标选择条目的壁纸张数
				adapter.setTotalSize(totalSize);
			}

			// Hidden in both outcomes so that a failure does not leave the bar showing.
			rl_content_loadding.setVisibility(View.GONE);
		}
	}

}
