package com.ixlara.book.background;

import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.cache.ReadLogUploader;
import com.ixlara.book.callback.ResultCallback;
import com.ixlara.book.config.BookCursor;
import com.ixlara.book.config.BookDatabaseHelper;
import com.ixlara.book.config.LocalBookData;
import com.ixlara.book.config.RemoteConfig;
import com.ixlara.book.utils.PluginManager;
import com.ixlara.book.utils.UiUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 后台同步: 在线参数 (OnlineParamsLoader), 阅读日志和验证码上传 (ReadLogUploader), 以及网络书架的
 * 新章节检查 (按 RemoteConfig.checkBookUpdateInterval 分钟间隔, 每天最多 updateCountPerDay 次)。
 * 结果通过 StaticInfo 以事件发给书架。
 */
public class SyncManager {

	private static OnlineParamsLoader paramsLoader = null;
	private static boolean running = false;

	/**
	 * A single shared instance, so removeCallbacks(syncTask) can cancel the pending periodic run.
	 */
	private static final Runnable syncTask = new Runnable() {
		@Override
		public void run() {
			doSync(false);
		}
	};

	/**
	 * 章节数结果: 17 为 requestChapterCount 的回调
	 */
	private static final ResultCallback chapterCountCallback = new ResultCallback() {
		@Override
		public boolean onResult(int what, int statusCode, Object object, Object... args) {
			// Only a successful result with data is forwarded, as event 3; failures are dropped.
			if (what == 17 && statusCode == 0 && object != null) {
				StaticInfo.post(3, object);
			}
			return true;
		}
	};

	/**
	 * 开始同步; force 为 true 时忽略新章节检查的间隔和每日次数限制, delay 为延迟毫秒数
	 */
	public static void sync(final boolean force, int delay) {
		// Setting running again lets doSync run after shutdown().
		running = true;
		StaticInfo.getHandler().removeCallbacks(syncTask);
		if (delay > 0) {
			// removeCallbacks(syncTask) cannot cancel a forced delayed run, because it is a new
			// Runnable. Such a run stops only through the running flag.
			StaticInfo.getHandler().postDelayed(force ? new Runnable() {
				@Override
				public void run() {
					doSync(true);
				}
			} : syncTask, delay);
		} else {
			doSync(force);
		}
	}

	private static void doSync(boolean force) {
		// shutdown() clears running, so a run that is already queued does nothing.
		if (!running) {
			return;
		}
		// 在线参数: 启动后立即请求一次, 之后按 NoticeConfig.primeMsgInternal 自行定时
		if (paramsLoader == null) {
			paramsLoader = new OnlineParamsLoader();
			paramsLoader.setHandler(StaticInfo.getHandler());
			paramsLoader.start();
		}
		paramsLoader.refresh();

		// 0 means no network; uploads and chapter checks then wait for the next run.
		if (UiUtils.getNetworkType() != 0) {
			ReadLogUploader.getInstance().uploadReadLog();
			ReadLogUploader.getInstance().uploadCmccVerifyCodes();
			checkChapterUpdates(force);
		}

		// 下一次检查
		StaticInfo.getHandler().removeCallbacks(syncTask);
		// The interval is in minutes and at least 1, so 30 gives 1,800,000 ms. The next run is
		// scheduled even when there is no network.
		StaticInfo.getHandler().postDelayed(syncTask, Math.max(1, RemoteConfig.checkBookUpdateInterval) * 60 * 1000L);
	}

	/**
	 * 网络书架上连载书 (file_type 5) 的章节数检查: onlinetype 3 (开放书城) 与 1/2 (移动书城) 的书号分两组请求
	 */
	private static void checkChapterUpdates(boolean force) {
		long now = System.currentTimeMillis();
		// The yyyyMMdd day string resets the daily count when it changes.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date(now));
		if (!force) {
			long last = Long.parseLong(LocalBookData.getPrefString("sync_chapter_last", "0"));
			if (now - last < RemoteConfig.checkBookUpdateInterval * 60 * 1000L) {
				return;
			}
			int count = today.equals(LocalBookData.getPrefString("sync_chapter_day", "")) ? LocalBookData.getPrefInt("sync_chapter_count", 0) : 0;
			if (count >= RemoteConfig.updateCountPerDay) {
				return;
			}
		}

		StringBuilder openIds = new StringBuilder();
		StringBuilder cmccIds = new StringBuilder();
		try {
			BookCursor c = BookDatabaseHelper.getInstance(PluginManager.getInstance().getContext()).query(
					"SELECT bid, onlinetype FROM Books WHERE file_type = ? AND bookshelf_id = ?",
					new String[] { "5", String.valueOf(Integer.MAX_VALUE) });
			while (c.moveToNext()) {
				String bid = c.getStringOrDefault(0, "");
				// Rows with an empty bid or -1 are skipped.
				if (bid.length() <= 0 || bid.equals("-1")) {
					continue;
				}
				// Only type 3 goes to the open group; every other value, including a null column
				// read as 0, goes to the cmcc group.
				StringBuilder ids = c.getIntOrDefault(1, 0) == 3 ? openIds : cmccIds;
				if (ids.length() > 0) {
					ids.append(',');
				}
				ids.append(bid);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed query records no attempt, so the next run tries again.
			return;
		}
		// With no books to check, the attempt is not counted.
		if (openIds.length() <= 0 && cmccIds.length() <= 0) {
			return;
		}

		// The counters are written only when a request is sent, and forced checks are counted too,
		// so they also use up the daily quota.
		int count = today.equals(LocalBookData.getPrefString("sync_chapter_day", "")) ? LocalBookData.getPrefInt("sync_chapter_count", 0) : 0;
		LocalBookData.putPrefString("sync_chapter_last", String.valueOf(now));
		LocalBookData.putPrefString("sync_chapter_day", today);
		LocalBookData.putPrefInt("sync_chapter_count", count + 1);

		// An empty group is sent as null.
		BookstoreApi.getInstance().requestChapterCount(openIds.length() > 0 ? openIds.toString() : null,
				cmccIds.length() > 0 ? cmccIds.toString() : null, chapterCountCallback);
	}

	/**
	 * 停止所有后台同步
	 */
	public static void shutdown() {
		// Clearing running also turns runs that are already queued into no-ops.
		running = false;
		StaticInfo.getHandler().removeCallbacks(syncTask);
		if (paramsLoader != null) {
			paramsLoader.stop();
			paramsLoader = null;
		}
	}
}
