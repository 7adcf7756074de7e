/*
 * Stand-in for the real Cmcc store server (api.cmccstore.example:8081, BookstoreApi's host), for
 * tests and the start command only; not part of the app. Every answer is computed from the sample
 * catalogue in stubs/data/cmcc_store.json and the request (ids, paging, search keys).
 * Sign-in is a stand-in: only an account made through /cmcc/register can log in (accounts live in
 * memory until the JVM ends). Billing is a stand-in: no account has credit, so a fee chapter asks
 * for an order, an order always answers "balance too low" and the charge page never credits; only
 * a test's own call to markChapterPaid unlocks a chapter.
 */
package com.ixlara.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class CmccStore {
  public static final String HOST = "api.cmccstore.example";
  static final String BASE = "http://" + HOST + ":" + StubServer.API_PORT;
  /** Books of this store are bookstore / onlineType 1. */
  static final int STORE_ID = 1;

  private static final Set<String> paid = ConcurrentHashMap.newKeySet();
  /** phone -> password of the accounts made through register */
  private static final Map<String, String> accounts = new ConcurrentHashMap<>();
  /** session token -> phone */
  private static final Map<String, String> sessions = new ConcurrentHashMap<>();
  /** captcha token -> code */
  private static final Map<String, String> captchas = new ConcurrentHashMap<>();
  private static final SecureRandom random = new SecureRandom();

  private static volatile Map<String, Object> store = new LinkedHashMap<>();
  private static volatile List<Map<String, Object>> books = new ArrayList<>();

  private CmccStore() {
  }

  /** Loads the catalogue and routes BookstoreApi's host to this class (called by StubServer.start). */
  public static void register() {
    try {
      store = Json.obj(StubServer.readJson("cmcc_store.json"));
    } catch (IOException e) {
      throw new IllegalStateException("CmccStore: cannot read cmcc_store.json", e);
    }
    List<Map<String, Object>> list = new ArrayList<>();
    for (Object o : Json.list(store.get("books"))) {
      list.add(Json.obj(o));
    }
    books = list;
    StubServer.addHandler(HOST, "/cmcc/", CmccStore::handle);
  }

  /** Lets a test unlock one fee chapter; nothing else credits. */
  public static void markChapterPaid(long bookId, int chapterId) {
    paid.add(bookId + "/" + chapterId);
  }

  public static void clearPaidChapters() {
    paid.clear();
  }

  // ------------------------------------------------------------------ dispatch

  private static void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    Map<String, String> p = StubServer.params(ex);
    switch (path) {
      case "/cmcc/config": {
        Map<String, Object> config = Json.obj(store.get("config"));
        StubServer.sendJson(ex, StubServer.map("book", config.get("book"), "cdnUrl", BASE + "/cmcc/cdn",
            "showName", Json.str(config, "showName", "")));
        return;
      }
      case "/cmcc/synthesize":
        synthesize(ex, p);
        return;
      case "/cmcc/board":
        bookPage(ex, p, boardBooks(board(StubServer.intParam(p, "id", -1))));
        return;
      case "/cmcc/brand":
        bookPage(ex, p, boardBooks(board(StubServer.intParam(p, "id", -1))));
        return;
      case "/cmcc/groups": {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> b : promotionGroups()) {
          out.add(section(b, false));
        }
        StubServer.sendJson(ex, StubServer.map("sections", out));
        return;
      }
      case "/cmcc/group": {
        int id = StubServer.intParam(p, "id", -1);
        List<Map<String, Object>> groups = promotionGroups();
        // group 0 is the promotion running now: the first of the groups
        Map<String, Object> b = id == 0 && !groups.isEmpty() ? groups.get(0) : board(id);
        Map<String, Object> page = page(p, boardBooks(b));
        page.put("description", b == null ? "" : Json.str(b, "description", ""));
        StubServer.sendJson(ex, page);
        return;
      }
      case "/cmcc/categories":
        categories(ex, p);
        return;
      case "/cmcc/category": {
        long id = StubServer.longParam(p, "id", -1);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> b : books) {
          if (Json.num(b, "categoryId", 0) == id) {
            out.add(b);
          }
        }
        bookPage(ex, p, out);
        return;
      }
      case "/cmcc/author": {
        String name = p.getOrDefault("name", "");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> b : books) {
          if (Json.str(b, "author", "").equals(name)) {
            out.add(b);
          }
        }
        bookPage(ex, p, out);
        return;
      }
      case "/cmcc/search":
        search(ex, p);
        return;
      case "/cmcc/album":
        album(ex, p);
        return;
      case "/cmcc/albums":
        albums(ex, p);
        return;
      case "/cmcc/rankings": {
        StubServer.sendJson(ex, StubServer.map("rankings", store.get("rankings")));
        return;
      }
      case "/cmcc/ranking":
        bookPage(ex, p, ranking(StubServer.intParam(p, "type", 0), StubServer.intParam(p, "period", 5)));
        return;
      case "/cmcc/hot":
        hot(ex, p);
        return;
      case "/cmcc/rec": {
        List<Map<String, Object>> out = new ArrayList<>(books);
        out.sort(Comparator.comparingLong((Map<String, Object> b) -> Json.num(b, "clicks", 0)).reversed());
        bookPage(ex, p, out);
        return;
      }
      case "/cmcc/welfare": {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> b : books) {
          if (Json.bool(b, "welfare", false)) {
            out.add(bookJson(b));
          }
        }
        StubServer.sendJson(ex, StubServer.map("offset", out.size(), "books", out));
        return;
      }
      case "/cmcc/book/extra":
        bookExtra(ex, p);
        return;
      case "/cmcc/chapter_count":
        chapterCount(ex, p);
        return;
      case "/cmcc/book":
        bookDetail(ex, p);
        return;
      case "/cmcc/chapters":
        chapters(ex, p);
        return;
      case "/cmcc/chapter":
        StubServer.sendJson(ex, chapter(ex, StubServer.longParam(p, "id", -1), StubServer.intParam(p, "chapter", -1)));
        return;
      case "/cmcc/order":
        order(ex, p);
        return;
      case "/cmcc/login":
        login(ex, p);
        return;
      case "/cmcc/logout": {
        String token = cookie(ex, "cmcc_session");
        if (token != null) {
          sessions.remove(token);
        }
        ex.getResponseHeaders().add("Set-Cookie", "cmcc_session=; Path=/; Max-Age=0");
        ex.getResponseHeaders().add("Set-Cookie", "userPhone=; Path=/; Max-Age=0");
        StubServer.sendJson(ex, StubServer.map("code", 0));
        return;
      }
      case "/cmcc/smslogin":
        // No SMS gateway stands behind this server, so a one-key login never completes: the
        // client keeps polling until it gives up.
        StubServer.sendJson(ex, StubServer.map("code", 0, "msg", "等待短信"));
        return;
      case "/cmcc/register/captcha":
        captcha(ex, p);
        return;
      case "/cmcc/register/captcha.png": {
        String code = captchas.get(p.getOrDefault("token", ""));
        if (code == null) {
          StubServer.notFound(ex, path);
        } else {
          StubServer.send(ex, 200, "image/png", digitsPng(code));
        }
        return;
      }
      case "/cmcc/register":
        register(ex, p);
        return;
      case "/cmcc/charge/page":
        StubServer.sendJson(ex, StubServer.map("url", BASE + "/cmcc/charge?amount=" + StubServer.intParam(p, "amount", 0)));
        return;
      case "/cmcc/charge": {
        int amount = StubServer.intParam(p, "bt", StubServer.intParam(p, "amount", 0));
        String html = "<html><head><meta charset=\"utf-8\"><title>手机阅读充值</title></head><body>"
            + "<h3>充值 " + amount + " 元</h3><p>支付通道暂不可用：本次未扣款，余额未变。</p></body></html>";
        StubServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        return;
      }
      default:
        if (path.startsWith("/cmcc/cover/")) {
          cover(ex, path);
          return;
        }
        StubServer.notFound(ex, path);
    }
  }

  // ------------------------------------------------------------------ catalogue helpers

  private static List<Map<String, Object>> boards() {
    List<Map<String, Object>> out = new ArrayList<>();
    for (Object o : Json.list(store.get("boards"))) {
      out.add(Json.obj(o));
    }
    return out;
  }

  /** The promotion groups: the boards of channel -2. */
  private static List<Map<String, Object>> promotionGroups() {
    List<Map<String, Object>> out = new ArrayList<>();
    for (Map<String, Object> b : boards()) {
      if (Json.num(b, "channel", 0) == -2) {
        out.add(b);
      }
    }
    return out;
  }

  private static Map<String, Object> board(long id) {
    for (Map<String, Object> b : boards()) {
      if (Json.num(b, "id", -1) == id) {
        return b;
      }
    }
    return null;
  }

  static Map<String, Object> book(long id) {
    for (Map<String, Object> b : books) {
      if (Json.num(b, "id", -1) == id) {
        return b;
      }
    }
    return null;
  }

  private static List<Map<String, Object>> booksOf(List<Object> ids) {
    List<Map<String, Object>> out = new ArrayList<>();
    for (Object id : ids) {
      Map<String, Object> b = id instanceof Number ? book(((Number) id).longValue()) : null;
      if (b != null) {
        out.add(b);
      }
    }
    return out;
  }

  private static List<Map<String, Object>> boardBooks(Map<String, Object> board) {
    return board == null ? new ArrayList<>() : booksOf(Json.list(board.get("books")));
  }

  private static List<Map<String, Object>> chapterList(Map<String, Object> book) {
    List<Map<String, Object>> out = new ArrayList<>();
    for (Object o : Json.list(book.get("chapters"))) {
      out.add(Json.obj(o));
    }
    return out;
  }

  static String coverUrl(long id, boolean large) {
    return BASE + "/cmcc/cover/" + id + (large ? "_l.png" : "_s.png");
  }

  /** A book in the list format BookstoreApi parses (the common keys plus this store's extras). */
  static Map<String, Object> bookJson(Map<String, Object> b) {
    long id = Json.num(b, "id", -1);
    return StubServer.map("bid", id, "id", id, "bookstore", STORE_ID, "name", Json.str(b, "name", ""),
        "author", Json.str(b, "author", ""), "bigCoverLogo", coverUrl(id, true), "smallCoverLogo",
        coverUrl(id, false), "introduction", Json.str(b, "intro", ""),
        "status", Json.bool(b, "finished", false) ? "完本" : "连载", "click_count", Json.num(b, "clicks", 0),
        "category", Json.str(b, "category", ""), "tag", Json.str(b, "tag", ""),
        "word_count", Json.str(b, "words", ""), "rating", b.get("rating"),
        "chapter_count", chapterList(b).size(), "cp", Json.str(b, "publisher", ""),
        "state", chapterList(b).isEmpty() ? 0 : 1);
  }

  /** {total, offset (next), books} for offset/count paging. */
  private static Map<String, Object> page(Map<String, String> p, List<Map<String, Object>> all) {
    int offset = Math.max(0, StubServer.intParam(p, "offset", 0));
    int count = StubServer.intParam(p, "count", 10);
    if (count <= 0) {
      count = 10;
    }
    List<Object> out = new ArrayList<>();
    for (int i = offset; i < all.size() && out.size() < count; i++) {
      out.add(bookJson(all.get(i)));
    }
    return StubServer.map("total", all.size(), "offset", offset + out.size(), "books", out);
  }

  private static void bookPage(HttpExchange ex, Map<String, String> p, List<Map<String, Object>> all) throws IOException {
    StubServer.sendJson(ex, page(p, all));
  }

  /** {id, title, style, description, books[, groups: sections of the tabs of a grouped section]} */
  private static Map<String, Object> section(Map<String, Object> b, boolean withBooks) {
    Map<String, Object> s = StubServer.map("id", Json.num(b, "id", 0), "title", Json.str(b, "title", ""),
        "style", Json.num(b, "style", 0), "description", Json.str(b, "description", ""));
    if (withBooks) {
      List<Object> out = new ArrayList<>();
      long links = Json.num(b, "links", 0);
      for (Map<String, Object> book : boardBooks(b)) {
        Map<String, Object> item = bookJson(book);
        if (out.size() < links) {
          // the section's first "links" entries are image links (Navi_7, Navi_8's grid): bid
          // 2147483646 marks them, the cover is the picture, ratio its height/width
          item.put("bid", 2147483646L);
          item.put("ratio", 0.5);
        }
        out.add(item);
      }
      s.put("books", out);
    }
    List<Object> groups = new ArrayList<>();
    for (Object id : Json.list(b.get("groups"))) {
      Map<String, Object> g = id instanceof Number ? board(((Number) id).longValue()) : null;
      if (g != null) {
        groups.add(section(g, withBooks));
      }
    }
    if (!groups.isEmpty()) {
      // a grouped section (style 9, Navi_10): one tab per group
      s.put("groups", groups);
    }
    return s;
  }

  // ------------------------------------------------------------------ store pages

  /**
   * Sections of one screen: channel picks the screen, nav the tab (-1: the screen's first tab,
   * whose tab list is sent along); count caps the books per section.
   */
  private static void synthesize(HttpExchange ex, Map<String, String> p) throws IOException {
    int channel = StubServer.intParam(p, "channel", 1);
    long nav = StubServer.intParam(p, "nav", -1);
    boolean withBooks = StubServer.intParam(p, "boards", 0) == 0;
    int count = StubServer.intParam(p, "count", 10);
    List<Object> tabs = Json.list(Json.obj(store.get("tabs")).get(String.valueOf(channel)));
    Object categories = null;
    if (nav == -1 && !tabs.isEmpty()) {
      nav = Json.num(Json.obj(tabs.get(0)), "id", -1);
      categories = tabs;
    }
    List<Object> sections = new ArrayList<>();
    for (Map<String, Object> b : boards()) {
      if (Json.num(b, "channel", -9) == channel && (Json.num(b, "key", -1) == nav || (nav == -1 && tabs.isEmpty()))) {
        Map<String, Object> s = section(b, withBooks);
        List<Object> list = Json.list(s.get("books"));
        if (count > 0 && list.size() > count) {
          s.put("books", new ArrayList<>(list.subList(0, count)));
        }
        sections.add(s);
      }
    }
    Map<String, Object> out = StubServer.map("sections", sections);
    if (categories != null) {
      out.put("categories", categories);
    }
    StubServer.sendJson(ex, out);
  }

  private static void categories(HttpExchange ex, Map<String, String> p) throws IOException {
    Object groups = Json.obj(store.get("categories")).get(String.valueOf(StubServer.intParam(p, "store", 1)));
    StubServer.sendJson(ex, StubServer.map("categories", groups == null ? new ArrayList<>() : groups));
  }

  /** type 1 by name, 2 by author, 3 (and tags) name, author, category or tag. Paged by page/size. */
  private static void search(HttpExchange ex, Map<String, String> p) throws IOException {
    String key = p.getOrDefault("key", "").trim().toLowerCase(Locale.ROOT);
    int type = StubServer.intParam(p, "type", 3);
    List<Map<String, Object>> found = new ArrayList<>();
    if (!key.isEmpty()) {
      for (Map<String, Object> b : books) {
        boolean byName = Json.str(b, "name", "").toLowerCase(Locale.ROOT).contains(key);
        boolean byAuthor = Json.str(b, "author", "").toLowerCase(Locale.ROOT).contains(key);
        boolean other = Json.str(b, "category", "").equals(key) || Json.str(b, "tag", "").equals(key);
        if ((type == 1 && byName) || (type == 2 && byAuthor) || (type != 1 && type != 2 && (byName || byAuthor || other))) {
          found.add(b);
        }
      }
    }
    int size = Math.max(1, StubServer.intParam(p, "size", 10));
    int pageNo = Math.max(1, StubServer.intParam(p, "page", 1));
    List<Object> out = new ArrayList<>();
    for (int i = (pageNo - 1) * size; i < found.size() && out.size() < size; i++) {
      out.add(bookJson(found.get(i)));
    }
    StubServer.sendJson(ex, StubServer.map("total", found.size(), "books", out));
  }

  private static List<Map<String, Object>> albumList() {
    List<Map<String, Object>> out = new ArrayList<>();
    for (Object o : Json.list(store.get("albums"))) {
      out.add(Json.obj(o));
    }
    return out;
  }

  private static Map<String, Object> albumJson(Map<String, Object> a) {
    List<Object> ids = Json.list(a.get("books"));
    long first = ids.isEmpty() ? 0 : ((Number) ids.get(0)).longValue();
    return StubServer.map("id", Json.num(a, "id", 0), "name", Json.str(a, "name", ""),
        "remarks", Json.str(a, "remarks", ""), "tags", Json.str(a, "tags", ""), "count", ids.size(),
        "favorites", Json.num(a, "favorites", 0), "cover_url", coverUrl(first, false));
  }

  /** One book list: its header and a page of its books. */
  private static void album(HttpExchange ex, Map<String, String> p) throws IOException {
    long id = StubServer.longParam(p, "id", -1);
    for (Map<String, Object> a : albumList()) {
      if (Json.num(a, "id", -1) == id) {
        Map<String, Object> out = page(p, booksOf(Json.list(a.get("books"))));
        out.put("album", albumJson(a));
        StubServer.sendJson(ex, out);
        return;
      }
    }
    StubServer.sendJson(ex, StubServer.map("total", 0, "offset", 0, "books", new ArrayList<>()));
  }

  /** The ordinary book lists (book=0) or the lists that hold one book. */
  static void albums(HttpExchange ex, Map<String, String> p) throws IOException {
    long bookId = StubServer.longParam(p, "book", 0);
    List<Map<String, Object>> matching = new ArrayList<>();
    for (Map<String, Object> a : albumList()) {
      boolean holds = Json.list(a.get("books")).stream().anyMatch(o -> ((Number) o).longValue() == bookId);
      if (bookId == 0 ? !Json.bool(a, "privileged", false) : holds) {
        matching.add(a);
      }
    }
    int offset = Math.max(0, StubServer.intParam(p, "offset", 0));
    int count = Math.max(1, StubServer.intParam(p, "count", 10));
    List<Object> out = new ArrayList<>();
    for (int i = offset; i < matching.size() && out.size() < count; i++) {
      out.add(albumJson(matching.get(i)));
    }
    StubServer.sendJson(ex, StubServer.map("total", matching.size(), "offset", offset + out.size(), "albums", out));
  }

  /**
   * A ranking's order: 701 clicks, 702 rating, 703 length, 704 newest (highest id); the period
   * (5 total, 7 month, 3 week, 6 day, 2 new) keeps the top books whose click count it reaches.
   */
  private static List<Map<String, Object>> ranking(int type, int period) {
    List<Map<String, Object>> out = new ArrayList<>(books);
    Comparator<Map<String, Object>> order;
    switch (type) {
      case 702:
        order = Comparator.comparingDouble(b -> -((Number) b.getOrDefault("rating", 0)).doubleValue());
        break;
      case 703:
        order = Comparator.comparingDouble(b -> -Double.parseDouble(Json.str(b, "words", "0").replace("万", "")));
        break;
      case 704:
        order = Comparator.comparingLong(b -> -Json.num(b, "id", 0));
        break;
      default:
        order = Comparator.comparingLong(b -> -Json.num(b, "clicks", 0));
    }
    out.sort(order);
    int keep = Math.max(1, out.size() * Math.max(1, Math.min(period, 7)) / 7);
    return new ArrayList<>(out.subList(0, Math.min(keep, out.size())));
  }

  /** Hot tags (categories and tags by total clicks) or hot authors (by total clicks). */
  private static void hot(HttpExchange ex, Map<String, String> p) throws IOException {
    boolean authors = "author".equals(p.get("kind"));
    Map<String, Long> score = new LinkedHashMap<>();
    for (Map<String, Object> b : books) {
      long clicks = Json.num(b, "clicks", 0);
      if (authors) {
        score.merge(Json.str(b, "author", ""), clicks, Long::sum);
      } else {
        score.merge(Json.str(b, "category", ""), clicks, Long::sum);
        String tag = Json.str(b, "tag", "");
        if (!tag.isEmpty()) {
          score.merge(tag, clicks, Long::sum);
        }
      }
    }
    List<Map.Entry<String, Long>> entries = new ArrayList<>(score.entrySet());
    entries.sort(Map.Entry.<String, Long>comparingByValue().reversed());
    List<Object> items = new ArrayList<>();
    for (Map.Entry<String, Long> e : entries) {
      items.add(StubServer.map("key", e.getKey(), "value", String.valueOf(e.getValue()), "code", items.size()));
    }
    StubServer.sendJson(ex, StubServer.map("items", items));
  }

  /** Counts for the detail page: the author's books, the lists holding the book, its best ranking. */
  private static void bookExtra(HttpExchange ex, Map<String, String> p) throws IOException {
    if (StubServer.intParam(p, "store", 1) == 3) {
      publishExtra(ex, StubServer.longParam(p, "id", -1));
      return;
    }
    Map<String, Object> b = book(StubServer.longParam(p, "id", -1));
    if (b == null) {
      StubServer.sendJson(ex, StubServer.map("authorBooks", 0, "albums", 0, "ranking", "", "extra", ""));
      return;
    }
    long id = Json.num(b, "id", -1);
    int byAuthor = 0;
    for (Map<String, Object> o : books) {
      if (Json.str(o, "author", "").equals(Json.str(b, "author", ""))) {
        byAuthor++;
      }
    }
    int lists = 0;
    for (Map<String, Object> a : albumList()) {
      if (Json.list(a.get("books")).stream().anyMatch(o -> ((Number) o).longValue() == id)) {
        lists++;
      }
    }
    String best = "";
    int bestPos = Integer.MAX_VALUE;
    for (Object o : Json.list(store.get("rankings"))) {
      Map<String, Object> r = Json.obj(o);
      List<Map<String, Object>> list = ranking((int) Json.num(r, "type", 0), 5);
      int pos = list.indexOf(b);
      if (pos >= 0 && pos < bestPos && pos < 3) {
        bestPos = pos;
        best = Json.str(r, "name", "");
      }
    }
    StubServer.sendJson(ex, StubServer.map("authorBooks", byAuthor, "albums", lists, "ranking", best,
        "extra", Json.num(b, "clicks", 0) + "人在读"));
  }

  /** The same counts for a book of the open store (store=3): its books.json and albums.json. */
  private static void publishExtra(HttpExchange ex, long bid) throws IOException {
    List<Object> all = Json.list(Json.obj(StubServer.readJson("books.json")).get("books"));
    Map<String, Object> b = null;
    for (Object o : all) {
      if (Json.num(Json.obj(o), "bid", -1) == bid) {
        b = Json.obj(o);
      }
    }
    if (b == null) {
      StubServer.sendJson(ex, StubServer.map("authorBooks", 0, "albums", 0, "ranking", "", "extra", ""));
      return;
    }
    int byAuthor = 0;
    for (Object o : all) {
      if (Json.str(Json.obj(o), "author", "").equals(Json.str(b, "author", ""))) {
        byAuthor++;
      }
    }
    int lists = 0;
    for (Object o : Json.list(Json.obj(StubServer.readJson("albums.json")).get("albums"))) {
      if (Json.list(Json.obj(o).get("books")).stream().anyMatch(id -> ((Number) id).longValue() == bid)) {
        lists++;
      }
    }
    StubServer.sendJson(ex, StubServer.map("authorBooks", byAuthor, "albums", lists, "ranking", "",
        "extra", Json.num(b, "clickCount", 0) + "人在读"));
  }

  /** Chapter counts of shelf books: ydx ids from the open store's chapters.json, cmcc ids from here. */
  private static void chapterCount(HttpExchange ex, Map<String, String> p) throws IOException {
    List<Object> out = new ArrayList<>();
    Map<String, Object> ydxChapters = Json.obj(Json.obj(StubServer.readJson("chapters.json")).get("chapters"));
    for (String id : p.getOrDefault("ydx", "").split(",")) {
      if (!id.trim().isEmpty() && ydxChapters.containsKey(id.trim())) {
        out.add(StubServer.map("bid", Long.parseLong(id.trim()), "bookstore", 3, "chapter_count",
            Json.list(ydxChapters.get(id.trim())).size()));
      }
    }
    for (String id : p.getOrDefault("cmcc", "").split(",")) {
      try {
        Map<String, Object> b = book(Long.parseLong(id.trim()));
        if (b != null) {
          out.add(StubServer.map("bid", Json.num(b, "id", 0), "bookstore", STORE_ID, "chapter_count", chapterList(b).size()));
        }
      } catch (NumberFormatException e) {
        // not a number: no such book
      }
    }
    StubServer.sendJson(ex, StubServer.map("books", out));
  }

  private static void bookDetail(HttpExchange ex, Map<String, String> p) throws IOException {
    Map<String, Object> b = book(StubServer.longParam(p, "id", -1));
    if (b == null) {
      StubServer.notFound(ex, ex.getRequestURI().getPath());
      return;
    }
    Map<String, Object> json = bookJson(b);
    json.put("publisher", Json.str(b, "publisher", ""));
    json.put("format", "txt");
    json.put("price", Json.str(b, "price", ""));
    List<Object> related = new ArrayList<>();
    for (Map<String, Object> o : books) {
      if (o != b && (Json.str(o, "category", "").equals(Json.str(b, "category", ""))
          || Json.str(o, "author", "").equals(Json.str(b, "author", "")))) {
        related.add(bookJson(o));
      }
    }
    json.put("related", related);
    StubServer.sendJson(ex, StubServer.map("book", json));
  }

  /** One page (size chapters) of the catalogue, ascending (order 0) or descending (order 1). */
  private static void chapters(HttpExchange ex, Map<String, String> p) throws IOException {
    Map<String, Object> b = book(StubServer.longParam(p, "id", -1));
    if (b == null) {
      StubServer.notFound(ex, ex.getRequestURI().getPath());
      return;
    }
    List<Map<String, Object>> all = chapterList(b);
    int size = Math.max(1, StubServer.intParam(p, "size", 10));
    int pageNo = Math.max(1, StubServer.intParam(p, "page", 1));
    boolean desc = StubServer.intParam(p, "order", 0) == 1;
    long bookId = Json.num(b, "id", 0);
    List<Object> out = new ArrayList<>();
    for (int k = (pageNo - 1) * size; k < all.size() && out.size() < size; k++) {
      int i = desc ? all.size() - 1 - k : k;
      Map<String, Object> c = all.get(i);
      boolean fee = Json.bool(c, "fee", false);
      out.add(StubServer.map("name", Json.str(c, "title", ""), "id", i + 1, "url", "", "fee", fee, "index", i,
          "contentId", bookId + "_" + (i + 1), "parentName", Json.str(c, "volume", ""),
          "price", fee ? Json.str(b, "price", "") : ""));
    }
    StubServer.sendJson(ex, StubServer.map("totalCount", all.size(), "content", out));
  }

  // ------------------------------------------------------------------ account and billing

  private static String cookie(HttpExchange ex, String name) {
    List<String> headers = ex.getRequestHeaders().get("Cookie");
    if (headers == null) {
      return null;
    }
    for (String header : headers) {
      for (String part : header.split(";")) {
        int eq = part.indexOf('=');
        if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
          return part.substring(eq + 1).trim();
        }
      }
    }
    return null;
  }

  private static String loggedIn(HttpExchange ex) {
    String token = cookie(ex, "cmcc_session");
    return token == null ? null : sessions.get(token);
  }

  /**
   * code 0 text, 1 order needed (fee chapter not bought), 2 login needed; a free chapter or one
   * marked paid is sent in plain text.
   */
  private static Map<String, Object> chapter(HttpExchange ex, long bookId, int chapterId) {
    return chapterAs(loggedIn(ex), bookId, chapterId);
  }

  private static Map<String, Object> chapterAs(String phone, long bookId, int chapterId) {
    Map<String, Object> b = book(bookId);
    List<Map<String, Object>> all = b == null ? new ArrayList<>() : chapterList(b);
    if (chapterId < 1 || chapterId > all.size()) {
      return StubServer.map("code", 5, "msg", "章节不存在");
    }
    Map<String, Object> c = all.get(chapterId - 1);
    boolean fee = Json.bool(c, "fee", false);
    if (fee && !paid.contains(bookId + "/" + chapterId)) {
      if (phone == null) {
        return StubServer.map("code", 2, "msg", "请先登录");
      }
      return StubServer.map("code", 1, "msg", "本章为收费章节，订购后阅读", "price", priceOf(b),
          "btn1", "订购", "btn2", "取消");
    }
    return StubServer.map("code", 0, "name", Json.str(c, "title", ""), "content", Json.str(c, "text", ""),
        "free", !fee);
  }

  private static double priceOf(Map<String, Object> b) {
    String price = Json.str(b, "price", "").replaceAll("[^0-9.]", "");
    try {
      return price.isEmpty() ? 0 : Double.parseDouble(price.replaceAll("\\.$", ""));
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  /** Ordering needs a login; every account's balance is 0, so a fee chapter needs a recharge. */
  private static void order(HttpExchange ex, Map<String, String> p) throws IOException {
    long bookId = StubServer.longParam(p, "id", -1);
    int chapterId = StubServer.intParam(p, "chapter", -1);
    if (loggedIn(ex) == null) {
      StubServer.sendJson(ex, StubServer.map("code", 2, "msg", "请先登录"));
      return;
    }
    Map<String, Object> result = chapter(ex, bookId, chapterId);
    if (Json.num(result, "code", 0) == 1) {
      result = StubServer.map("code", 3, "msg", "余额不足，请先充值", "price", result.get("price"),
          "rechargeTip", "充值后即可订购", "btn1", "充值", "btn2", "取消");
    }
    StubServer.sendJson(ex, result);
  }

  /** Only accounts made through register log in; with a pending chapter its result rides along. */
  private static void login(HttpExchange ex, Map<String, String> p) throws IOException {
    String phone = p.getOrDefault("phone", "");
    String pwd = accounts.get(phone);
    if (pwd == null || !pwd.equals(p.getOrDefault("pwd", ""))) {
      StubServer.sendJson(ex, StubServer.map("code", -1, "msg", pwd == null ? "账号不存在" : "密码错误"));
      return;
    }
    String token = Long.toHexString(random.nextLong());
    sessions.put(token, phone);
    ex.getResponseHeaders().add("Set-Cookie", "cmcc_session=" + token + "; Path=/");
    ex.getResponseHeaders().add("Set-Cookie", "userPhone=" + phone + "; Path=/");
    Map<String, Object> out = StubServer.map("code", 0, "phone", phone);
    if (p.containsKey("id")) {
      // The pending chapter, as the new session sees it.
      out.put("chapter", chapterAs(phone, StubServer.longParam(p, "id", -1), StubServer.intParam(p, "chapter", -1)));
    }
    StubServer.sendJson(ex, out);
  }

  /** A new captcha (no token) or a new code for the same token. */
  private static void captcha(HttpExchange ex, Map<String, String> p) throws IOException {
    String token = p.getOrDefault("token", "");
    boolean fresh = token.isEmpty() || !captchas.containsKey(token);
    if (fresh) {
      token = Long.toHexString(random.nextLong());
    }
    String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
    captchas.put(token, code);
    Map<String, Object> out = StubServer.map("code", 0, "token", token, "captchaUrl",
        BASE + "/cmcc/register/captcha.png?token=" + token + "&v=" + Integer.toHexString(random.nextInt()));
    if (!fresh) {
      out.put("msg", "验证码已更新");
    }
    StubServer.sendJson(ex, out);
  }

  private static void register(HttpExchange ex, Map<String, String> p) throws IOException {
    String token = p.getOrDefault("token", "");
    String code = captchas.get(token);
    String phone = p.getOrDefault("phone", "").trim();
    String pwd = p.getOrDefault("pwd", "");
    String msg = null;
    if (code == null || !code.equals(p.getOrDefault("code", "").trim())) {
      msg = "验证码错误";
    } else if (!phone.matches("1\\d{10}")) {
      msg = "请输入11位手机号码";
    } else if (pwd.length() < 6) {
      msg = "密码至少6位";
    } else if (accounts.putIfAbsent(phone, pwd) != null) {
      msg = "该号码已注册";
    }
    if (msg != null) {
      StubServer.sendJson(ex, StubServer.map("code", 1, "msg", msg));
      return;
    }
    captchas.remove(token);
    StubServer.sendJson(ex, StubServer.map("code", 0));
  }

  // ------------------------------------------------------------------ images (plain placeholders)

  /** /cmcc/cover/<id>_l.png or _s.png: a solid colour picked from the id. */
  private static void cover(HttpExchange ex, String path) throws IOException {
    String name = path.substring("/cmcc/cover/".length());
    boolean large = name.endsWith("_l.png");
    if (!large && !name.endsWith("_s.png")) {
      StubServer.notFound(ex, path);
      return;
    }
    long id;
    try {
      id = Long.parseLong(name.substring(0, name.length() - 6));
    } catch (NumberFormatException e) {
      StubServer.notFound(ex, path);
      return;
    }
    int[] palette = {0x4F7CAC, 0xC0504D, 0x9BBB59, 0x8064A2, 0x4BACC6, 0xF79646};
    int w = large ? 150 : 75;
    int h = large ? 200 : 100;
    int[] pixels = new int[w * h];
    java.util.Arrays.fill(pixels, palette[(int) (Math.abs(id) % palette.length)]);
    StubServer.send(ex, 200, "image/png", png(w, h, pixels));
  }

  private static final String[] DIGITS = {
      "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
      "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

  /** The captcha: its digits drawn dark on light grey, 6 pixels per font dot. */
  static byte[] digitsPng(String code) throws IOException {
    int scale = 6;
    int w = (code.length() * 4 + 1) * scale;
    int h = 7 * scale;
    int[] pixels = new int[w * h];
    java.util.Arrays.fill(pixels, 0xE0E0E0);
    for (int d = 0; d < code.length(); d++) {
      String glyph = DIGITS[code.charAt(d) - '0'];
      for (int gy = 0; gy < 5; gy++) {
        for (int gx = 0; gx < 3; gx++) {
          if (glyph.charAt(gy * 3 + gx) == '1') {
            for (int y = 0; y < scale; y++) {
              for (int x = 0; x < scale; x++) {
                pixels[((gy + 1) * scale + y) * w + (d * 4 + 1 + gx) * scale + x] = 0x303030;
              }
            }
          }
        }
      }
    }
    return png(w, h, pixels);
  }

  /** A minimal RGB PNG encoder (one IDAT chunk). */
  static byte[] png(int w, int h, int[] rgb) throws IOException {
    ByteArrayOutputStream raw = new ByteArrayOutputStream();
    for (int y = 0; y < h; y++) {
      raw.write(0);
      for (int x = 0; x < w; x++) {
        int c = rgb[y * w + x];
        raw.write((c >> 16) & 0xFF);
        raw.write((c >> 8) & 0xFF);
        raw.write(c & 0xFF);
      }
    }
    Deflater deflater = new Deflater();
    deflater.setInput(raw.toByteArray());
    deflater.finish();
    ByteArrayOutputStream z = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    while (!deflater.finished()) {
      z.write(buf, 0, deflater.deflate(buf));
    }
    deflater.end();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
    ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
    writeInt(ihdr, w);
    writeInt(ihdr, h);
    ihdr.write(new byte[] {8, 2, 0, 0, 0});
    chunk(out, "IHDR", ihdr.toByteArray());
    chunk(out, "IDAT", z.toByteArray());
    chunk(out, "IEND", new byte[0]);
    return out.toByteArray();
  }

  private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
    writeInt(out, data.length);
    byte[] t = type.getBytes(StandardCharsets.US_ASCII);
    out.write(t);
    out.write(data);
    CRC32 crc = new CRC32();
    crc.update(t);
    crc.update(data);
    writeInt(out, (int) crc.getValue());
  }

  private static void writeInt(ByteArrayOutputStream out, int v) {
    out.write((v >>> 24) & 0xFF);
    out.write((v >>> 16) & 0xFF);
    out.write((v >>> 8) & 0xFF);
    out.write(v & 0xFF);
  }
}
