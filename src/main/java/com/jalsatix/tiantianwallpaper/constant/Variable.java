/*
 * Collects app-wide constants: a debug switch and log tag, cache and thread-pool limits, a network
 * timeout, file names and storage paths, a request URL, result codes for Sina authorization and
 * sharing, and key names. The paths form a chain that is evaluated once, when the class loads: the
 * external storage root plus the package folder, then /temp, then the files and /pics folder under
 * it. Changing the base therefore moves every path. PICTURE_URL appends System.currentTimeMillis()
 * at that same moment, so its time parameter stays fixed for the life of the process rather than
 * changing per request.
 */
package com.jalsatix.tiantianwallpaper.constant;

import android.os.Environment;

/**
 * 常量类
 */
public class Variable {
	/**
	 * 调试开关
	 */
	public static final boolean DEBUG = true;
	public static final String TAG = "NetWorkImageView";
	/**
	 * 二级缓存容量
	 */
	public static final int LEVEL_TWO_CACHE_CAPACITY = 10;
	/**
	 * 异步线程池最大线程数
	 */
	public static final int MAX_THREADS = 2;
	/**
	 * 通用请求配置文件
	 */
	public static final String APP_CONFIG_FILE_NAME = "AppConfig.json";
	/**
	 * (推送使用)是否弹出推送的配置文件名称
	 */
	public static final String JPUSHFILENAME = "JPUSH_TEMP";
	/**
	 * 所有请求网络超时时间
	 */
	public static final int CONNECT_TIMEOUT = 60;
	/**
	 * 缩放比例图片将要转为的格式
	 */
	public static final String WHOLESALE_CONV = ".png";
	/**
	 * 公共前缀
	 */
	private static final String FILE_PATH_BASE = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/com.jalsatix.tiantianwallpaper";
	/**
	 * 临时文件夹
	 */
	public static final String FILE_PATH_TEMP = FILE_PATH_BASE + "/temp";
	/**
	 * (推送使用)是否弹出推送的配置文件
	 */
	public static final String FILE_PATH_JPUSH = FILE_PATH_TEMP + "/jpush.file";
	/**
	 * 天气数据库文件
	 */
	public static final String FILE_PATH_WEATHER_DB = FILE_PATH_TEMP
			+ "/weather.db";
	/**
	 * 地址数据库文件
	 */
	public static final String FILE_PATH_ADDRESS_DB = FILE_PATH_TEMP
			+ "/city.db";
	/**
	 * 图片缓存文件夹
	 */
	public static final String IMAGE_CACHE_DIR = FILE_PATH_TEMP + "/pics";
	/**
	 * 请求图片种类目录路径
	 */
	public static final String PICTURE_URL = "http://wap.portal.example/wap/getJsjPicDataNew.jhtml?type=jsonp&time="
			+ System.currentTimeMillis();
	/**
	 * The Sina result codes 0 to 6 are distinct from one another, but ERROR_CODE_OK is also 0. A
	 * single switch that handles both groups cannot tell them apart.
	 */
	public static final int SINA_AUTHORIZE_CANCEL = 0;
	public static final int SINA_AUTHORIZE_SUCCESS = 1;
	public static final int SINA_AUTHORIZE_ERROR = 2;
	public static final int SINA_AUTHORIZE_EXCEPTION = 3;
	public static final int SINA_SHARE_WEIBO_COMPLETE = 4;
	public static final int SINA_SHARE_WEIBO_WEIBO_EXCEPTION = 5;
	public static final int SINA_SHARE_WEIBO_IOEXCEPTION = 6;
	public static final String PHONE_NUMBER = "phoneNumber";
	public static final String PASSWORD = "password";
	/**
	 * intent启动界面的入口标识
	 */
	public static final String FROM_PAGE = "fromPage";
	/**
	 * 所有网络请求错误标志
	 */
	public static final int ERROR_CODE_OK = 0;

}
