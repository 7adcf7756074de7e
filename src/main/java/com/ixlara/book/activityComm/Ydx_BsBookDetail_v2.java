/*
 * Activity that shows one bookstore book's details on two ViewPager pages: an intro page with the
 * book's text and related books, and a chapter catalog page. onCreate builds the views from the
 * intent's "bookinfo" parcel, then requestBookInfo sends a detail request, a first-page catalog
 * request and an extra-info request, using BookstoreClient when the online type is 3 and
 * BookstoreApi otherwise. Every result comes back through onResult, which picks the handler by
 * request code. Detail goes to bindBookInfo, catalog pages to appendChapters, and extra info to
 * updateInfoTexts. Chapter content goes to addBookToShelf or previewBook, chosen by chapterPage.
 * bookInfo, pendingChapters, ascendingOrder, chapterPage, needsRefresh and uniqueId are shared
 * across these callbacks.
 */
package com.ixlara.book.activityComm;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.adapter.BookPagerAdapter;
import com.ixlara.book.adapter.ItemHolderBase;
import com.ixlara.book.adapter.MultiTypeAdapter;
import com.ixlara.book.animation.CameraRotateAnimation;
import com.ixlara.book.bookstore.BookChapter;
import com.ixlara.book.bookstore.BookMeta;
import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.bookstore.BookstoreClient;
import com.ixlara.book.config.LocalBookData;
import com.ixlara.book.image.ImageCallback;
import com.ixlara.book.image.ImageLoader;
import com.ixlara.book.layout.ChapterDownloader;
import com.ixlara.book.model.ChapterInfo;
import com.ixlara.book.utils.DeviceEnvironment;
import com.ixlara.book.utils.PluginManager;
import com.ixlara.book.utils.StringUtils;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;
import com.ixlara.book.views.AlignedTextView;
import com.ixlara.book.views.IndexChangeListener;
import com.ixlara.book.views.NetRequestEmptyView;
import com.ixlara.book.views.OnTabSelectListener;
import com.ixlara.book.views.PullToRefreshListView;
import com.ixlara.book.views.TextIndicator;

import java.util.ArrayList;
import java.util.List;

public class Ydx_BsBookDetail_v2 extends BookstoreCmccBase implements Animation.AnimationListener, ImageCallback, IndexChangeListener, OnTabSelectListener {

	/**
	 * Copy of the cover that plays flyAnimation when a book is added to the shelf; onAnimationEnd
	 * hides it again.
	 */
	private ImageView flyImageView;

	private ViewPager viewPager;

	/**
	 * Built in onCreate around flyImageView with a 1000 ms duration; this activity listens for its
	 * end.
	 */
	private CameraRotateAnimation flyAnimation;

	private Button readButton;

	private Button shelfButton;

	/**
	 * Empty view of the intro list; setState(2) is applied when the detail request fails, and a
	 * click on it re-sends requestBookInfo.
	 */
	private NetRequestEmptyView emptyView;

	/**
	 * Pager pages in order: index 0 is the intro page and index 1 the catalog page, as
	 * setupListViews reads them.
	 */
	private List pageViews;

	private TextView titleView;

	private TextView authorView;

	private TextView publisherView;

	private TextView categoryView;

	private TextView chapterCountView;

	private AlignedTextView introTextView;

	private TextView sourceView;

	private ImageView coverImage;

	/**
	 * Pager and tab index shown first; setTabIndex keeps it in step with the indicator.
	 */
	private int currentTab = 0;

	/**
	 * Tab labels; index 1 is the catalog tab whose repeated selection flips the chapter order.
	 */
	private final String[] tabTitles = new String[] { "简介", "目录" };

	/**
	 * Catalog list; its wrapped adapter is the MultiTypeAdapter that appendChapters and
	 * toggleChapterOrder swap item lists into.
	 */
	PullToRefreshListView chapterListView;

	/**
	 * Intro list; its header is introTextView, so getAdapter returns a HeaderViewListAdapter once
	 * an adapter is set.
	 */
	ListView introListView;

	private TextIndicator tabIndicator;

	private LinearLayout readingListLayout;

	private LinearLayout rankingLayout;

	private LinearLayout generalListLayout;

	// 排序标志
	private boolean ascendingOrder = true;

	// 在线版本标志
	private int bookType;

	// 网络版本ID
	private long bookId;

	// YDX
	private long bookExtId;

	/** 本地阅读用的图书唯一ID, 大于0表示该书在书架中 */
	long uniqueId = -1;

	/** 电子书是否做过同步？ */
	private boolean hasSyn = false;

	/** 当前显示的书籍信息 */
	BookMeta.MBookSimpleInfo bookInfo;

	/** 待完成的章节任务 */
	List pendingChapters;

	/** 需要刷新书籍详情和阅读按钮的标志 */
	private boolean needsRefresh = true;

	/** 记录当前选择的章节号 */
	private int chapterPage = 0;

	/** 章节列表页尾的加载更多布局 */
	private LinearLayout loadMoreLayout = null;

	@Override
	public void applyTheme() {
		// Re-applies theme colours to the three info rows and both buttons after the base class
		// has themed the rest.
		super.applyTheme();
		((TextView) readingListLayout.findViewById(R.id.booklist_name_tv)).setTextColor(ThemeResources.getInstance().palette[10]);
		((TextView) readingListLayout.findViewById(R.id.booklist_value_tv)).setTextColor(ThemeResources.getInstance().palette[3]);

		((TextView) rankingLayout.findViewById(R.id.sameranking_name_tv)).setTextColor(ThemeResources.getInstance().palette[10]);
		((TextView) rankingLayout.findViewById(R.id.sameranking_value_tv)).setTextColor(ThemeResources.getInstance().palette[3]);

		((TextView) generalListLayout.findViewById(R.id.sameauthor_name_tv)).setTextColor(ThemeResources.getInstance().palette[10]);
		((TextView) generalListLayout.findViewById(R.id.sameauthor_value_tv)).setTextColor(ThemeResources.getInstance().palette[3]);

		shelfButton.setTextColor(ThemeResources.getInstance().palette[4]);
		readButton.setTextColor(ThemeResources.getInstance().palette[4]);
	}

