/*
 * Holds a public map that the constructor creates empty; BookstoreClient keeps one instance.
 */
package com.ixlara.book.bookstore;

import java.util.HashMap;
import java.util.Map;

public class ResponseHolder {

	public Map entries;

	public ResponseHolder() {
		entries = new HashMap();
	}

}
