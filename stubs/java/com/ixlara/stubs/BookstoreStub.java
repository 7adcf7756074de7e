/*
 * Stand-in for the real api.bookstore.example server (tests and the start command only): answers
 * BookstoreClient's paths from stubs/data/books.json, chapters.json, banners.json and albums.json.
 * Billing is a stand-in too: no account has credit, so a fee chapter always asks for a recharge
 * and the recharge page never credits; only StubServer.markChapterPaid (a test's call) unlocks one.
 */
package com.ixlara.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class BookstoreStub {
  static final String BASE = "http://" + StubServer.BOOKSTORE_HOST + ":" + StubServer.API_PORT;
  static final String FILES = "http://" + StubServer.STATIC_HOST + "/";
  /** BookstoreClient's books belong to the publish store (onlineType / bookstore 3). */
  static final int BOOKSTORE_ID = 3;

  private static final Set<String> paid = ConcurrentHashMap.newKeySet();

  private final List<Map<String, Object>> books = new ArrayList<>();
  private final Map<String, Object> chapters;
  private final List<Object> banners;
  private final List<Object> albums;

  BookstoreStub(File dataDir) throws IOException {
    for (Object o : Json.list(Json.obj(StubServer.readJson("books.json")).get("books"))) {
      books.add(Json.obj(o));
    }
    chapters = Json.obj(Json.obj(StubServer.readJson("chapters.json")).get("chapters"));
    banners = Json.list(Json.obj(StubServer.readJson("banners.json")).get("banners"));
    albums = Json.list(Json.obj(StubServer.readJson("albums.json")).get("albums"));
  }

  static void markPaid(long bid, int cid) {
    paid.add(bid + "/" + cid);
  }

  static void clearPaid() {
    paid.clear();
  }

  Map<String, Object> book(long bid) {
    for (Map<String, Object> b : books) {
      if (Json.num(b, "bid", -1) == bid) {
        return b;
      }
    }
    return null;
  }

  List<Object> chapters(long bid) {
    return Json.list(chapters.get(String.valueOf(bid)));
  }

  /** type 1 = by name, 2 = by author, anything else = name, author, category or introduction. */
  List<Map<String, Object>> search(String key, int type) {
    String k = key.trim().toLowerCase(Locale.ROOT);
    List<Map<String, Object>> out = new ArrayList<>();
    if (k.isEmpty()) {
      return out;
    }
    for (Map<String, Object> b : books) {
      boolean name = Json.str(b, "name", "").toLowerCase(Locale.ROOT).contains(k);
      boolean author = Json.str(b, "author", "").toLowerCase(Locale.ROOT).contains(k);
      boolean other = Json.str(b, "category", "").contains(k) || Json.str(b, "introduction", "").contains(k);
      if (type == 1 ? name : type == 2 ? author : name || author || other) {
        out.add(b);
      }
    }
    return out;
  }

  void handle(HttpExchange ex, String path, Map<String, String> p) throws IOException {
    switch (path) {
      case "/book/detail":
        detail(ex, StubServer.longParam(p, "bid", -1));
        break;
      case "/book/chapters":
        chapterList(ex, p);
        break;
      case "/book/chapter":
        chapter(ex, StubServer.longParam(p, "bid", -1), StubServer.intParam(p, "cid", -1));
        break;
      case "/books/book_recommends":
        recommends(ex, p);
        break;
      case "/books/query_by_author":
        byAuthor(ex, p);
        break;
      case "/books/book_albums":
        albums(ex, p);
        break;
      case "/publish_books/query":
        query(ex, p);
        break;
      case "/books/get_banner_book":
        banners(ex, p);
        break;
      case "/pay/recharge":
        // The charge page of the stand-in: it takes no payment and credits nothing.
        StubServer.send(ex, 200, "text/html; charset=utf-8", ("<html><body><h3>充值</h3>"
            + "<p>演示服务器不收款，也不会为账户入账；收费章节仍需充值。</p></body></html>").getBytes(StandardCharsets.UTF_8));
        break;
      default:
        StubServer.notFound(ex, path);
    }
  }

  private String status(Map<String, Object> b) {
    return Json.bool(b, "finished", false) ? "完本" : "连载";
  }

  /** The BOOK object of the list answers. */
  private Map<String, Object> bookJson(Map<String, Object> b) {
    long bid = Json.num(b, "bid", 0);
    String cover = FILES + Json.str(b, "cover", "");
    return StubServer.map("id", bid, "bid", bid, "bookstore", BOOKSTORE_ID,
        "name", Json.str(b, "name", ""), "author", Json.str(b, "author", ""),
        "bigCoverLogo", cover, "smallCoverLogo", cover,
        "introduction", Json.str(b, "introduction", ""), "status", status(b),
        "click_count", Json.num(b, "clickCount", 0), "category", Json.str(b, "category", "未知分类"));
  }

  private static List<Object> page(List<?> all, int offset, int count) {
    List<Object> out = new ArrayList<>();
    for (int i = Math.max(0, offset); i < all.size() && out.size() < count; i++) {
      out.add(all.get(i));
    }
    return out;
  }

  private static int count(Map<String, String> p) {
    int count = StubServer.intParam(p, "count", 20);
    return count <= 0 ? 20 : count;
  }

  private void detail(HttpExchange ex, long bid) throws IOException {
    Map<String, Object> b = book(bid);
    if (b == null) {
      StubServer.sendJson(ex, StubServer.map("success", false, "code", 3, "msg", "no book " + bid));
      return;
    }
    List<Object> readList = new ArrayList<>();
    for (Map<String, Object> other : books) {
      if (other != b && (Json.str(other, "category", "").equals(Json.str(b, "category", ""))
          || Json.str(other, "author", "").equals(Json.str(b, "author", "")))) {
        long id = Json.num(other, "bid", 0);
        readList.add(StubServer.map("showName", Json.str(other, "name", ""), "bid", id, "id", id));
      }
    }
    Map<String, Object> data = StubServer.map("bid", bid, "id", bid,
        "showName", Json.str(b, "name", ""), "category", Json.str(b, "category", ""),
        "author", Json.str(b, "author", ""), "desc", Json.str(b, "introduction", ""),
        "wordSize", Json.str(b, "wordSize", "0"), "clickValue", String.valueOf(Json.num(b, "clickCount", 0)),
        "chapterSize", String.valueOf(chapters(bid).size()),
        "bigCoverLogo", FILES + Json.str(b, "cover", ""), "cp", Json.str(b, "cp", ""),
        "encryptKey", Json.str(b, "key", ""), "format", "0",
        "status", Json.bool(b, "finished", false) ? "1" : "0",
        "price", Json.str(b, "price", ""), "toOrderUrl", "", "bookUrl", "",
        "readList", readList);
    StubServer.sendJson(ex, StubServer.map("success", true, "data", data));
  }

  private void chapterList(HttpExchange ex, Map<String, String> p) throws IOException {
    long bid = StubServer.longParam(p, "bid", -1);
    if (book(bid) == null) {
      StubServer.sendJson(ex, StubServer.map("success", false, "code", 3, "msg", "no book " + bid));
      return;
    }
    List<Object> all = chapters(bid);
    int size = StubServer.intParam(p, "page.size", 10);
    size = size <= 0 ? 10 : size;
    int pageNo = Math.max(1, StubServer.intParam(p, "page.page", 1));
    // order=1 lists the chapters from the last one back.
    boolean reverse = StubServer.intParam(p, "order", 0) == 1;
    List<Object> content = new ArrayList<>();
    for (int i = (pageNo - 1) * size; i < all.size() && content.size() < size; i++) {
      int index = reverse ? all.size() - 1 - i : i;
      Map<String, Object> c = Json.obj(all.get(index));
      content.add(StubServer.map("name", Json.str(c, "name", ""), "id", index + 1, "url", "",
          "fee", Json.bool(c, "fee", false)));
    }
    StubServer.sendJson(ex, StubServer.map("success", true,
        "data", StubServer.map("totalCount", all.size(), "content", content)));
  }

  private void chapter(HttpExchange ex, long bid, int cid) throws IOException {
    Map<String, Object> b = book(bid);
    List<Object> all = chapters(bid);
    if (b == null || cid < 1 || cid > all.size()) {
      StubServer.sendJson(ex, StubServer.map("success", false, "code", 3, "msg", "no chapter " + bid + "/" + cid));
      return;
    }
    Map<String, Object> c = Json.obj(all.get(cid - 1));
    if (Json.bool(c, "fee", false) && !paid.contains(bid + "/" + cid)) {
      // code 1 with type 2: the chapter must be bought, and the balance (always 0 here) must be
      // recharged first.
      double price = price(Json.str(b, "price", ""));
      StubServer.sendJson(ex, StubServer.map("success", false, "code", 1, "data", StubServer.map(
          "type", 2, "btn1", "去充值", "btn2", "取消",
          "msg", "《" + Json.str(b, "name", "") + "》" + Json.str(c, "name", "") + " 为收费章节，价格 "
              + String.format(Locale.ROOT, "%.2f", price) + " 元，您的余额为 0.00 元，请先充值。",
          "rechargeTip", "余额不足", "price", price,
          "rechargeUrl", BASE + "/pay/recharge?bid=" + bid + "&cid=" + cid)));
      return;
    }
    byte[] key = Base64.getDecoder().decode(Json.str(b, "key", ""));
    byte[] cipher = encrypt(Json.str(c, "text", "").getBytes(StandardCharsets.UTF_8), key);
    StringBuilder content = new StringBuilder(cipher.length);
    for (byte x : cipher) {
      content.append((char) (x & 0xff));
    }
    StubServer.sendJson(ex, StubServer.map("success", true,
        "data", StubServer.map("name", Json.str(c, "name", ""), "content", content.toString())));
  }

  /** The leading number of a price text such as "0.20元/章"; 0 when there is none. */
  static double price(String text) {
    int end = 0;
    while (end < text.length() && (Character.isDigit(text.charAt(end)) || text.charAt(end) == '.')) {
      end++;
    }
    try {
      return end == 0 ? 0 : Double.parseDouble(text.substring(0, end));
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  /**
   * The inverse of BookCipher.decrypt: each byte is raised by the key byte (cycling over 8 key
   * bytes); a result of 127 is sent as the escape byte 127 followed by the value less 127.
   */
  static byte[] encrypt(byte[] plain, byte[] key) {
    ByteArrayOutputStream out = new ByteArrayOutputStream(plain.length + 16);
    for (int i = 0; i < plain.length; i++) {
      int sum = (plain[i] + key[i % 8]) & 0xff;
      if (sum == 127) {
        out.write(127);
        out.write((sum - 127) & 0xff);
      } else {
        out.write(sum);
      }
    }
    return out.toByteArray();
  }

  private void recommends(HttpExchange ex, Map<String, String> p) throws IOException {
    long bid = StubServer.longParam(p, "bid", -1);
    String author = p.getOrDefault("name", "");
    Map<String, Object> b = book(bid);
    String category = b == null ? "" : Json.str(b, "category", "");
    List<Map<String, Object>> related = new ArrayList<>();
    // Without a book or an author (猜你喜欢 opened by class name) every book is a candidate.
    boolean any = b == null && author.isEmpty();
    for (Map<String, Object> other : books) {
      if (Json.num(other, "bid", 0) != bid && (any || Json.str(other, "author", "").equals(author)
          || Json.str(other, "category", "").equals(category))) {
        related.add(other);
      }
    }
    related.sort(Comparator.comparingLong(o -> -Json.num(o, "clickCount", 0)));
    List<Object> out = new ArrayList<>();
    for (Object o : page(related, 0, count(p))) {
      out.add(bookJson(Json.obj(o)));
    }
    StubServer.sendJson(ex, StubServer.map("bid", bid, "bookstore", StubServer.intParam(p, "bookstore", BOOKSTORE_ID),
        "author", author, "books", out));
  }

  private void byAuthor(HttpExchange ex, Map<String, String> p) throws IOException {
    String author = p.getOrDefault("author", "").trim();
    List<Map<String, Object>> works = new ArrayList<>();
    for (Map<String, Object> b : books) {
      if (Json.str(b, "author", "").equals(author)) {
        works.add(b);
      }
    }
    int offset = Math.max(0, StubServer.intParam(p, "offset", 0));
    List<Object> out = new ArrayList<>();
    for (Object o : page(works, offset, count(p))) {
      Map<String, Object> b = Json.obj(o);
      Map<String, Object> item = bookJson(b);
      item.put("word_count", Json.str(b, "wordSize", ""));
      item.put("sub_title", Json.str(b, "subTitle", ""));
      item.put("current_chapter", chapters(Json.num(b, "bid", 0)).size());
      out.add(item);
    }
    StubServer.sendJson(ex, StubServer.map("count", out.size(), "total", works.size(),
        "offset", offset + out.size(), "books", out));
  }

  private void albums(HttpExchange ex, Map<String, String> p) throws IOException {
    long bid = StubServer.longParam(p, "bid", -1);
    if (StubServer.intParam(p, "bookstore", BOOKSTORE_ID) == CmccStore.STORE_ID) {
      // a Cmcc store book's lists are that store's lists, which Activity_BookSet opens there
      Map<String, String> q = new HashMap<>(p);
      q.put("book", String.valueOf(bid));
      CmccStore.albums(ex, q);
      return;
    }
    List<Object> matching = new ArrayList<>();
    for (Object o : albums) {
      Map<String, Object> a = Json.obj(o);
      boolean holds = bid <= 0;
      for (Object id : Json.list(a.get("books"))) {
        holds |= id instanceof Number && ((Number) id).longValue() == bid;
      }
      if (holds) {
        matching.add(a);
      }
    }
    int offset = Math.max(0, StubServer.intParam(p, "offset", 0));
    List<Object> out = new ArrayList<>();
    for (Object o : page(matching, offset, count(p))) {
      Map<String, Object> a = Json.obj(o);
      out.add(StubServer.map("id", Json.num(a, "id", 0), "name", Json.str(a, "name", ""),
          "remarks", Json.str(a, "remarks", ""), "tags", Json.str(a, "tags", ""),
          "count", Json.list(a.get("books")).size(), "cover_url", FILES + Json.str(a, "cover", "")));
    }
    StubServer.sendJson(ex, StubServer.map("total", matching.size(), "offset", offset + out.size(), "albums", out));
  }

  private void query(HttpExchange ex, Map<String, String> p) throws IOException {
    List<Map<String, Object>> found = search(p.getOrDefault("key", ""), StubServer.intParam(p, "type", 3));
    int offset = Math.max(0, StubServer.intParam(p, "offset", 0));
    List<Object> out = new ArrayList<>();
    for (Object o : page(found, offset, count(p))) {
      out.add(bookJson(Json.obj(o)));
    }
    StubServer.sendJson(ex, StubServer.map("total", found.size(), "offset", offset + out.size(),
        "count", out.size(), "books", out));
  }

  private void banners(HttpExchange ex, Map<String, String> p) throws IOException {
    // Without banner_type every banner is listed; with it, those whose types include it.
    int type = StubServer.intParam(p, "banner_type", -1);
    List<Object> matching = new ArrayList<>();
    for (Object o : banners) {
      Map<String, Object> b = Json.obj(o);
      boolean fits = type < 0;
      for (Object t : Json.list(b.get("types"))) {
        fits |= t instanceof Number && ((Number) t).intValue() == type;
      }
      if (fits) {
        matching.add(b);
      }
    }
    int offset = Math.max(0, StubServer.intParam(p, "offset", 0));
    List<Object> out = new ArrayList<>();
    for (Object o : page(matching, offset, count(p))) {
      Map<String, Object> b = Json.obj(o);
      long bid = Json.num(b, "bid", 0);
      Map<String, Object> book = book(bid);
      String banner = FILES + Json.str(b, "banner", "");
      out.add(StubServer.map("bid", bid, "id", bid, "name", Json.str(b, "name", ""),
          "ad_url", Json.str(b, "ad_url", ""), "ad_type", Json.num(b, "ad_type", 1), "subType", 0,
          "banner_url", banner, "cover_url", book == null ? banner : FILES + Json.str(book, "cover", ""),
          "description", Json.str(b, "description", ""), "words", Json.str(b, "words", ""),
          "bookstore", BOOKSTORE_ID));
    }
    StubServer.sendJson(ex, StubServer.map("count", out.size(), "banners", out));
  }
}
