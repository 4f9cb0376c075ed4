/*
 * Read-only holder of one account's name, nickname, uid and platform label, built by
 * M4399SDKHelper.getUserInfo with a fixed platform value.
 */
package com.xm4399.gamini.rdtower;

public class UserInfo {

	private String name;
	private String nickName;
	private String uid;
	private String platform;
	
	public UserInfo(String name, String nickName, String uid, String platform)
	{
		this.name = name;
		this.nickName = nickName;
		this.uid = uid;
		this.platform = platform;
	}

	public String getName() {
		return name;
	}

	public String getNickName() {
		return nickName;
	}

	public String getUid() {
		return uid;
	}

	public String getPlatform() {
		return platform;
	}
	
}
