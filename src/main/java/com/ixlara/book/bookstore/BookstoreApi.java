package com.ixlara.book.bookstore;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.reader.html.tags.ChapterDecryptor;

import com.ixlara.book.callback.ResultCallback;
import com.ixlara.book.download.DownloadClient;
import com.ixlara.book.download.HttpMethod;
import com.ixlara.book.download.HttpRequest;
import com.ixlara.book.download.RequestCallback;
import com.ixlara.book.utils.DebugLog;

/**
 * 移动书城 (Cmcc) 客户端, 与开放书城的 BookstoreClient 相对。
 * 请求经 DownloadClient 发出, 应答为 JSON, 解析后以 ResultCallback.onResult(结果编号, 状态, 数据, 附加参数...) 返回:
 * 状态 0 成功; Integer.MIN_VALUE 没有更多数据 (章节请求: 需要登录); Integer.MAX_VALUE 需要订购;
 * 2147483646 需要充值; 其它为 HTTP 状态或 -1 (解析失败)。
 */
public class BookstoreApi implements RequestCallback {

	static final String HOST = "http://api.cmccstore.example:8081";

	private static BookstoreApi instance;

	/** 登录前的显示名 */
	private static String showName = "游客";

	/** 进行中的请求: 内部编号 -> 请求 */
	private HashMap pendingCalls = new HashMap();
	/** 各结果编号最近一次的请求, 供 requestByCode 重发 */
	private HashMap lastCalls = new HashMap();
	/** 分页请求的下一页偏移, 按请求种类区分 */
	private HashMap offsets = new HashMap();
	/** 内部请求编号, 从 300000 起, 与共用下载队列中其它客户端的编号分开 */
	private int sequence = 300000;
	private int pageSize;

	/** 最近一次章节内容请求, 订购和登录后据此重新获取 */
	private int orderBookId = -1;
	private int orderChapterId = -1;

	/** 注册流程的回调 */
	private ResultCallback registerListener;

	private StringBuilder contentBuilder = null;

	/**
	 * 一次请求: 结果编号、回调与要随结果返回的附加参数
	 */
	private static class Call {
		int what;
		ResultCallback listener;
		Object[] args;
		String kind;
		int offset;
		String url;
		Map params;
		Object state;
	}

	public BookstoreApi() {
		pageSize = BookstoreClient.getInstance().getPageSize();
		JsonConfigHolder.baseUrl = HOST;
		JsonConfigHolder.cdnUrl = HOST + "/cmcc/cdn";
		Call call = new Call();
		call.what = 0;
		call.url = HOST + "/cmcc/config";
		send(call);
	}

	public static BookstoreApi getInstance() {
		if (instance == null) {
			instance = new BookstoreApi();
		}
		return instance;
	}

	/**
	 * 取消进行中的请求并释放实例
	 */
	public static void release() {
		if (instance != null) {
			instance.cancelAll();
			instance = null;
		}
	}

	public static String getShowName() {
		return showName;
	}

	/**
	 * 本书城的大封面地址 (…_l.png), 下载失败时可改用小封面
	 */
	public static boolean isDefaultCover(String url) {
		return url != null && url.startsWith(HOST + "/cmcc/cover/") && url.contains("_l.");
	}

	public static String buildSmallCoverUrl(String url) {
		if (url == null) {
			return null;
		}
		int pos = url.lastIndexOf("_l.");
		return pos < 0 ? url : url.substring(0, pos) + "_s." + url.substring(pos + 3);
	}

	public static String buildLargeCoverUrl(String url) {
		if (url == null) {
			return null;
		}
		int pos = url.lastIndexOf("_s.");
		return pos < 0 ? url : url.substring(0, pos) + "_l." + url.substring(pos + 3);
	}

	// ---------------------------------------------------------------- 发送

