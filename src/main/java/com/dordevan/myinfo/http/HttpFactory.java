/*
 * Performs a blocking HTTP GET and reports through the callback: failure for any status other than
 * 200 or for an I/O error, otherwise progress after each read and then the whole body as UTF-8
 * text.
 */
package com.dordevan.myinfo.http;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFactory {

	/**
	 * GET on the caller's thread; showDialog and dialogMsg do nothing.
	 */
	public static void HttpGet(Context context, String url, HttpResultCallBack callBack,
			boolean showDialog, String dialogMsg) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// A non-200 status, 404 included, returns before any body is read; disconnect still
			// runs in finally.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				callBack.onFailure(new HttpException("HTTP " + code), conn.getResponseMessage());
				return;
			}
			// This is -1 when the server sends no length, so onLoading then gets -1 as its total.
			long total = conn.getContentLength();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
				callBack.onLoading(total, body.size(), false);
			}
			in.close();
			callBack.onSucceed(body.toString("UTF-8"));
		} catch (IOException e) {
			callBack.onFailure(new HttpException(e.toString()), e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
