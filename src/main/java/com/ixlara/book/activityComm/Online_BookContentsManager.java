/*
 * Shows an online book's table of contents as a list paged ten chapters at a time, inside the
 * GroupBookContent host. Cached chapters are loaded first. The next, previous and page-picker
 * controls then request other pages from BookstoreApi or BookstoreClient, depending on the
 * downloader mode. Results return through onResult and replace the list via refreshChapters. The
 * shared layout ChapterDownloader singleton supplies the book id and chapter total. The download
 * ChapterDownloader handles batch downloads and is given this activity's handler between onCreate
 * and onDestroy. The back key, the host's back button and a touch outside the window all finish
 * the host activity.
 */
package com.ixlara.book.activityComm;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlara.book.R;
import com.ixlara.book.adapter.MultiTypeAdapter;
import com.ixlara.book.adapter.TitleHolder;
import com.ixlara.book.bookstore.BookChapter;
import com.ixlara.book.bookstore.BookMeta;
import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.bookstore.BookstoreClient;
import com.ixlara.book.bookstore.JsonConfigHolder;
import com.ixlara.book.callback.ResultCallback;
import com.ixlara.book.dialog.AppDialog;
import com.ixlara.book.dialog.DialogFactory;
import com.ixlara.book.download.ChapterDownloader;
import com.ixlara.book.utils.FilePath;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;
import com.ixlara.book.views.AlignedTextView;
import com.ixlara.book.views.IndexChangeListener;
import com.ixlara.book.views.MyGallery;

import java.util.ArrayList;
import java.util.List;

