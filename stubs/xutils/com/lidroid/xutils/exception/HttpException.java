// Stands in for xUtils' HttpException (xUtils is served by no registry here): only what the project calls.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String detailMessage) {
		super(detailMessage);
	}
}
