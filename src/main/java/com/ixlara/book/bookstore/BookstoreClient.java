/*
 * Builds GET requests to the bookstore API for banners, book details, chapter lists, chapter text,
 * recommendations, albums, searches and an author's books, queues them on DownloadClient with
 * itself as callback, and parses the JSON replies into BookMeta and related objects for a
 * ResultCallback. Request methods store the listener in pendingRequests under a numeric request
 * code; onComplete removes that listener, makes it the current listener, picks the parser by code
 * and forwards any nonzero parser result as an error code. Paging requests read static offsets
 * that a refresh resets and a successful parse replaces with the server's offset.
 */
package com.ixlara.book.bookstore;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.util.DisplayMetrics;

import com.ixlara.book.callback.ResultCallback;
import com.ixlara.book.download.ChineseUrlEncoder;
import com.ixlara.book.download.DownloadClient;
import com.ixlara.book.download.HttpMethod;
import com.ixlara.book.download.HttpRequest;
import com.ixlara.book.download.RequestCallback;
import com.ixlara.book.utils.BookCipher;
import com.ixlara.book.utils.DebugLog;
import com.ixlara.book.utils.DeviceEnvironment;

public class BookstoreClient implements RequestCallback {

	/**
	 * Decryption key for chapter text, set by getChapterContent and decoded with
	 * BookCipher.decodeBytes in parseChapterContent; being static, it always holds the key of the
	 * last accepted chapter request.
	 */
	private static String chapterKey = null;
	/**
	 * Code of the most recently built request, overwritten by every request method; banner
	 * requests use 100050 plus the banner type.
	 */
	private int requestCode;
	/**
	 * Maps a request code (autoboxed Integer) to the listener waiting for it, so at most one
	 * listener per code; onComplete removes the entry when the response arrives, which frees the
	 * code for the next request.
	 */
	private HashMap pendingRequests = new HashMap();

	ParamMap params = new ParamMap();
	private static BookstoreClient instance;
	ResponseHolder store = new ResponseHolder();
	/**
	 * Reused for every chapter response and cleared first each time; the same instance is handed
	 * to the listener, so its text changes when the next chapter is parsed.
	 */
	private StringBuilder contentBuilder = null;
	private int pageSize;
	private int pageCount;
	/**
	 * Listener of the response now being handled, assigned in onComplete before any parser runs;
	 * the parsers report through it.
	 */
	private ResultCallback listener;

