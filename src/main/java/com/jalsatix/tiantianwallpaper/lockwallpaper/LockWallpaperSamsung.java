/*
 * Hands an image to a gallery lock-screen activity through an ATTACH_DATA intent, on devices whose
 * brand matches and where that activity resolves. isSamsung checks the brand, then asks
 * isIntentAvailable whether the package manager finds an activity for that intent. Create builds
 * an instance only when both checks pass. setLockWallpaper starts a chooser for the same intent
 * pointed at the given file. A true result therefore means the chooser was started, not that a
 * wallpaper was applied.
 */
package com.jalsatix.tiantianwallpaper.lockwallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.jalsatix.tiantianwallpaper.fragments.TianTianApplication;

import java.io.File;
import java.util.List;

public class LockWallpaperSamsung {

	private static final String brand = "samsung";
	private Context mContext;

	/**
	 * Returns defVal unchanged.
	 */
	public boolean isRequestMainThread(boolean defVal)
	{
		boolean ret = defVal;
		do {
			break;
		} while(false);
		return ret;
	}
	
	/**
	 * Returns false for any defVal.
	 */
	public boolean isRequestCrop(boolean defVal)
	{
		boolean ret = false;
		do {
			break;
		} while(false);
		return ret;
	}
	
	public LockWallpaperSamsung(Context context) {
		mContext = context;
	}
	
	public static LockWallpaperSamsung Create(Context context)
	{
		try {
			if(isSamsung())
				return new LockWallpaperSamsung(context);
		} catch (Exception e) {
			// Samsung lock screen not available
		}
		return null;
	}
	
	public static boolean isIntentAvailable(Context context) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent("android.intent.action.ATTACH_DATA");
		intent.setClassName("com.sec.android.gallery3d", "com.sec.android.gallery3d.app.LockScreen");

		// The URI, type and extra mirror what setLockWallpaper sends, so the query checks the same
		// kind of intent it will later start.
		Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "test.jpg"));
		intent.setDataAndType(uri, "image/jpeg");
		intent.putExtra("mimeType", "image/jpeg");
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				0);
		// True when at least one activity can handle the intent.
		return (list.size() > 0);
	}	
	
	public static boolean isSamsung()
	{		
		try {
			do {
				// Both the brand and the intent checks must pass; any exception, including one
				// from the package query, counts as false.
				if(brand.equalsIgnoreCase(Build.BRAND))
				{
					if(isIntentAvailable(TianTianApplication.current()))
					return true;
				}
			} while(false);
		} catch (Exception e) {
			// treated as not Samsung
		}
		return false;
	}
	
	public boolean	setLockWallpaper(String path, boolean crop)
	{
		boolean ret = false;
		try {
			do {
				File file = new File(path);
				Uri uri = Uri.fromFile(file);// 获取图片的路径
				Intent intent = new Intent("android.intent.action.ATTACH_DATA");
				intent.setClassName("com.sec.android.gallery3d", "com.sec.android.gallery3d.app.LockScreen");
				intent.setDataAndType(uri, "image/jpeg");
				intent.putExtra("mimeType", "image/jpeg");
				// Grants the receiving activity read access to the file URI.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// Any exception from building or starting the intent is printed and yields false.
				mContext.startActivity(Intent.createChooser(intent, "请选择"));
				ret = true;
			} while(false) ;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}	
}
