/*
 * Settings panel that displays the image cache size it is told about and asks for the cache to be
 * cleared. A tap on the first row only sends the clear broadcast. The shown size changes when a
 * refresh broadcast carrying a "cacheSize" long arrives, and only while the fragment is resumed.
 */
package com.jalsatix.tiantianwallpaper.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsatix.tiantianwallpaper.R;

/**
 * 设置菜单：显示图片缓存大小，点击清除缓存
 */
public class RightMenuFragment extends Fragment {
	private TextView tv_show_cache;
	private CacheReceiver cacheReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_right_fragment, null);
		tv_show_cache = (TextView) view.findViewById(R.id.tv_show_cache);
		view.findViewById(R.id.rl_left_first).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fragment does no clearing itself; its displayed size changes only when a
				// refresh broadcast arrives.
				getActivity().sendBroadcast(
						new Intent("com.jalsatix.tiantianwallpaper.rightFragment.clear"));
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		cacheReceiver = new CacheReceiver();
		getActivity().registerReceiver(cacheReceiver,
				new IntentFilter("com.jalsatix.tiantianwallpaper.rightFragment.refresh"));
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(cacheReceiver);
	}

	class CacheReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as 0 bytes; Formatter turns the byte count into a short size
			// text with units.
			tv_show_cache.setText(Formatter.formatFileSize(context,
					intent.getLongExtra("cacheSize", 0)));
		}
	}
}
