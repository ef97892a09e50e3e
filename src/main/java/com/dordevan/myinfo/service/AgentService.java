/*
 * Runs in the background and polls a notification endpoint on its own handler thread, turning the
 * JSON reply into at most two status-bar notifications, one per type. onCreate builds the thread,
 * handler and runnable, and onStartCommand posts the runnable. Each run reads the saved user
 * settings, sets the delay, fetches only when the badge is nonzero, and then re-posts itself.
 * Static last-seen CreateTime values, one per type, keep an entry that was already shown from
 * being posted again.
 */
package com.dordevan.myinfo.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.lidroid.xutils.exception.HttpException;
import com.dordevan.myinfo.MainActivity;
import com.dordevan.myinfo.R;
import com.dordevan.myinfo.entity.NotifyEntity;
import com.dordevan.myinfo.entity.UserEntity;
import com.dordevan.myinfo.http.HttpFactory;
import com.dordevan.myinfo.http.HttpResultCallBack;
import com.dordevan.myinfo.utils.AgentUtils;
import com.dordevan.myinfo.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentService extends Service {

	/**
	 * Both are set in init and used by onStartCommand, the runnable and onDestroy, so
	 * onStartCommand relies on onCreate having run first.
	 */
	private static Handler getNewsHandler;

	private static GetNewsRunnable getNewsRunnable;

	private HandlerThread handlerThread;

	/**
	 * Copied from the saved user info on every run; zero skips the request, and any other value
	 * becomes the query value of the URL.
	 */
	public int badge = 0;

	public int timeOfMessage = 0;

	/**
	 * True from the start of a request until either callback runs, or until onDestroy.
	 */
	public boolean httpRunning = false;

	private String TkeSpace = "TKESpace";

	private String Apply = "ApplyOrApprove";// 申请

	/**
	 * Overwritten on every run before it is used, e.g. a stored 5 minutes gives 5*60*1000 = 300000
	 * ms.
	 */
	private static int INTERVAL = 150 * 1000;// 时间间隔单位毫初始值为150秒。

	/**
	 * Holds the CreateTime of the TKESpace entry shown last; being static, it lasts across service
	 * instances in the same process.
	 */
	public static String TKESpaceTime = "";// 保存上一个通知的时间

	public static String ApplyOrApproveTime = "";// 保存上一个通知的时间

	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		getNewsHandler.post(getNewsRunnable);
		// START_STICKY asks the system to recreate the service after its process is killed, which
		// calls onStartCommand again and restarts polling.
		return START_STICKY;
	}

	/**
	 * 初始化Handler
	 */
	public void init() {
		handlerThread = new HandlerThread("handlerThread");// 这个用于查询通知的线程。
		handlerThread.start();
		// The handler is bound to the worker thread's looper, so the runnable runs off the main
		// thread.
		getNewsHandler = new Handler(handlerThread.getLooper());
		getNewsRunnable = new GetNewsRunnable();
	}

	/**
	 * 获取数据
	 */
	public void getNews() {
		httpRunning = true;
		String notificationURL = Constants.hostURL + Constants.notifyURL
				+ badge;
		HttpFactory.HttpGet(this, notificationURL, new HttpResultCallBack() {

			@Override
			public void onSucceed(Object obj) {
				List<NotifyEntity> notifyList = new ArrayList<NotifyEntity>();
				try {
					// Each element must carry Body, Url, Type and CreateTime; a missing key throws
					// JSONException, the whole batch is dropped, and the notifications stay as
					// they were.
					JSONArray mJsonArray = new JSONArray(obj.toString());
					if (mJsonArray != null && mJsonArray.length() > 0) {
						for (int i = 0; i < mJsonArray.length(); i++) {
							NotifyEntity model = new NotifyEntity();
							JSONObject mObject = mJsonArray.getJSONObject(i);
							model.setBody(mObject.getString("Body"));
							model.setUrl(mObject.getString("Url"));
							model.setType(mObject.getString("Type"));
							model.setCreateTime(mObject.getString("CreateTime"));
							notifyList.add(model);
						}
					}
					if (notifyList.size() > 0) {
						showNotifycation(notifyList);
					} else {
						NotificationManager mManager = (NotificationManager) getSystemService(AgentService.NOTIFICATION_SERVICE);
						mManager.cancelAll();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				httpRunning = false;
			}

			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {

			}

			@Override
			public void onFailure(HttpException e, String stringMgs) {
				// A failed request leaves the current notifications as they are.
				httpRunning = false;
			}
		}, false, "");
	}

	/**
	 * For saved time t0 and two TKESpace entries t1 and t2, ID 1 is posted for t1 and then
	 * replaced by t2, and t2 is saved.
	 */
	public void showNotifycation(List<NotifyEntity> list) {
		NotificationManager mManager = (NotificationManager) AgentService.this
				.getSystemService(AgentService.NOTIFICATION_SERVICE);
		// These flags record which types appeared, so the loop can be followed by clearing the
		// notifications of types that are absent.
		boolean hasTKESpace = false;
		boolean hasApply = false;
		for (NotifyEntity model : list) {
			if (model.getType().equals(TkeSpace)) {
				hasTKESpace = true;
				if (!model.getCreateTime().equals(TKESpaceTime)) {
					TKESpaceTime = model.getCreateTime();
					mManager.cancel(1);
					createNotification(model, 1);
				}
			}

			if (model.getType().equals(Apply)) {
				hasApply = true;
				if (!model.getCreateTime().equals(ApplyOrApproveTime)) {
					ApplyOrApproveTime = model.getCreateTime();
					mManager.cancel(2);
					createNotification(model, 2);
				}
			}
		}

		// A type missing from this reply loses its notification but keeps its saved time, so if
		// the same entry comes back later it is not shown again.
		if (!hasTKESpace) {
			mManager.cancel(1);
		}
		if (!hasApply) {
			mManager.cancel(2);
		}

	}

	/**
	 * ID serves as both the notification ID and the PendingIntent request code, so under
	 * FLAG_UPDATE_CURRENT the intent of one type does not overwrite the other's.
	 */
	public void createNotification(NotifyEntity model, int ID) {
		Intent notifyIntent = new Intent();
		notifyIntent.putExtra("url", model.getUrl());
		// CLEAR_TOP with SINGLE_TOP hands the url to a MainActivity already on top through
		// onNewIntent, instead of stacking a new instance.
		notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		notifyIntent.setClass(this, MainActivity.class);
		PendingIntent notify_Intent = PendingIntent.getActivity(this, ID,
				notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher).setTicker("MyInfo")
				.setContentInfo("")
				.setContentTitle("MyInfo")
				.setWhen(System.currentTimeMillis())
				.setContentIntent(notify_Intent)
				.setDeleteIntent(
						PendingIntent.getBroadcast(this, ID, new Intent("first")
								.putExtra("second", "thired"), 0))
				.setContentText(model.getBody()).setNumber(1100)
				.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL)
				.build();
		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotifyMgr.notify(ID, notification);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The pending run is removed and the thread is stopped, so no further poll starts after
		// the service is destroyed.
		getNewsHandler.removeCallbacks(getNewsRunnable);
		handlerThread.quit();
		httpRunning = false;

	}

	/**
	 * Each run posts itself again, so a single post keeps polling going until onDestroy removes
	 * it.
	 */
	private class GetNewsRunnable implements Runnable {

		@Override
		public void run() {
			// Another start posts this again: drop the pending run so one loop stays.
			getNewsHandler.removeCallbacks(this);
			UserEntity userEntity = AgentUtils.getUserInfo(AgentService.this);
			timeOfMessage = userEntity.getTimeIntervalOfMsgPush();
			badge = userEntity.getBadge();
			// A stored zero becomes one minute, which keeps the delay from being 0 and the poll
			// from looping without pause.
			if (timeOfMessage == 0) {
				timeOfMessage = 1;
			}
			INTERVAL = timeOfMessage * 60 * 1000;
			// A zero badge skips only the request; the loop keeps going, so a badge set later
			// resumes fetching.
			if (badge != 0) {
				getNews();
			}
			getNewsHandler.postDelayed(this, INTERVAL);
		}
	}

}
