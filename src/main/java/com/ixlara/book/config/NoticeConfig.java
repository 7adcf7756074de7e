/*
 * Holds the notice banner's state: two static settings shared by every instance, plus per-instance
 * fields whose optional values start at the same fallbacks RemoteConfig.loadRemoteConfig uses when
 * it overwrites them from stored JSON.
 */
package com.ixlara.book.config;

public class NoticeConfig {

	// 公告间隔
	public static int primeMsgInternal = 30;
	// 公告栏
	public static String defaultNoticeText = "公告栏板块将及时向您展示各种书友交流、促销限免、热门头条和艾美阅读内部重要信息，请务必仔细阅读";
	// 没有主推公告时为 true: 横幅只显示 primaryTitle + secondaryTitle (普通公告 msg), 点击无动作
	public boolean altMode;

	public String primaryTitle = "公告", secondaryTitle = "";
	public int msgType = 0;
	public String msgText = defaultNoticeText;
	public String msgUrl = "";
	public String msgTitle = "公告栏";
	public int bookstoreTab = 1;
	public int msgType2 = 5;
	public String title2 = "换换皮肤 换种心情";
	public String url2 = "com.ixlara.book.activityComm.ExtraReader";
}
