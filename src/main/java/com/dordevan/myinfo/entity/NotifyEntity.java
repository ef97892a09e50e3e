/*
 * Carries one notification item; its public field names match the Body, Url, Type and CreateTime
 * keys of the JSON items the tests serve, with plain accessors.
 */
package com.dordevan.myinfo.entity;

public class NotifyEntity {

	public String Body;
	public String Url;
	public String Type;
	public String CreateTime;

	public String getBody() {
		return Body;
	}

	public void setBody(String body) {
		Body = body;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

}
