/*
 * Stand-in for the real servers (tests and the start command only; not part of the app). One
 * in-process HTTP server on 127.0.0.1 that answers the hosts the code names, computed from the
 * small catalogue in stubs/data/. The JVM reaches it through -Djdk.net.hosts.file=stubs/hosts.
 */
package com.ixlara.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hosts: api.bookstore.example:8081 (BookstoreClient, see BookstoreStub),
 * api.bookserver.example:8081 (ResourceListLoader, ReadLogUploader), sdkapi.bookapp.example:8081
 * (OnlineParamsLoader) and static.resserver.example:80 (files under stubs/data/files/, honouring a
 * byte Range with 206). Both ports run the same dispatcher, which picks the answer by the
 * request's Host header; handlers added with addHandler (e.g. the BookstoreApi paths, see
 * CmccStore) are tried first.
 */
public final class StubServer {
  public static final String BOOKSTORE_HOST = "api.bookstore.example";
  public static final String BOOKSERVER_HOST = "api.bookserver.example";
  public static final String SDKAPI_HOST = "sdkapi.bookapp.example";
  public static final String STATIC_HOST = "static.resserver.example";
  public static final int API_PORT = 8081;
  public static final int STATIC_PORT = 80;

  private static final class Route {
    final String host;
    final String prefix;
    final HttpHandler handler;

    Route(String host, String prefix, HttpHandler handler) {
      this.host = host;
      this.prefix = prefix;
      this.handler = handler;
    }
  }

  private static final List<Route> routes = new CopyOnWriteArrayList<>();
  private static HttpServer apiServer;
  private static HttpServer staticServer;
  private static ExecutorService pool;
  private static File dataDir;
  private static BookstoreStub bookstore;

  // bookserver state: download counts added through /resource/statistic, uploads received
  private static List<Object> resources;
  private static final Map<Long, Long> extraDownloads = Collections.synchronizedMap(new LinkedHashMap<>());
  private static final List<Map<String, String>> uploads = new CopyOnWriteArrayList<>();
  private static Map<String, Object> onlineParams;

  private StubServer() {
  }

