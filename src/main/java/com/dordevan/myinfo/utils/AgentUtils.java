/*
 * Loads the saved badge and polling interval into a new UserEntity on each call, so values written
 * to the preferences later show up on the next call.
 */
package com.dordevan.myinfo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordevan.myinfo.entity.UserEntity;

public class AgentUtils {

	/**
	 * Reads the badge and polling interval saved in UserInfo; 0 where absent.
	 */
	public static UserEntity getUserInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(UserEntity.USER_INFO, Context.MODE_PRIVATE);
		UserEntity userEntity = new UserEntity();
		userEntity.setBadge(sp.getInt(UserEntity.USER_BADGE, 0));
		userEntity.setTimeIntervalOfMsgPush(sp.getInt(UserEntity.USER_TIMEINTERVALOFMSGPUSH, 0));
		return userEntity;
	}
}
