/*
 * Network helpers: a connectivity check, and a blocking download that copies an http response body
 * into the caller's stream.
 */
package com.jalsatix.tiantianwallpaper.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalsatix.tiantianwallpaper.constant.Variable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络状态工具类
 */
public class NetUtils {

	/**
	 * 当前是否有已连接的网络
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = conManager.getActiveNetworkInfo();
		// When there is no network the active info is null, so this answers false rather than
		// throwing.
		return network != null && network.isConnected();
	}

	/**
	 * 把url的内容写到out里，请求失败时抛出异常
	 */
	public static void download(String url, OutputStream out) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// CONNECT_TIMEOUT is taken as seconds and used both for connecting and for each read.
		conn.setConnectTimeout(Variable.CONNECT_TIMEOUT * 1000);
		conn.setReadTimeout(Variable.CONNECT_TIMEOUT * 1000);
		try {
			// Any status but 200 is a failure; for example, 404 throws "HTTP 404: " plus the url.
			// The caller's stream is never closed here, so the caller keeps that job.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + ": " + url);
			}
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
		} finally {
			conn.disconnect();
		}
	}
}
