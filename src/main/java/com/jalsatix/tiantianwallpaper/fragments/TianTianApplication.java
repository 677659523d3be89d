/*
 * Keeps a static reference to the running Application, set in onCreate, so current() can return it
 * elsewhere.
 */
package com.jalsatix.tiantianwallpaper.fragments;

import android.app.Application;

/**
 * 类名称：天天壁纸的APP类
 */
public class TianTianApplication extends Application {
	private static TianTianApplication _application;

	public static TianTianApplication current() {
		return _application;
	}

	@Override
	public void onCreate() {
		_application = this;
		super.onCreate();
	}
}
