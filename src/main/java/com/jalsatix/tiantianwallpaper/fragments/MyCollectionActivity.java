/*
 * Lists the saved wallpapers from the database in a grid and lets the user open one, or enter an
 * edit mode to pick several and delete them. onCreate builds the image loader on the memory and
 * file caches, finds the views, and loads collectionList and the parallel itemSelecte array. It
 * then attaches the adapter, which reads both of these plus selecteImageIsVisisble when it draws
 * cells. The text of tv_collection_edit acts as the mode flag for grid taps and editImage, while
 * selecteImageIsVisisble drives the check icons and the back key. Deletion runs from
 * deleteCollection through a confirm dialog to deleteFile, which removes the database rows, leaves
 * edit mode and reloads through initData.
 */
package com.jalsatix.tiantianwallpaper.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jalsatix.tiantianwallpaper.R;
import com.jalsatix.tiantianwallpaper.bean.CollectionImage;
import com.jalsatix.tiantianwallpaper.db.DBHelper;
import com.jalsatix.tiantianwallpaper.imagechache.AsyncImageLoader;
import com.jalsatix.tiantianwallpaper.imagechache.ImageCacheManager;
import com.jalsatix.tiantianwallpaper.utils.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionActivity extends Activity implements View.OnClickListener {

	private ImageView iv_collection_checkbox;
	/**
	 * Tracks the select-all toggle so deleteAll knows which way to flip; it is reset to false when
	 * edit mode ends and when a delete runs.
	 */
	private boolean isSelectedAll=false;
	private TextView tv_collection_edit;
	private GridView gv_collection;
	private DBHelper dbHelper;
	private List<CollectionImage> collectionList=null;
	private CollectionAdapter adapter=null;
	private TextView tv_collection;//无收藏时显示界面
	/**
	 * One flag per entry of collectionList at the same index; initData rebuilds it each time it
	 * reloads the list, which keeps the two lengths equal.
	 */
	private boolean[] itemSelecte;
	/**
	 * True while edit mode is shown. The adapter shows check icons only when it is set, and
	 * onKeyDown uses it to choose between leaving edit mode and finishing.
	 */
	private boolean selecteImageIsVisisble=false;
	private LinearLayout ll_collection_bottom;
	private LinearLayout ll_collection_bottom_ku;
	private LinearLayout ll_collection_bottom_selecte;
	private LinearLayout ll_collection_bottom_delete;
	private LinearLayout ll_collection_bottom_edit;
	/**
	 * Filled by deleteFile with the big-image URLs of the entries it deletes.
	 */
	List<String> wantToDeleteUrl;
	public AsyncImageLoader imageLoader;
	ImageCacheManager cacheMgr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		dbHelper=DBHelper.getInstance(this);
		collectionList=new ArrayList<CollectionImage>();
		wantToDeleteUrl = new ArrayList<String>();
		// 内存缓存和文件缓存
	    cacheMgr = new ImageCacheManager(
				this);
		// The loader shares the cache manager's memory cache and file cache and is released in
		// onDestroy.
		imageLoader = new AsyncImageLoader(this,
				cacheMgr.getMemoryCache(), cacheMgr.getPlacardFileCache());
		// Order matters: initView must find the views before initData toggles tv_collection, and
		// initData must create itemSelecte before the adapter can draw.
		initView();
		initData();
		adapter=new CollectionAdapter();
		gv_collection.setAdapter(adapter);
		gv_collection.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
	}
	
	/**
	 * initView:(初始化界面).
	 * 
	 */
	private void initView(){
		iv_collection_checkbox=(ImageView) findViewById(R.id.iv_collection_checkbox);
		tv_collection_edit=(TextView) findViewById(R.id.tv_collection_edit);
		gv_collection=(GridView) findViewById(R.id.gv_collection);
		tv_collection=(TextView) findViewById(R.id.tv_collection);
		ll_collection_bottom_ku=(LinearLayout) findViewById(R.id.ll_collection_bottom_ku);
		ll_collection_bottom_selecte=(LinearLayout) findViewById(R.id.ll_collection_bottom_selecte);
		ll_collection_bottom_delete=(LinearLayout) findViewById(R.id.ll_collection_bottom_delete);
		ll_collection_bottom=(LinearLayout) findViewById(R.id.ll_collection_bottom);
		ll_collection_bottom_edit=(LinearLayout) findViewById(R.id.ll_collection_bottom_edit);
		
		tv_collection_edit.setOnClickListener(this);
		ll_collection_bottom_ku.setOnClickListener(this);
		ll_collection_bottom_selecte.setOnClickListener(this);
		ll_collection_bottom_delete.setOnClickListener(this);
		
		gv_collection.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//非编辑状态时打开大图；编辑状态时切换该项的选中状态
				if("编辑".equals(tv_collection_edit.getText().toString())){
					// Passes the grid position as "position" and finishes this screen, so the
					// big-image screen replaces it.
					Intent intent=new Intent(MyCollectionActivity.this,ShowCollectionBigImageActivity.class);
					intent.putExtra("position", position);
					startActivity(intent);
					finish();
				}else{
					// In edit mode a tap flips that item's flag, and the cell redraws with the
					// matching check icon.
					itemSelecte[position]=!itemSelecte[position];
					adapter.notifyDataSetChanged();
				}
				
			}
		});
	}
	
	/**
	 * initData:(初始化数据).
	 * 
	 */
	void initData(){
		collectionList.clear();
		// The list from selectAllImage replaces the old one, so getCount follows the database
		// after the next notifyDataSetChanged; the empty-state text shows only when the list is
		// empty.
		collectionList=dbHelper.selectAllImage();
		
		if(collectionList.size()>0){
			tv_collection.setVisibility(View.GONE);
		}else{
			tv_collection.setVisibility(View.VISIBLE);
		}
		
		// A fresh all-false array sized to the new list, so no item stays selected after a reload;
		// for example, deleting 2 of 5 entries leaves an array of length 3.
		itemSelecte=new boolean[collectionList.size()];
		for (int i = 0; i < itemSelecte.length; i++) {
			itemSelecte[i]=false;
		}
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_collection_edit:
			editImage();
			break;
		case R.id.ll_collection_bottom_ku:
			backToTuKu();
			break;
		case R.id.ll_collection_bottom_selecte:
			deleteAll();
			break;
		case R.id.ll_collection_bottom_delete:
			deleteCollection();
			break;

		default:
			break;
		}
	}
	
	/**
	 * exitEditImage:(退出图片编辑功能).
	 * 
	 */
	void exitEditImage(){
		// Restores browsing mode. It turns select-all off, sets the label back to "编辑", slides the
		// main bottom bar in and the edit bar out, and clears every selection before redrawing.
		isSelectedAll=false;
		tv_collection_edit.setText("编辑");
		iv_collection_checkbox.setBackgroundResource(R.drawable.iv_checkbox_normal);
		tv_collection_edit.setVisibility(View.VISIBLE);
		
		AnimationUtils.translateInFromBottom(ll_collection_bottom);
		ll_collection_bottom.setVisibility(View.VISIBLE);
		AnimationUtils.translateOutToBottom(ll_collection_bottom_edit);
		ll_collection_bottom_edit.setVisibility(View.GONE);
		for (int i = 0; i < itemSelecte.length; i++) {
			itemSelecte[i]=false;
		}
		selecteImageIsVisisble=false;
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * editImage:(进入图片编辑功能).
	 * 
	 */
	void editImage(){
		// The label text is the mode: "编辑" means browsing, so this branch enters edit mode and
		// relabels the button "取消". Any other text leaves edit mode through exitEditImage.
		if("编辑".equals(tv_collection_edit.getText().toString())){
			tv_collection_edit.setText("取消");
			AnimationUtils.translateOutToBottom(ll_collection_bottom);
			ll_collection_bottom.setVisibility(View.GONE);
			AnimationUtils.translateInFromBottom(ll_collection_bottom_edit);
			ll_collection_bottom_edit.setVisibility(View.VISIBLE);
			//显示图片多选状态
			selecteImageIsVisisble=true;
			adapter.notifyDataSetChanged();
		}else{
			tv_collection_edit.setText("编辑");
			exitEditImage();
			selecteImageIsVisisble=false;
		}
	}
	
	/**
	 * backToTuKu:(返回图库).
	 * 
	 */
	void backToTuKu(){
		// Starts MainActivity and finishes this screen so it does not stay behind it.
		Intent intent=new Intent(this,MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * deleteAll:(全选或全不选).
	 * 
	 */
	void deleteAll(){
		// Sets every flag to the same new value, and the checkbox image follows the new state.
		if(isSelectedAll==true){
			isSelectedAll=false;
			iv_collection_checkbox.setBackgroundResource(R.drawable.iv_checkbox_normal);
			for (int i = 0; i < itemSelecte.length; i++) {
				itemSelecte[i]=false;
			}
			adapter.notifyDataSetChanged();
		}else{
			isSelectedAll=true;
			iv_collection_checkbox.setBackgroundResource(R.drawable.iv_checkbox_selected_all);
			for (int i = 0; i < itemSelecte.length; i++) {
				itemSelecte[i]=true;
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * deleteFile:(删除图片).
	 * 
	 */
	void deleteFile(){
		// Cleared first so the list holds only the URLs from this pass.
		wantToDeleteUrl.clear();
		// Each selected entry is removed from the database by its image id. collectionList is only
		// replaced afterwards by initData, so the indexes stay valid during the loop.
		for (int i = 0; i < itemSelecte.length; i++) {
			if(itemSelecte[i]==true){
				dbHelper.deleteImageById(collectionList.get(i).getImageId());
				wantToDeleteUrl.add(collectionList
						.get(i).getImageBigUrl());
			}
		}
		isSelectedAll=false;
		iv_collection_checkbox.setBackgroundResource(R.drawable.iv_checkbox_normal);
		// exitEditImage runs before initData and clears the old array; initData then builds a new
		// one that matches the shrunk list.
		exitEditImage();
		initData();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * deleteCollection:(确认是否删除图片).
	 * 
	 */
	void deleteCollection(){
		// Scans for any set flag. The dialog appears only if at least one is set; otherwise a
		// toast is shown and nothing is deleted.
		boolean isSelecteItem=false;
		for (int i = 0; i < itemSelecte.length; i++) {
			if(itemSelecte[i]==true){
				isSelecteItem=true;
				break;
			}
		}
		
		if(isSelecteItem==true){
			new AlertDialog.Builder(this).setTitle("确定删除？")
					.setMessage("你要删除最爱的图片啦！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Deletion happens only on the positive button; the negative button
							// closes the dialog without changes.
							deleteFile();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		}else{
			Toast.makeText(this, "亲，您还木有选择图片勒！", Toast.LENGTH_SHORT).show();
		}
	}
	
	class CollectionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return collectionList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled cell reuses the ViewHolder in its tag, so its child views are looked up
			// only once.
			if(convertView==null){
				convertView=LayoutInflater.from(MyCollectionActivity.this).inflate(R.layout.collection_gridview_item, null);
				holder=new ViewHolder();
				holder.imge_collection=(ImageView) convertView.findViewById(R.id.iv_gridview_item);
				holder.iv_item_selecte=(ImageView) convertView.findViewById(R.id.iv_item_selecte);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder) convertView.getTag();
			}
			
			//加载图片
			Bitmap firBmp = imageLoader.loadBitmap(
					holder.imge_collection, collectionList.get(position)
							.getImageBigUrl(), false);
					// A null result from loadBitmap shows the placeholder drawable; otherwise the
					// returned bitmap is set directly.
					if (firBmp == null) {
						holder.imge_collection.setImageResource(R.drawable.photo_default);
					} else {
						holder.imge_collection.setImageBitmap(firBmp);
					}
					
			// The check icon is hidden in browsing mode. In edit mode it reflects itemSelecte for
			// this position and is set in both cases, because cells are recycled.
			if(selecteImageIsVisisble==true){
				if(itemSelecte[position]==true){
					holder.iv_item_selecte.setImageResource(R.drawable.iv_selected_sigle);
				}else{
					holder.iv_item_selecte.setImageResource(R.drawable.iv_not_selected);
				}
				holder.iv_item_selecte.setVisibility(View.VISIBLE);
			}else{
				holder.iv_item_selecte.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
	}
	
	static class ViewHolder{
		ImageView imge_collection;
		ImageView iv_item_selecte;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//点击返回键，退出编辑状态或关闭界面
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back leaves edit mode first and closes the screen only from browsing mode. The key
			// is consumed in both cases; other keys go to the system.
			if (selecteImageIsVisisble == true) {
				exitEditImage();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics library tracks the time spent on this screen.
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
		// Releases the image loader created in onCreate.
		imageLoader.destroy();
	}

}
