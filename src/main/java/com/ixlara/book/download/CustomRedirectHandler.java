package com.ixlara.book.download;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

/**
 * 301/302 不由 HttpClient 跟随: DownloadClient.executeRequest 自己跟随并把任务标记为已重定向;
 * 其它重定向(303/307)照常跟随, 跟随前保存会话 cookie (登录页常在重定向时写入)。
 */
class CustomRedirectHandler extends DefaultRedirectHandler {

	final DownloadClient owner;

	CustomRedirectHandler(DownloadClient owner) {
		this.owner = owner;
	}

	@Override
	public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
		int status = response.getStatusLine().getStatusCode();
		// Returning false hands the 301/302 response back to executeRequest, which follows it
		// itself.
		if (status == HttpStatus.SC_MOVED_TEMPORARILY || status == HttpStatus.SC_MOVED_PERMANENTLY) {
			return false;
		}
		return super.isRedirectRequested(response, context);
	}

	@Override
	public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
		URI uri = super.getLocationURI(response, context);
		// Cookies are saved only after the Location was parsed; a missing or invalid Location
		// throws before this.
		owner.saveCookies();
		return uri;
	}
}
