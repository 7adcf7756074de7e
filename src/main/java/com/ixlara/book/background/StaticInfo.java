package com.ixlara.book.background;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixlara.book.bookstore.BookMeta.MBookSimpleInfo;
import com.ixlara.book.callback.ResultCallback;
import com.ixlara.book.config.BookCursor;
import com.ixlara.book.config.BookDatabaseHelper;
import com.ixlara.book.config.RemoteConfig;
import com.ixlara.book.utils.PluginManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 后台事件中心: 持有主线程 Handler, 后台任务 (OnlineParamsLoader, SyncManager) 把事件发到这里,
 * 再转发给已注册的 EventListener
 */
public class StaticInfo {

	private static Handler handler = null;
	private static final List<EventListener> listeners = new ArrayList<EventListener>();

	/**
	 * Runs on the main looper and turns each Message into the params array that dispatch passes
	 * on.
	 */
	private static class EventHandler extends Handler {
		EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Object[] params;
			if (msg.what == 2) {
				// OnlineParamsLoader.sendStatus: arg1 为公告类型
				params = new Object[] { msg.arg1 };
			} else {
				// An obj that is not an Object[], including null, becomes an empty array, so
				// listeners never receive null params.
				params = msg.obj instanceof Object[] ? (Object[]) msg.obj : new Object[0];
			}
			dispatch(msg.what, params);
		}
	}

	public static void init(Context ctx) {
		// Only the first context's main looper is used; later calls change nothing.
		if (handler == null) {
			handler = new EventHandler(ctx.getMainLooper());
		}
	}

	public static Handler getHandler() {
		if (handler == null) {
			// Falls back to the PluginManager context, so post() also works before init() has been
			// called.
			init(PluginManager.getInstance().getContext());
		}
		return handler;
	}

	public static void register(EventListener listener) {
		synchronized (listeners) {
			// A listener registered twice still receives each event once.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public static void unregister(EventListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * 从任意线程发送事件, 在主线程分发
	 */
	public static void post(int evt, Object... params) {
		Message msg = getHandler().obtainMessage(evt);
		// All params travel as one Object[] in obj, and EventHandler unpacks it.
		msg.obj = params;
		msg.sendToTarget();
	}

	private static void dispatch(int evt, Object... params) {
		EventListener[] targets;
		synchronized (listeners) {
			// Listeners are copied under the lock and called outside it. A listener can then
			// register or unregister during onEvent without deadlock or
			// ConcurrentModificationException.
			targets = listeners.toArray(new EventListener[listeners.size()]);
		}
		// 书架变化时没有界面接收, 留到下次拉开横幅时刷新
		if (evt == 1 && targets.length == 0) {
			RemoteConfig.AppConfig.pendingRefresh = true;
		}
		for (EventListener l : targets) {
			l.onEvent(evt, params);
		}
	}

	/**
	 * 读取本地保存的福利书 (WelfareBooks 表), 有数据时在主线程回调 onResult(204, 0, List<MBookSimpleInfo>)
	 */
	public static void requestWelfare(final ResultCallback callback) {
		final Handler h = getHandler();
		new Thread() {
			@Override
			public void run() {
				final List<MBookSimpleInfo> books = new ArrayList<MBookSimpleInfo>();
				try {
					BookCursor c = BookDatabaseHelper.getInstance(PluginManager.getInstance().getContext()).query(
							"SELECT bid, book_name, cover_url, author, intro, category, status, wordcount, chapter_count, bookstore, uniform_id, encrypt_key FROM WelfareBooks ORDER BY id",
							null);
					while (c.moveToNext()) {
						MBookSimpleInfo b = new MBookSimpleInfo();
						// Null columns fall back to -1 for ids, an empty string for text and 0 for
						// counts.
						b.bookId = c.getLongOrDefault(0, -1);
						// Both name and fileName take book_name, because saveWelfare stores name
						// there, or fileName when name is null.
						b.name = b.fileName = c.getStringOrDefault(1, "");
						b.coverUrl = c.getStringOrDefault(2, "");
						b.author = c.getStringOrDefault(3, "");
						b.intro = c.getStringOrDefault(4, "");
						b.category = c.getStringOrDefault(5, "");
						b.status = c.getStringOrDefault(6, "");
						b.wordCount = c.getStringOrDefault(7, "");
						b.chapterCount = c.getIntOrDefault(8, 0);
						b.onlineType = c.getIntOrDefault(9, 0);
						b.extId = c.getLongOrDefault(10, -1);
						b.encryptKey = c.getStringOrDefault(11, "");
						books.add(b);
					}
					c.close();
				} catch (Exception e) {
					// If the query or a read throws, the books read before that point are still
					// delivered.
					e.printStackTrace();
				}
				// There is no callback at all when the table is empty or cannot be read, so
				// callers must not wait for one.
				if (books.size() > 0) {
					h.post(new Runnable() {
						@Override
						public void run() {
							// Callers match on 204; the status code here is always 0.
							callback.onResult(204, 0, books);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * 保存服务器返回的福利书, 供 requestWelfare 在下次启动 (或离线) 时读取
	 */
	public static void saveWelfare(final List<MBookSimpleInfo> books) {
		// A null or empty list returns early and leaves the previously saved books in place.
		if (books == null || books.size() <= 0) {
			return;
		}
		// Rows are built on the caller's thread, so the stored values are the field values at the
		// time of the call.
		final List<ContentValues> rows = new ArrayList<ContentValues>(books.size());
		for (MBookSimpleInfo b : books) {
			ContentValues cv = new ContentValues();
			cv.put("bid", b.bookId);
			cv.put("book_name", b.name != null ? b.name : b.fileName);
			cv.put("cover_url", b.coverUrl);
			cv.put("author", b.author);
			cv.put("intro", b.intro);
			cv.put("category", b.category);
			cv.put("status", b.status);
			cv.put("wordcount", b.wordCount);
			cv.put("chapter_count", b.chapterCount);
			cv.put("bookstore", b.onlineType);
			cv.put("uniform_id", b.extId);
			cv.put("encrypt_key", b.encryptKey);
			rows.add(cv);
		}
		new Thread() {
			@Override
			public void run() {
				try {
					BookDatabaseHelper db = BookDatabaseHelper.getInstance(PluginManager.getInstance().getContext());
					// Delete and insert hold the helper's lock, so other code that locks the same
					// helper sees the table replaced in one step.
					synchronized (db) {
						db.execSql("DELETE FROM WelfareBooks");
						db.bulkInsert("WelfareBooks", rows);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
