package com.ixlara.book.bookstore;

/**
 * 最近一次章节请求的订购/充值信息: 请求时记下书籍和章节, 服务器要求订购或充值时填入提示文字、价格和地址。
 */
public class RechargeInfo {
	/**
	 * All fields are static, so only the details of the latest chapter request are held at a time.
	 */
	public static long bookId;
	public static int chapterId;
	public static String chapterTitle;

	public static String button1Text;
	public static String button2Text;
	public static String message;
	public static String rechargeTip;
	public static double price;
	public static String orderUrl;
	public static String rechargeUrl;
}
