/*
 * On any broadcast it receives, starts the agent service by its action name and logs that it
 * restarted.
 */
package com.dordevan.myinfo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootBroadcastReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent i = new Intent();
		i.setAction("com.dordevan.myinfo.service.AgentService");
		// Android 5.0 and later reject implicit service intents, so naming this app's package lets
		// the action resolve.
		i.setPackage(context.getPackageName());
		context.startService(i);
		Log.i("serviceResult", "restart");
		Log.v("TAG", "开机自动服务自动启动.....");

	}
}
