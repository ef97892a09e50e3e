/*
 * Holds two per-user integers, a badge number and a message-push interval, plus three string key
 * constants; the public fields can be read and written directly or through the getters and
 * setters.
 */
package com.dordevan.myinfo.entity;

public class UserEntity {
	
	public static final String USER_INFO="UserInfo";
	public static final String USER_BADGE="Badge";
	public static final String USER_TIMEINTERVALOFMSGPUSH="TimeIntervalOfMsgPush";
	public int Badge;
	public int TimeIntervalOfMsgPush;

	public int getBadge() {
		return Badge;
	}

	public void setBadge(int badge) {
		Badge = badge;
	}

	public int getTimeIntervalOfMsgPush() {
		return TimeIntervalOfMsgPush;
	}

	public void setTimeIntervalOfMsgPush(int timeIntervalOfMsgPush) {
		TimeIntervalOfMsgPush = timeIntervalOfMsgPush;
	}

}