	/**
	 * Chooses list sizes from screen density: low gives 10/10, medium 15/10, high 20/12, and any
	 * other density, such as extra high, falls to the default 20/15; pageSize is the count sent by
	 * album, search and author requests.
	 */
	public BookstoreClient() {
		DisplayMetrics metrics = DeviceEnvironment.getDisplayMetrics2();
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			pageSize = 10;
			pageCount = 10;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			pageSize = 15;
			pageCount = 10;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			pageSize = 20;
			pageCount = 12;
			break;
		default:
			pageSize = 20;
			pageCount = 15;
		}
	}

	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static BookstoreClient getInstance() {
		if (instance == null) {
			instance = new BookstoreClient();
		}
		return instance;
	}

	/**
	 * 解析章节列表, 成功返回 true
	 */
	public static boolean parseChapterItems(int requestID, JSONObject root,
			List result) {
		// Each entry's index is the start index passed in plus its position, e.g. start 20 makes
		// the third item 22; a missing or empty "content" array still returns true with nothing
		// added, while a missing "name", "id" or "fee" throws, returns false and leaves the
		// entries added before it in result.
		try {

			JSONArray array = root.optJSONArray("content");

			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					BookChapter entry = new BookChapter();
					entry.index = requestID + i;
					entry.title = item.getString("name");
					entry.chapterId = item.getInt("id");
					entry.url = item.optString("url", "");
					// Chapters whose "fee" is false get the free label as preview; paid chapters
					// get an empty preview.
					if (!item.getBoolean("fee")) {
						entry.preview = "(免费)";
					} else {
						entry.preview = "";
					}
					result.add(entry);
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * 解析一本书的简介 (书城列表的通用格式, BookstoreApi 也使用)
	 */
	static BookMeta.MBookSimpleInfo parseBookItem(BookMeta.MBookSimpleInfo info, JSONObject book) {
		// Uses only opt getters, so absent keys never throw and take defaults instead: -1 for both
		// ids, 1 for onlineType, 0 clicks and the unknown-category label; returns the same object
		// it was given.
		info.extId = book.optLong("id", -1);
		info.bookId = book.optLong("bid", -1);
		info.onlineType = book.optInt("bookstore", 1);
		info.name = book.optString("name", "");
		info.author = book.optString("author", "");
		info.bigCoverUrl = book.optString("bigCoverLogo", "");
		info.coverUrl = book.optString("smallCoverLogo", "");
		info.intro = book.optString("introduction", "");
		info.status = book.optString("status", "");
		info.clickCount = book.optLong("click_count", 0);
		info.category = book.optString("category", "未知分类");
		return info;
	}

	/**
	 * 每页条数, 按屏幕密度取 10/15/20
	 */
	int getPageSize() {
		return pageSize;
	}

	/**
	 * Delivers the detail under the request id and returns 0 only when "success" is true; empty
	 * input, "success" false or any exception, such as a missing required field or a non-numeric
	 * "clickValue", "chapterSize" or "format", returns -1.
	 */
	private int parseBookDetail(int requestId, String jsonStr) {

		if (jsonStr == null || jsonStr.length() <= 0) {
			return -1;
		}

		try {
			JSONObject root = new JSONObject(jsonStr);
			boolean success = root.getBoolean("success");
			if (success) {
				BookMeta.MYdxBookDetailInfo info = new BookMeta.MYdxBookDetailInfo();
				JSONObject book = root.getJSONObject("data");
				info.onlineType = 3;
				info.bookId = book.optLong("bid", 0);
				// extId falls back to the book id when "id" is absent.
				info.extId = book.optLong("id", info.bookId);
				info.name = book.getString("showName");
				info.category = book.getString("category");
				info.author = book.getString("author");
				info.intro = book.getString("desc");
				info.wordCount = book.getString("wordSize");
				info.clickCount = Integer.parseInt(book.getString("clickValue"));
				info.chapterCount = Integer.parseInt(book.getString("chapterSize"));
				info.coverUrl = book.getString("bigCoverLogo");
				info.providerName = book.optString("cp");
				info.encryptKey = book.optString("encryptKey");

				// Format 0 becomes "txt"; every other number becomes "epub".
				int format = Integer.parseInt(book.getString("format"));
				if (format == 0) {
					info.format = "txt";
				} else {
					info.format = "epub";
				}

				// Status "1", compared ignoring case, gives the first label; any other value gives
				// the second.
				if (book.getString("status").equalsIgnoreCase("1")) {
					info.status = "完本";
				} else {
					info.status = "连载";
				}
				info.priceText = book.optString("price", "");

				info.orderUrl = book.optString("toOrderUrl", "");
				info.bookUrl = book.optString("bookUrl", "");
				info.relatedBooks = new ArrayList();
				// When "readList" is present, relatedBooks starts with a disabled header of item
				// type 0 followed by one type-1 entry per book, so it holds readList.length() + 1
				// items; without it the list stays empty.
				JSONArray readList = book.optJSONArray("readList");
				if (readList != null) {
					BookMeta.MYdxBookDetailInfo header = new BookMeta.MYdxBookDetailInfo();
					header.name = "同类书籍推荐";
					header.setItemType(0);
					header.setEnabled(false);
					info.relatedBooks.add(header);
					for (int j = 0; j < readList.length(); j++) {
						JSONObject object = readList.getJSONObject(j);
						BookMeta.MYdxBookDetailInfo other = new BookMeta.MYdxBookDetailInfo();
						other.name = object.optString("showName", "");
						other.bookId = object.optLong("bid", 0);
						other.extId = object.optLong("id", other.bookId);
						// 同类推荐也是开放书城的书
						other.onlineType = 3;
						other.setItemType(1);
						info.relatedBooks.add(other);
					}

				}
				if (listener != null) {
					listener.onResult(requestId, 0, info);
				}
				return 0;
			}
		} catch (Exception e) {
		}
		return -1;
	}

	/**
	 * The key must be the WrappedState built by getChapterList, whose priority carries the
	 * requested page; any other key fails the cast and returns -1.
	 */
	private int parseChapterList(int requestId, String jsonStr, Object key) {

		if (jsonStr == null || jsonStr.length() <= 0) {
			return -1;
		}

		try {
			JSONObject root = new JSONObject(jsonStr);
			boolean success = root.getBoolean("success");
			if (success) {
				JSONObject listData = root.getJSONObject("data");
				WrappedState wrapped = (WrappedState) key;
				// Turns the 10-chapter page back into the first chapter index, e.g. page 3 gives
				// (3 - 1) * 10 = 20.
				int index = (wrapped.priority - 1) * 10;
				BookMeta.MYdxBookDetailInfo info = new BookMeta.MYdxBookDetailInfo();
				info.chapterCount = listData.getInt("totalCount");
				info.chapters = new ArrayList();
				if (parseChapterItems(index, listData, info.chapters)) {
					if (listener != null) {
						// The start index and the enabled flag from the request travel back to the
						// listener with the chapters.
						listener.onResult(requestId, 0, info,
								wrapped.enabled, index);
					}
					return 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * A successful reply with "data" yields the title line plus decrypted body; a failure with
	 * code 1 fills RechargeInfo and reports Integer.MAX_VALUE for type 1 or 3 and
	 * Integer.MAX_VALUE - 1 otherwise; code 2 reports Integer.MIN_VALUE; other codes, or success
	 * without "data", return -1.
	 */
	private int parseChapterContent(int requestId, String jsonStr, Object key,
			boolean isNext) {

		if (jsonStr == null || jsonStr.length() <= 0) {
			return -1;
		}

		try {
			JSONObject root = new JSONObject(jsonStr);
			boolean success = root.getBoolean("success");
			if (success) {
				JSONObject data = root.optJSONObject("data");
				if (data != null) {
					if (contentBuilder == null) {
						contentBuilder = new StringBuilder();
					}
					contentBuilder.setLength(0);
					String title = data.optString("name", "");
					if (title.length() > 0) {
						contentBuilder.append(title);
						contentBuilder.append('\n');
					}

					String content = data.optString("content", "");
					// Encoding the text as ISO-8859-1 turns each character 0 to 255 into one byte,
					// giving the raw bytes to decrypt; the result is decoded with the platform
					// default charset.
					String decrypted = new String(
							BookCipher.decrypt(
									content.getBytes("ISO-8859-1"),
									BookCipher.decodeBytes(chapterKey)));
					contentBuilder.append(decrypted);
					List result = new ArrayList(1);
					result.add(contentBuilder);
					if (listener != null) {
						// Reported as 100003 even for 100013 requests; isNext tells the listener
						// which one it was.
						listener.onResult(100003, 0,
								result, key, isNext);
					}
					return 0;
				}
			} else {

				int errorCode = root.getInt("code");

				if (errorCode == 1) {

					// If the failure reply has no "data" object the next line throws, and the
					// method returns -1.
					JSONObject errorObj = root.optJSONObject("data");
					int priority = errorObj.getInt("type");
					RechargeInfo.button1Text = errorObj.getString("btn1");
					RechargeInfo.button2Text = errorObj.getString("btn2");
					RechargeInfo.message = errorObj.getString("msg");
					RechargeInfo.rechargeTip = errorObj.optString("rechargeTip", "");
					RechargeInfo.price = errorObj.optDouble("price", (double) 0.0);

					if (priority == 1 || priority == 3) {
						RechargeInfo.orderUrl = errorObj.getString("orderUrl");
						if (listener != null) {
							listener.onResult(100003,
									Integer.MAX_VALUE, null, key);
						}

						return 0;
					} else {
						// 获取充值
						RechargeInfo.rechargeUrl = errorObj.getString("rechargeUrl");
						// Types other than 1 and 3 read "rechargeUrl" instead of "orderUrl".
						if (listener != null) {
							listener.onResult(100003,
									Integer.MAX_VALUE - 1, null, key);
						}
						return 0;
					}

				} else if (errorCode == 2) {
					if (listener != null) {
						listener.onResult(100003,
								Integer.MIN_VALUE, null, key);
					}
					return 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Echoes "bid", "bookstore" and "author" from the reply along with the books; with no books
	 * the listener still gets a null list and the method returns 0.
	 */
	private int parseRecommendBooks(int requestId, String jsonStr) {
		if (jsonStr == null || jsonStr.length() <= 0) {
			return -1;
		}

		try {
			List result = null;
			JSONObject root = new JSONObject(jsonStr);
			long bid = root.optLong("bid", -1);
			int bookstore = root.optInt("bookstore", 0);
			String author = root.optString("author", "");

			// 获取同类推荐图书
			JSONArray books = root.optJSONArray("books");

			if (books != null && books.length() > 0) {
				result = new ArrayList();
				for (int i = 0; i < books.length(); i++) {
					JSONObject book = books.getJSONObject(i);
					BookMeta.MBookSimpleInfo info = parseBookItem(new BookMeta.MBookSimpleInfo(), book);

					result.add(info);
				}
			}

			if (listener != null) {
				listener.onResult(requestId, 0, result, bid, bookstore, author);
			}
			return 0;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * A "count" of zero or less returns Integer.MIN_VALUE, which onComplete forwards as the error
	 * code; otherwise "offset" and every book's "current_chapter" are required, and a missing one
	 * returns -1.
	 */
	private int parseAuthorBooks(int requestId, String jsonStr) {
		if (jsonStr == null || jsonStr.length() <= 0) {
			return -1;
		}

		try {
			JSONObject root = new JSONObject(jsonStr);
			int count = root.getInt("count");
			if (count <= 0) {
				return Integer.MIN_VALUE;
			}
			int offset = root.getInt("offset");

			List result = null;

			JSONArray books = root.optJSONArray("books");

			if (books != null && books.length() > 0) {
				result = new ArrayList();
				for (int i = 0; i < books.length(); i++) {
					JSONObject book = books.getJSONObject(i);
					BookMeta.MBookSimpleInfo info = parseBookItem(new BookMeta.MBookSimpleInfo(), book);

					/* 扩展字段 */
					info.wordCount = book.optString("word_count");
					info.subtitle = book.optString("sub_title");
					info.currentChapter = book.getInt("current_chapter");

					result.add(info);
				}

			}
			// Storing the server offset makes the next non-refresh getBooksByAuthor continue from
			// it; this happens even when "books" is missing and the list is null.
			AuthorOffset.offset = offset;
			if (listener != null) {
				listener.onResult(requestId, 0, result);
			}
			return 0;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * An empty "albums" array returns Integer.MIN_VALUE and leaves AlbumOffset unchanged;
	 * otherwise each album fills BookDetailInfo fields by this mapping: "id" to type, "remarks" to
	 * summary, "tags" to cover, "count" to pageNo and the cover URL to author.
	 */
	private int parseAlbums(int requestId, String jsonStr) {
		if (jsonStr == null || jsonStr.length() <= 0) {
			return -1;
		}

		try {
			JSONObject root = new JSONObject(jsonStr);
			int offset = root.getInt("offset");
			JSONArray albums = root.getJSONArray("albums");

			int count = albums.length();
			if (count > 0) {
				List result = new ArrayList(count);
				for (int i = 0; i < count; i++) {
					BookDetailInfo info = new BookDetailInfo();
					JSONObject album = albums.getJSONObject(i);
					info.type = album.getInt("id");
					info.name = album.getString("name");
					info.summary = album.optString("remarks", "(无)");
					info.cover = album.optString("tags", "(无)");
					info.pageNo = album.getInt("count");
					// The cover URL passes through ChineseUrlEncoder.encodeChinese with "UTF-8"
					// before it is stored.
					info.author = ChineseUrlEncoder.encodeChinese(
							album.getString("cover_url"), "UTF-8");
					result.add(info);
				}
				AlbumOffset.offset = offset;
				if (listener != null) {
					listener.onResult(requestId, 0, result);
				}
				return 0;
			}
			return Integer.MIN_VALUE;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	private int parseBanners(int requestId, String jsonStr) {
		if (jsonStr == null || jsonStr.length() <= 0) {
			return -1;
		}

		try {
			JSONObject root = new JSONObject(jsonStr);
			int count = root.optInt("count", 0);
			// A missing or non-positive "count" returns -1, which onComplete reports as an error
			// for 100050.
			if (count <= 0) {
				return -1;
			}
			JSONArray books = root.getJSONArray("banners");

			List result = new ArrayList(count);
			for (int i = 0; i < count; i++) {
				com.ixlara.book.config.BannerBook info = new com.ixlara.book.config.BannerBook();
				JSONObject item = books.getJSONObject(i);
				// The id prefers "bid", then "id", then 0.
				info.id = item.optLong("bid", item.optLong("id", 0));
				info.name = item.optString("name");
				info.url = item.getString("ad_url");
				info.type = item.getInt("ad_type");
				info.subType = item.optInt("subType", 0);
				info.imageUrl = item.getString("banner_url");
				info.coverUrl = item.getString("cover_url");
				info.description = item.optString("description");
				info.title = item.optString("words");
				// source defaults to 3 when "bookstore" is absent.
				info.source = item.optInt("bookstore", 3);

				result.add(info);
			}
			listener.onResult(requestId, 0, result);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * A positive "count" delivers the list, possibly empty when "books" is missing, with "total"
	 * and stores "offset" in IndexCounter.index for the next page; otherwise it returns
	 * Integer.MIN_VALUE; each book needs "bid", "introduction" and "status".
	 */
	private int parseSearchBooks(int requestId, String jsonStr) {
		if (jsonStr == null || jsonStr.length() <= 0) {
			return -1;
		}

		try {
			JSONObject root = new JSONObject(jsonStr);
			int total = root.optInt("total", 0);
			int offset = root.optInt("offset", 0);
			if (root.optInt("count", 0) > 0) {
				List result = new ArrayList();
				JSONArray books = root.optJSONArray("books");

				if (books != null && books.length() > 0) {
					for (int i = 0; i < books.length(); i++) {
						JSONObject book = books.getJSONObject(i);
						BookMeta.MBookSimpleInfo info = new BookMeta.MBookSimpleInfo();
						info.bookId = book.getLong("bid");
						info.extId = book.optLong("id", info.bookId);
						info.name = book.optString("name", "");
						info.author = book.optString("author", "");
						info.coverUrl = book.optString("smallCoverLogo");
						info.bigCoverUrl = book.optString("bigCoverLogo");
						info.intro = book.getString("introduction");
						info.status = book.getString("status");
						info.onlineType = book.optInt("bookstore", 3);
						result.add(info);
					}
				}
				IndexCounter.index = offset;
				if (listener != null) {
					listener.onResult(requestId, 0, result, total);
				}
				return 0;
			} else {
				return Integer.MIN_VALUE;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public void onProgress(int requestId, int current, int total) {

	}

	@Override
	public void onComplete(int requestId, int statusCode, Object response,
			Object key) {

		// Removing rather than reading frees the code, which the pending checks in loadBanners,
		// getChapterContent and getChapterList depend on.
		listener = (ResultCallback) pendingRequests.remove(requestId);

		// Codes with no waiting listener, including a second reply to an already answered code,
		// are dropped here.
		if (listener == null) {
			DebugLog.debug("Invalid request: " + requestId);
			return;
		}

		// Any non-200 status goes to the listener as the code with null data, and no parser runs.
		if (statusCode != 200) {
			// Banner requests (100050 + type) are reported as 100050, as on success.
			listener.onResult(requestId >= 100050 && requestId <= 100100 ? 100050 : requestId,
					statusCode, null, key);
			return;
		}

		// Stays 0 for unknown codes outside the banner range, so such replies produce no callback
		// at all.
		int errorCode = 0;
		// Keeps the original id because the banner branch rewrites requestId to 100050.
		int lastRequestId = requestId;
		switch (requestId) {
		case 100003: // 获取章节内容
		case 100013:
			errorCode = parseChapterContent(requestId, (String) response, key,
					(requestId == 100013));
			break;

		case 100001: // 获取图书详情
			errorCode = parseBookDetail(requestId, (String) response);
			break;

		case 100002: // 获取章节列表
			errorCode = parseChapterList(requestId, (String) response, key);
			break;

		case 100103: // 关联阅读
			errorCode = parseRecommendBooks(requestId, (String) response);
			break;

		case 100105: // 专辑详情
			errorCode = parseAlbums(requestId, (String) response);
			break;

		case 100106: // 搜索书籍
			errorCode = parseSearchBooks(requestId, (String) response);
			break;

		case 100104: // 作者书籍
			errorCode = parseAuthorBooks(requestId, (String) response);
			break;

		default:
			// banner 请求的编号范围
			if (lastRequestId < 100050
					|| lastRequestId > 100100) {
				break;
			}
			// Every banner type is parsed and reported under 100050.
			errorCode = parseBanners(100050,
					(String) response);
			requestId = 100050;
			break;

		}

		// Forwards parser failures as the code, e.g. an author query with count 0 reaches the
		// listener as (100104, Integer.MIN_VALUE, null, key).
		if (errorCode != 0 && listener != null) {
			listener.onResult(requestId, errorCode, null, key);
		}

	}

	/**
	 * 获取 banner 列表
	 */
	public void loadBanners(int type, ResultCallback listener) {
		requestCode = 100050 + type;

		if (pendingRequests.containsKey(requestCode)) {
			DebugLog.debug("同类banner请求未完成");
			return;
		}
		pendingRequests.put(requestCode, listener);

		StringBuilder url = new StringBuilder("http://api.bookstore.example:8081");
		url.append("/books/get_banner_book?");
		if (type > 0) {
			url.append("banner_type=");
			url.append(type);
			url.append('&');
		}
		url.append("offset=0&count=30");
		DownloadClient.getInstance().enqueueTask(
				new HttpRequest(requestCode, url.toString(),
						HttpMethod.METHOD_GET, this), false);

	}

	/**
	 * Replaces any listener already waiting on 100001, so the first reply to arrive goes to the
	 * newest listener and any later reply is dropped in onComplete.
	 */
	public void getBookDetail(long bid, ResultCallback listener) {
		requestCode = 100001;
		pendingRequests.remove(requestCode);
		pendingRequests.put(requestCode, listener);

		String url = "http://api.bookstore.example:8081" + "/book/detail?bid=" + bid;
		HttpRequest request = new HttpRequest(requestCode, url,
				HttpMethod.METHOD_GET, this);
		DownloadClient.getInstance().enqueueTask(request, false);
	}

	public void getBookRecommends(long bid, int bookstore, String author,
			ResultCallback listener) {
		requestCode = 100103;
		pendingRequests.remove(requestCode);
		pendingRequests.put(requestCode, listener);

		// The one-argument URLEncoder.encode uses the platform default encoding.
		author = URLEncoder.encode(author);
		String url = "http://api.bookstore.example:8081"
				+ "/books/book_recommends?bid=" + bid + "&bookstore="
				+ bookstore + "&name=" + author + "&count=30";
		HttpRequest request = new HttpRequest(requestCode, url,
				HttpMethod.METHOD_GET, this);
		DownloadClient.getInstance().enqueueTask(request, false);
	}

	/**
	 * Ignored, without calling the listener, while another chapter request is pending; otherwise
	 * it records the key for decryption and the title, book and chapter in RechargeInfo, which the
	 * charge prompts of parseChapterContent share, and sends isNext as the request key.
	 */
	public void getChapterContent(long bookId, int chapterId, String title,
			boolean isNext, String key, ResultCallback listener) {
		requestCode = 100003;
		if (pendingRequests.containsKey(requestCode)) {
			DebugLog.debug("GetChapterDetail:后台同类任务还没有结束");
			return;
		}
		// Set only after the pending check, so an ignored call cannot replace the key of the
		// request still in flight.
		chapterKey = key;
		pendingRequests.remove(requestCode);
		pendingRequests.put(requestCode, listener);

		RechargeInfo.chapterTitle = title;
		RechargeInfo.bookId = bookId;
		RechargeInfo.chapterId = chapterId;

		String url = "http://api.bookstore.example:8081" + "/book/chapter?bid=" + bookId
				+ "&cid=" + chapterId;
		HttpRequest request = new HttpRequest(requestCode, url,
				HttpMethod.METHOD_GET, this, isNext);

		DownloadClient.getInstance().enqueueTask(request, false);
	}

	public void getAlbums(long bookId, int bookStore,
			boolean refresh, ResultCallback listener) {
		requestCode = 100105;
		pendingRequests.remove(requestCode);
		pendingRequests.put(requestCode, listener);

		StringBuilder url = new StringBuilder("http://api.bookstore.example:8081")
				.append("/books/book_albums?bid=").append(bookId)
				.append("&bookstore=").append(bookStore).append("&offset=");

		// A refresh restarts at offset 0; otherwise paging continues from the offset that
		// parseAlbums last stored.
		if (refresh) {
			AlbumOffset.offset = 0;
		}
		url.append(AlbumOffset.offset).append("&count=").append(pageSize);
		
		HttpRequest request = new HttpRequest(requestCode, url.toString(),
				HttpMethod.METHOD_GET, this);
		DownloadClient.getInstance().enqueueTask(request, false);
	}

	/**
	 * Ignored while another chapter list request is pending; the page number and enabled flag ride
	 * along in a WrappedState so parseChapterList can rebuild the start index.
	 */
	public void getChapterList(long bookId, int index, boolean enabled,
			boolean next, ResultCallback listener) {
		requestCode = 100002;
		if (pendingRequests.containsKey(requestCode)) {
			DebugLog.debug("GetChapterList:后台同类任务还没有结束");
			return;
		}

		pendingRequests.remove(requestCode);
		pendingRequests.put(requestCode, listener);

		StringBuilder url = new StringBuilder("http://api.bookstore.example:8081");
		url.append("/book/chapters?bid=");
		url.append(bookId);
		url.append("&page.page=");
		// Pages hold 10 chapters, so index 25 gives page 3, and parseChapterList reports start
		// index 20, rounding down to a multiple of 10.
		int page = (index / 10) + 1;
		url.append(page);
		if (next) {
			url.append("&order=0"); // 下章
		} else {
			url.append("&order=1"); // 上章
		}
		url.append("&page.size=10");

		HttpRequest request = new HttpRequest(requestCode, url.toString(),
				HttpMethod.METHOD_GET, this, new WrappedState(this, enabled,
						page));
		DownloadClient.getInstance().enqueueTask(request, false);
	}

	public void searchPublishBooks(String keyword, int bookType,
			boolean refresh, ResultCallback listener) {
		requestCode = 100106;
		pendingRequests.remove(requestCode);
		pendingRequests.put(requestCode, listener);

		StringBuilder url = new StringBuilder("http://api.bookstore.example:8081").append(
				"/publish_books/query?key=")
				.append(URLEncoder.encode(keyword)).append("&type=")
				.append(bookType);
		// A refresh restarts the search at offset 0; otherwise it continues from the offset
		// parseSearchBooks last stored.
		if (refresh) {
			IndexCounter.index = 0;
		}

		url.append("&offset=").append(IndexCounter.index).append("&count=")
				.append(pageSize);

		HttpRequest request = new HttpRequest(requestCode, url.toString(),
				HttpMethod.METHOD_GET, this);
		DownloadClient.getInstance().enqueueTask(request, false);
	}

	public void getBooksByAuthor(String authorId, boolean refresh,
			ResultCallback listener) {
		requestCode = 100104;
		pendingRequests.remove(requestCode);
		pendingRequests.put(requestCode, listener);

		StringBuilder url = new StringBuilder("http://api.bookstore.example:8081").append(
				"/books/query_by_author?author=")
				.append(URLEncoder.encode(authorId)).append("&offset=");
		// A refresh restarts at offset 0; otherwise it continues from the offset parseAuthorBooks
		// last stored.
		if (refresh) {
			AuthorOffset.offset = 0;
		}

		url.append(AuthorOffset.offset).append("&count=").append(pageSize);

		HttpRequest request = new HttpRequest(requestCode, url.toString(),
				HttpMethod.METHOD_GET, this);
		DownloadClient.getInstance().enqueueTask(request, false);
	}

	/**
	 * Only asks DownloadClient to cancel its current task; pendingRequests is not touched here.
	 */
	public void cancelAll() {
		DownloadClient.getInstance().cancelCurrentTask();
	}

	
}
