package com.ixlara.book.image;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * 封面下载的重定向处理: 不让 HttpClient 自动跟随, 301/302/303 由 ImageLoadThread.loadBitmap
 * 自己跟随 (相对地址按当前请求地址解析), 这样缓存路径始终按原始封面地址计算。
 */
class CoverRedirectHandler implements RedirectHandler {

	final ImageLoader owner;

	CoverRedirectHandler(ImageLoader owner) {
		this.owner = owner;
	}

	@Override
	public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
		return false;
	}

	@Override
	public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
		Header location = response.getFirstHeader("Location");
		if (location == null) {
			throw new ProtocolException("Redirect without Location header");
		}
		try {
			URI uri = new URI(location.getValue().replaceAll(" ", "%20"));
			HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
			if (!uri.isAbsolute() && request != null) {
				uri = new URI(request.getRequestLine().getUri()).resolve(uri);
			}
			return uri;
		} catch (URISyntaxException e) {
			throw new ProtocolException("Invalid redirect URI: " + location.getValue(), e);
		}
	}
}