	private Call newCall(int what, ResultCallback listener, String path, Object... args) {
		Call call = new Call();
		call.what = what;
		call.listener = listener;
		call.url = HOST + path;
		call.args = args;
		return call;
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text == null ? "" : text, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 分页请求: reset 时从 0 开始, 否则从上次应答给出的偏移继续
	 */
	private Call pagedCall(int what, ResultCallback listener, String kind, boolean reset, String path, Object... args) {
		Integer next = (Integer) offsets.get(kind);
		int offset = (reset || next == null) ? 0 : next.intValue();
		Call call = newCall(what, listener, path + "&offset=" + offset + "&count=" + pageSize, args);
		call.kind = kind;
		call.offset = offset;
		return call;
	}

	private void send(Call call) {
		int id = ++sequence;
		HttpRequest request;
		if (call.params != null) {
			request = new HttpRequest(id, call.url, HttpMethod.METHOD_POST, this, call);
			request.setPostParams(call.params);
		} else {
			request = new HttpRequest(id, call.url, HttpMethod.METHOD_GET, this, call);
		}
		pendingCalls.put(Integer.valueOf(id), call);
		if (call.listener != null) {
			lastCalls.put(Integer.valueOf(call.what), call);
		}
		DownloadClient.getInstance().enqueueTask(request, false);
	}

	private void notify(Call call, int status, Object data, Object... args) {
		if (call.listener != null) {
			call.listener.onResult(call.what, status, data, args);
		}
	}

	// ---------------------------------------------------------------- 书城

	/**
	 * 综合页: 栏目列表 (BookListInfo, 分组栏目为 BookListInfo 列表), navId 为 -1 时附带分类 List<Map{name, id}>
	 */
	public void requestSynthesize(int navId, int channel, boolean cache, int count, boolean boards, ResultCallback listener) {
		send(newCall(412, listener, "/cmcc/synthesize?nav=" + navId + "&channel=" + channel + "&count=" + count
				+ "&boards=" + (boards ? 1 : 0)));
	}

	/**
	 * 1 促销分组 (414), 2 出版书城的榜单 (412), 3 移动书城的榜单 (412)
	 */
	public void requestChoiceNavigation(int kind, boolean refresh, ResultCallback listener) {
		if (kind == 1) {
			requestGroupBooks(0, 0, 0, refresh, listener);
		} else {
			requestSynthesize(kind == 2 ? 210 : 209, 6, refresh, 20, true, listener);
		}
	}

	/**
	 * 一个榜单的书籍, 附带 sortType; count 为 0 时取默认页长
	 */
	public void requestRecommendById(int sortType, boolean refresh, int offset, int count, ResultCallback listener) {
		send(newCall(413, listener, "/cmcc/board?id=" + sortType + "&offset=" + offset + "&count="
				+ (count > 0 ? count : pageSize), Integer.valueOf(sortType)));
	}

	/**
	 * mode 0: 促销分组 (414); mode 1: 分组 sortType 的书籍 (415)
	 */
	public void requestGroupBooks(int mode, int sortType, int offset, boolean refresh, ResultCallback listener) {
		if (mode == 0) {
			send(newCall(414, listener, "/cmcc/groups?"));
		} else {
			requestDiscountList(mode, sortType, offset, offset == 0, listener);
		}
	}

	/**
	 * 促销分组的书籍, 附带分组说明
	 */
	public void requestDiscountList(int mode, int groupId, int offset, boolean first, ResultCallback listener) {
		send(newCall(415, listener, "/cmcc/group?id=" + groupId + "&offset=" + offset + "&count=" + pageSize));
	}

	public void requestCustomCategories(ResultCallback listener, int store) {
		send(newCall(12, listener, "/cmcc/categories?store=" + store));
	}

	public void requestCustomCategoryBooks(int categoryId, boolean reset, ResultCallback listener) {
		send(pagedCall(15, listener, "category" + categoryId, reset, "/cmcc/category?id=" + categoryId));
	}

	public void requestByTag(String tag, int type, ResultCallback listener) {
		send(newCall(16, listener, "/cmcc/search?key=" + encode(tag) + "&type=" + type + "&page=1&size=" + pageSize));
	}

	public void requestByAuthor(String author, boolean reset, ResultCallback listener) {
		send(pagedCall(18, listener, "author", reset, "/cmcc/author?name=" + encode(author)));
	}

	/**
	 * 特权书单的书籍
	 */
	public void requestAlbumSearch(int albumId, boolean reset, ResultCallback listener) {
		send(pagedCall(19, listener, "privilege" + albumId, reset, "/cmcc/album?id=" + albumId + "&books=1"));
	}

	/**
	 * 品牌的书籍
	 */
	public void requestBooksPage(int page, int brandId, int offset, ResultCallback listener) {
		send(newCall(20, listener, "/cmcc/brand?id=" + brandId + "&offset=" + offset + "&count=" + pageSize));
	}

	/**
	 * 书单详情 (BookDetailInfo, books 为本页书籍)
	 */
	public void requestAlbumDetail(int albumId, boolean refresh, ResultCallback listener) {
		send(pagedCall(21, listener, "album" + albumId, refresh, "/cmcc/album?id=" + albumId));
	}

	/**
	 * 精选书单
	 */
	public void requestAlbum(ResultCallback listener, boolean forced) {
		send(pagedCall(22, listener, "albums", forced, "/cmcc/albums?book=0"));
	}

	/**
	 * 包含某本书的书单, 附带书单总数
	 */
	public void requestUserAlbums(long bookId, int sortType, int offset, ResultCallback listener) {
		send(newCall(23, listener, "/cmcc/albums?book=" + bookId + "&sort=" + sortType + "&offset=" + offset
				+ "&count=" + pageSize));
	}

	/**
	 * 排行榜类型 (BookTagInfo)
	 */
	public void requestRankingTypes(ResultCallback listener, int mode) {
		send(newCall(14, listener, "/cmcc/rankings?"));
	}

	public void requestRankingBooks(int type, int period, boolean refresh, ResultCallback listener) {
		send(pagedCall(402, listener, "ranking" + type + "_" + period, refresh, "/cmcc/ranking?type=" + type
				+ "&period=" + period, Boolean.valueOf(refresh)));
	}

	/**
	 * 搜索, 附带结果总数
	 */
	public void requestSearch(String keyword, int type, int page, ResultCallback listener) {
		send(newCall(11, listener, "/cmcc/search?key=" + encode(keyword) + "&type=" + type + "&page=" + page
				+ "&size=" + pageSize));
	}

	/**
	 * 405 热门标签, 406 热门作者; 其它编号重发该结果编号最近一次的请求
	 */
	public void requestByCode(int code, ResultCallback listener) {
		if (code == 405) {
			send(newCall(405, listener, "/cmcc/hot?kind=tag"));
		} else if (code == 406) {
			send(newCall(406, listener, "/cmcc/hot?kind=author"));
		} else {
			Call last = (Call) lastCalls.get(Integer.valueOf(code));
			if (last != null) {
				last.listener = listener;
				send(last);
			}
		}
	}

	/**
	 * 推荐书籍 (type 17: 搜索页的热门书); more 为 true 时取下一页
	 */
	public void requestRecByType(int type, boolean more, ResultCallback listener) {
		send(pagedCall(28, listener, "rec" + type, !more, "/cmcc/rec?type=" + type));
	}

	/**
	 * 书籍详情的附加信息: {作者作品数, 书单数, 排行榜名, 附加文字}
	 */
	public void requestBookExtra(long bookId, boolean cmcc, ResultCallback listener) {
		send(newCall(203, listener, "/cmcc/book/extra?id=" + bookId + "&store=" + (cmcc ? 1 : 3)));
	}

	/**
	 * 书架上书籍的章节数; ydxIds 为开放书城书籍, cmccIds 为本书城书籍 (逗号分隔)
	 */
	public void requestChapterCount(String ydxIds, String cmccIds, ResultCallback listener) {
		send(newCall(17, listener, "/cmcc/chapter_count?ydx=" + encode(ydxIds) + "&cmcc=" + encode(cmccIds)));
	}

	public void queryWelfare(ResultCallback listener) {
		send(newCall(204, listener, "/cmcc/welfare?"));
	}

	// ---------------------------------------------------------------- 书籍与章节

	/**
	 * 书籍详情 (MCmccBookDetailInfo, 含相关书籍)
	 */
	public void requestChapterPage(int bookId, ResultCallback listener) {
		send(newCall(5, listener, "/cmcc/book?id=" + bookId));
	}

	/**
	 * 章节目录的一页 (10 章), 从第 start 章所在页起; 附带 byOrder
	 */
	public void requestChapterList(int bookId, int start, boolean byOrder, boolean ascending, ResultCallback listener) {
		int page = (start / 10) + 1;
		Call call = newCall(7, listener, "/cmcc/chapters?id=" + bookId + "&page=" + page + "&size=10&order="
				+ (ascending ? 0 : 1), Boolean.valueOf(byOrder));
		call.state = new WrappedFlagState(this, byOrder, page);
		send(call);
	}

	/**
	 * 章节内容: [StringBuilder(标题 + 正文)], 附带 {byOrder, isFree}
	 */
	public void requestChapterDetailByIds(int bookId, int chapterId, String contentId, boolean byOrder, ResultCallback listener) {
		orderBookId = bookId;
		orderChapterId = chapterId;
		RechargeInfo.bookId = bookId;
		RechargeInfo.chapterId = chapterId;
		RechargeInfo.chapterTitle = contentId;
		send(newCall(6, listener, "/cmcc/chapter?id=" + bookId + "&chapter=" + chapterId, Boolean.valueOf(byOrder)));
	}

	/**
	 * 订购最近一次请求的章节, 成功时返回章节内容 (结果 6)
	 */
	public void requestOrder(boolean background, int retryTimes, ResultCallback listener) {
		Call call = newCall(6, listener, "/cmcc/order", Boolean.valueOf(background));
		call.params = new HashMap();
		call.params.put("id", String.valueOf(orderBookId));
		call.params.put("chapter", String.valueOf(orderChapterId));
		call.params.put("retry", String.valueOf(retryTimes));
		send(call);
	}

	// ---------------------------------------------------------------- 账户

	public void requestLogin(String phone, String password, ResultCallback listener) {
		requestLogin(phone, password, listener, null);
	}

	/**
	 * 登录 (302)。有待订购的章节时登录后接着获取它; sourceUrl 为登录后要打开的页面
	 */
	public void requestLogin(String phone, String password, ResultCallback listener, String sourceUrl) {
		Call call = newCall(302, listener, "/cmcc/login", Boolean.FALSE);
		call.params = new HashMap();
		call.params.put("phone", phone);
		call.params.put("pwd", password);
		if (sourceUrl == null && orderBookId >= 0) {
			call.params.put("id", String.valueOf(orderBookId));
			call.params.put("chapter", String.valueOf(orderChapterId));
		}
		send(call);
	}

	/**
	 * 短信一键登录的结果查询 (27): 0 表示尚未登录, 继续查询; 已登录时应答带 phone, 以登录结果 (302) 回调
	 */
	public void requestSmsLogin(String smsRemark, String sourceUrl, ResultCallback listener) {
		send(newCall(27, listener, "/cmcc/smslogin?remark=" + encode(smsRemark) + "&url=" + encode(sourceUrl)));
	}

	/**
	 * 开始注册: 获取验证码 (303) [图片地址, token, 提示]
	 */
	public void setCallback(ResultCallback listener) {
		registerListener = listener;
		send(newCall(303, listener, "/cmcc/register/captcha?token="));
	}

	/**
	 * 刷新验证码 (305)
	 */
	public void requestChapterDetail(String token, ResultCallback listener) {
		send(newCall(305, listener != null ? listener : registerListener, "/cmcc/register/captcha?token=" + encode(token)));
	}

	/**
	 * 提交注册 (304)
	 */
	public void requestOrderSubmit(String token, String account, String password, String code, ResultCallback listener) {
		Call call = newCall(304, listener, "/cmcc/register");
		call.params = new HashMap();
		call.params.put("token", token);
		call.params.put("phone", account);
		call.params.put("pwd", password);
		call.params.put("code", code);
		send(call);
	}

	/**
	 * 充值页地址 (307)
	 */
	public void requestBuyPage(int amount, ResultCallback listener) {
		send(newCall(307, listener, "/cmcc/charge/page?amount=" + amount));
	}

	/**
	 * 取消进行中的请求, 其结果不再回调
	 */
	public void cancelAll() {
		Iterator it = pendingCalls.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			// 配置与注销请求没有回调, 不取消
			if (((Call) entry.getValue()).listener != null) {
				DownloadClient.getInstance().cancelRequest(((Integer) entry.getKey()).intValue());
				it.remove();
			}
		}
	}

