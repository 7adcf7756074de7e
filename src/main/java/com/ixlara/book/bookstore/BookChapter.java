package com.ixlara.book.bookstore;

/**
 * 在线书籍的一个章节。index 为章节在全书中的序号(从 0 起), preview 非空表示可免费阅读。
 */
public class BookChapter {
	public int index;
	public int chapterId;
	public String title;
	public String url;
	/** 免费标记, 如 "(免费)"; 收费章节为空串 */
	public String preview = "";
	/** 所属卷名 */
	public String parentName;
	public String price;
	/** 移动书城的章节内容编号 */
	public String contentId;
}
