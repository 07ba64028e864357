/*
 * Keeps app-wide state in the Application object: the member id and user info, an unread count,
 * and the current city, which stays 北京 until it is set. Other code reaches this state through the
 * static getController.
 */
package com.zentezo.baicaibang.app;

import android.app.Application;

import com.zentezo.baicaibang.entity.MyUserInfoEntity;

/**
 * 全局状态: 会员id、用户信息、购物车数量、当前城市
 */
public class AppContoroller extends Application {

	private static AppContoroller controller;

	private String memberid;
	private MyUserInfoEntity memberidinfo;
	private int unreadcount;
	private String defaultcity = "北京";

	@Override
	public void onCreate() {
		super.onCreate();
		// The static reference is set when the application is created, before any activity starts,
		// so getController returns null only if called earlier.
		controller = this;
	}

	public static AppContoroller getController() {
		return controller;
	}

	public String getMemberid() {
		return memberid;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	public MyUserInfoEntity getMemberidinfo() {
		return memberidinfo;
	}

	public void setMemberidinfo(MyUserInfoEntity memberidinfo) {
		this.memberidinfo = memberidinfo;
	}

	public int getUnreadcount() {
		return unreadcount;
	}

	public void setUnreadcount(int unreadcount) {
		this.unreadcount = unreadcount;
	}

	public String getDefaultcity() {
		return defaultcity;
	}

	public void setDefaultcity(String defaultcity) {
		this.defaultcity = defaultcity;
	}
}