	@Override
	public void onLoaded(ImageView sender, boolean result, String path) {
		// A missing tag_cover_can_download tag counts as true, so the plain tag is set to 2 on
		// every successful load unless the flag was set to false. Any non-null plain tag makes
		// addBookToShelf and previewBook save the displayed bitmap as the cover.
		Object arg = sender.getTag(R.id.tag_cover_can_download);
		boolean canDownload = arg != null ? (Boolean) arg : true;
		if (result && canDownload) {
			sender.setTag(Integer.valueOf(2));
		}
	}

	/**
	 * Opens a book that is already on the shelf (uniqueId > 0). The path comes from
	 * buildBookFilePath, and the current ids are copied into bookInfo before it is parcelled for
	 * TextReader. An empty path opens nothing.
	 */
	final void openReader() {
		String filename = buildBookFilePath(bookInfo.onlineType, bookInfo.format, bookInfo.name, bookInfo.providerName);
		if (!StringUtils.isEmpty(filename)) {
			bookInfo.bookId = bookId;
			bookInfo.extId = bookExtId;

			Bundle data = new Bundle();
			data.putLong("uniqueid", uniqueId);
			data.putBoolean("hasSyn", hasSyn);
			data.putString("filename", filename);
			data.putInt("onlinetype", bookInfo.onlineType);
			data.putParcelable("bookinfo", bookInfo);
			TextReader.startReader(data);
		}
	}

	/**
	 * chapterPage is stored before the request goes out, because the content result in onResult
	 * reads it. A value of -1 sends the result to addBookToShelf, and any other value sends it to
	 * previewBook. Type 3 books pass bookInfo.encryptKey to BookstoreClient.
	 */
	void requestChapters(int onlinetype, int id, String title, int page) {
		chapterPage = page;
		if (onlinetype == 3)
			BookstoreClient.getInstance().getChapterContent(bookId, id, title, false, bookInfo.encryptKey, this);
		else
			BookstoreApi.getInstance().requestChapterDetailByIds((int) bookId, id, title, false, this);
		showLoadingDialog("正在获取章节...");
	}

	/**
	 * <B>方法名称：</B>buildBookFilePath<BR>
	 * <B>概要说明：</B>构建书籍文件路径<BR>
	 */
	public static String buildBookFilePath(int type, String ext, String name, String publisher) {
		// Returns null when the name is empty. The pattern replaces '*', '/' and '?' with '_'. For
		// example, type 3, publisher "P", name "a/b" and ext "txt" give
		// <storage><hidden>/Books/OnlineC/P/a_b/0.ibe. An epub gives .../P/a_b/a_b_jd.epub, and
		// any other type gives .../Books/OnlineA/a_b/0.ibe.
		String filename = null;
		if (!StringUtils.isEmpty(name)) {
			if (type == 3) {
				StringBuilder buf = new StringBuilder(256);
				buf.append(DeviceEnvironment.externalStoragePath).append(PluginManager.getInstance().hiddenReadPath).append("/Books/OnlineC/");
				if (!StringUtils.isEmpty(publisher)) {
					buf.append(publisher);
					buf.append('/');
				}

				name = name.replaceAll("[*\\/?]", "_");
				buf.append(name);
				if ("txt".equalsIgnoreCase(ext)) {
					// A txt book is opened from its chapter-0 file, the same file buildChapterPath
					// writes when chapterPage is 0.
					buf.append('/').append(0).append(".ibe");
				}
				else {
					buf.append('/');
					buf.append(name);
					buf.append("_jd.epub");
				}

				filename = buf.toString();
			}
			else {
				StringBuilder buf = new StringBuilder(256);
				buf.append(DeviceEnvironment.externalStoragePath).append(PluginManager.getInstance().hiddenReadPath).append("/Books/OnlineA/");

				name = name.replaceAll("[*\\/?]", "_");
				buf.append(name).append('/').append(0).append(".ibe");
				filename = buf.toString();
			}
		}
		return filename;
	}

	/**
	 * epub maps to type 3; otherwise a 连载 (serial) status maps to 5 and everything else to 4,
	 * the same rule addBookToShelf and previewBook apply.
	 */
	private int resolveBookType(String format, String status) {
		int type = 4;
		if ("epub".equalsIgnoreCase(format)) {
			type = 3;
		}
		else if ("连载".equals(status)) {
			type = 5;
		}
		return type;
	}

