/*
 * Runs download and page requests over one Apache HttpClient with a thread-safe connection pool
 * and one cookie store, which is saved to and loaded from an XML file in app-private storage.
 * Requests reach executeRequest either through a fixed pool of five threads (submitTask) or
 * through DownloadQueueThread instances that run them one at a time (enqueueTask,
 * createQueueThread). A task whose id is Integer.MAX_VALUE tells a queue thread to stop.
 * executeRequest follows redirects, then either streams a tagged response into the file the tag
 * names, appending when resuming a range, or reads the body as UTF-8 text. It reports progress,
 * completion and errors as messages to a DownloadHandler. Saved cookies are loaded with the first
 * request context and written back only when saveCookies is called.
 */
package com.ixlara.book.download;

import android.content.Context;
import android.os.Message;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.URI;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.ByteArrayBuffer;
import org.xmlpull.v1.XmlSerializer;

import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.utils.PluginManager;
import com.ixlara.book.utils.StringUtils;

public class DownloadClient
{

    /**
     * Message.what values that DownloadHandler switches on; progress, complete and error messages
     * carry the HttpRequest, and info-quest messages carry a decoded string.
     */
    static final int MSG_ERROR = -1;
    static final int MSG_COMPLETE = 0;
    static final int MSG_PROGRESS = 1;
    static final int MSG_INFO_QUEST = 3;

    /**
     * Negative pseudo status codes stored in a task in place of an HTTP status: ERROR_EXCEPTION
     * when executeRequest threw, and ERROR_ABORTED when a partial file does not match the resume
     * offset.
     */
    static final int ERROR_EXCEPTION = -1000;
    static final int ERROR_ABORTED = -1001;

    /**
     * File name in the app's private files directory that saveCookies writes and loadCookies
     * parses.
     */
    private static final String PATH_COOKIES = "cmcc_cookies.xml";

    /**
     * Shared client built lazily by getInstance and dropped by release; the constructor is public,
     * so other clients with their own pools and stores can exist as well.
     */
    private static DownloadClient instance = null;

        
    /** 更新数据的消息Handler */
    private DownloadHandler          handler         = null;
    private AbstractHttpClient       httpClient      = null;
    private HttpContext              httpContext     = null;
    /**
     * Package-private so CookieXmlHandler can add parsed cookies; created lazily by getCookieStore
     * and shared with every request through the context from getHttpContext.
     */
    CookieStore                      cookieStore = null;
    /**
     * Set only after a parse succeeds, so a missing or corrupt file leaves it false and a later
     * loadCookies call tries again.
     */
    private boolean                  cookiesLoaded   = false;
    private ExecutorService          executor        = null;    
    /**
     * Default queue thread used by enqueueTask, cancelRequest and cancelCurrentTask; threads from
     * createQueueThread are separate and held by their callers.
     */
    private DownloadQueueThread      requestThread   = null;
    /**
     * Snapshot filled by backupCookies and replayed by restoreCookies.
     */
    private List                     cookieList;
    /**
     * Value cached by getUserPhone; clearCookies resets it.
     */
    private String userPhone;

    
    public DownloadClient() {

        HttpParams params = new BasicHttpParams();
        // Browser-compatible cookie policy, applied to the cookies kept in the shared store.
        params.setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpProtocolParams.setHttpElementCharset(params, HTTP.UTF_8);
        HttpProtocolParams.setUseExpectContinue(params, true);
        HttpProtocolParams.setUserAgent(params, "Mozilla/5.0 (Linux; U;Android 2.3.5;zh-cn;P331Build/GRJ22) AppleWebKit/533.1 (KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
        // Waits up to 10 s for a pooled connection; connecting and reading each time out after 60
        // s.
        ConnManagerParams.setTimeout(params, 10000);
        // The pool allows up to 100 connections in total and 100 per route.
        ConnManagerParams.setMaxTotalConnections(params, 100);                
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(100));
        HttpConnectionParams.setConnectionTimeout(params, 60000);
        HttpConnectionParams.setSoTimeout(params, 60000);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", createSslSocketFactory(), 443));

        // A thread-safe manager is needed because executeRequest runs at the same time on pool
        // threads and queue threads over this one client.
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schemeRegistry);
        conMgr.closeIdleConnections(30, TimeUnit.SECONDS);

        httpClient = new DefaultHttpClient(conMgr, params);
        httpClient.setRedirectHandler(new CustomRedirectHandler(this));
        
