package com.ixlara.book.config;

/**
 * 书城 banner / 推荐位。type: 1 书籍, 2 apk 下载, 3 网址 (subType 1 为下载), 4 书单。
 * id 为目标编号 (书籍或书单), url 为下载或网页地址。
 */
public class BannerBook {
	public int type;
	public int subType;
	/**
	 * Target id, book or book list, used for types 1 and 4.
	 */
	public long id;
	public long orgId;
	/** 书城: 1/2 移动书城, 3 开放书城 */
	public int source;
	public String name;
	/** 推荐语 */
	public String title;
	public String description;
	public String author;
	/** banner 图片 */
	public String imageUrl;
	/** 书籍封面 */
	public String coverUrl;
	/**
	 * Download or web address, used for types 2 and 3.
	 */
	public String url;
	public long timestamp;
	public int priority;
}
