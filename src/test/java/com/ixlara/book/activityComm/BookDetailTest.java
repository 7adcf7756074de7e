package com.ixlara.book.activityComm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlara.book.AppTestSupport;
import com.ixlara.book.R;
import com.ixlara.book.utils.DeviceEnvironment;
import com.ixlara.book.utils.PluginManager;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.views.AlignedTextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** The book detail page of both stores (intro, catalogue, related, add to shelf, read, try-read). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookDetailTest {

  @BeforeClass
  public static void startServer() throws Exception {
    AppTestSupport.startServer();
  }

  @AfterClass
  public static void stopServer() {
    AppTestSupport.stopServer();
  }

  /** The shelf's entry whose file path holds this name, as the shelf lists it. */
  private static java.util.Map<String, Object> shelved(Bookshelf shelf, String name) {
    for (java.util.Map<String, Object> book : shelf.bookItems) {
      if (String.valueOf(book.get("file_fullname")).contains(name)) {
        return book;
      }
    }
    return null;
  }

  /** Bookshelf -> store tile -> BookStore. */
  private static Activity openStore(Bookshelf shelf) {
    shelf.getListView().performItemClick(null, 0, 0);
    return AppTestSupport.startNext();
  }

  /** The store's search (title bar) -> search by name -> the first result's detail page. */
  private static Ydx_BsBookDetail_v2 searchAndOpen(Activity store, String name) {
    store.findViewById(R.id.btn_return).performClick();
    Activity search = AppTestSupport.startNext();
    search.findViewById(R.id.search_by_name).performClick();
    ((EditText) search.findViewById(R.id.search_input)).setText(name);
    search.findViewById(R.id.search_button).performClick();
    Activity result = AppTestSupport.startNext();
    TextView title = AppTestSupport.findText(result.getWindow().getDecorView(), name);
    assertNotNull(name + " not found: " + AppTestSupport.shown(result), title);
    View row = title;
    while (!(row.getParent() instanceof ListView)) {
      row = (View) row.getParent();
    }
    row.performClick();
    return (Ydx_BsBookDetail_v2) AppTestSupport.startNext();
  }

  private static String intro(Activity detail) {
    AlignedTextView intro = AppTestSupport.find(detail.getWindow().getDecorView(), AlignedTextView.class);
    return intro == null ? null : String.valueOf(intro.getText());
  }

  /**
   * The activity the app asked for last. TextReader.startReader waits (20 ms steps) for a reader
   * still open to close before starting the new one, so the main looper's clock is let run first.
   */
  private static Intent nextStarted() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  private static String read(String path) throws Exception {
    return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
  }

  private static String bookDir(String rest) {
    return DeviceEnvironment.externalStoragePath + PluginManager.getInstance().hiddenReadPath + "/Books/" + rest;
  }

  /** Starts the reader the app asked for as the system would, and gives its first page's text; then closes it. */
  private static String readerPage(Intent intent) {
    ActivityController<TextReader> controller = Robolectric.buildActivity(TextReader.class, intent).setup();
    AppTestSupport.settle();
    // once the window is laid out the system gives the page view its drawing surface
    View page = controller.get().pageView;
    shadowOf((SurfaceView) page).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGB_565, page.getWidth(), page.getHeight());
    AppTestSupport.settle();
    String text = controller.get().pageView.getPageText();
    controller.pause().stop().destroy();
    AppTestSupport.settle();
    return text;
  }

  /** 目录 tapped to open the catalogue, then again to list it from the last chapter back. */
  private static void reverseCatalogue(Ydx_BsBookDetail_v2 detail) {
    for (int i = 0; i < 2; i++) {
      ((View) AppTestSupport.findText(detail.getWindow().getDecorView(), "目录").getParent()).performClick();
      AppTestSupport.settle();
    }
  }

  /** Taps the catalogue row at this position. */
  private static void tapChapter(Ydx_BsBookDetail_v2 detail, int position) {
    detail.chapterListView.performItemClick(null, position, position);
    AppTestSupport.settle();
  }

  @Test
  public void cmccBookFromStoreShowsDetailTriesReadsAndGoesOnShelf() throws Exception {
    Bookshelf shelf = (Bookshelf) AppTestSupport.openSdk();
    Activity store = openStore(shelf);
    ((View) AppTestSupport.findText(store.getWindow().getDecorView(), "长河落日").getParent()).performClick();
    Ydx_BsBookDetail_v2 detail = (Ydx_BsBookDetail_v2) AppTestSupport.startNext();

    // the server's author, publisher, chapter count, intro, chapter list and related books
    String shown = AppTestSupport.shown(detail).toString();
    for (String text : new String[] {"顾北", "示例文艺出版社", "历史", "第一卷 驿站 第一章 西风", "第二卷 京城 第四章 入城", "雾港来信"}) {
      assertTrue(text + " not in " + shown, shown.contains(text));
    }
    assertEquals("边塞小城里，一个驿卒见证了王朝最后的十年。", intro(detail));
    // laid out at its final text size: each character starts at least its own width after the one before
    AlignedTextView introView = AppTestSupport.find(detail.getWindow().getDecorView(), AlignedTextView.class);
    android.graphics.Paint paint = ReflectionHelpers.getField(introView, "paint");
    List<String> lines = ReflectionHelpers.getField(introView, "lines");
    List<float[]> positions = ReflectionHelpers.getField(introView, "linePositions");
    assertFalse(lines.isEmpty());
    for (int l = 0; l < lines.size(); l++) {
      for (int i = 1; i < lines.get(l).length(); i++) {
        float advance = positions.get(l)[2 * i] - positions.get(l)[2 * i - 2];
        assertTrue(lines.get(l) + " at " + i, advance >= paint.measureText(lines.get(l), i - 1, i) - 0.5f);
      }
    }

    // try-read: the first chapter is written as 0.ibe and the reader opened on it
    detail.findViewById(R.id.btn_read).performClick();
    AppTestSupport.settle();
    Intent reader = nextStarted();
    assertNotNull("reader not started", reader);
    assertEquals(TextReader.class.getName(), reader.getComponent().getClassName());
    String file = bookDir("OnlineA/长河落日/0.ibe");
    assertEquals(file, reader.getStringExtra("filename"));
    assertTrue(reader.getBooleanExtra("tryread", false));
    assertTrue(read(file), read(file).startsWith("第一章 西风\n风从戈壁那头吹来"));

    // add to shelf: the button turns to 继续阅读, which opens the shelf's book, and going back shows
    // the book on the shelf
    detail.findViewById(R.id.btn_shelf).performClick();
    AppTestSupport.settle();
    assertEquals("~添加成功~", ShadowToast.getTextOfLatestToast());
    assertEquals(View.GONE, detail.findViewById(R.id.btn_shelf).getVisibility());
    detail.findViewById(R.id.btn_read).performClick();
    reader = nextStarted();
    assertNotNull("reader not started", reader);
    assertEquals(file, reader.getStringExtra("filename"));
    assertTrue(reader.getLongExtra("uniqueid", -1) > 0);
    assertFalse(reader.getBooleanExtra("tryread", false));
    detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    store.finish();
    AppTestSupport.settle();
    assertTrue(AppTestSupport.shown(shelf).toString(), AppTestSupport.shown(shelf).toString().replace("\n", "").contains("长河落日"));
  }

  @Test
  public void publishBookFoundBySearchIsReadDecrypted() throws Exception {
    Bookshelf shelf = (Bookshelf) AppTestSupport.openSdk();
    Ydx_BsBookDetail_v2 detail = searchAndOpen(openStore(shelf), "山海小记");
    String shown = AppTestSupport.shown(detail).toString();
    // 山海小记 is in two book lists and its author wrote two books
    for (String text : new String[] {"林舟", "散文", "开放书城 / 演示出版社", "第一章 出发", "(免费)", "相关书单, 2", "同作者, 2"}) {
      assertTrue(text + " not in " + shown, shown.contains(text));
    }
    assertEquals("一路向东，走过山也看过海，记下路上遇见的人和风景。", intro(detail));

    // the second chapter from the catalogue: written as 1.ibe in plain text, the reader opened on it
    tapChapter(detail, 1);
    Intent reader = nextStarted();
    assertNotNull("reader not started", reader);
    String file = bookDir("OnlineC/演示出版社/山海小记/1.ibe");
    assertEquals(file, reader.getStringExtra("filename"));
    assertTrue(read(file), read(file).startsWith("第二章"));
    assertFalse(read(file), read(file).contains("\ufffd"));
    assertTrue(readerPage(reader).startsWith("第二章 山路\n"));
  }

  /** The 同作者 row lists the author's works from the open store, page by page. */
  @Test
  public void authorRowListsTheAuthorsWorks() throws Exception {
    Bookshelf shelf = (Bookshelf) AppTestSupport.openSdk();
    Ydx_BsBookDetail_v2 detail = searchAndOpen(openStore(shelf), "山海小记");
    detail.findViewById(R.id.layout_general_list).performClick();
    Activity works = AppTestSupport.startNext();
    assertEquals(Ydx_BsGeneralBooksList.class, works.getClass());
    String shown = AppTestSupport.shown(works).toString();
    assertTrue(shown, shown.contains("\"林舟\"的全部作品") && shown.contains("山海小记") && shown.contains("星河旅店"));
    ((com.ixlara.book.views.IndexChangeListener) works).onIndexChanged(2);
    AppTestSupport.settle();
    assertEquals("~没有更多数据~", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void feeChapterIsNotShownFromTheCatalogue() throws Exception {
    Bookshelf shelf = (Bookshelf) AppTestSupport.openSdk();
    Ydx_BsBookDetail_v2 detail = searchAndOpen(openStore(shelf), "山海小记");
    // 第四章 is a fee chapter: no text is fetched or written, the user is told to add the book first
    tapChapter(detail, 3);
    assertNull(nextStarted());
    assertEquals("本章不支持预览,请先加入书架", ShadowToast.getTextOfLatestToast());
    assertFalse(new File(bookDir("OnlineC/演示出版社/山海小记/3.ibe")).exists());
  }

  @Test
  public void catalogueLoadsPageByPageUntilTheLastChapter() throws Exception {
    Bookshelf shelf = (Bookshelf) AppTestSupport.openSdk();
    Ydx_BsBookDetail_v2 detail = searchAndOpen(openStore(shelf), "百日谈");
    // the catalogue scrolled to its end, where the footer offers the next page
    detail.chapterListView.setSelection(10);
    AppTestSupport.settle();
    TextView footer = AppTestSupport.findText(detail.getWindow().getDecorView(), "点击加载更多");
    assertNotNull(AppTestSupport.shown(detail).toString(), footer);
    assertEquals(10, detail.chapterListView.getWrappedAdapter().getCount());

    ((View) footer.getParent()).performClick();
    AppTestSupport.settle();
    assertEquals(13, detail.chapterListView.getWrappedAdapter().getCount());
    ((View) footer.getParent()).performClick();
    AppTestSupport.settle();
    assertEquals(13, detail.chapterListView.getWrappedAdapter().getCount());
    assertEquals("没有更多章节", footer.getText().toString());

    // a chapter of the second page is read from its own place in the book
    tapChapter(detail, 10);
    Intent reader = nextStarted();
    assertNotNull("reader not started", reader);
    String file = bookDir("OnlineC/演示文化/百日谈/10.ibe");
    assertEquals(file, reader.getStringExtra("filename"));
    assertTrue(read(file), read(file).startsWith("第十一章 归舟\n"));
  }

  @Test
  public void unknownBookShowsRetryAndOffersNothingToRead() throws Exception {
    Bookshelf shelf = (Bookshelf) AppTestSupport.openSdk();
    for (int store : new int[] {3, 1}) {
      shelf.openBookDetail(99999, "99999", "", store);
      Activity detail = AppTestSupport.startNext();
      assertTrue(AppTestSupport.shown(detail).toString(), AppTestSupport.shown(detail).contains("点击屏幕  重新加载"));
      detail.findViewById(R.id.btn_read).performClick();
      detail.findViewById(R.id.btn_shelf).performClick();
      AppTestSupport.settle();
      assertNull(nextStarted());
      detail.finish();
    }
  }

  @Test
  public void relatedBookOpensFromTheSameStoreInReadingOrder() throws Exception {
    Bookshelf shelf = (Bookshelf) AppTestSupport.openSdk();
    Ydx_BsBookDetail_v2 detail = searchAndOpen(openStore(shelf), "山海小记");
    reverseCatalogue(detail);
    // position 0 is the intro, 1 the "同类书籍推荐" header, 2 the first related book
    assertEquals("星河旅店", ((com.ixlara.book.bookstore.BookMeta.MBookSimpleInfo) detail.introListView.getItemAtPosition(2)).name);
    detail.introListView.performItemClick(null, 2, 2);
    AppTestSupport.settle();
    assertEquals("开在小行星带边上的一家旅店，住客来自银河各处。", intro(detail));
    String shown = AppTestSupport.shown(detail).toString();
    assertTrue(shown, shown.contains("开放书城 / 演示出版社") && !shown.contains("第一章 出发"));
    assertTrue(shown, shown.indexOf("第一章 开张") >= 0 && shown.indexOf("第一章 开张") < shown.indexOf("第二章 夜班"));
    tapChapter(detail, 0);
    Intent reader = nextStarted();
    assertNotNull("reader not started", reader);
    assertEquals(bookDir("OnlineC/演示出版社/星河旅店/0.ibe"), reader.getStringExtra("filename"));
    assertTrue(read(reader.getStringExtra("filename")).startsWith("第一章 开张\n"));
  }

  @Test
  public void reversedCatalogueReadsTheTappedChapter() throws Exception {
    Bookshelf shelf = (Bookshelf) AppTestSupport.openSdk();
    Ydx_BsBookDetail_v2 detail = searchAndOpen(openStore(shelf), "百日谈");
    reverseCatalogue(detail);
    String shown = AppTestSupport.shown(detail).toString();
    assertTrue(shown, shown.indexOf("第十三章 终章") >= 0 && shown.indexOf("第十三章 终章") < shown.indexOf("第十一章 归舟"));
    tapChapter(detail, 2);
    Intent reader = nextStarted();
    assertNotNull("reader not started", reader);
    String file = reader.getStringExtra("filename");
    assertEquals(bookDir("OnlineC/演示文化/百日谈/10.ibe"), file);
    assertTrue(read(file), read(file).startsWith("第十一章 归舟\n"));
    assertTrue(readerPage(reader).startsWith("第十一章 归舟\n"));
  }

  @Test
  public void serialBookGoesOnShelfAsSerialAndCompleteAsComplete() throws Exception {
    Bookshelf shelf = (Bookshelf) AppTestSupport.openSdk();
    // publish store (status "1" = 完本) then Cmcc store (status 完本/连载); none of their categories holds "连"
    Object[][] books = {{10004L, 3, "雨夜侦探", "连载", 5}, {10003L, 3, "青石巷", "完本", 4}, {20002L, 1, "雾港来信", "连载", 5}};
    for (Object[] b : books) {
      shelf.openBookDetail((Long) b[0], String.valueOf(b[0]), "", (Integer) b[1]);
      Ydx_BsBookDetail_v2 detail = (Ydx_BsBookDetail_v2) AppTestSupport.startNext();
      AppTestSupport.settle();
      assertEquals(b[2], detail.bookInfo.name);
      assertEquals(b[3], detail.bookInfo.status);
      detail.findViewById(R.id.btn_shelf).performClick();
      AppTestSupport.settle();
      assertEquals("~添加成功~", ShadowToast.getTextOfLatestToast());
      java.util.Map<String, Object> book = shelved(shelf, (String) b[2]);
      assertNotNull(b[2] + " not on shelf", book);
      assertEquals(b[2] + " " + book, b[4], book.get("file_type_raw"));
      assertEquals(b[3], book.get("status"));
      detail.finish();
    }
  }
}
