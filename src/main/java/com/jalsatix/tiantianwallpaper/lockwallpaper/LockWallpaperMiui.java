/*
 * Sets the lock-screen wallpaper by reflectively calling WallpaperManager.setStream(InputStream,
 * boolean), and probes whether the device matches the checked build strings. isMiUI checks the
 * build ID, brand and model, confirms the reflective method exists, then tries to bind each theme
 * service name in turn. It moves to the next name only when a bind call throws. Create only builds
 * an instance. The constructor fills manager and method just below ICE_CREAM_SANDWICH, and
 * setLockWallpaper invokes through those fields.
 */
package com.jalsatix.tiantianwallpaper.lockwallpaper;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.jalsatix.tiantianwallpaper.fragments.TianTianApplication;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

public class LockWallpaperMiui implements ServiceConnection {
	
	private Context mContext;

	private static final String SERVICE_NAME1 = "miui.app.resourcebrowser.service.IThemeManagerService";
	private static final String SERVICE_NAME2 = "miui.content.res.IThemeService";
	private static final String SERVICE_NAME3 = "com.miui.service.THEME";
	private WallpaperManager manager = null;
	private Method method = null;
	/**
	 * Written only by this instance's connection callbacks, so it stays null unless this object
	 * was itself bound as a connection.
	 */
	private IBinder binder = null;
	
	/**
	 * Static, so the name recorded by isMiUI is shared by every instance; it stays null until some
	 * bind call returns true.
	 */
	private static String SERVICE_NAME;
	
	protected LockWallpaperMiui(Context context) throws SecurityException, NoSuchMethodException {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mContext = context;
			manager = WallpaperManager.getInstance(context);
			method = WallpaperManager.class.getMethod("setStream",
					new Class[] { InputStream.class, Boolean.TYPE });
		}
	}

	public static LockWallpaperMiui Create(Context context) {
		try {
			return new LockWallpaperMiui(context);
		} catch (Exception e) {
			// lock wallpaper API not available
		}
		return null;
	}

	public static boolean isMiUI()
	{
		try {
			boolean bMiUI = false;
			do 
			{
				if("miui".equalsIgnoreCase(Build.ID))
				{
					bMiUI = true;
				}
				if("xiaomi".equalsIgnoreCase(Build.BRAND))
					bMiUI = true;
				
				if(Build.MODEL != null)
				{
					String model = Build.MODEL.toLowerCase();
					if(model.contains("xiaomi"))
						bMiUI = true;
					if(model.contains("miui"))
						bMiUI = true;
				}		
				// The reflective check below runs only on a matching device; a missing method
				// throws NoSuchMethodException, which the outer catch turns into false.
				if(!bMiUI)
					return false;
				
				Method method = WallpaperManager.class.getMethod("setStream",
						new Class[] { InputStream.class, Boolean.TYPE });
				if(method == null)
					return false;	
				
				// The bind only tests whether a service name resolves, so this connection ignores
				// its callbacks and keeps no binder.
				ServiceConnection conn = new ServiceConnection() {
					
					@Override
					public void onServiceConnected(ComponentName name, IBinder service) {
					}
					
					@Override
					public void onServiceDisconnected(ComponentName name) {
					}
				};
				
				try {
					// A false result leaves SERVICE_NAME unchanged but still returns true; only an
					// exception moves on to the next name. A successful bind is undone at once, so
					// no connection is held.
					if (TianTianApplication.current().bindService(new Intent(SERVICE_NAME3),
							conn, Context.BIND_AUTO_CREATE)) {
						SERVICE_NAME = SERVICE_NAME3;
						TianTianApplication.current().unbindService(conn);
					}
					return true;
				} catch (Exception e) {
					// try the next service name
				}
				
				try {
					if (TianTianApplication.current().bindService(new Intent(SERVICE_NAME2),
							conn, Context.BIND_AUTO_CREATE)) {
						SERVICE_NAME = SERVICE_NAME2;
						TianTianApplication.current().unbindService(conn);
					}
					return true;
				} catch (Exception e) {
					// try the next service name
				}
				
				try {
					if (TianTianApplication.current().bindService(new Intent(SERVICE_NAME1),
							conn, Context.BIND_AUTO_CREATE)) {
						SERVICE_NAME = SERVICE_NAME1;
						TianTianApplication.current().unbindService(conn);
					}
					return true;
				} catch (Exception e) {
					// no theme service could be bound
				}
				// Reached only when all three bind attempts throw; the device still counts as
				// matching.
				return true;
				
			} while (false);
		} catch (NoSuchMethodException e) {
			// setStream(InputStream, boolean) not available
		}
		return false;
	}
	
	public boolean setLockWallpaper(String path, boolean crop) {
		boolean isOk = false;
		// Any failure, from opening the file or from the reflective invoke, is printed and leaves
		// isOk false.
		try (FileInputStream in = new FileInputStream(path)) {
			do {
				method.invoke(manager, in, true);
				isOk = true;
			} while(false) ;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOk;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		this.binder = service;
		
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		this.binder = null;
		
	}
}