        // Handler's no-argument constructor binds to the Looper of the thread running this
        // constructor, so callbacks run on that thread, and the client has to be built on a thread
        // that has a Looper.
        handler = new DownloadHandler(this);

    }

    private SSLSocketFactory createSslSocketFactory() {
        return SSLSocketFactory.getSocketFactory();
    }


    /**
     * Builds the shared context once. The store is created first so that the cookies parsed by
     * loadCookies land in the same store the context then exposes to every request.
     */
    private HttpContext getHttpContext() {
        if (httpContext == null) {
            cookieStore = getCookieStore();
            loadCookies();
            httpContext = new BasicHttpContext();
            httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        }
        return httpContext;
    }

    /**
     * Stops the default queue by enqueuing the Integer.MAX_VALUE sentinel with reset, which also
     * drops pending tasks and aborts the running one. It then interrupts the pool threads and
     * closes every pooled connection, ignoring errors. Threads from createQueueThread are not
     * stopped here.
     */
    private void shutdown2(){
    	
		if (requestThread != null) {
			HttpRequest task = new HttpRequest(Integer.MAX_VALUE);
			requestThread.addTask(task, true);				
			requestThread = null;
		}		
		try {
			if(executor!=null) {
				executor.shutdownNow();
				executor = null;
			}
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			
		}
    }

    public static DownloadClient getInstance() {
    	if(instance == null)
    		instance = new DownloadClient();
        return instance;
    }

    /**
     * Shuts the shared client down and clears it, so the next getInstance builds a fresh client
     * with an empty context; cookies are not saved here.
     */
    public static void release() {
    	if(instance != null) {
    		instance.shutdown2();
    		instance = null;
    	}
    }
    
    /**
     * Runs one request on the calling worker thread and reports the outcome only through
     * postMessage. A 200 or 206 answer posts MSG_COMPLETE. Any other status, a file length
     * mismatch, or an exception posts MSG_ERROR; for an exception the status is ERROR_EXCEPTION
     * and the body is the exception itself. An aborted download returns without posting anything.
     */
    final void executeRequest(HttpRequest task) {

        InputStream in = null;
        OutputStream out = null;

        try {

            // Each request keeps its target host and connection in a context of its own (requests
            // run on several threads at once); the cookies come from the shared one.
            HttpContext context = new BasicHttpContext(getHttpContext());
            HttpResponse response = httpClient.execute(task.getRequest(),context);
            int status = response.getStatusLine().getStatusCode();

            // Follows 301 and 302 by hand (CustomRedirectHandler leaves them here), resolving a
            // relative Location against the current URI; after 10 hops the last answer is kept.
            int hops = 0;
            while ((status == HttpStatus.SC_MOVED_TEMPORARILY || status == HttpStatus.SC_MOVED_PERMANENTLY) && hops++ < 10) {
                if (response.getEntity() != null) {
                    // Consuming the entity returns the connection to the pool before the next
                    // execute on this context.
                    response.getEntity().consumeContent();
                }
                // A 301 or 302 without a Location header throws here and ends in the
                // ERROR_EXCEPTION path.
                String newUrl = response.getFirstHeader("Location").getValue();
                URI newUri = new URI(newUrl);
                if (!newUri.isAbsolute()) {
                    newUri = task.getRequest().getURI().resolve(newUri);
                    newUrl = newUri.toString();
                }
                task.setUrl(newUrl);
                task.setRedirected(true);
                response = httpClient.execute(task.getRequest(),context);
                status = response.getStatusLine().getStatusCode();
            }

            //文件断点续传，根据扩展名识别
            if ((HttpStatus.SC_OK == status || HttpStatus.SC_PARTIAL_CONTENT == status) && task.isRedirected()) {	            	 
            	// For a redirected download, the tag is expected to be a path ending in a
            	// temporary extension after the real one; for example, /books/abc.txt.tmp gives
            	// strResumed /books/abc.txt and ext .txt. If the Content-Disposition value, or
            	// else the final URL, ends in .txt, .rar, .zip or .epub but not in ext, that
            	// extension is swapped in, so a URL ending in abc.zip turns the tag into
            	// /books/abc.zip.tmp.
            	String path = task.getTag();
            	if (path != null && path.length() > 0) {
            		String strResumed = path.substring(0, path.lastIndexOf('.'));

            		int pos = strResumed.lastIndexOf('.');
            		String ext = pos != -1 ? strResumed.substring(pos) : null;
            		Header hdrDisp = response.getFirstHeader("Content-Disposition");
            		String pathChecked = hdrDisp != null ? hdrDisp.getValue().toLowerCase() : task.getUrl().toLowerCase();
            		//文件类型不符合Tag定义
            		if (ext == null || !pathChecked.endsWith(ext)) {
            			if (pathChecked.endsWith(".txt") || pathChecked.endsWith(".rar") || pathChecked.endsWith(".zip") || pathChecked.endsWith(".epub")) {
            				String newExt = pathChecked.substring(pathChecked.lastIndexOf('.'));
            				String newPath = strResumed.substring(0, strResumed.length() - (ext != null ? ext.length() : 0)) + newExt;
            				task.setTag(newPath + ".tmp");
            			}
            		}
            	}
            }
            // Recorded before the body is read so that both the success and the error paths report
            // it; a length mismatch or an exception overwrites it later.
            task.setStatusCode(status);
            HttpEntity entity = response.getEntity();

            if (HttpStatus.SC_OK == status || HttpStatus.SC_PARTIAL_CONTENT == status) {
            	// DownloadHandler shows this as a floating toast, separately from the task's own
            	// completion.
            	Header quest = response.getFirstHeader("info-quest");
            	if(quest != null){//插件 任务结束之后的提示消息。
            		String line = quest.getValue();
            		postMessage(MSG_INFO_QUEST, URLDecoder.decode(line));
            	}

            	String path = task.getTag();
                // A non-empty tag names the file to stream into; without one, the body is read
                // into memory as text.
                if (path != null && path.length() > 0) {                	
    				// Gzip content is unwrapped here, so a gzip response is written to the file
    				// already decompressed.
    				Header encode = entity.getContentEncoding();
    				if (encode != null && encode.getValue().toLowerCase().contains("gzip")) {
    					in = new GZIPInputStream(entity.getContent());
    				} else {
    					in = entity.getContent();
    				}

                    long length = entity.getContentLength();
                    // A 200 answer to a range request carries the whole file, so it starts over.
                    int current = status == HttpStatus.SC_OK ? 0 : task.getRangeStart();
                    // Priority is reused to hold the expected total size, which DownloadHandler
                    // reports. Resuming at 1000 with a 206 of 4000 bytes gives 5000; an unknown
                    // length (-1) gives one less than the start.
                    task.setPriority((int)length + current);

                    File file = new File(path);

                    boolean exists = file.exists();
                    long fileSize = file.length();

                    // The file must hold exactly the bytes before the range start, so that
                    // appending continues where the server resumes. A fresh 200 over a stale file
                    // recreates it empty, while a 206 from 1000 over an 800-byte file deletes the
                    // file and aborts with ERROR_ABORTED.
                    if (exists && (fileSize != current)) { // 不相符先删除

                        if (current == 0) {
                            file.delete();
                            file.createNewFile();
                        } else {
                            file.delete();
                            task.setStatusCode(ERROR_ABORTED);
                            task.setBody("file lenth dosen't match!");
                            postMessage(MSG_ERROR, task);
                            return;
                        }
                        
                    } else if (!exists) {
                        // A new file gets its parent directories created first.
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                	
                    // Append mode keeps the bytes already on disk for a resumed range.
                    out = new FileOutputStream(path, true);

                    // The buffer matches a content length under 8192, so a small body is read in
                    // one block; otherwise 8192 bytes are used.
                    byte[] tmp = (length > 0 && length < 8192) ? new byte[(int) length] : new byte[8192];
                    int l = -1;

                    while ((l = in.read(tmp)) != -1) {

                        // Abort is checked after each read, so the chunk just read is dropped and
                        // the file keeps only whole earlier chunks.
                        if (task.isAborted()) break;
                        
                        out.write(tmp, 0, l);
                        current += l;
                        // Advancing the range start records progress; DownloadHandler reads it as
                        // the current count, and it stays equal to the bytes on disk for a later
                        // resume.
                        task.setRange(current, false);

                        // One message is posted per chunk, and each carries the same task, so the
                        // handler reads its values when it runs, not when the message was posted.
                        postMessage(MSG_PROGRESS, task);
                    }

                    // An aborted download posts nothing and leaves the partial file on disk;
                    // finally still closes both streams.
                    if (task.isAborted()) {
                        return;
                    }

                } else {

    				Header encode = entity.getContentEncoding();
    				if (encode != null && encode.getValue().toLowerCase().contains("gzip")) {
    					in = new GZIPInputStream(entity.getContent());
    				} else {
    					in = entity.getContent();
    				}

                    // Without a tag, the whole body is buffered and decoded as UTF-8, whatever
                    // charset the response declares.
                    ByteArrayBuffer buffer = new ByteArrayBuffer(8192);
                    byte[] tmp = new byte[4096];
                    int l = -1;
                    while ((l = in.read(tmp)) != -1) {
                        buffer.append(tmp, 0, l);
                    }
                    task.setBody(new String(buffer.toByteArray(), HTTP.UTF_8));

                }

                // Completion is posted for both cases; DownloadHandler passes the tag path if one
                // is set, otherwise the text body.
                postMessage(MSG_COMPLETE, task);

            } else {

				// Any status other than 200 or 206 keeps the server's body as text, so the error
				// callback receives it.
				Header encode = entity.getContentEncoding();
				if (encode != null && encode.getValue().toLowerCase().contains("gzip")) {
					in = new GZIPInputStream(entity.getContent());
				} else {
					in = entity.getContent();
				}

                ByteArrayBuffer buffer = new ByteArrayBuffer(8192);
                byte[] tmp = new byte[4096];
                int l = -1;
                while ((l = in.read(tmp)) != -1) {
                    buffer.append(tmp, 0, l);
                }
                task.setBody(new String(buffer.toByteArray(), HTTP.UTF_8));

                postMessage(MSG_ERROR, task);
            }

        } catch (Exception e) {
            // The exception itself becomes the body; DownloadHandler checks its text to hide
            // aborted requests.
            task.setStatusCode(ERROR_EXCEPTION);
            task.setBody(e);
            postMessage(MSG_ERROR, task);
            
            e.printStackTrace();
        } finally {
            // Closes the stream and the file on every path, including the early returns; errors on
            // close are only logged.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
        
    }
 
    /**
     * Reaches only the default queue thread; tasks on the pool or on threads from
     * createQueueThread are not cancelled here.
     */
    public void cancelRequest(int task) {
        if (requestThread != null) {
            requestThread.cancelTask(task);
        }
    }
    
    /**
     * Hands the result to DownloadHandler, which calls back on its Looper thread.
     */
    public void postMessage(int type, Object extra) {
        Message msg = handler.obtainMessage(type, extra);
        handler.sendMessage(msg);
    }
    
    /**
     * Runs tasks at the same time on up to five pool threads, created on first use, alongside any
     * queue thread.
     */
    public void submitTask(HttpRequest task) {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(5);
        }
        executor.submit(new DownloadRunnable(this, task));
    }

    /**
     * Starts the default queue thread on first use. With reset, pending tasks are dropped and the
     * running one is aborted before this task is queued.
     */
    public void enqueueTask(HttpRequest task, boolean reset) {
        if (requestThread == null) {
            requestThread = new DownloadQueueThread(this);
            requestThread.start();
        }

        requestThread.addTask(task, reset);
    }
    /**
     * Queues the Integer.MAX_VALUE sentinel with reset, so the thread drops pending work, aborts
     * its current task and exits when it takes the sentinel.
     */
    public void stopQueue(DownloadQueueThread t)
    {
    	HttpRequest task = new HttpRequest(Integer.MAX_VALUE);
        t.addTask(task, true);
    }
    /**
     * Feeds a thread from createQueueThread, which the caller holds, since the client keeps no
     * reference to it.
     */
    public void enqueueTaskTo(DownloadQueueThread t,HttpRequest task, boolean reset) {
   
        t.addTask(task, reset);
    }
    
    /**
     * Clears only the in-memory store and the cached phone; the saved file changes only when
     * saveCookies runs.
     */
    public void clearCookies()
    {
    	if (cookieStore != null) {
    		cookieStore.clear();
    	}
    	userPhone=null;
    }

    /**
     * Creates the store on first use and returns that same store afterwards.
     */
    public CookieStore getCookieStore()
    {
		if (cookieStore == null) {
			cookieStore = new BasicCookieStore();
		}
		return cookieStore;
    }
    
    /**
     * Drops expired cookies, then appends the rest to the snapshot; the list is not cleared here,
     * so repeated calls append the same cookies again.
     */
    public void backupCookies()
    {
    	if(cookieList == null)
    		cookieList = new ArrayList();
    	getCookieStore().clearExpired(new Date());
		List cookies = cookieStore.getCookies();
		if (cookies != null) {
			cookieList.addAll(cookies);
		}
    }
    
    /**
     * Replaces the store's contents with the snapshot; does nothing if backupCookies never ran.
     */
    public void restoreCookies()
    {
    	if(cookieList != null)
    	{
    		getCookieStore().clear();
    		Iterator iter = cookieList.iterator();
			while (iter.hasNext()) {
				Cookie cookie = (Cookie)iter.next();
				cookieStore.addCookie(cookie);
			}
    	}
    }
    
    /**
     * Returns the cached value if set, otherwise the first cookie named userPhone, matched in any
     * letter case. A value found that way is cached, while the fallback from
     * BookstoreApi.getShowName is returned without caching.
     */
    public String getUserPhone(){
    	if(StringUtils.isNotBlank(userPhone)) {
    		return userPhone;
    	}
		String name=null;
		if(cookieStore != null){
			List cookies = cookieStore.getCookies();
			Iterator iter = cookies.iterator();
			while (iter.hasNext()) {
				Cookie cookie = (Cookie)iter.next();
				if("userPhone".equalsIgnoreCase(cookie.getName())){
					name=cookie.getValue();
					break;
				}
			}
		}
		if(StringUtils.isNotBlank(name)){
			userPhone = name;
		}else{
			name = BookstoreApi.getShowName();
		}
		return name;
    }

    /**
     * Returns true with nothing written when there is no store. The XML is built in memory first,
     * so a serializer failure returns false without touching the saved file; a write failure also
     * returns false.
     */
    public boolean saveCookies()
    {
		if (cookieStore == null) {
			return true;
		}
		
		cookieStore.clearExpired(new Date());
		List cookies = cookieStore.getCookies();
		if (cookies == null) {
			return true;
		}
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter out = new StringWriter();
		try {
			// Same pattern CookieXmlHandler parses with, so expiry dates survive the save and
			// load.
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd kk:mm:ss");

			serializer.setOutput(out);

			// <?xml version='1.0' encoding='UTF-8' standalone='yes' ?>
			serializer.startDocument("UTF-8", true);

			serializer.startTag(null, "cookies");

			Iterator iter = cookies.iterator();
			Cookie cookie = null;
			while (iter.hasNext()) {
				cookie = (Cookie)iter.next();
				
				serializer.startTag(null, "cookie");

				serializer.startTag(null, "domain");
				serializer.text(cookie.getDomain());
				serializer.endTag(null, "domain");
				
				serializer.startTag(null, "name");
				serializer.text(cookie.getName());
				serializer.endTag(null, "name");

				serializer.startTag(null, "value");
				serializer.text(cookie.getValue());
				serializer.endTag(null, "value");

				serializer.startTag(null, "path");
				serializer.text(cookie.getPath());
				serializer.endTag(null, "path");

				// Cookies without an expiry are written without an expiryDate element and load
				// back without one; ports are not written.
				Date date = cookie.getExpiryDate();
				if (date != null) {
					serializer.startTag(null, "expiryDate");
					serializer.text(formatter.format(date));
					serializer.endTag(null, "expiryDate");
				}
				
				serializer.endTag(null, "cookie");
			}

			serializer.endTag(null, "cookies");

			serializer.endDocument();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		try {
			FileOutputStream fos;
			// MODE_PRIVATE replaces any earlier file of this name.
			fos = PluginManager.getInstance().getContext().openFileOutput(PATH_COOKIES, Context.MODE_PRIVATE);
			fos.write(out.toString().getBytes());
			fos.flush();				
			fos.close();		
			return true;			
		} catch (Exception e) {
		}

		return false;
    }
    
    /**
     * Loads the saved file into the store until one parse succeeds, returning true when loaded now
     * or before. A missing file returns false; any other read or parse failure deletes the file
     * and returns false.
     */
    public boolean loadCookies()
    {
        if (!cookiesLoaded) {

            try {

                FileInputStream fis = PluginManager.getInstance().getContext().openFileInput(PATH_COOKIES);
                SAXParserFactory spf = SAXParserFactory.newInstance();

                SAXParser xmlReader = spf.newSAXParser();
                // Cookies are added to the store as each cookie element closes, so a parse that
                // fails midway keeps the cookies read before the failure.
                xmlReader.parse(fis, new CookieXmlHandler(this));

            } catch (FileNotFoundException e) {
                return false;
            } catch (Exception e) {
            	//删除会话信息文件
        		PluginManager.getInstance().getContext().deleteFile(PATH_COOKIES);                		
                return false;
            }

            cookiesLoaded = true;
        }

        return true;
    }

	/**
	 * Cancel the current task
	 */
	public void cancelCurrentTask() {
		
		// Only the default queue thread's running task is aborted.
		if(requestThread != null){
			requestThread.cancelCurrentTask();
		}
	}

	/**
	 * 新建一个下载线程
	 */
    public DownloadQueueThread createQueueThread() {
    	DownloadQueueThread queue = new DownloadQueueThread(this);
    	queue.start();    	
		return queue;
	}	

}
