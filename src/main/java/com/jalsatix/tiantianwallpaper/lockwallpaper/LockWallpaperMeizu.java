/*
 * Sets the lock-screen wallpaper by calling a WallpaperManager method that is looked up by
 * reflection. It is meant for devices whose build brand or model passes the isMeizu check. Create
 * runs that check first and returns an instance only if both the check and the reflective lookup
 * succeed, otherwise null. setLockWallpaper then passes an opened file stream to the cached
 * method.
 */
package com.jalsatix.tiantianwallpaper.lockwallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.os.Build;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

public class LockWallpaperMeizu {
	
	private WallpaperManager manager = null;
	private Method method = null;

	protected LockWallpaperMeizu(Context context) throws SecurityException, NoSuchMethodException {
		manager = WallpaperManager.getInstance(context);
		// getMethod throws NoSuchMethodException when the platform lacks this method, and Create
		// catches it so callers get null rather than an instance.
		method = WallpaperManager.class.getMethod("setStreamToLockWallpaper", InputStream.class);
	}

	public static LockWallpaperMeizu Create(Context context)
	{
		try {
			if(isMeizu())
				return new LockWallpaperMeizu(context);
		} catch (Exception e) {
			// lock wallpaper API not available
		}
		return null;
	}
	
	public static boolean isMeizu()
	{
		boolean ret = false;
		try {
			do {
				// A brand match ends the check at once through break; otherwise the model string
				// decides.
				if("Meizu".equalsIgnoreCase(Build.BRAND))
				{
					ret = true;
					break;
				}
				if(Build.MODEL != null)
				{
					String model = Build.MODEL.toLowerCase();
					int nIndex = model.indexOf("meizu");
					if(nIndex >= 0)
						ret = true;
				}
				else
					ret = true; // unknown model is treated as Meizu
				
			} while(false);
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}	
		
	public boolean	setLockWallpaper(String path, boolean crop)
	{
		boolean ret = false;
		// Try-with-resources closes the stream after the reflective call; a missing file or a
		// failed invoke is printed and false is returned.
		try (FileInputStream in = new FileInputStream(path)) {
			method.invoke(manager, in);
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}	
}
