/*
 * Fixed server address and paths; the badge is appended to notifyURL as its query value, and
 * serviceName matches the action the boot receiver starts.
 */
package com.dordevan.myinfo.utils;

public class Constants {

	public static final String hostURL = "https://apps.example";

	public static final String notifyURL = "/Self/GetNotification?badge=";

	public static final String errorURL = "file:///android_asset/reload.html";

	public static final String uploadLogURL="/Self/UploadErrorLog";

	public static final String serviceName = "com.dordevan.myinfo.service.AgentService";

}
