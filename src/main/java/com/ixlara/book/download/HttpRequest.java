package com.ixlara.book.download;

import android.os.Build;
import android.text.format.Time;

import com.ixlara.book.config.RemoteConfig;
import com.ixlara.book.utils.PluginManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;

public class HttpRequest{
	private int requestId = -1;	
	private HttpMethod method;
	private RequestCallback callback;
	protected HttpRequestBase request;
	/**
	 * Keyed by "status_code" and "body_obj". The id-only constructor leaves it null, so the
	 * setters then do nothing and the getters return their defaults.
	 */
	private Hashtable results;
	private boolean aborted = false;
	private boolean completed = false;
	private boolean hasPostData = false;
	private String url;
	private int rangeStart = 0;
	private int priority = -1;
	private String tag;
	private boolean redirected;
	public Object extra = null;

	public HttpRequest(int reqId) {
		this.requestId = reqId;
	}

	public HttpRequest(int reqId, String url, HttpMethod method, RequestCallback callback) {
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
		redirected = false;
		this.requestId = reqId;
		this.url = url;
		this.method = method;
		this.callback = callback;

		// Only the request URI gets spaces as %20, because URI parsing rejects a raw space; the
		// stored url keeps the original text.
		String url1 = url.replaceAll(" ", "%20");

		// A null method leaves request null; initHeaders then skips, and setRange, setUrl or
		// setPostParams would fail on it.
		if (this.method == HttpMethod.METHOD_GET) {
			this.request = new HttpGet(url1);
		}
		else if (this.method == HttpMethod.METHOD_POST) {
			this.request = new HttpPost(url1);
		}

		this.results = new Hashtable();
		initHeaders();
	}
	
	//附带自定义对象
	public HttpRequest(int reqId, String url, HttpMethod method, RequestCallback callback ,Object obj){
		this(reqId, url, method, callback);
		extra = obj;
	}
	
	public RequestCallback getCallback()
	{
		return this.callback;
	}

	public void setStatusCode(int statusCode) {
		if (results != null)
			results.put("status_code", Integer.valueOf(statusCode));
	}

	/**
	 * For example, start 1024 sends "Range: bytes=1024-", which asks for everything from that
	 * offset on. With overwriteValue false, only rangeStart is recorded and the headers are left
	 * unchanged.
	 */
	public void setRange(int start, boolean overwriteValue) {
		this.rangeStart = start;

		if (overwriteValue)
			request.setHeader("Range", "bytes=" + this.rangeStart + "-");
	}

	public void setBody(Object body) {
		if (results != null)
			results.put("body_obj", body);
	}

	/**
	 * Unlike the constructor, this does not encode spaces, so URI.create throws
	 * IllegalArgumentException for such a string.
	 */
	public void setUrl(String url) {
		this.url = url;
		request.setURI(URI.create(url));
	}

	/**
	 * Null params does nothing. Calling this on a GET, or a second time, throws unchanged through
	 * rethrow. The pairs are sent as a UTF-8 form-encoded body.
	 */
	public void setPostParams(Map<String, String> params) {
		try {
			if (params != null) {
				
				if ((method != HttpMethod.METHOD_POST) || (hasPostData)) {
					throw new Exception("the method should be METHOD.METHOD_POST or is already set post data");
				}
				List<BasicNameValuePair> plist = new ArrayList<BasicNameValuePair>();

				for (Map.Entry<String, String> map : params.entrySet()) {
					plist.add(new BasicNameValuePair(map.getKey(), map.getValue()));
				}
				UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(plist,"UTF-8");
				((HttpPost)this.request).setEntity(urlEntity);
				this.hasPostData = true;
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public String getUrl() {
		return this.url;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return this.tag;
	}

	public boolean isRedirected() {
		return redirected;
	}

	public void setRedirected(boolean redirected) {
		this.redirected = redirected;
	}

	public HttpRequestBase getRequest() {
		return this.request;
	}

	public int getRequestId() {
		return this.requestId;
	}

	/**
	 * A status is returned only after setStatusCode has stored one.
	 */
	public int getStatusCode() {
		if (results != null && results.containsKey("status_code")) {
			return ((Integer)results.get("status_code")).intValue();
		}
		return -1;
	}

	public Object getBody() {
		if (results != null && results.containsKey("body_obj")) {
			return results.get("body_obj");
		}
		return null;
	}

	public int getRangeStart() {
		return this.rangeStart;
	}

	public int getPriority() {
		return this.priority;
	}

	/**
	 * This runs from the constructor, so an override in a subclass runs before that subclass's own
	 * fields are initialized. info-vcode is the MD5 hex of info-time followed by flagCode; for
	 * example, time "1000" and flagCode 7 hash the string "10007".
	 */
	protected void initHeaders()
	{
		if (this.request != null) {
			this.request.setHeader("Accept-Encoding", "gzip, deflate"); 
			this.request.setHeader("Accept-Language", "en-us,zh-cn,zh-tw,en-gb,en;q=0.7,*;q=0.3");
			this.request.setHeader("Accept-Charset", "big5,gb2312,gbk,utf-8,ISO-8859-1;q=0.7,*;q=0.7");
			this.request.setHeader("Accept", "text/html,application/xml;q=0.9,application/xhtml+xml,text/xml;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
			
			this.request.setHeader("info-imei",PluginManager.getInstance().dataPath);
			this.request.setHeader("info-channel",RemoteConfig.appTag);
			this.request.setHeader("info-version",String.valueOf(PluginManager.getInstance().flagCode));
			this.request.setHeader("info-subversion",String.valueOf(PluginManager.getInstance().sdkMode));
			this.request.setHeader("info-model",Build.MODEL);
			this.request.setHeader("info-os",Build.VERSION.RELEASE);
			this.request.setHeader("info-platform","android");
			this.request.setHeader("info-dt", "sdk_phone");
			Time t = new Time();
			t.setToNow();
			String time = String.valueOf(t.toMillis(true));
			this.request.setHeader("info-time",time );
			String vcode = Md5Util.md5(time + String.valueOf(PluginManager.getInstance().flagCode));
			this.request.setHeader("info-vcode",vcode);
			this.request.setHeader("info-userid",String.valueOf(0));
		}
	}

	/**
	 * Does nothing for an id-only request, which then still reports isAborted false.
	 */
	public void abort()
	{
		if (this.request != null)
		{
			this.aborted = true;
			request.abort();
		}
	}

	public boolean isAborted()
	{
		return this.aborted;
	}
 

	public boolean isCompleted()
	{
		return this.completed;
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
