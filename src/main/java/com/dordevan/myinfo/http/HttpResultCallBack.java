/*
 * Receives the outcome of an HTTP request: the result, transfer progress, or the error with a
 * message.
 */
package com.dordevan.myinfo.http;

import com.lidroid.xutils.exception.HttpException;

public interface HttpResultCallBack {

	void onSucceed(Object obj);

	void onLoading(long total, long current, boolean isUploading);

	void onFailure(HttpException error, String msg);


}