	/**
	 * 对话框取消时调用: 放弃进行中的请求
	 */
	public void logout() {
		cancelAll();
	}

	/**
	 * 注销账户: 清除会话 cookie 并通知服务器
	 */
	public void logoutRequest() {
		send(newCall(301, null, "/cmcc/logout?"));
		DownloadClient.getInstance().clearCookies();
		DownloadClient.getInstance().saveCookies();
		orderBookId = -1;
		orderChapterId = -1;
	}

	// ---------------------------------------------------------------- 应答

	@Override
	public void onProgress(int requestId, int current, int total) {
	}

	@Override
	public void onComplete(int requestId, int statusCode, Object response, Object key) {
		Call call = (Call) pendingCalls.remove(Integer.valueOf(requestId));
		if (call == null) {
			DebugLog.debug("Invalid request: " + requestId);
			return;
		}
		if (statusCode != 200) {
			notify(call, statusCode, null, call.args);
			return;
		}
		int status;
		try {
			status = parse(call, new JSONObject((String) response));
		} catch (Exception e) {
			e.printStackTrace();
			status = -1;
		}
		if (status != 0) {
			notify(call, status, null, call.args);
		}
	}

	/**
	 * 解析应答并回调; 返回非 0 时由 onComplete 以该状态回调
	 */
	private int parse(Call call, JSONObject root) throws Exception {
		switch (call.what) {
		case 0: // 配置
			JsonConfigHolder.bookConfig = root.getJSONObject("book");
			JsonConfigHolder.cdnUrl = root.optString("cdnUrl", JsonConfigHolder.cdnUrl);
			showName = root.optString("showName", showName);
			return 0;

		case 412: { // 栏目
			JSONArray sections = root.getJSONArray("sections");
			List result = new ArrayList(sections.length());
			for (int i = 0; i < sections.length(); i++) {
				JSONObject section = sections.getJSONObject(i);
				JSONArray groups = section.optJSONArray("groups");
				if (groups == null || groups.length() <= 0) {
					result.add(parseSection(section));
					continue;
				}
				// 分组栏目 (如 style 9 的双标签栏目): 一个 BookListInfo 列表, 各组用栏目的 style
				List group = new ArrayList(groups.length());
				for (int j = 0; j < groups.length(); j++) {
					BookListInfo info = parseSection(groups.getJSONObject(j));
					info.count = section.optInt("style", 0);
					group.add(info);
				}
				result.add(group);
			}
			List categories = null;
			JSONArray cats = root.optJSONArray("categories");
			if (cats != null) {
				categories = new ArrayList(cats.length());
				for (int i = 0; i < cats.length(); i++) {
					JSONObject cat = cats.getJSONObject(i);
					Map item = new HashMap();
					item.put("name", cat.getString("name"));
					item.put("id", Integer.valueOf(cat.getInt("id")));
					categories.add(item);
				}
			}
			notify(call, 0, result, categories);
			return 0;
		}

		case 414: { // 促销分组
			JSONArray groups = root.getJSONArray("sections");
			if (groups.length() <= 0) {
				return Integer.MIN_VALUE;
			}
			List result = new ArrayList(groups.length());
			for (int i = 0; i < groups.length(); i++) {
				result.add(parseSection(groups.getJSONObject(i)));
			}
			notify(call, 0, result);
			return 0;
		}

		case 413: case 15: case 16: case 18: case 19: case 20: case 28: case 204: case 402:
		case 415: // 促销书籍
		case 11: { // 搜索
			List books = parseBooks(root, call);
			if (books == null) {
				return Integer.MIN_VALUE;
			}
			if (call.what == 415) { // 附带分组说明
				notify(call, 0, books, root.optString("description", ""));
			} else if (call.what == 11) { // 附带总数
				notify(call, 0, books, Integer.valueOf(root.optInt("total", books.size())));
			} else {
				notify(call, 0, books, call.args);
			}
			return 0;
		}

		case 12: { // 分类
			JSONArray groups = root.getJSONArray("categories");
			List result = new ArrayList(groups.length());
			for (int i = 0; i < groups.length(); i++) {
				JSONObject group = groups.getJSONObject(i);
				ChapterGroup main = new ChapterGroup();
				main.title = group.getString("name");
				main.bookId = group.optInt("icon", 1);
				main.items = new ArrayList();
				JSONArray subs = group.getJSONArray("items");
				for (int j = 0; j < subs.length(); j++) {
					ChapterGroup sub = new ChapterGroup();
					sub.title = subs.getJSONObject(j).getString("name");
					sub.status = subs.getJSONObject(j).getInt("id");
					main.items.add(sub);
				}
				result.add(main);
			}
			notify(call, 0, result);
			return 0;
		}

		case 21: { // 书单详情
			List books = parseBooks(root, call);
			if (books == null) {
				return Integer.MIN_VALUE;
			}
			BookDetailInfo info = parseAlbum(root.getJSONObject("album"));
			info.books = books;
			notify(call, 0, info);
			return 0;
		}

		case 22: case 23: { // 书单列表
			JSONArray albums = root.getJSONArray("albums");
			if (albums.length() <= 0) {
				return Integer.MIN_VALUE;
			}
			List result = new ArrayList(albums.length());
			for (int i = 0; i < albums.length(); i++) {
				result.add(parseAlbum(albums.getJSONObject(i)));
			}
			saveOffset(call, root, albums.length());
			if (call.what == 23) {
				notify(call, 0, result, Integer.valueOf(root.optInt("total", result.size())));
			} else {
				notify(call, 0, result);
			}
			return 0;
		}

		case 14: { // 排行榜类型
			JSONArray types = root.getJSONArray("rankings");
			List result = new ArrayList(types.length());
			for (int i = 0; i < types.length(); i++) {
				JSONObject type = types.getJSONObject(i);
				BookTagInfo info = new BookTagInfo();
				info.tagType = type.getInt("type");
				info.tagName = type.getString("name");
				info.sourceId = type.getInt("group");
				info.tagValue = type.getString("groupName");
				result.add(info);
			}
			notify(call, 0, result);
			return 0;
		}

		case 405: case 406: { // 热门标签/作者
			JSONArray items = root.getJSONArray("items");
			List result = new ArrayList(items.length());
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				KeyValueItem kv = new KeyValueItem();
				kv.key = item.getString("key");
				kv.value = item.optString("value", "");
				kv.code = item.optInt("code", 0);
				result.add(kv);
			}
			notify(call, 0, result);
			return 0;
		}

		case 203: { // 书籍附加信息
			Object[] extra = new Object[4];
			extra[0] = Integer.valueOf(root.optInt("authorBooks", 0));
			extra[1] = Integer.valueOf(root.optInt("albums", 0));
			extra[2] = root.optString("ranking", "");
			extra[3] = root.optString("extra", "");
			notify(call, 0, extra);
			return 0;
		}

		case 17: { // 章节数
			JSONArray books = root.getJSONArray("books");
			List result = new ArrayList(books.length());
			for (int i = 0; i < books.length(); i++) {
				JSONObject book = books.getJSONObject(i);
				BookMeta.MBookSimpleInfo info = new BookMeta.MBookSimpleInfo();
				info.bookId = book.getLong("bid");
				info.onlineType = book.getInt("bookstore");
				info.chapterCount = book.getInt("chapter_count");
				result.add(info);
			}
			notify(call, 0, result);
			return 0;
		}

		case 5: { // 书籍详情
			JSONObject book = root.getJSONObject("book");
			BookMeta.MCmccBookDetailInfo info = new BookMeta.MCmccBookDetailInfo();
			fillBook(info, book);
			info.chapterCount = book.getInt("chapter_count");
			info.publisher = book.optString("publisher", "");
			info.format = book.optString("format", "txt");
			info.priceText = book.optString("price", "");
			info.rankingName = book.optString("ranking", "");
			info.relatedBooks = new ArrayList();
			JSONArray related = book.optJSONArray("related");
			if (related != null && related.length() > 0) {
				BookMeta.MBookSimpleInfo header = new BookMeta.MBookSimpleInfo();
				header.name = "同类书籍推荐";
				header.setItemType(0);
				header.setEnabled(false);
				info.relatedBooks.add(header);
				for (int i = 0; i < related.length(); i++) {
					BookMeta.MBookSimpleInfo other = parseBook(related.getJSONObject(i));
					other.setItemType(1);
					info.relatedBooks.add(other);
				}
			}
			notify(call, 0, info);
			return 0;
		}

		case 7: { // 章节目录
			WrappedFlagState state = (WrappedFlagState) call.state;
			int base = (state.priority - 1) * 10;
			BookMeta.MCmccBookDetailInfo info = new BookMeta.MCmccBookDetailInfo();
			info.chapterCount = root.getInt("totalCount");
			info.startIndex = base;
			info.chapters = new ArrayList();
			if (!BookstoreClient.parseChapterItems(base, root, info.chapters)) {
				return -1;
			}
			JSONArray content = root.getJSONArray("content");
			for (int i = 0; i < content.length(); i++) {
				JSONObject item = content.getJSONObject(i);
				BookChapter chapter = (BookChapter) info.chapters.get(i);
				chapter.index = item.optInt("index", chapter.index);
				chapter.contentId = item.optString("contentId", String.valueOf(chapter.chapterId));
				chapter.parentName = item.optString("parentName", null);
				chapter.price = item.optString("price", "");
			}
			notify(call, 0, info, Boolean.valueOf(state.enabled));
			return 0;
		}

		case 6: case 302: // 章节内容 / 订购 / 登录
			return parseChapterResult(call, root);

		case 27: // 短信登录
			if (root.getInt("code") == 0 && root.has("phone")) {
				// 已登录 (应答同密码登录): 按登录结果 (302) 回调, Cmcc_Login 据此结束
				call.what = 302;
				call.args = new Object[] { Boolean.FALSE };
				return parseChapterResult(call, root);
			}
			if (root.getInt("code") == 0) {
				DownloadClient.getInstance().saveCookies();
				notify(call, 0, null);
				return 0;
			}
			notify(call, root.getInt("code"), root.optString("msg", ""));
			return 0;

		case 303: case 305: { // 验证码
			if (root.optInt("code", 0) != 0) {
				return Integer.MIN_VALUE;
			}
			List result = new ArrayList(3);
			result.add(root.getString("captchaUrl"));
			result.add(root.getString("token"));
			if (root.has("msg")) {
				result.add(root.getString("msg"));
			}
			notify(call, 0, result);
			return 0;
		}

		case 304: // 注册
			if (root.getInt("code") != 0) {
				notify(call, Integer.MIN_VALUE, root.optString("msg", ""));
				return 0;
			}
			notify(call, 0, null);
			return 0;

		case 307: // 充值页
			notify(call, 0, root.getString("url"));
			return 0;

		default:
			return 0;
		}
	}

	/**
	 * 章节内容类应答: code 0 正文, 1 需订购, 2 需登录, 3 余额不足, 4 订购处理中 (可重试)。
	 * 登录 (302) 的结果: 登录失败 MIN_VALUE + 提示; 没有待取章节 2147483645;
	 * 否则正文为 MAX_VALUE, 需订购为 0, 余额不足为 2147483646。
	 */
	private int parseChapterResult(Call call, JSONObject root) throws Exception {
		int code = root.getInt("code");
		boolean login = call.what == 302;
		if (login) {
			if (code < 0) {
				notify(call, Integer.MIN_VALUE, root.optString("msg", "登录失败"));
				return 0;
			}
			DownloadClient.getInstance().saveCookies();
			if (!root.has("chapter")) {
				notify(call, 2147483645, null);
				return 0;
			}
			root = root.getJSONObject("chapter");
			code = root.getInt("code");
		}
		if (code == 0) {
			if (contentBuilder == null) {
				contentBuilder = new StringBuilder();
			}
			contentBuilder.setLength(0);
			String title = root.optString("name", "");
			if (title.length() > 0) {
				contentBuilder.append(title);
				contentBuilder.append('\n');
			}
			String content = root.optString("content", "");
			if (content.trim().startsWith("<")) {
				// HTML 正文: 由 ChapterDecryptor 拆成段落, 一段一行 (标题行仍在最前)
				ChapterDecryptor html = new ChapterDecryptor();
				if (html.parseFragment(content, false)) {
					content = html.getText();
				}
			}
			contentBuilder.append(content);
			List result = new ArrayList(1);
			result.add(new StringBuilder(contentBuilder));
			notify(call, login ? Integer.MAX_VALUE : 0, result, call.args[0],
					Boolean.valueOf(root.optBoolean("free", false)));
			return 0;
		}
		if (code == 1 || code == 3 || code == 4) {
			RechargeInfo.message = root.optString("msg", "");
			RechargeInfo.price = root.optDouble("price", 0.0);
			RechargeInfo.button1Text = root.optString("btn1", "");
			RechargeInfo.button2Text = root.optString("btn2", "");
			RechargeInfo.rechargeTip = root.optString("rechargeTip", "");
		}
		if (code == 1) {
			notify(call, login ? 0 : Integer.MAX_VALUE, null, call.args);
		} else if (code == 4) {
			notify(call, Integer.MAX_VALUE, Integer.valueOf(1), call.args);
		} else if (code == 3) {
			notify(call, 2147483646, null, call.args);
		} else if (code == 2) {
			notify(call, Integer.MIN_VALUE, login ? root.optString("msg", "请先登录") : null, call.args);
		} else {
			return -1;
		}
		return 0;
	}

	/**
	 * 书籍列表 {offset, books:[…]}; 没有书籍时返回 null
	 */
	private List parseBooks(JSONObject root, Call call) throws Exception {
		JSONArray books = root.optJSONArray("books");
		if (books == null || books.length() <= 0) {
			return null;
		}
		List result = new ArrayList(books.length());
		for (int i = 0; i < books.length(); i++) {
			result.add(parseBook(books.getJSONObject(i)));
		}
		saveOffset(call, root, books.length());
		return result;
	}

	private void saveOffset(Call call, JSONObject root, int received) {
		if (call.kind != null) {
			offsets.put(call.kind, Integer.valueOf(root.optInt("offset", call.offset + received)));
		}
	}

	private static BookMeta.MBookSimpleInfo parseBook(JSONObject book) {
		BookMeta.MBookSimpleInfo info = new BookMeta.MBookSimpleInfo();
		fillBook(info, book);
		return info;
	}

	/**
	 * 通用字段 (与开放书城相同) 加上本书城的扩展字段
	 */
	private static void fillBook(BookMeta.MBookSimpleInfo info, JSONObject book) {
		BookstoreClient.parseBookItem(info, book);
		info.displayName = book.optString("rec_name", "");
		info.tagText = book.optString("tag", "");
		info.subtitle = book.optString("sub_title", "");
		info.wordCount = book.optString("word_count", "");
		info.rating = (float) book.optDouble("rating", 0);
		info.ratio = (float) book.optDouble("ratio", 0.5);
		info.chapterCount = book.optInt("chapter_count", 0);
		info.bookSetId = book.optLong("set", 0);
		info.providerName = book.optString("cp", "");
		// 上架状态: 1 为在架可读 (书单里只有在架的书可点开)
		info.state = book.optInt("state", 0);
	}

	/**
	 * 栏目 {id, title, style, description, books}; 分组栏目另有 groups: [栏目]
	 */
	private static BookListInfo parseSection(JSONObject section) throws Exception {
		BookListInfo info = new BookListInfo();
		info.sortType = section.getInt("id");
		info.title = section.getString("title");
		info.count = section.optInt("style", 0);
		info.author = section.optString("description", "");
		info.cover = section.optString("cover", "");
		JSONArray books = section.optJSONArray("books");
		if (books != null) {
			info.items = new ArrayList(books.length());
			for (int i = 0; i < books.length(); i++) {
				info.items.add(parseBook(books.getJSONObject(i)));
			}
		}
		return info;
	}

	/**
	 * 书单: type 为编号, pageNo 为书籍数, pageSize 为收藏数, cover 为标签, author 为封面地址
	 */
	private static BookDetailInfo parseAlbum(JSONObject album) throws Exception {
		BookDetailInfo info = new BookDetailInfo();
		info.type = album.getInt("id");
		info.name = album.getString("name");
		info.summary = album.optString("remarks", "(无)");
		info.cover = album.optString("tags", "");
		info.pageNo = album.getInt("count");
		info.pageSize = album.optInt("favorites", 0);
		info.author = album.optString("cover_url", "");
		return info;
	}
}
