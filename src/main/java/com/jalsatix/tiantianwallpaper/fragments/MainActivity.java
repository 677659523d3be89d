/*
 * Hosts the gallery screen by placing the content, left-menu and right-menu fragments into three
 * frames, and shows or hides the side frames in answer to broadcasts. While the activity is
 * resumed, its receiver turns the "more" and "setting" actions into showMenu calls, so at most one
 * side frame is ever visible. Broadcasts sent while the activity is paused are missed, because the
 * receiver is registered only between onResume and onPause.
 */
package com.jalsatix.tiantianwallpaper.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jalsatix.tiantianwallpaper.R;

/**
 * 主界面：中间是图库，左边是分类菜单，右边是设置菜单
 */
public class MainActivity extends FragmentActivity {
	private View menuFrame, rightFrame;
	private MenuReceiver menuReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main_activity);
		menuFrame = findViewById(R.id.menu_frame);
		rightFrame = findViewById(R.id.right_frame);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, new ContentFragment(this, getSupportFragmentManager()))
				.replace(R.id.menu_frame, new LeftMenuFragment())
				.replace(R.id.right_frame, new RightMenuFragment()).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new receiver is made on every resume and released in onPause, so exactly one is
		// registered while the screen is in front.
		menuReceiver = new MenuReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalsatix.tiantianwallpaper.myreceiver.more");
		filter.addAction("com.jalsatix.tiantianwallpaper.myreceiver.setting");
		filter.addAction("com.jalsatix.tiantianwallpaper.myreceiver.content");
		registerReceiver(menuReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(menuReceiver);
	}

	/**
	 * 显示一个菜单（或都不显示），再通知图库换按钮图标
	 */
	void showMenu(View menu) {
		menuFrame.setVisibility(menu == menuFrame ? View.VISIBLE : View.GONE);
		rightFrame.setVisibility(menu == rightFrame ? View.VISIBLE : View.GONE);
		// The actions sent here (showmenu, showsecondarymenu, showcontent) differ from the ones
		// MenuReceiver listens for, so this broadcast never comes back into showMenu.
		String action = menu == menuFrame ? "showmenu" : menu == rightFrame ? "showsecondarymenu"
				: "showcontent";
		sendBroadcast(new Intent("com.jalsatix.tiantianwallpaper.myreceiver." + action));
	}

	class MenuReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.jalsatix.tiantianwallpaper.myreceiver.more".equals(action)) {
				// This is a toggle: "more" while the left menu shows hides both frames; otherwise
				// it shows the left menu and hides the right one. For example, two "more"
				// broadcasts in a row open the menu and then close it.
				showMenu(menuFrame.getVisibility() == View.VISIBLE ? null : menuFrame);
			} else if ("com.jalsatix.tiantianwallpaper.myreceiver.setting".equals(action)) {
				showMenu(rightFrame.getVisibility() == View.VISIBLE ? null : rightFrame);
			} else {
				showMenu(null);
			}
		}
	}
}