  /**
   * Loads stubs/data (or the directory in system property stubs.data) and starts listening on
   * 127.0.0.1:8081 and, if it can be bound, 127.0.0.1:80. Calling it again while running does
   * nothing.
   */
  public static synchronized void start() throws IOException {
    if (apiServer != null) {
      return;
    }
    dataDir = findDataDir();
    bookstore = new BookstoreStub(dataDir);
    resources = Json.list(Json.obj(readJson("resources.json")).get("resources"));
    onlineParams = Json.obj(readJson("online_params.json"));
    extraDownloads.clear();
    uploads.clear();
    CmccStore.register();

    pool = Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "stub-server");
      t.setDaemon(true);
      return t;
    });
    HttpHandler dispatcher = StubServer::dispatch;
    try {
      apiServer = HttpServer.create(new InetSocketAddress("127.0.0.1", API_PORT), 0);
    } catch (IOException e) {
      pool.shutdownNow();
      pool = null;
      throw e;
    }
    apiServer.createContext("/", dispatcher);
    apiServer.setExecutor(pool);
    apiServer.start();
    try {
      staticServer = HttpServer.create(new InetSocketAddress("127.0.0.1", STATIC_PORT), 0);
      staticServer.createContext("/", dispatcher);
      staticServer.setExecutor(pool);
      staticServer.start();
    } catch (IOException e) {
      // Port 80 needs privileges; without it only the resource files (covers, fonts, themes)
      // are unreachable.
      staticServer = null;
      System.err.println("StubServer: cannot bind 127.0.0.1:" + STATIC_PORT + " (" + e + "); "
          + STATIC_HOST + " files are not served");
    }
  }

  public static synchronized void stop() {
    if (apiServer != null) {
      apiServer.stop(0);
      apiServer = null;
    }
    if (staticServer != null) {
      staticServer.stop(0);
      staticServer = null;
    }
    if (pool != null) {
      pool.shutdownNow();
      pool = null;
    }
  }

  public static synchronized boolean isRunning() {
    return apiServer != null;
  }

  /** True when port 80 (static.resserver.example) is being served. */
  public static synchronized boolean isStaticRunning() {
    return staticServer != null;
  }

  /**
   * Routes requests for host whose path starts with pathPrefix to h, ahead of the built-in
   * answers; the longest matching prefix wins, and adding the same host and prefix again replaces
   * the earlier handler. Handlers stay registered across stop() and start().
   */
  public static void addHandler(String host, String pathPrefix, HttpHandler h) {
    String key = host.toLowerCase(Locale.ROOT);
    for (Route r : routes) {
      if (r.host.equals(key) && r.prefix.equals(pathPrefix)) {
        routes.remove(r);
      }
    }
    routes.add(new Route(key, pathPrefix, h));
  }

  /** Lets a test unlock one fee chapter of a BookstoreClient book; nothing else credits. */
  public static void markChapterPaid(long bid, int cid) {
    BookstoreStub.markPaid(bid, cid);
  }

  /** Forgets every chapter marked paid. */
  public static void clearPaidChapters() {
    BookstoreStub.clearPaid();
  }

  /** The bodies of the read log and verify code uploads received so far (path, imei, data). */
  public static List<Map<String, String>> uploads() {
    return new ArrayList<>(uploads);
  }

  public static File dataDir() {
    return dataDir != null ? dataDir : findDataDir();
  }

  private static File findDataDir() {
    String configured = System.getProperty("stubs.data");
    File dir = configured != null ? new File(configured) : new File("stubs/data");
    if (!new File(dir, "books.json").isFile()) {
      throw new IllegalStateException("StubServer: no catalogue in " + dir.getAbsolutePath()
          + " (run from the project root or set -Dstubs.data=...)");
    }
    return dir;
  }

  static Object readJson(String name) throws IOException {
    return Json.parse(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
  }

  private static void dispatch(HttpExchange ex) throws IOException {
    try {
      String host = ex.getRequestHeaders().getFirst("Host");
      host = host == null ? "" : host.toLowerCase(Locale.ROOT);
      int colon = host.indexOf(':');
      if (colon >= 0) {
        host = host.substring(0, colon);
      }
      String path = ex.getRequestURI().getPath();
      Route best = null;
      for (Route r : routes) {
        if (r.host.equals(host) && path.startsWith(r.prefix)
            && (best == null || r.prefix.length() > best.prefix.length())) {
          best = r;
        }
      }
      if (best != null) {
        best.handler.handle(ex);
        return;
      }
      Map<String, String> params = params(ex);
      switch (host) {
        case BOOKSTORE_HOST:
          bookstore.handle(ex, path, params);
          break;
        case BOOKSERVER_HOST:
          bookserver(ex, path, params);
          break;
        case SDKAPI_HOST:
          sdkapi(ex, path, params);
          break;
        case STATIC_HOST:
          serveFile(ex, path);
          break;
        default:
          send(ex, 404, "text/plain; charset=utf-8", ("unknown host " + host).getBytes(StandardCharsets.UTF_8));
      }
    } catch (RuntimeException e) {
      send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
    } finally {
      ex.close();
    }
  }

  /** The query parameters, plus the form fields of a POST body (both UTF-8). */
  public static Map<String, String> params(HttpExchange ex) throws IOException {
    Map<String, String> params = new LinkedHashMap<>();
    parseForm(ex.getRequestURI().getRawQuery(), params);
    if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      try (InputStream in = ex.getRequestBody()) {
        in.transferTo(body);
      }
      parseForm(body.toString(StandardCharsets.ISO_8859_1), params);
    }
    return params;
  }

  private static void parseForm(String form, Map<String, String> into) {
    if (form == null || form.isEmpty()) {
      return;
    }
    for (String pair : form.split("&")) {
      if (pair.isEmpty()) {
        continue;
      }
      int eq = pair.indexOf('=');
      String name = eq < 0 ? pair : pair.substring(0, eq);
      String value = eq < 0 ? "" : pair.substring(eq + 1);
      into.put(decode(name), decode(value));
    }
  }

  private static String decode(String s) {
    try {
      // Raw (unencoded) non-ASCII text arrives as ISO-8859-1 chars; turn it back into bytes first.
      String utf8 = new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
      return URLDecoder.decode(s.chars().allMatch(c -> c < 128) ? s : utf8, StandardCharsets.UTF_8);
    } catch (IllegalArgumentException e) {
      return s;
    }
  }

  static int intParam(Map<String, String> params, String name, int fallback) {
    try {
      return Integer.parseInt(params.getOrDefault(name, "").trim());
    } catch (NumberFormatException e) {
      return fallback;
    }
  }

  static long longParam(Map<String, String> params, String name, long fallback) {
    try {
      return Long.parseLong(params.getOrDefault(name, "").trim());
    } catch (NumberFormatException e) {
      return fallback;
    }
  }

  public static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", contentType);
    boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
    ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
    if (!head && body.length > 0) {
      try (OutputStream out = ex.getResponseBody()) {
        out.write(body);
      }
    }
  }

  public static void sendJson(HttpExchange ex, Object value) throws IOException {
    send(ex, 200, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
  }

  static Map<String, Object> map(Object... keyValues) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int i = 0; i + 1 < keyValues.length; i += 2) {
      m.put((String) keyValues[i], keyValues[i + 1]);
    }
    return m;
  }

  static void notFound(HttpExchange ex, String path) throws IOException {
    send(ex, 404, "application/json; charset=utf-8",
        Json.write(map("success", false, "msg", "unknown path " + path)).getBytes(StandardCharsets.UTF_8));
  }

  // ---- api.bookserver.example: ResourceListLoader and ReadLogUploader ----

  private static void bookserver(HttpExchange ex, String path, Map<String, String> p) throws IOException {
    switch (path) {
      case "/appres/queryResList.json": {
        // typeid 2 = fonts, 3 = themes; page counts from 0; an empty list ends the paging.
        int type = intParam(p, "typeid", -1);
        int page = Math.max(0, intParam(p, "page", 0));
        int size = intParam(p, "pagesize", 20);
        size = size <= 0 ? 20 : size;
        List<Object> matching = new ArrayList<>();
        for (Object o : resources) {
          if (Json.num(Json.obj(o), "resType", -1) == type) {
            matching.add(o);
          }
        }
        List<Object> out = new ArrayList<>();
        for (int i = page * size; i < matching.size() && i < (page + 1) * size; i++) {
          out.add(resourceJson(Json.obj(matching.get(i))));
        }
        sendJson(ex, map("total", matching.size(), "appResList", out));
        break;
      }
      case "/resource/statistic": {
        long id = longParam(p, "resource_id", -1);
        boolean known = false;
        for (Object o : resources) {
          known |= Json.num(Json.obj(o), "id", -2) == id;
        }
        if (known) {
          extraDownloads.merge(id, 1L, Long::sum);
        }
        sendJson(ex, map("success", known));
        break;
      }
      case "/client_books/batch_read_log":
        // ReadLogUploader clears its click table when status is 0.
        if (p.containsKey("data")) {
          uploads.add(Map.of("path", path, "imei", p.getOrDefault("imei", ""), "data", p.get("data")));
          sendJson(ex, map("status", 0));
        } else {
          sendJson(ex, map("status", 1, "msg", "no data"));
        }
        break;
      case "/log/cmcc_vcode":
        if (p.containsKey("data")) {
          uploads.add(Map.of("path", path, "data", p.get("data")));
        }
        sendJson(ex, map("success", p.containsKey("data")));
        break;
      case "/book/offline":
        sendJson(ex, map("success", bookstore.book(longParam(p, "bid", -1)) != null));
        break;
      case "/client_books/query_keyword":
        sendJson(ex, map("success", true, "count", bookstore.search(p.getOrDefault("keyword", ""), 3).size()));
        break;
      default:
        notFound(ex, path);
    }
  }

  private static Map<String, Object> resourceJson(Map<String, Object> r) {
    String base = "http://" + STATIC_HOST + "/res-web";
    String url = Json.str(r, "resUrl", "");
    long id = Json.num(r, "id", 0);
    Map<String, Object> m = map(
        "id", id,
        "resType", Json.num(r, "resType", 0),
        "downloadCount", Json.num(r, "downloadCount", 0) + extraDownloads.getOrDefault(id, 0L),
        "resName", Json.str(r, "resName", ""),
        "resUrl", url,
        "resFileSize", new File(dataDir, "files/res-web" + url).length(),
        "resUrlOutter", base + url,
        "hdResUrl", "",
        "ownerNickname", Json.str(r, "ownerNickname", ""),
        "mobileThumbnailUrl", Json.str(r, "thumb", ""),
        "origThumbnailUrl", Json.str(r, "bigThumb", ""),
        "gmtCreate", Json.num(r, "gmtCreate", 0));
    if (r.containsKey("themeFontColor")) {
      m.put("themeFontColor", Json.str(r, "themeFontColor", "0"));
    }
    return m;
  }

  // ---- sdkapi.bookapp.example: OnlineParamsLoader ----

  private static void sdkapi(HttpExchange ex, String path, Map<String, String> p) throws IOException {
    if (!path.equals("/client_books/online_parameters")) {
      notFound(ex, path);
      return;
    }
    // A client already at the current version gets {} and keeps what it has.
    long version = Json.num(onlineParams, "update_version", 1);
    if (longParam(p, "update_version", 0) >= version) {
      sendJson(ex, map());
      return;
    }
    Map<String, Object> out = map("update_version", version);
    for (Map.Entry<String, Object> e : Json.obj(onlineParams.get("params")).entrySet()) {
      out.put(e.getKey(), map("parameter_value", String.valueOf(e.getValue())));
    }
    sendJson(ex, out);
  }

  // ---- static.resserver.example: files ----

  private static void serveFile(HttpExchange ex, String path) throws IOException {
    File root = new File(dataDir, "files").getCanonicalFile();
    File file = new File(root, path).getCanonicalFile();
    if (!file.toPath().startsWith(root.toPath()) || !file.isFile()) {
      send(ex, 404, "text/plain; charset=utf-8", ("no file " + path).getBytes(StandardCharsets.UTF_8));
      return;
    }
    String name = file.getName().toLowerCase(Locale.ROOT);
    String type = name.endsWith(".png") ? "image/png"
        : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
        : name.endsWith(".ttf") ? "font/ttf"
        : "application/octet-stream";
    byte[] body = Files.readAllBytes(file.toPath());
    // one byte range ("bytes=N-" or "bytes=N-M", as a resumed download asks): 206 with that part,
    // 416 when it starts past the end
    String range = ex.getRequestHeaders().getFirst("Range");
    // Any other form, such as a suffix range "bytes=-500" or a list of several ranges, does not
    // match this pattern. It gets the whole file with 200, which HTTP allows, since a server may
    // ignore Range.
    if (range != null && range.trim().matches("bytes=\\d{1,18}-\\d{0,18}")) {
      String[] ends = range.trim().substring("bytes=".length()).split("-", -1);
      long from = Long.parseLong(ends[0]);
      long to = ends[1].isEmpty() ? body.length - 1 : Math.min(Long.parseLong(ends[1]), body.length - 1);
      if (from >= body.length || from > to) {
        ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
        send(ex, 416, type, new byte[0]);
      } else {
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        send(ex, 206, type, Arrays.copyOfRange(body, (int) from, (int) to + 1));
      }
      return;
    }
    ex.getResponseHeaders().set("Accept-Ranges", "bytes");
    send(ex, 200, type, body);
  }
}
