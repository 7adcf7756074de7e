/*
 * Tells HttpRequest whether to build a GET or a POST.
 */
package com.ixlara.book.download;

public enum HttpMethod
{
	METHOD_GET(0), METHOD_POST(1);

	private final int code;

	private HttpMethod(int code) {
		this.code = code;
	}
}