public class Online_BookContentsManager extends BookstoreCmccBase implements
		ResultCallback, IndexChangeListener {
	/**
	 * Position in the chapters list of the chapter at curIndex, or -1 when that chapter is not on
	 * the loaded page.
	 */
	int selectedPosition;
	private int curIndex;
	TextView titleView;
	Drawable markDrawable;
	private Button nextButton;
	private Button prevButton;
	ListView chapterList;
	public List chapters;
	private TextView pageIndicator;
	private TextView chapterCountText;
	/**
	 * Zero-based page shown, derived from the last loaded chapter; loadPage skips a request for
	 * this same page.
	 */
	private int currentPage;
	private String bookName;
	String bookFileKey;

	Handler handler = new ContentsDownloadHandler(this);

	/**
	 * 显示购买章节窗口
	 */
	void showBuyDialog(String purchaseTitle, String orderKey,
			String userName, String seqId) {

		View wrapper = LayoutInflater.from(this).inflate(
				R.layout.purchase_confirm, null);

		TextView confirmText = (TextView) wrapper
				.findViewById(R.id.pur_confirm_text);
		confirmText.setText("您好，" + userName);

		AlignedTextView purchaseDesc = (AlignedTextView) wrapper
				.findViewById(R.id.purchase_desc);
		String bookName = "【" + JsonConfigHolder.baseUrl + "】" + purchaseTitle;
		purchaseDesc.setText("您正在阅读" + bookName);

		ContentsDownloadCallback callback = new ContentsDownloadCallback(this,
				orderKey);
		AppDialog dialog = DialogFactory.buildViewDialog(this, 0, 0,
				"付费订购提醒", wrapper,
				new String[] { "确认订购", "取消" }, callback,
				null, false);
		dialog.setAutoDismiss(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * A null source keeps the current items and only recomputes the selection and labels, as
	 * onCreate does. The whole method does nothing until loadChapters has created the chapters
	 * list and its adapter.
	 */
	private void refreshChapters(List source) {
		if (chapters != null) {
			if (source != null) {
				chapters.clear();
				chapters.addAll(source);
			}
			selectedPosition = findChapterIndex(curIndex);

			MultiTypeAdapter adapter = (MultiTypeAdapter) chapterList.getAdapter();
			adapter.notifyDataSetChanged();

			// The list scrolls so the current chapter sits one row below the top. For example,
			// position 5 selects row 4, while 0 or -1 (not found) selects row 0.
			int left = selectedPosition;
			if (left <= 0) {
				chapterList.setSelection(0);
			} else {
				chapterList.setSelection(left - 1);
			}

			// Page number comes from the last chapter loaded, e.g. chapter index 37 gives page 3,
			// shown as "4/…". An empty chapter list keeps the previous page.
			if (!chapters.isEmpty()) {
				currentPage = ((BookChapter) chapters.get(chapters.size() - 1)).index / 10;
			}
			chapterCountText.setText(String.format("%d章",
					com.ixlara.book.layout.ChapterDownloader.getInstance().chapterCount));
			// Total pages is the chapter count divided by ten, rounded up. For 37 chapters that is
			// 37/10 = 3 plus 1 = 4, shown as "4/4" on the last page; 40 chapters gives exactly 4.
			int bonus = (com.ixlara.book.layout.ChapterDownloader.getInstance().chapterCount % 10 == 0) ? 0
					: 1;
			pageIndicator.setText(String.format(
					"%d/%d",
					currentPage + 1,
					(bonus + com.ixlara.book.layout.ChapterDownloader.getInstance().chapterCount / 10)));
		}
	}

	/**
	 * Linear scan matching BookChapter.index, not list position. Returns -1 when chapters is null
	 * or no chapter matches.
	 */
	private int findChapterIndex(int index) {
		if (chapters != null) {

			int size = chapters.size();
			for (int i = 0; i < size; i++) {
				if (index == ((BookChapter) chapters.get(i)).index) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * 加载第index页的目录
	 */
	final void loadPage(int index) {
		int bonus = (com.ixlara.book.layout.ChapterDownloader.getInstance().chapterCount % 10 == 0) ? 0
				: 1;
		// Valid pages run from 0 to pageCount - 1. For 37 chapters that is 0..3, so -1 from the
		// previous button or 4 from the next button is ignored, as is the page already shown. A
		// loading dialog appears only when a request is really sent.
		if (index != currentPage
				&& (index >= 0 && index <= (bonus + com.ixlara.book.layout.ChapterDownloader
						.getInstance().chapterCount / 10 - 1))) {
			// Mode 1 books come from BookstoreApi (result 7); the others from BookstoreClient
			// (result 100002), ten chapters per page in both.
			if (com.ixlara.book.layout.ChapterDownloader.getInstance().getMode() == 1) {
				BookstoreApi.getInstance()
						.requestChapterList(
								((Integer) com.ixlara.book.layout.ChapterDownloader.getInstance().mBookId).intValue(),
								index * 10, false, true, this);
			} else {
				BookstoreClient.getInstance().getChapterList(
						((Number) com.ixlara.book.layout.ChapterDownloader.getInstance().mBookId).longValue(),
						index * 10, false, true, this);
			}

			showLoadingDialog(new String[] { "正在获取目录..." });
		}
	}

	/**
	 * The index is a row in the list adapter's items. The chapter at that row goes to
	 * ContinueReadCallback, which acts on the dialog's buttons.
	 */
	final void showRedownloadDialog(int index) {
		MultiTypeAdapter contentsAdapter = (MultiTypeAdapter) chapterList.getAdapter();
		BookChapter chapter = ((BookChapter) contentsAdapter.source.items
				.get(index));

		ContinueReadCallback listener = new ContinueReadCallback(this, chapter);

		AppDialog dialog = DialogFactory.buildTextDialog(this, 0, 0,
				getString(R.string.tip), "重新下载“" + chapter.title
						+ "”？\n(一次购买，无需重复付费)", new String[] {
						getString(R.string.ok), getString(R.string.cancel) },
				listener, null, false);
		dialog.setAutoDismiss(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * The text view must be added to the content view before ListView.setEmptyView can show it
	 * when the adapter has no rows.
	 */
	private View createEmptyView() {
		TextView wrapper = new TextView(this);
		wrapper.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		wrapper.setTextSize(getResources().getDimension(
				R.dimen.ui_content_text_size));
		wrapper.setTextColor(getResources().getColor(R.color.light_text_color));
		wrapper.setText("(空)");
		this.addContentView(wrapper, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		return wrapper;
	}

	private void loadChapters() {
		// The book path must be set before loadChapters reads the cached list. If nothing is
		// cached, no list or adapter is created.
		com.ixlara.book.layout.ChapterDownloader.getInstance().setBookPath(bookName);
		List chapters = com.ixlara.book.layout.ChapterDownloader.getInstance().loadChapters();
		if (null != chapters) {
			if (this.chapters == null) {
				this.chapters = new ArrayList();
			}

			this.chapters.addAll(chapters);

			ContentsAdapter displayer = new ContentsAdapter(
					this, this, this.chapters);
			MultiTypeAdapter adapter = new MultiTypeAdapter(displayer, R.layout.contents_item);
			chapterList.setAdapter(adapter);
		}
	}

	@Override
	public boolean onResult(int index, int value, Object source, Object... params) {
		// The loading dialog is closed on every result, success or failure, so a failed request
		// does not leave it on screen.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}

		// Any non-zero status is a failure; on success the chapter pages (results 7 and 100002)
		// update the list.
		if (value != 0) {
			Toast.makeText(this, "获取数据失败，请检查网络或重试", Toast.LENGTH_SHORT).show();
		} else {

			switch (index) {
			case 7:
				BookMeta.MCmccBookDetailInfo bookDetail = (BookMeta.MCmccBookDetailInfo) source;
				if (bookDetail.chapters != null) {
					refreshChapters(bookDetail.chapters);
				}
				break;

			case 100002:
				BookMeta.MYdxBookDetailInfo pageInfo = (BookMeta.MYdxBookDetailInfo) source;
				if (pageInfo.chapters != null) {
					refreshChapters(pageInfo.chapters);
				}
				break;

			default:
				break;
			}
		}
		return true;
	}

	final void refreshList() {
		((MultiTypeAdapter) chapterList.getAdapter()).notifyDataSetChanged();
	}

	private void finishTab() {
		getParent().finish();
	}

	private void showBatchDownloadDialog() {
		// Only one batch download can run; while the downloader is busy a toast replaces the
		// dialog.
		if (!ChapterDownloader.isIdle()) {
			Toast.makeText(this, "批量下载后台任务进行中", Toast.LENGTH_SHORT).show();
		} else {
			final int fileMax = 20;
			StringBuilder messageBuilder = new StringBuilder("从当前目录开始后: ");
			messageBuilder.append(fileMax).append(" 章节");
			View contentView = LayoutInflater.from(this).inflate(
					R.layout.chapter_range, null);
			TextView descContentText = (TextView) contentView
					.findViewById(R.id.desc_text);
			descContentText.setText(messageBuilder);

			final SeekBar seekBar = (SeekBar) contentView
					.findViewById(R.id.seekbar);
			seekBar.setMax(196);
			seekBar.setProgress(15);
			// The listener rewrites the description through the shared StringBuilder as the bar
			// moves. ChapterRangeConfirmCallback reads the bar's value when OK is pressed.
			seekBar.setOnSeekBarChangeListener(new ChapterRangeSeekListener(
					this, messageBuilder, descContentText));
			ChapterRangeConfirmCallback callback = new ChapterRangeConfirmCallback(
					this, seekBar);
			AppDialog dialog = DialogFactory.buildViewDialog(this, 0, 0,
					"章节批量下载", contentView,
					new String[] { getString(R.string.ok),
							getString(R.string.cancel) }, callback, null, false);

			dialog.setAutoDismiss(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}

	private void showPageGallery() {
		// Same rounded-up page count as refreshChapters, e.g. 21 chapters gives 3 pages, labelled
		// "1" to "3".
		boolean le = (com.ixlara.book.layout.ChapterDownloader.getInstance().chapterCount % 10 == 0) ? false
				: true;
		int le2 = com.ixlara.book.layout.ChapterDownloader.getInstance().chapterCount / 10
				+ (le ? 1 : 0);
		View galleryWrapper = LayoutInflater.from(this).inflate(
				R.layout.contents_pager_select, null);

		MyGallery gallery = (MyGallery) galleryWrapper
				.findViewById(R.id.contents_gallery);
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < le2; i++) {
			list.add(String.valueOf(1 + i));
		}
		TitleHolder galleryDisplayer = new TitleHolder(this, list);
		gallery.setAdapter(new MultiTypeAdapter(galleryDisplayer, R.layout.contents_pager_item));

		gallery.setSelection(currentPage);

		Dialog wrapper = new Dialog(this, R.style.request_dialog_style);
		wrapper.setCanceledOnTouchOutside(true);
		wrapper.setContentView(galleryWrapper);
		Window win = wrapper.getWindow();
		View decorView = win.getDecorView();
		decorView.setBackgroundResource(R.drawable.style_request_dialog_bg);

		// The picker spans the activity's current width, has a fixed height and is anchored to the
		// bottom-right corner, offset upward by its own height.
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = getWindow().getDecorView().getWidth();
		lp.height = getResources().getDimensionPixelSize(
				R.dimen.pager_select_height);
		lp.x = 0;
		lp.y = lp.height;
		lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		win.setAttributes(lp);

		wrapper.show();
		gallery.setOnItemSelectedListener(new ContentsItemListener(this));
	}

	/**
	 * Handles clicks on the title buttons and the page controls
	 */
	@Override
	public boolean handleBackClick(View target) {
		if (target == backButton) {
			finishTab();
		} else if (target == rightButton) {
			showBatchDownloadDialog();
		} else if (target == pageIndicator) {
			showPageGallery();
		} else if (target == nextButton) {
			MultiTypeAdapter adapter = (MultiTypeAdapter) chapterList.getAdapter();
			// Next asks for the page after the one holding the last listed chapter. If the last
			// index is 37, that is page 37/10 + 1 = 4; loadPage drops it when there are only 4
			// pages (0..3). Previous works the same from the first row, e.g. index 30 gives page
			// 2.
			loadPage(((BookChapter) adapter.source.items
					.get(adapter.source.items.size() - 1)).index / 10 + 1);
		} else if (target == prevButton) {
			MultiTypeAdapter adapter = (MultiTypeAdapter) chapterList.getAdapter();
			loadPage(((BookChapter) adapter.source.items.get(0)).index / 10 - 1);
		}
		return true;
	}

	@Override
	public void onIndexChanged(int index) {
	}

	@Override
	protected void reload(int errorCode) {

	}

	/**
	 * The back and right buttons belong to the host activity's title bar. Clicks from them arrive
	 * at handleBackClick, where back finishes the host and right opens the batch download dialog.
	 */
	public void bindTitleButtons() {
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		rightButton.setImageDrawable(ThemeResources.getInstance()
				.getDrawable2(48, false));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.online_contents);

		markDrawable = getResources().getDrawable(R.drawable.mark_point);
		// The mark drawable is sized to a 6dp square in pixels for this screen density.
		markDrawable.setBounds(0, 0,
				UiUtils.dpToPxWithContext(this, 6), UiUtils.dpToPxWithContext(
						this, 6));

		Bundle extra = getIntent().getExtras();
		// The extras must carry "curindex", "simplefilename" and "filename". bookFileKey keeps
		// only the directory part of the file path.
		curIndex = extra.getInt("curindex");
		bookName = extra.getString("simplefilename");
		String openPath = extra.getString("filename");
		FilePath path = new FilePath(openPath);
		bookFileKey = path.getDirectoryPath();

		titleView = (TextView) findViewById(R.id.contents_title_text);
		titleView.setTextColor(ThemeResources.getInstance().palette[4]);

		chapterCountText = (TextView) findViewById(R.id.contents_item_count);
		chapterCountText.setTextColor(ThemeResources.getInstance().palette[2]);

		pageIndicator = (TextView) findViewById(R.id.contents_page_indicator);
		pageIndicator.setTextColor(ThemeResources.getInstance().palette[2]);
		pageIndicator.setOnClickListener(this);

		nextButton = (Button) findViewById(R.id.contents_next_button);
		nextButton.setTextColor(ThemeResources.getInstance().palette[2]);
		nextButton.setOnClickListener(this);
		prevButton = (Button) findViewById(R.id.contents_prev_button);
		prevButton.setTextColor(ThemeResources.getInstance().palette[2]);
		prevButton.setOnClickListener(this);

		chapterList = (ListView) findViewById(R.id.contents_listView);
		chapterList.setSelector(ThemeResources.getInstance()
				.getDrawable2(32, false));
		chapterList.setDivider(ThemeResources.getInstance()
				.getDrawable2(17));
		chapterList.setEmptyView(createEmptyView());

		// These views are looked up in the parent activity's window, so this activity must run
		// embedded in a host that provides back_button and right_button.
		backButton = (ImageView) getParent().findViewById(R.id.back_button);
		backButton.setBackgroundDrawable(ThemeResources.getInstance()
				.getDrawable2(33, false));
		backButton.setImageDrawable(ThemeResources.getInstance().getDrawable2(
				35, false));
		rightButton = (ImageView) getParent().findViewById(R.id.right_button);
		rightButton.setBackgroundDrawable(ThemeResources.getInstance()
				.getDrawable2(34, false));
		// Order matters: loadChapters creates the list and adapter that refreshChapters then uses
		// to select the current chapter and fill the page labels.
		loadChapters();
		refreshChapters(null);

		// Registers this activity's handler for the current book so download progress reaches it;
		// onDestroy clears it with nulls.
		ChapterDownloader.attachHandler(handler,
				com.ixlara.book.layout.ChapterDownloader.getInstance().mBookId);

		chapterList.setOnItemClickListener(new ContentsItemClickListener(this));

	}

	@Override
	protected void onDestroy() {
		ChapterDownloader.attachHandler(null, null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back finishes the host activity rather than only this tab, closing both pages at once.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finishTab();
			result = true;
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A press outside the window finishes the host and consumes the event; other touches
			// go to the default handling.
			if (isInsideWindow(event) == false) {
				finishTab();
				result = true;
			} else {
				result = super.onTouchEvent(event);
			}
		} else {
			result = super.onTouchEvent(event);
		}
		return result;
	}
}
