package com.ixlara.book.activityComm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ixlara.book.AppTestSupport;
import com.ixlara.book.R;
import com.ixlara.book.adapter.SortableListAdapter;
import com.ixlara.book.config.LocalBookData;
import com.ixlara.book.layout.DownloadRecord;
import com.ixlara.book.utils.DeviceEnvironment;
import com.ixlara.book.utils.PluginManager;
import com.ixlara.book.utils.ThemeResources;

import org.junit.After;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The reader, opened from the shelf, its pages, chapters, jump, bookmark and kept position. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {

  @BeforeClass
  public static void startServer() throws Exception {
    AppTestSupport.startServer();
  }

  @AfterClass
  public static void stopServer() {
    AppTestSupport.stopServer();
  }

  /** The reader a test opened; the system destroys it when the test's process ends. */
  private ActivityController<TextReader> opened;

  @After
  public void closeReader() {
    if (opened != null && !opened.get().isDestroyed()) {
      opened.pause().stop().destroy();
    }
  }

  @Before
  public void freshProcess() {
    if (ThemeResources.getInstance() != null) {
      PluginManager.getInstance().attach(RuntimeEnvironment.getApplication(), true);
      DeviceEnvironment.getInstance().registerMediaReceiver();
      PluginManager.destroy();
    }
    // a fresh install: no reading settings saved by an earlier test
    RuntimeEnvironment.getApplication().deleteFile("imreadconfig.json");
  }

  /** Opens the book's detail page the way the shelf does and taps "加入书架" there. */
  private static void addToShelf(Bookshelf shelf, long bid, int onlineType) {
    shelf.openBookDetail(bid, String.valueOf(bid), "", onlineType);
    Activity detail = AppTestSupport.startNext();
    detail.findViewById(R.id.btn_shelf).performClick();
    AppTestSupport.settle();
    detail.finish();
    AppTestSupport.settle();
  }

  private static int indexOf(Bookshelf shelf, String name) {
    for (int i = 0; i < shelf.bookItems.size(); i++) {
      if (name.equals(shelf.bookItems.get(i).get("file_name"))) {
        return i;
      }
    }
    throw new AssertionError(name + " not on the shelf " + shelf.bookItems);
  }

  /** Taps the book's tile on the shelf and starts the reader it asks for, as the system does. */
  private ActivityController<TextReader> openFromShelf(Bookshelf shelf, String name) {
    int pos = indexOf(shelf, name);
    shelf.getListView().performItemClick(null, pos, pos);
    AppTestSupport.settle();
    Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertNotNull("the shelf asked for no reader", next);
    assertEquals(TextReader.class.getName(), next.getComponent().getClassName());
    ActivityController<TextReader> controller = Robolectric.buildActivity(TextReader.class, next).setup();
    AppTestSupport.settle();
    // once the window is laid out the system gives the page view its drawing surface
    View page = controller.get().pageView;
    shadowOf((SurfaceView) page).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGB_565, page.getWidth(), page.getHeight());
    AppTestSupport.settle();
    opened = controller;
    return controller;
  }

  /** A tap on the page at the given fractions of its width and height. */
  private static void tap(TextReader reader, float fx, float fy) {
    View page = reader.pageView;
    float x = page.getWidth() * fx;
    float y = page.getHeight() * fy;
    long t = SystemClock.uptimeMillis();
    page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    AppTestSupport.settle();
  }

  private static void tapNext(TextReader reader) {
    tap(reader, 0.9f, 0.7f);
  }

  private static void tapPrev(TextReader reader) {
    tap(reader, 0.1f, 0.7f);
  }

  /** Taps the page's middle to bring up the menu grids and taps the item with this label. */
  private static void menu(TextReader reader, String label) {
    tap(reader, 0.5f, 0.5f);
    for (GridView grid : new GridView[] { reader.topMenu, reader.bottomMenu }) {
      assertEquals(View.VISIBLE, ((View) grid.getParent()).getVisibility());
      SortableListAdapter adapter = (SortableListAdapter) grid.getAdapter();
      for (int i = 0; i < adapter.getCount(); i++) {
        if (label.equals(adapter.getItemAt(i).content)) {
          grid.performItemClick(grid.getChildAt(i), i, i);
          AppTestSupport.settle();
          return;
        }
      }
    }
    throw new AssertionError(label + " not in the menu");
  }

  /** Leaves the reader with the back key, as the user does, and lets the system finish it. */
  private static void leave(ActivityController<TextReader> controller) {
    controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    AppTestSupport.settle();
    assertTrue(controller.get().isFinishing());
    controller.pause().stop().destroy();
    AppTestSupport.settle();
  }

  private static String page(TextReader reader) {
    return reader.pageView.getPageText();
  }

  @Test
  public void bookFromShelfPagesIntoNextChapterJumpsBookmarksAndKeepsItsPlace() throws Exception {
    Bookshelf shelf = (Bookshelf) AppTestSupport.openSdk();
    addToShelf(shelf, 20003, 1);
    ActivityController<TextReader> controller = openFromShelf(shelf, "向日葵小镇");
    TextReader reader = controller.get();

    // the first page holds the start of the chapter the detail page fetched
    assertTrue(page(reader), page(reader).startsWith("第一章 回乡\n"));
    assertTrue(page(reader), page(reader).contains("火车穿过一片向日葵田"));
    String first = page(reader);

    // a tap on the right turns to the next page of the same chapter, one on the left turns back
    tapNext(reader);
    assertFalse(page(reader).equals(first) || page(reader).startsWith("第"));
    String second = page(reader);
    tapPrev(reader);
    assertEquals(first, page(reader));
    tapNext(reader);
    assertEquals(second, page(reader));

    // paging on crosses into the next chapter, fetched from the server
    for (int i = 0; i < 10 && !page(reader).startsWith("第二章"); i++) {
      tapNext(reader);
    }
    assertTrue(page(reader), page(reader).startsWith("第二章 旧物\n") && page(reader).contains("第一位客人带来一台不会响的收音机"));

    // jump to 50%: the middle of the second of three chapters
    jumpTo(reader, "50");
    int offset = reader.pageView.getFirstLine().width;
    assertTrue(page(reader), offset > 100 && offset < 220 && !page(reader).startsWith("第"));
    String middle = page(reader);
    // a lone decimal point is no percentage: applying it leaves the page as it is
    jumpTo(reader, ".");
    assertEquals(middle, page(reader));

    // a bookmark here records chapter 1 at this offset
    menu(reader, "添加书签");
    assertEquals("已添加书签", ShadowToast.getTextOfLatestToast());
    long uniqueId = (Long) shelf.bookItems.get(indexOf(shelf, "向日葵小镇")).get("uniqueid");
    List<DownloadRecord> marks = LocalBookData.loadBookmarks(uniqueId);
    assertEquals(1, marks.size());
    assertEquals(1, marks.get(0).pageCount);
    assertEquals(offset, marks.get(0).retryCount);

    // leaving and opening the book again comes back to the same page
    leave(controller);
    reader = openFromShelf(shelf, "向日葵小镇").get();
    assertEquals(middle, page(reader));
  }

  /** Types a percentage into the jump dialog of the menu and applies it. */
  private static void jumpTo(TextReader reader, String percent) {
    menu(reader, "跳转");
    View jump = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    ((TextView) jump.findViewById(R.id.value_edit)).setText(percent);
    jump.findViewById(R.id.seekbar_next).performClick();
    AppTestSupport.settle();
  }

  @Test
  public void firstPageAndLastPageOfTheBookStayPut() throws Exception {
    Bookshelf shelf = (Bookshelf) AppTestSupport.openSdk();
    addToShelf(shelf, 20003, 1);
    TextReader reader = openFromShelf(shelf, "向日葵小镇").get();
    String first = page(reader);
    // before the first page comes the book's cover page, drawn from the shelf's record; it is the
    // first page there is
    tapPrev(reader);
    assertTrue(ReflectionHelpers.<Boolean>getField(reader.pageView, "mShowingCover"));
    tapPrev(reader);
    assertTrue(ReflectionHelpers.<Boolean>getField(reader.pageView, "mShowingCover"));
    tapNext(reader);
    assertFalse(ReflectionHelpers.<Boolean>getField(reader.pageView, "mShowingCover"));
    assertEquals(first, page(reader));

    // 100% is the last chapter's start; paging past its end says the (complete) book is over
    jumpTo(reader, "100");
    assertTrue(page(reader), page(reader).startsWith("第三章 车票\n"));
    for (int i = 0; i < 10 && !reader.pageView.isAtChapterEnd(); i++) {
      tapNext(reader);
    }
    String last = page(reader);
    tapNext(reader);
    assertEquals("~全书完~", ShadowToast.getTextOfLatestToast());
    assertEquals(last, page(reader));
  }

  @Test
  public void turningBackFromAChapterStartShowsThePreviousChaptersLastPage() throws Exception {
    Bookshelf shelf = (Bookshelf) AppTestSupport.openSdk();
    addToShelf(shelf, 20003, 1);
    TextReader reader = openFromShelf(shelf, "向日葵小镇").get();
    jumpTo(reader, "66.67");
    assertTrue(page(reader), page(reader).startsWith("第三章 车票\n"));
    tapPrev(reader);
    assertTrue(page(reader), !page(reader).startsWith("第") && reader.pageView.isAtChapterEnd());
    assertTrue(reader.getCurrentRecord(false).pageCount == 1);
  }

  @Test
  public void publishStoreBookIsDecryptedInEveryChapter() throws Exception {
    Bookshelf shelf = (Bookshelf) AppTestSupport.openSdk();
    addToShelf(shelf, 10003, 3);
    TextReader reader = openFromShelf(shelf, "青石巷").get();
    assertTrue(page(reader), page(reader).contains("巷口的槐树开花了"));
    // the next chapter comes encrypted from the publish store and is decoded with the book's key
    tapNext(reader);
    assertTrue(page(reader), page(reader).startsWith("夏\n") && page(reader).contains("午后的巷子最安静"));
    tapNext(reader);
    assertTrue(page(reader), page(reader).contains("秋天晒柿饼"));
  }

  @Test
  public void feeChapterAsksASignedOutReaderToLogInAndShowsNoText() throws Exception {
    Bookshelf shelf = (Bookshelf) AppTestSupport.openSdk();
    addToShelf(shelf, 20001, 1);
    TextReader reader = openFromShelf(shelf, "长河落日").get();
    tapNext(reader);
    assertTrue(page(reader), page(reader).startsWith("第二章 来客\n"));
    shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    tapNext(reader);
    Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertNotNull("no login asked for", login);
    assertEquals(Cmcc_Login.class.getName(), login.getComponent().getClassName());
    assertTrue(page(reader), page(reader).startsWith("第二章 来客\n"));
  }

  /** A finger drag across the page from fx0 to fx1 (fractions of its width), then the turn's animation. */
  private static void drag(TextReader reader, float fx0, float fx1) {
    View page = reader.pageView;
    float y = page.getHeight() * 0.6f;
    long t = SystemClock.uptimeMillis();
    page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, page.getWidth() * fx0, y, 0));
    for (int i = 1; i <= 5; i++) {
      float x = page.getWidth() * (fx0 + (fx1 - fx0) * i / 5);
      page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y, 0));
    }
    page.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, page.getWidth() * fx1, y, 0));
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    AppTestSupport.settle();
  }

  @Test
  public void dragTurnsPagesWithEveryFlipEffectAndScrollModeScrolls() throws Exception {
    Bookshelf shelf = (Bookshelf) AppTestSupport.openSdk();
    addToShelf(shelf, 20003, 1);
    TextReader reader = openFromShelf(shelf, "向日葵小镇").get();
    String first = page(reader);
    // the flip effects of the preferences panel: 0 slide, 1 curl, 2 cover
    for (int effect = 0; effect < 3; effect++) {
      reader.setParagraphIndent(effect);
      drag(reader, 0.9f, 0.2f);
      assertTrue("effect " + effect, !page(reader).equals(first) && !page(reader).startsWith("第"));
      drag(reader, 0.2f, 0.9f);
      assertEquals("effect " + effect, first, page(reader));
    }
    // read mode 1 scrolls line by line: a drag up by half the page moves the text on
    reader.setLineSpacing(1);
    View page = reader.pageView;
    long t = SystemClock.uptimeMillis();
    float x = page.getWidth() / 2f;
    page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, page.getHeight() * 0.8f, 0));
    for (int i = 1; i <= 5; i++) {
      page.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, MotionEvent.ACTION_MOVE, x, page.getHeight() * (0.8f - 0.1f * i), 0));
    }
    page.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, page.getHeight() * 0.3f, 0));
    AppTestSupport.settle();
    assertTrue(page(reader), reader.pageView.getFirstLine().width > 0);
  }

  private static int uiFlags(TextReader reader) {
    return reader.getWindow().getDecorView().getSystemUiVisibility();
  }

  private static boolean inGrid(GridView grid, String label) {
    SortableListAdapter adapter = (SortableListAdapter) grid.getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      if (label.equals(adapter.getItemAt(i).content)) {
        return true;
      }
    }
    return false;
  }

  @Test
  public void menuGridTogglesFullScreenAndItsEditModeMovesItemsBetweenTheGrids() throws Exception {
    Bookshelf shelf = (Bookshelf) AppTestSupport.openSdk();
    addToShelf(shelf, 20003, 1);
    TextReader reader = openFromShelf(shelf, "向日葵小镇").get();
    // full screen by default; the menu shows the status bar while it is up
    assertTrue((uiFlags(reader) & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
    menu(reader, "全屏");
    assertEquals(View.GONE, ((View) reader.topMenu.getParent()).getVisibility());
    assertEquals(0, uiFlags(reader) & View.SYSTEM_UI_FLAG_FULLSCREEN);
    menu(reader, "全屏");
    assertTrue((uiFlags(reader) & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);

    // "编辑": a tap on a bottom item moves it up into the top grid instead of running it
    tap(reader, 0.5f, 0.5f);
    reader.findViewById(R.id.edit_entry).performClick();
    int pos = 0;
    while (!"夜间".equals(((SortableListAdapter) reader.bottomMenu.getAdapter()).getItemAt(pos).content)) {
      pos++;
    }
    reader.bottomMenu.performItemClick(reader.bottomMenu.getChildAt(pos), pos, pos);
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    AppTestSupport.settle();
    assertTrue(inGrid(reader.topMenu, "夜间"));
    assertFalse(inGrid(reader.bottomMenu, "夜间"));
  }

  @Test
  public void jumpDialogChangesChapterAndReturnsToWhereTheReaderWas() throws Exception {
    Bookshelf shelf = (Bookshelf) AppTestSupport.openSdk();
    addToShelf(shelf, 20003, 1);
    TextReader reader = openFromShelf(shelf, "向日葵小镇").get();
    tapNext(reader);
    String before = page(reader);
    jumpTo(reader, "50");
    View jump = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    // the chapter buttons open the next and the previous chapter at their start
    jump.findViewById(R.id.nextchap_btn).performClick();
    AppTestSupport.settle();
    assertTrue(page(reader), page(reader).startsWith("第三章 车票\n"));
    jump.findViewById(R.id.prevchap_btn).performClick();
    AppTestSupport.settle();
    assertTrue(page(reader), page(reader).startsWith("第二章 旧物\n"));
    // and the return button goes back to the page the dialog was opened on
    jump.findViewById(R.id.seekbar_prev).performClick();
    AppTestSupport.settle();
    assertEquals(before, page(reader));
  }
}
