/*
 * Shows one full-screen WebView that loads the host URL plus an optional "url" extra, at creation
 * and again for each later intent, and starts the service named in Constants once created.
 */
package com.dordevan.myinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.dordevan.myinfo.utils.Constants;

public class MainActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		setContentView(webView);
		loadUrl(getIntent());
		// setPackage keeps this action-based intent inside this app.
		startService(new Intent(Constants.serviceName).setPackage(getPackageName()));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		loadUrl(intent);
	}

	private void loadUrl(Intent intent) {
		String url = intent.getStringExtra("url");
		webView.loadUrl(Constants.hostURL + (url == null ? "" : url));
	}
}