	/**
	 * <B>方法名称：</B>updateReadButton<BR>
	 * <B>概要说明：</B>更新阅读按钮显示<BR>
	 */
	private void updateReadButton(BookMeta.MBookSimpleInfo info) {
		// Runs only while needsRefresh is set, so onResume does not query the local database on
		// every resume once the state is known.
		if (!needsRefresh || info == null) {
			return;
		}

		final String filename = buildBookFilePath(info.onlineType, info.format, info.name, info.providerName);
		if (!StringUtils.isEmpty(filename)) {
			int[] hasSync = new int[2];
			// queryBookId returns the shelf id, which is above 0 when the book is on the shelf,
			// and fills hasSync through the array. A non-zero first element marks the book as
			// synced.
			uniqueId = LocalBookData.queryBookId(filename, resolveBookType(info.format, info.status), hasSync);
			hasSyn = (hasSync[0] != 0);

			SpannableString spannable = new SpannableString(uniqueId > 0 ? "继续阅读" : "免费试读");
			// Only the first character is enlarged 1.8 times (span 0 to 1), the same styling
			// onCreate gives the default labels.
			spannable.setSpan(new RelativeSizeSpan(1.8f), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			readButton.setText(spannable);

			if (uniqueId > 0) {
				shelfButton.setVisibility(View.GONE);
			}
			else {
				SpannableString spannable1 = null;
				// An unpaid epub with a price text shows a buy label instead of the add-to-shelf
				// label. A book already on the shelf hides the shelf button entirely.
				if ("epub".equalsIgnoreCase(info.format)) {
					BookMeta.MOnlineBookDetailInfo onlinebookInfo = (BookMeta.MOnlineBookDetailInfo) info;
					if (!StringUtils.isEmpty(onlinebookInfo.priceText) && StringUtils.isEmpty(((BookMeta.MYdxBookDetailInfo) onlinebookInfo).purchaseRecord))
						spannable1 = new SpannableString("购买书籍");
					else
						spannable1 = new SpannableString("加入书架");
				}
				else {
					spannable1 = new SpannableString("加入书架");
				}
				spannable1.setSpan(new RelativeSizeSpan(1.8f), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				shelfButton.setText(spannable1);
				shelfButton.setVisibility(View.VISIBLE);
			}

			// Cleared only when a path could be built. With an empty name the flag stays set, and
			// a later call tries again.
			needsRefresh = false;
		}
	}

	/**
	 * <B>方法名称：</B>requestBookInfo<BR>
	 * <B>概要说明：</B>请求书籍信息<BR>
	 */
	private void requestBookInfo(boolean ydx) {
		// Sends three independent requests. Their results can reach onResult in any order, which
		// is why appendChapters holds a catalog page in pendingChapters until the detail has bound
		// bookInfo. The catalog request starts at position 1 in ascending order.
		if (ydx) {
			BookstoreClient.getInstance().getBookDetail(bookId, this);
			BookstoreClient.getInstance().getChapterList(bookId, 1, false, true, this);

			BookstoreApi.getInstance().requestBookExtra(bookExtId, false, this);
		}
		else {
			BookstoreApi.getInstance().requestChapterPage((int) bookId, this);
			BookstoreApi.getInstance().requestChapterList((int) bookId, 1, false, true, this);

			BookstoreApi.getInstance().requestBookExtra(bookId, true, this);
		}
	}

	/**
	 * <B>方法名称：</B>reload<BR>
	 * <B>概要说明：</B>重新加载数据（可重写）<BR>
	 */
	@Override
	protected void reload(int flag) {
		super.reload(flag);
		// Retry dispatch from the base class. A failed catalog code loads the next page again
		// through toggleChapterOrder(false), and a failed detail code re-sends only the detail
		// request, to the same service requestBookInfo chose.
		if (flag == 7 || flag == 100002) {
			toggleChapterOrder(false);
		}
		else if (flag == 5 || flag == 100001) {
			if (bookType == 3)
				BookstoreClient.getInstance().getBookDetail(bookId, this);
			else
				BookstoreApi.getInstance().requestChapterPage((int) bookId, this);
		}
	}

	private String buildChapterPath(int type) {
		String filename = null;
		if (type == 3) {
			StringBuilder buf = new StringBuilder(256);
			buf.append(DeviceEnvironment.externalStoragePath).append(PluginManager.getInstance().hiddenReadPath).append("/Books/OnlineC/");
			if (!StringUtils.isEmpty(bookInfo.providerName)) {
				buf.append(bookInfo.providerName);
				buf.append('/');
			}
			String name = bookInfo.name.replaceAll("[*\\/?]", "_");
			buf.append(name).append('/').append(chapterPage).append(".ibe");

			filename = buf.toString();
		}
		else {
			StringBuilder buf = new StringBuilder(256);
			buf.append(DeviceEnvironment.externalStoragePath).append(PluginManager.getInstance().hiddenReadPath).append("/Books/OnlineA/");

			String name = bookInfo.name.replaceAll("[*\\/?]", "_");
			buf.append(name).append('/').append(chapterPage).append(".ibe");
			filename = buf.toString();
		}
		return filename;
	}

	@Override
	public boolean onResult(int what, int status, Object data, Object... args) {
		// Code 203 carries the extra info and is handled before any other check. A non-zero status
		// leaves it unprocessed.
		if (what == 203) {
			if (status == 0) {
				updateInfoTexts((Object[]) data);
			}
		}
		else {
			// Failure handling by request code. A catalog failure restores the footer's click
			// prompt, content failures close the loading dialog, and a detail failure switches the
			// empty view state. Other failing codes fall through to the base class.
			if (status != 0) {
				if (what == 7 || what == 100002) {
					if (bookInfo != null) {
						loadMoreLayout.getChildAt(0).setVisibility(View.GONE);
						((TextView) loadMoreLayout.getChildAt(1)).setText("点击加载更多");

						Toast.makeText(this, "获取章节列表失败", Toast.LENGTH_SHORT).show();
					}
					return true;
				}
				else if (what == 6 || what == 100003) {
					dismissLoadingDialog();
					Toast.makeText(this, "获取章节内容失败，请重试", Toast.LENGTH_SHORT).show();
					return true;
				}
				else if (what == 5 || what == 100001) {
					emptyView.setState(2);
					return true;
				}
			}

			// The base class may consume the result first, except for code 100014, which is never
			// passed to it.
			if (what != 100014 && super.onResult(what, status, data)) {
				return true;
			}

			if (what == 5 || what == 100001) {
				// Forces updateReadButton inside bindBookInfo to re-query the shelf state for the
				// newly arrived detail.
				needsRefresh = true;

				bindBookInfo((BookMeta.MBookSimpleInfo) data);
			}
			else if (what == 6 || what == 100003) {
				// The content result is a list whose first StringBuilder holds the chapter text.
				StringBuilder buffer = ((List<StringBuilder>) data).get(0);
				if (chapterPage == -1) {
					// The -1 marker set by the shelf button is reset to 0 before addBookToShelf,
					// so buildChapterPath writes the chapter-0 file.
					chapterPage = 0;
					addBookToShelf(buffer);
				}
				else {
					previewBook(buffer);
				}
			}
			else if (what == 7 || what == 100002) {
				// Each catalog page arrives wrapped in a detail object; only its chapter list is
				// used.
				BookMeta.MOnlineBookDetailInfo onlineBookInfo = (BookMeta.MOnlineBookDetailInfo) data;
				if (onlineBookInfo.chapters != null)
					appendChapters(onlineBookInfo.chapters);
			}
		}
		return true;
	}

	/**
	 * <B>方法名称：</B>appendChapters<BR>
	 * <B>概要说明：</B>向章节列表中添加章节<BR>
	 */
	void appendChapters(List chapters) {
		// An empty or null page changes nothing, so the footer keeps whatever loading text it
		// showed.
		if (chapters != null && chapters.size() > 0) {
			if (bookInfo == null) {
				// The detail has not bound yet. The page is kept, and bindBookInfo posts
				// PendingTaskRunnable to deliver it later.
				pendingChapters = chapters;
				return;
			}

			loadMoreLayout.getChildAt(0).setVisibility(View.GONE);
			// Epub catalogs show the end-of-list text after a page arrives, while other formats
			// invite a click on the footer for the next page.
			if ("epub".equalsIgnoreCase(bookInfo.format))
				((TextView) loadMoreLayout.getChildAt(1)).setText("没有更多目录");
			else
				((TextView) loadMoreLayout.getChildAt(1)).setText("点击加载更多");

			BookMeta.MOnlineBookDetailInfo onlineBookInfo = (BookMeta.MOnlineBookDetailInfo) bookInfo;
			if (ascendingOrder) {
				if (onlineBookInfo.chapters == null)
					onlineBookInfo.chapters = chapters;
				else
					onlineBookInfo.chapters.addAll(chapters);
			}
			else {
				if (onlineBookInfo.reversedChapters == null)
					onlineBookInfo.reversedChapters = chapters;
				else
					onlineBookInfo.reversedChapters.addAll(chapters);
				// 倒序的页从最后一章往前排, 章节号取它在书中的位置
				for (int i = 0; i < onlineBookInfo.reversedChapters.size(); i++)
					((BookChapter) onlineBookInfo.reversedChapters.get(i)).index = onlineBookInfo.chapterCount - 1 - i;
			}

			// The first page creates the adapter. Later pages only swap in the list for the
			// current order and notify the adapter.
			MultiTypeAdapter adapter = (MultiTypeAdapter) chapterListView.getWrappedAdapter();
			if (adapter != null) {
				adapter.source.items = (ascendingOrder) ? onlineBookInfo.chapters : onlineBookInfo.reversedChapters;
				adapter.notifyDataSetChanged();
			}
			else {
				ChapterHolder holder = new ChapterHolder(this, this, ascendingOrder ? onlineBookInfo.chapters : onlineBookInfo.reversedChapters);
				adapter = new MultiTypeAdapter(holder, R.layout.book_chapter_view);
				chapterListView.setAdapter(adapter);
			}
		}
	}

	/**
	 * <B>方法名称：</B>addBookToShelf<BR>
	 * <B>概要说明：</B>将书籍文件添加到书架<BR>
	 */
	private void addBookToShelf(StringBuilder data) {
		// The flying cover starts before the write, so it plays whether the save succeeds or not.
		flyImageView.setVisibility(View.VISIBLE);
		flyImageView.setImageDrawable(coverImage.getDrawable());
		flyImageView.clearAnimation();
		flyImageView.startAnimation(flyAnimation);

		final BookMeta.MOnlineBookDetailInfo info = (BookMeta.MOnlineBookDetailInfo) bookInfo;
		// Writes the chapter text to the path built from chapterPage, which is 0 here. A null
		// return means the write failed.
		final String filename = ChapterDownloader.writeFile( buildChapterPath(info.onlineType), data);
		if (filename == null) {
			Toast.makeText(this, "添加失败，请检查存储卡剩余空间", Toast.LENGTH_SHORT).show();
		}
		else {
			String bookName = info.name.replaceAll("[*\\/?]", "_");
			int chapterBookType = 4;
			if ("连载".equals(info.status)) {
				chapterBookType = 5;
			}

			// At most the first ten catalog entries are stored with the book record.
			if (info.chapters.size() > 10)
				LocalBookData.saveChapterList(bookName, info.chapters.subList(0, 10), info.chapterCount, bookId, chapterBookType, info.onlineType);
			else
				LocalBookData.saveChapterList(bookName, info.chapters, info.chapterCount, bookId, chapterBookType, info.onlineType);

			Bitmap bitmap = null;
			// The shown bitmap is used only when the plain tag was set by onLoaded or onCreate;
			// otherwise a null bitmap is passed to saveBookCover.
			if (coverImage.getTag() != null) {
				BitmapDrawable bitmapDraw = (BitmapDrawable) coverImage.getDrawable();
				if (bitmapDraw != null)
					bitmap = bitmapDraw.getBitmap();
			}

			// 构造图书信息
			ChapterInfo chapterInfo = new ChapterInfo();
			// Fields are filled the way saveBookRecord is given them here: index carries the 4/5
			// book type, title carries the written file path, firstIndex carries the online type,
			// and lastIndex is set to Integer.MAX_VALUE.
			chapterInfo.selected = false;
			chapterInfo.downloaded = false;
			chapterInfo.lastIndex = Integer.MAX_VALUE;
			chapterInfo.index = chapterBookType;
			chapterInfo.title = filename;
			chapterInfo.progress = 0.0;
			chapterInfo.firstIndex = info.onlineType;
			chapterInfo.path = "在线阅读";

			// 保存封面
			String filepath = UiUtils.saveBookCover(bookName + ".ibe", bitmap);
			if (filepath != null)
				info.coverUrl = filepath;

			// 保存简介
			info.intro = introTextView.getText();
			info.bookId = bookId;
			info.extId = bookExtId;

			long[] retValues = LocalBookData.saveBookRecord(-1, chapterInfo, info);
			// saveBookRecord returns -10 as its first value when the record is added, and a value
			// of 0 or more when the book is already on the shelf. Any other negative value shows
			// no message.
			if (retValues[0] == -10L) {
				Bookshelf bookshelf = Bookshelf.getInstance();
				if (bookshelf != null)
					bookshelf.loadShelfByType(Integer.MAX_VALUE);

				Toast.makeText(getApplicationContext(), "~添加成功~", Toast.LENGTH_SHORT).show();

				// Only a new record sets the flag, so the updateReadButton call below switches the
				// buttons to the on-shelf state only in that case.
				needsRefresh = true;
			}
			else if (retValues[0] >= 0) {
				Toast.makeText(getApplicationContext(), "~该书籍已在书架中~", Toast.LENGTH_SHORT).show();
			}

			updateReadButton(info);
		}
	}

	/**
	 * <B>方法名称：</B>previewBook<BR>
	 * <B>概要说明：</B>预览书籍<BR>
	 */
	private void previewBook(StringBuilder buffer) {
		final BookMeta.MOnlineBookDetailInfo info = (BookMeta.MOnlineBookDetailInfo) bookInfo;
		// Writes the selected chapter to the file numbered by chapterPage. The reader then opens
		// that file in try-read mode.
		final String filename =ChapterDownloader.writeFile(buildChapterPath(info.onlineType), buffer);
		if (filename == null) {
			Toast.makeText(this, "预览失败，请检查存储卡剩余空间", Toast.LENGTH_SHORT).show();
		}
		else {
			final int type = "连载".equals(info.status) ? 5 : 4;
			final int total = info.chapters.size();
			// Picks the block of ten that holds the chosen chapter. For example, chapterPage 23
			// with 40 loaded gives chapters 20 to 29, and with 25 loaded the block is cut to 20 to
			// 24.
			int chapter = (chapterPage / 10) * 10;
			int until = chapter + 10;
			if (until > total)
				until = total;

			String bookName = info.name.replaceAll("[*\\/?]", "_");
			List block;
			if (chapterPage < total) {
				block = info.chapters.subList(chapter, until);
			}
			else {
				// 倒序目录中选的章节还不在正序列表里: 取倒序列表中同一段的章节, 按正序保存
				block = new ArrayList();
				// The reversed list is walked from its end so the block comes out in ascending
				// order. For example, with entries 99 down to 80 and chapterPage 95, the block
				// holds indexes 90 to 99.
				for (int i = info.reversedChapters.size() - 1; i >= 0; i--) {
					BookChapter item = (BookChapter) info.reversedChapters.get(i);
					if (item.index >= chapter && item.index < chapter + 10)
						block.add(item);
				}
			}
			LocalBookData.saveChapterList(bookName, block, info.chapterCount, bookId, type, info.onlineType);

			Bitmap bitmap = null;
			if (coverImage.getTag() != null) {
				BitmapDrawable bitmapDraw = (BitmapDrawable) coverImage.getDrawable();
				if (bitmapDraw != null)
					bitmap = bitmapDraw.getBitmap();
			}

			// 保存封面
			String filepath = UiUtils.saveBookCover(bookName + ".ibe", bitmap);
			if (filepath != null)
				info.coverUrl = filepath;

			// 保存简介
			info.intro = introTextView.getText();
			info.bookId = bookId;
			info.extId = bookExtId;

			Bundle data = new Bundle();
			data.putString("filename", filename);
			data.putBoolean("tryread", true);
			data.putParcelable("bookinfo", info);
			data.putInt("onlinetype", info.onlineType);
			TextReader.startReader(data);
			// Marks the shelf state stale so onResume re-queries it when the reader returns.
			needsRefresh = true;
		}
	}

	/**
	 * <B>方法名称：</B>updateInfoTexts<BR>
	 * <B>概要说明：</B>更新排行等信息<BR>
	 */
	private void updateInfoTexts(Object[] data) {
		// Expects at least four entries: [0] the same-author value, [1] the reading-list value,
		// [2] the ranking name and [3] the extra text. Shorter data is ignored.
		if (data == null || data.length < 4)
			return;

		if (bookInfo != null)
			bookInfo.extraText = (String) data[3];

		((TextView) readingListLayout.findViewById(R.id.booklist_value_tv)).setText(String.valueOf(data[1]));
		((TextView) generalListLayout.findViewById(R.id.sameauthor_value_tv)).setText(String.valueOf(data[0]));
		// 排行榜
		String ranking = (String) data[2];
		// An empty ranking falls back to the ranking name from the bound detail, if there is one.
		if (ranking.length() > 0) {
			((TextView) rankingLayout.findViewById(R.id.sameranking_value_tv)).setText(ranking);
		}
		else if (bookInfo != null) {
			((TextView) rankingLayout.findViewById(R.id.sameranking_value_tv)).setText(bookInfo.rankingName);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dismissLoadingDialog();

		// Cancels every outstanding request on the service chosen by bookType, the same split
		// requestBookInfo uses.
		if (bookType == 3)
			BookstoreClient.getInstance().cancelAll();
		else
			BookstoreApi.getInstance().cancelAll();
	}

	@Override
	public void onTabSelected(int position, int selected) {
		// A tap on another tab moves the pager. A second tap on the catalog tab (position 1) flips
		// the chapter order instead.
		if (position != selected) {
			viewPager.setCurrentItem(position);
		}
		else {
			if (position == 1) {
				toggleChapterOrder(true);
			}
		}
	}

	/**
	 * <B>方法名称：</B>setTabIndex<BR>
	 * <B>概要说明：</B>设置Tab索引<BR>
	 */
	void setTabIndex(int index) {
		// Keeps the stored index and the indicator's highlight in step.
		currentTab = index;
		tabIndicator.selectTab(currentTab);
	}

	/**
	 * <B>方法名称：</B>updateIntroList<BR>
	 * <B>概要说明：</B>更新书籍列表<BR>
	 */
	private void updateIntroList(List items) {
		if (items == null || items.size() <= 0)
			return;

		// A header view was added in setupListViews, so the list can return its adapter wrapped in
		// HeaderViewListAdapter. The real MultiTypeAdapter is taken from inside it.
		ListAdapter adapter = introListView.getAdapter();
		if (adapter != null) {
			MultiTypeAdapter multiTypeAdapter;
			if (adapter instanceof HeaderViewListAdapter) {
				multiTypeAdapter = (MultiTypeAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			}
			else {
				multiTypeAdapter = (MultiTypeAdapter) adapter;
			}

			// A sectioned source takes the items as section items; otherwise they replace the flat
			// item list.
			if (multiTypeAdapter.source.sectioned)
				multiTypeAdapter.source.sectionItems = items;
			else
				multiTypeAdapter.source.items = items;

			multiTypeAdapter.notifyDataSetChanged();
		}
		else {
			// View type 0 is drawn by AlignedBookInfoHolder and type 1 by BookInfoHolder.
			SparseArray<Class> typeMap = new SparseArray<Class>();
			typeMap.put(0, AlignedBookInfoHolder.class);
			typeMap.put(1, BookInfoHolder.class);

			MultiTypeAdapter multiTypeAdapter = new MultiTypeAdapter(ItemHolderBase.create(this, items));
			multiTypeAdapter.setViewTypeMap(typeMap);
			introListView.setAdapter(multiTypeAdapter);
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Hides the flying cover once its animation ends.
		flyImageView.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onIndexChanged(int index) {
		// Loads the next catalog page in the current order without flipping it.
		toggleChapterOrder(false);
	}

	/**
	 * <B>方法名称：</B>toggleChapterOrder<BR>
	 * <B>概要说明：</B>切换章节顺序（倒序/正序）<BR>
	 * 
	 * @param toggle 是否切换顺序
	 */
	void toggleChapterOrder(boolean toggle) {
		// Does nothing until bookInfo is bound.
		BookMeta.MOnlineBookDetailInfo info = (BookMeta.MOnlineBookDetailInfo) bookInfo;
		if (info == null)
			return;

		// 第一页目录还没有取到时, 重新请求第一页
		if (info.chapters == null) {
			// A flip request does nothing at this point. Only a load request re-sends the first
			// page in ascending order.
			if (!toggle) {
				loadMoreLayout.getChildAt(0).setVisibility(View.VISIBLE);
				((TextView) loadMoreLayout.getChildAt(1)).setText("正在加载，请稍后...");
				if (info.onlineType == 3)
					BookstoreClient.getInstance().getChapterList(bookId, 1, false, true, this);
				else
					BookstoreApi.getInstance().requestChapterList((int) bookId, 1, false, true, this);
			}
			return;
		}

		// An epub catalog is only flipped here and never paged; appendChapters marks its end as
		// soon as a page arrives.
		if ("epub".equalsIgnoreCase(info.format)) {
			MultiTypeAdapter adapter = (MultiTypeAdapter) chapterListView.getWrappedAdapter();
			if (toggle) {
				ascendingOrder = !ascendingOrder;

				if (ascendingOrder) {
					tabIndicator.setTabIcon(R.drawable.ic_catalog, 1);
					adapter.source.items = info.chapters;
				}
				else {
					tabIndicator.setTabIcon(R.drawable.ic_catalog_desc, 1);

					if (info.reversedChapters == null) {
						info.reversedChapters = new ArrayList();
						// Each entry is inserted at the front, so a, b, c become c, b, a. The
						// reversed list is built only once and then reused.
						for (int i = 0; i < info.chapters.size(); ++i) {
							info.reversedChapters.add(0, (BookChapter) info.chapters.get(i));
						}
					}
					adapter.source.items = info.reversedChapters;
				}
				adapter.notifyDataSetChanged();
			}
		}
		else {
			MultiTypeAdapter adapter = (MultiTypeAdapter) chapterListView.getWrappedAdapter();
			if (toggle) {
				ascendingOrder = !ascendingOrder;

				if (ascendingOrder) {
					tabIndicator.setTabIcon(R.drawable.ic_catalog, 1);
					adapter.source.items = info.chapters;
				}
				else {
					tabIndicator.setTabIcon(R.drawable.ic_catalog_desc, 1);

					// For other formats the reversed list starts empty and fills from descending
					// pages that appendChapters numbers.
					if (info.reversedChapters == null)
						info.reversedChapters = new ArrayList();
					adapter.source.items = info.reversedChapters;
				}

				adapter.notifyDataSetChanged();
			}

			// After a flip, a list that already has entries needs no request. An empty one falls
			// through to load its first page.
			if (toggle && adapter.source.items.size() > 0)
				return;

			loadMoreLayout.getChildAt(0).setVisibility(View.VISIBLE);
			((TextView) loadMoreLayout.getChildAt(1)).setText("正在加载，请稍后...");

			// The next request starts just past what the adapter holds. For example, 20 loaded
			// chapters request from position 21 in the current order, and once the count reaches
			// chapterCount the footer shows the end text instead.
			int count = adapter.getCount();
			if (count < info.chapterCount) {
				if (info.onlineType == 3)
					BookstoreClient.getInstance().getChapterList(bookId, count + 1, false, ascendingOrder, this);
				else
					BookstoreApi.getInstance().requestChapterList((int) bookId, count + 1, false, ascendingOrder, this);
			}
			else {
				loadMoreLayout.getChildAt(0).setVisibility(View.GONE);
				((TextView) loadMoreLayout.getChildAt(1)).setText("没有更多章节");

				// Ends the list's pull-to-load state when nothing more is requested.
				chapterListView.onLoadMoreComplete();
			}
		}
	}

	/**
	 * Builds the intro text view in code and stores it in introTextView, which bindBookInfo and
	 * addBookToShelf read. AbsListView layout params are needed because it becomes a ListView
	 * header.
	 */
	private View createIntroHeader() {
		introTextView = new AlignedTextView(this);
		introTextView.setHighlightTextColor(ThemeResources.getInstance().palette[2]);
		introTextView.setTextSizeUnit(1, UiUtils.dpToPxWithContext(this, 10));
		introTextView.setLineSpacing(UiUtils.dpToPxWithContext(this, 6));
		introTextView.setClickable(true);
		introTextView.setTextColor(ThemeResources.getInstance().palette[3]);
		introTextView.setTextSizeUnit(0, getResources().getDimension(R.dimen.common_text_size));

		// Pads the intro text by 10 dp above and below.
		int padding = UiUtils.dpToPxWithContext(this, 10);
		introTextView.setPadding(0, padding, 0, padding);

		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		introTextView.setLayoutParams(layoutParams);
		return introTextView;
	}

	/**
	 * Child 0 of the footer is shown while a page loads, and child 1 is the TextView whose text
	 * onResult, appendChapters and toggleChapterOrder change.
	 */
	private View createLoadMoreFooter() {
		loadMoreLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.footer_loading, null);
		loadMoreLayout.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(32, false));
		((TextView) loadMoreLayout.getChildAt(1)).setTextColor(ThemeResources.getInstance().palette[2]);
		loadMoreLayout.setOnClickListener(new BookDetailClickListener(this));
		return loadMoreLayout;
	}

	/**
	 * <B>方法名称：</B>onBookChanged<BR>
	 * <B>概要说明：</B>书籍信息修改后，重新显示界面<BR>
	 */
	void onBookChanged(BookMeta.MBookSimpleInfo info) {
		// The incoming id is compared after a cast to int. The same book leaves all state and
		// views untouched.
		int bookId = (int) info.bookId;
		if (this.bookId != bookId) {
			needsRefresh = true;
			bookType = info.onlineType;
			bookExtId = info.extId;
			this.bookId = bookId;
			// 新书的详情到来之前, 先到的目录页暂存在 pendingChapters 中
			bookInfo = null;
			pendingChapters = null;
			// 新书的目录从正序第一页开始
			if (!ascendingOrder) {
				ascendingOrder = true;
				tabIndicator.setTabIcon(R.drawable.ic_catalog, 1);
			}
			// Loads the new book through the service matching its online type and shows the
			// loading dialog.
			requestBookInfo(bookType == 3);
			showLoadingDialog();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Handles a new intent for this activity by switching books when it carries a "bookinfo"
		// parcel.
		BookMeta.MBookSimpleInfo info = (BookMeta.MBookSimpleInfo) intent.getExtras().getParcelable("bookinfo");
		if (info != null) {
			onBookChanged(info);
		}
	}

	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);

		// 设置布局
		setContentView(R.layout.ydx_bookstore_common_detail_view_v2);

		// 读取图书信息
		Bundle bundle = getIntent().getExtras();
		// The "default_intent_key" value Integer.MAX_VALUE skips the cached cover lookup below.
		int from = bundle.getInt("default_intent_key");
		BookMeta.MBookSimpleInfo info = (BookMeta.MBookSimpleInfo) bundle.getParcelable("bookinfo");
		bookType = info.onlineType;

		((TextView) findViewById(R.id.layout_right_textview)).setText("书籍详情");

		// Adds pages in a fixed order: intro first, catalog second, matching the tab titles.
		pageViews = new ArrayList();

		// 创建“简介”页
		View layout = getLayoutInflater().inflate(R.layout.ydx_book_info_view, null);
		emptyView = (NetRequestEmptyView) layout.findViewById(R.id.empty_view);
		emptyView.setMessage("正在获取书籍信息");
		emptyView.setOnRetryListener(this);

		pageViews.add(layout);

		// 创建“目录”页
		layout = getLayoutInflater().inflate(R.layout.ydx_chapter_list_view, null);
		pageViews.add(layout);

		BookPagerAdapter pagerAdapter = new BookPagerAdapter(pageViews);
		viewPager = (ViewPager) findViewById(R.id.book_pager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentTab);
		viewPager.setOnPageChangeListener(new DetailPageChangeListener(this));

		((TextView) findViewById(R.id.txt_author_tip)).setTextColor(ThemeResources.getInstance().palette[2]);
		((TextView) findViewById(R.id.txt_publisher_tip)).setTextColor(ThemeResources.getInstance().palette[2]);
		((TextView) findViewById(R.id.txt_category_tip)).setTextColor(ThemeResources.getInstance().palette[2]);
		((TextView) findViewById(R.id.txt_count_tip)).setTextColor(ThemeResources.getInstance().palette[2]);
		((TextView) findViewById(R.id.txt_source_tip)).setTextColor(ThemeResources.getInstance().palette[2]);

		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setTextColor(ThemeResources.getInstance().palette[2]);
		titleView.setText(info.name);

		authorView = (TextView) findViewById(R.id.txt_author);
		authorView.setTextColor(ThemeResources.getInstance().palette[3]);

		publisherView = (TextView) findViewById(R.id.txt_publisher);
		publisherView.setTextColor(ThemeResources.getInstance().palette[3]);

		categoryView = (TextView) findViewById(R.id.txt_category);
		categoryView.setTextColor(ThemeResources.getInstance().palette[3]);

		chapterCountView = (TextView) findViewById(R.id.txt_count);
		chapterCountView.setTextColor(ThemeResources.getInstance().palette[3]);

		sourceView = (TextView) findViewById(R.id.txt_source);
		sourceView.setTextColor(ThemeResources.getInstance().palette[3]);

		coverImage = (ImageView) findViewById(R.id.cover_view);
		if (from != Integer.MAX_VALUE) {
			int[] invalid = new int[1];
			// ImageLoader reports through invalid[0]. A value of 1 sets the plain tag, which later
			// lets the shown bitmap be saved as the cover.
			Bitmap bitmap = ImageLoader.getInstance().getBitmap(info.coverUrl, info.coverKey, invalid);
			coverImage.setImageBitmap(bitmap);
			if (invalid[0] == 1)
				coverImage.setTag(Integer.valueOf(1));
		}

		flyImageView = (ImageView) findViewById(R.id.img_fly);

		readButton = (Button) findViewById(R.id.btn_read);
		readButton.setOnClickListener(this);
		// Default labels shown until updateReadButton knows the shelf state.
		SpannableString strBuffer = new SpannableString("免费试读");
		strBuffer.setSpan(new RelativeSizeSpan(1.8f), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		readButton.setText(strBuffer);

		shelfButton = (Button) findViewById(R.id.btn_shelf);
		shelfButton.setOnClickListener(this);
		strBuffer = new SpannableString("加入书架");
		strBuffer.setSpan(new RelativeSizeSpan(1.8f), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		shelfButton.setText(strBuffer);

		readingListLayout = (LinearLayout) findViewById(R.id.layout_reading_list);
		readingListLayout.setOnClickListener(this);

		rankingLayout = (LinearLayout) findViewById(R.id.layout_ranking_books);
		rankingLayout.setOnClickListener(this);

		generalListLayout = (LinearLayout) findViewById(R.id.layout_general_list);
		generalListLayout.setOnClickListener(this);

		flyAnimation = new CameraRotateAnimation(flyImageView);
		flyAnimation.setDuration(1000);
		flyAnimation.setAnimationListener(this);

		tabIndicator = (TextIndicator) findViewById(R.id.tab_indicator);
		tabIndicator.setBackgrounds(null, null);
		tabIndicator.setClickEnabled(false);
		// The catalog tab starts with the ascending icon; toggleChapterOrder swaps it when the
		// order changes.
		tabIndicator.setData(tabTitles, new int[] { 0, R.drawable.ic_catalog }, currentTab);
		tabIndicator.setOnTabSelectListener(this);

		initViews();
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setImageDrawable(ThemeResources.getInstance().getDrawable2(41, false));
		setupListViews(info);

		// 赋值，准备启动请求
		bookId = info.bookId;
		bookExtId = info.extId;
		requestBookInfo(info.onlineType == 3);
	}

	/**
	 * <B>方法名称：</B>setupListViews<BR>
	 * <B>概要说明：</B>创建列表UI<BR>
	 */
	private void setupListViews(BookMeta.MBookSimpleInfo info) {
		// 书籍列表初始化
		View layout = (View) pageViews.get(0);
		// The header is added here, before updateIntroList sets an adapter.
		introListView = (ListView) layout.findViewById(R.id.list_book);
		introListView.setEmptyView(emptyView);
		introListView.addHeaderView(createIntroHeader());
		introListView.setSelector(ThemeResources.getInstance().getDrawable2(32, false));
		introListView.setDivider(ThemeResources.getInstance().getDrawable2(17, new boolean[0]));
		introListView.setHeaderDividersEnabled(false);
		if (info.intro != null && info.intro.length() > 0) {
			introTextView.setText(info.intro);
		}
		introListView.setOnItemClickListener(new BookDetailItemClickListener(this));

		layout = (View) pageViews.get(1);
		chapterListView = (PullToRefreshListView) layout.findViewById(R.id.list_book);
		chapterListView.setSelector(ThemeResources.getInstance().getDrawable2(32, false));
		chapterListView.setDivider(ThemeResources.getInstance().getDrawable2(17, new boolean[0]));
		// This local empty view belongs to the catalog page and hides the emptyView field within
		// this method.
		View emptyView = layout.findViewById(R.id.layout_empty);
		chapterListView.setEmptyView(emptyView);
		((TextView) layout.findViewById(R.id.txt_empty)).setTextColor(ThemeResources.getInstance().palette[3]);
		// The footer is added before appendChapters sets the catalog adapter, and a click on it
		// goes to BookDetailClickListener.
		chapterListView.addFooterView(createLoadMoreFooter());
		chapterListView.setOnItemClickListener(new ChapterClickListener(this));
	}

	/**
	 * <B>方法名称：</B>bindBookInfo<BR>
	 * <B>概要说明：</B>绑定书籍信息到显示的view中<BR>
	 */
	private void bindBookInfo(BookMeta.MBookSimpleInfo bookinfo) {
		// bookInfo is set first because updateReadButton, appendChapters and onResult all check or
		// read it.
		bookInfo = bookinfo;
		titleView.setText(bookinfo.name);
		authorView.setText(bookinfo.author);
		introTextView.setText(bookinfo.intro);
		publisherView.setText(bookinfo.publisher);
		categoryView.setText(bookinfo.category);
		chapterCountView.setText("" + bookinfo.chapterCount);

		if (bookInfo.onlineType == 3) {
			sourceView.setText("开放书城 / " + bookInfo.providerName);
		}
		else {
			sourceView.setText("移动阅读基地");
		}

		updateReadButton(bookinfo);

		// Resets the catalog tab label.
		tabIndicator.setTabText(tabTitles[1], 1);

		updateIntroList(((BookMeta.MOnlineBookDetailInfo) bookinfo).relatedBooks);
		introListView.setSelection(0);

		// Chapters that arrived before the detail are handed on through a posted runnable, which
		// runs after this binding has finished.
		if (pendingChapters != null) {
			new Handler().post(new PendingTaskRunnable(this));
		}

		// Stores the cover URL and this activity, as the ImageCallback, on the view for
		// ImageLoader; onLoaded receives the outcome.
		coverImage.setTag(R.id.tag_first, bookinfo.coverUrl);
		coverImage.setTag(R.id.tag_third, this);
		ImageLoader.getInstance().display(coverImage, false);
	}

	@Override
	public boolean handleBackClick(View view) {
		// The base class handles its own views first; only clicks it leaves are dispatched here.
		if (super.handleBackClick(view))
			return true;

		if (view == rightButton) {
			ActivityStack.getInstance().finishUntil(Bookshelf.class);
		}
		else if (view == readButton) {
			if (bookInfo != null) {
				// A book on the shelf opens directly. Otherwise the first catalog entry is fetched
				// as page 0 for a preview, which needs the catalog to be loaded.
				if (uniqueId > 0) {
					openReader();
				}
				else {
					BookMeta.MOnlineBookDetailInfo info = (BookMeta.MOnlineBookDetailInfo) bookInfo;
					if (info.chapters != null) {
						BookChapter chapter = (BookChapter) info.chapters.get(0);
						requestChapters(info.onlineType, chapter.chapterId, chapter.title, 0);
					}
				}
			}
		}
		else if (view == shelfButton) {
			if (bookInfo != null) {
				BookMeta.MOnlineBookDetailInfo info = (BookMeta.MOnlineBookDetailInfo) bookInfo;
				if (info.chapters != null) {
					BookChapter chapter = (BookChapter) info.chapters.get(0);
					// Page -1 sends the fetched first chapter to addBookToShelf instead of the
					// preview.
					requestChapters(info.onlineType, chapter.chapterId, chapter.title, -1);
				}
			}
		}
		else if (view == emptyView) {
			requestBookInfo(bookType == 3);
		}
		else if (view == rankingLayout) {
			// Uses the ranking name currently shown, so nothing opens while the row is empty.
			String ranking = ((TextView) rankingLayout.findViewById(R.id.sameranking_value_tv)).getText().toString();

			if (ranking != null && ranking.length() > 0) {
				Intent intent = new Intent(this, Cmcc_BsRankingBooks.class);
				intent.putExtra("default_intent_key", true);
				intent.putExtra("default_intent_key2", ranking);

				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		}
		else if (view == generalListLayout) {
			if (bookInfo != null) {
				// The author text shown on screen is passed as the list name, with bookorgtype 3.
				String typeName = authorView.getText().toString();

				Bundle data = new Bundle();
				data.putInt("bookorgtype", 3);
				data.putString("booktypename", typeName);
				ActivityStack.getInstance().launchClassOnTop(Ydx_BsGeneralBooksList.class, data);
			}
		}
		else if (view == readingListLayout) {
			if (bookInfo != null) {
				Intent intent = new Intent(this, Cmcc_BsReadingList.class);
				Bundle bundle = new Bundle();
				bundle.putLong("default_intent_key", bookId);
				bundle.putLong("default_intent_key2", bookType);
				bundle.putString("default_intent_key3", bookInfo.name);
				intent.putExtras(bundle);
				ActivityStack.getInstance().launchOnTop(intent, true);
			}
		}

		return true;
	}

	@Override
	protected void finishActivity() {
		// Returns RESULT_OK to the caller before finishing.
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-checks the shelf state after the reader or another screen returns, though only when a
		// step has set needsRefresh.
		updateReadButton(bookInfo);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back goes through finishActivity so the RESULT_OK result is always set; all other keys
		// go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
			handled = true;
		}
		else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
