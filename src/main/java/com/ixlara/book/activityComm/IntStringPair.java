/*
 * Mutable pair of an integer code and its message text.
 */
package com.ixlara.book.activityComm;

class IntStringPair {
	public int code;
	public String message;

	public IntStringPair(int code, String message) {
		this.code = code;
		this.message = message;
	}
}
