/*
 * Holds the author book list offset that BookstoreClient resets and advances.
 */
package com.ixlara.book.bookstore;

/**
 * 书籍查询偏移位
 */
public class AuthorOffset {
	public static int offset = 0;
}
