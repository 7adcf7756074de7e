/*
 * Holds the album list paging offset that BookstoreClient resets and advances.
 */
package com.ixlara.book.bookstore;

public class AlbumOffset {
	public static int offset = 0;
}
