package com.ixlara.book.image;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

/**
 * 封面下载的重定向: 有 Location 时由 HttpClient 跟随; 没有 Location 的 3xx 交回 ImageLoadThread,
 * 按失败处理。
 */
class CoverRedirectHandler extends DefaultRedirectHandler {

	final ImageLoader loader;

	CoverRedirectHandler(ImageLoader loader) {
		this.loader = loader;
	}

	@Override
	public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
		// A 3xx without Location returns false, so the response reaches the caller instead of
		// HttpClient throwing a ProtocolException.
		return super.isRedirectRequested(response, context)
				&& response.getFirstHeader("Location") != null;
	}
}
