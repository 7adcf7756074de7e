/*
 * Receives progress as current and total sizes, then the status code, result object and extra
 * value.
 */
package com.ixlara.book.download;

public interface RequestCallback {
	public void onProgress(final int requestId, final int curSize, final int totalSize);
	public void onComplete(final int requestId, final int statusCode, final Object obj, final Object extra);
}
