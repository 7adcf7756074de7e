package com.ixlara.book.activityComm;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.Toast;

import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.config.LocalBookData;
import com.ixlara.book.layout.DownloadMessage;
import com.ixlara.book.file.FileUtils;
import com.ixlara.book.utils.DeviceEnvironment;
import com.ixlara.book.utils.UiUtils;

/**
 * Main UI message dispatcher for the reader; message codes are matched on msg.what.
 */
class ReaderMessageHandler extends Handler {
	final TextReader reader;
	ReaderMessageHandler(TextReader reader) {
		this.reader = reader;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {

		case 6:
		case 2001:
			Rect r = new Rect();
			// DecorView是window中的最顶层view，可以从window中通过getDecorView获取到DecorView。
			// 通过DecorView获取到程序显示的区域，包括标题栏，但不包括状态栏。
			reader.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
			// A top of 0 means the status bar height is not known yet; lastState counts retries
			// down, and after about five 50 ms tries the height is taken from UiUtils instead.
			if (r.top <= 0) {
				// 尚未取得状态栏高度，稍后重试
				DeviceEnvironment.getInstance().lastState--;
				if (DeviceEnvironment.getInstance().lastState > -5) {
					reader.uiHandler.sendEmptyMessageDelayed(msg.what, 50);
					// Breaks without running hideMenus; a retry keeps its own code, so a 2001
					// still hides the menus once the height is known.
					break;
				}
				DeviceEnvironment.getInstance().lastState = UiUtils
						.getStatusBarHeight(reader);
			} else {
				DeviceEnvironment.getInstance().lastState = r.top;
			}
			// Only 2001 hides the menus once the height is known.
			if (msg.what == 2001) {
				reader.hideMenus();
			}
			break;

		case 10000:
			// For 10000 to 10002, msg.obj must be a DownloadMessage whose data is an Integer
			// chapter index, or the casts throw.
			DownloadMessage packet = (DownloadMessage) msg.obj;
			reader.chapterCount = packet.chapterCount;
			int pageIndex = (Integer) packet.data;
			reader.goToPosition(pageIndex, 0);
			break;

		case 10001:
		case 10002:
			// 10001 and 10002 report a chapter fetched for a backward or forward turn. The reader
			// remembers the turn direction, so a backward turn opens on the chapter's last page.
			DownloadMessage packet2 = (DownloadMessage) msg.obj;
			reader.chapterCount = packet2.chapterCount;
			int pageIndex2 = (Integer) packet2.data;
			reader.goToPosition(pageIndex2, 0);
			break;

		case 200030:
			DownloadMessage packet4 = (DownloadMessage) msg.obj;
			String errorMessage = (String) packet4.data;
			Toast.makeText(reader, errorMessage, Toast.LENGTH_SHORT).show();
			break;

		case 20:
			// The flag is set before onLongPress so code in the call can see that a long press is
			// in progress.
			reader.longPressed = true;
			reader.onLongPress((MotionEvent) msg.obj);
			break;

		case 8000:
			reader.showBatchPreloadDialog();
			break;

		case 5:
		case 12:
			// Removes the activity from the stack before finishing so the stack never keeps a
			// finished reader.
			ActivityStack.getInstance().finishActivity(TextReader.class);
			reader.finish();
			break;

		case 11:
			reader.redrawPage(null, false);
			break;

		case 20005:
			reader.startActivity(new Intent(reader, Cmcc_Login.class));
			break;

		case 50000:
			String uri = (String) msg.obj;
			boolean openSuc = false;
			if (uri != null) {
				openSuc = FileUtils.openWithSystemApp(uri);
			}
			// Fails when the uri is null or the system app cannot open it.
			if (openSuc == false) {
				Toast.makeText(reader, "放大图片失败!", Toast.LENGTH_SHORT).show();
			}
			break;
		case 50001:
			// A note link inside the book: jump to the line holding the anchor.
			String anchor = (String) msg.obj;
			if (anchor != null) {
				reader.pageView.jumpToAnchor(anchor);
			}
			break;
		case 50003:
			// Opens the settings screen only while the top-edge gesture preference is on, which is
			// the default.
			if (LocalBookData.getPrefBoolean("gesture_sk_top_edge", true)) {
				Intent inent = new Intent(reader, ReadInfoSetting.class);
				reader.startActivity(inent);
			}
			break;

		case 50002:
			String uri1 = (String) msg.obj;
			if (uri1 != null) {
				// startActivity throws when no app can handle the link; that is caught and shown
				// as a toast.
				try {
					Intent nt = new Intent();
					nt.setAction("android.intent.action.VIEW");
					Uri uri2 = Uri.parse(uri1);
					nt.setData(uri2);
					reader.startActivity(nt);
				} catch (Exception e) {
					Toast.makeText(reader, "跳转外部链接失败!", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(reader, "跳转外部链接失败!", Toast.LENGTH_SHORT).show();
			}
			break;

		case 20006:
			// The chapter must be ordered first.
			reader.showOrderDialog();
			break;

		case 20007:
			// The balance does not cover the chapter.
			reader.showChargeDialog();
			break;

		case 20004:
			Toast.makeText(reader.getApplicationContext(), "~已到第一章~",
					Toast.LENGTH_SHORT).show();
			break;
		case 20002:
			// Auto-read that ran into the last chapter ends here.
			reader.stopFlip(false);
			// The end-of-book toast depends on the mode: 5 waits for updates, 4 is complete, and
			// other modes show nothing.
			if (reader.bookMode == 5) {
				Toast.makeText(reader.getApplicationContext(), "~已到最后一章,请等待更新~",
						Toast.LENGTH_SHORT).show();
			} else if (reader.bookMode == 4) {
				Toast.makeText(reader.getApplicationContext(), "~全书完~",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
}
