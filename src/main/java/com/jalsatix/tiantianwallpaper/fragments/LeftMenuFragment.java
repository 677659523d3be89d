/*
 * Shows the category names from the imageTypes string array as a side-menu list and highlights one
 * entry at a time. menuMark holds the highlight flags: onCreateView sizes it from the array, marks
 * entry 0 and binds the adapter, which reads both arrays when it draws rows. A tap marks the
 * tapped row and redraws the list. It then sends two broadcasts for other components and logs an
 * analytics event keyed by position.
 */
package com.jalsatix.tiantianwallpaper.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalsatix.tiantianwallpaper.R;

public class LeftMenuFragment extends Fragment {

	View view;
	private ListView listView;
	private LeftListViewAdapter leftAdapter;
	/**
	 * One flag per category, the same length as imageTypeDefault; initData keeps at most one flag
	 * true, so the adapter draws a single highlighted row.
	 */
	private boolean[] menuMark;
	private String[] imageTypeDefault = null;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		imageTypeDefault = getActivity().getResources().getStringArray(
				R.array.imageTypes);
		view = inflater.inflate(R.layout.layout_left_fragment, null);
		listView = (ListView) view.findViewById(R.id.lv_left_menu);
		// Must be allocated after the string array is loaded and before initData and the adapter
		// run, since both index it by position.
		menuMark=new boolean[imageTypeDefault.length];
		// Row 0 starts highlighted before any tap.
		initData(0);
		leftAdapter = new LeftListViewAdapter();
		listView.setAdapter(leftAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				initData(position);
				leftAdapter.notifyDataSetChanged();
				
				// Sends the tapped position as "itemPosition" with the leftmenu action; a second
				// broadcast with the content action and no extras follows. The receivers are
				// outside this class.
				Intent intent=new Intent();
				intent.setAction("com.jalsatix.tiantianwallpaper.contentReceiver.leftmenu");
				intent.putExtra("itemPosition", position);
				getActivity().sendBroadcast(intent);
				
				Intent intentMyCollection=new Intent();
				intentMyCollection.setAction("com.jalsatix.tiantianwallpaper.myreceiver.content");
				getActivity().sendBroadcast(intentMyCollection);
				
				
				// Maps the position to an analytics event key. Positions 0 to 13 each pick a fixed
				// key, and any other position keeps the starting "weimei"; for example, position 3
				// logs "sheying".
				String countKey="weimei";
				if (position==0) {
					countKey="zuixin";
				}else if (position==1) {
					countKey="xiaoqingxin";
				}else if (position==2) {
					countKey="dongwu";
				}else if (position==3) {
					countKey="sheying";
				}else if (position==4) {
					countKey="xinggan";
				}else if (position==5) {
					countKey="chuangyi";
				}else if (position==6) {
					countKey="dongman";
				}else if (position==7) {
					countKey="shouhui";
				}else if (position==8) {
					countKey="xuancai";
				}else if (position==9) {
					countKey="fengjing";
				}else if (position==10) {
					countKey="youxi";
				}else if (position==11) {
					countKey="heibaitupian";
				}else if (position==12) {
					countKey="yingshi";
				}else if (position==13) {
					countKey="weimei";
				}
				countClick(countKey);
			}
		});

		return view;
	}
	
	/**
	 * countClick:(统计类型点击事件).
	 * 
	 * @param itemtString
	 */
	void countClick(String itemtString) {
		MobclickAgent.onEvent(getActivity(), itemtString);
	}
	/**
	 * Sets menuMark[position] true and every other flag false; a position outside the array leaves
	 * all flags false. The list only shows the change after the caller calls notifyDataSetChanged.
	 */
	void initData(int position) {
		for (int i = 0; i < menuMark.length; i++) {
			if (i==position) {
				menuMark[i]=true;
			}else {
				menuMark[i]=false;
			}
		}
	}

	public class LeftListViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return imageTypeDefault.length;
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
			ViewHold hold;
			// A recycled row carries its ViewHold in its tag, so the child views are looked up
			// only once per inflated row.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.left_listview_item, null);
				hold = new ViewHold();
				hold.iv_mark = (ImageView) convertView
						.findViewById(R.id.iv_mark);
				hold.tv = (TextView) convertView.findViewById(R.id.tv_type);
				convertView.setTag(hold);
			} else {
				hold = (ViewHold) convertView.getTag();
			}
			// Both branches set visibility, text color and background, because a recycled row may
			// still show the style of the row it displayed before.
			if(menuMark[position]==true){
				hold.iv_mark.setVisibility(View.VISIBLE);
				hold.tv.setTextColor(Color.parseColor("#259ABD"));
				convertView.setBackgroundColor(Color.parseColor("#0F1417"));
			}else{
				hold.iv_mark.setVisibility(View.INVISIBLE);
				hold.tv.setTextColor(Color.parseColor("#FFFFFF"));
				convertView.setBackgroundColor(Color.parseColor("#1C2125"));
			}

			hold.tv.setText(imageTypeDefault[position]);
			return convertView;
		}

	}

	class ViewHold {
		private ImageView iv_mark;
		private TextView tv;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so the analytics library can time this page.
		MobclickAgent.onPageStart("LeftMenuFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LeftMenuFragment");
	}
}
