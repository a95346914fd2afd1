/*
 * These fields have no setters, so apart from their defaults they can only be filled from outside
 * this class; photo and nickname default to null.
 */
package com.qualazo.app.tools;

/**
 * 用户信息，新建的对象为未登录的游客
 */
public class UserData {
	private String securityword = "12345678";	// 12345678为未登录
	private String vip = "0";					// 视频服务剩余天数
	private String type = "";					// 2为第三方账号
	private String photo;
	private String nickname;

	public String getSecurityword() {
		return securityword;
	}

	public String getVip() {
		return vip;
	}

	public String getType() {
		return type;
	}

	public String getPhoto() {
		return photo;
	}

	public String getNickname() {
		return nickname;
	}
}
