package com.ixlara.book.activityComm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixlara.book.AppTestSupport;
import com.ixlara.book.R;
import com.ixlara.book.bookstore.BookMeta.MBookSimpleInfo;
import com.ixlara.book.config.AnimConfig;
import com.ixlara.book.config.LocalBookData;
import com.ixlara.book.config.NoticeConfig;
import com.ixlara.book.config.RemoteConfig;
import com.ixlara.book.file.FileUtils;
import com.ixlara.book.layout.ChapterDownloader;
import com.ixlara.book.model.ChapterInfo;
import com.ixlara.book.utils.DeviceEnvironment;
import com.ixlara.book.utils.PluginManager;
import com.ixlara.book.utils.ThemeResources;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The bookshelf, its long-press menu, banner, welfare tile and the background sync. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookshelfTest {

  @BeforeClass
  public static void startServer() throws Exception {
    AppTestSupport.startServer();
  }

  @AfterClass
  public static void stopServer() {
    AppTestSupport.stopServer();
  }

  /** Opens the book's detail page the way the shelf's menu does and taps "加入书架" there. */
  private static void addToShelf(Bookshelf shelf, long bid) {
    shelf.openBookDetail(bid, String.valueOf(bid), "", 3);
    Activity detail = AppTestSupport.startNext();
    View button = detail.findViewById(R.id.btn_shelf);
    assertEquals(View.VISIBLE, button.getVisibility());
    button.performClick();
    AppTestSupport.settle();
    detail.finish();
    AppTestSupport.settle();
  }

  /**
   * Saves a serial (file type 5) of the publish store as Ydx_BsBookDetail_v2.addBookToShelf does,
   * at the time the book had chapterCount chapters. (The stand-in's categories hold no "连", so its
   * detail page files every book as type 4.)
   */
  private static void saveSerial(long bid, String name, int chapterCount) {
    String file = ChapterDownloader.writeFile(DeviceEnvironment.externalStoragePath
        + PluginManager.getInstance().hiddenReadPath + "/Books/OnlineC/" + name + "/0.ibe", new StringBuilder("第一章"));
    saveOnlineBook(5, file, bid, name, chapterCount);
    Bookshelf.getInstance().loadShelfByType(Integer.MAX_VALUE);
  }

  /** Saves a publish-store book of the given file type and path as a new record. */
  private static void saveOnlineBook(int type, String file, long bid, String name, int chapterCount) {
    ChapterInfo chapterInfo = new ChapterInfo();
    chapterInfo.lastIndex = Integer.MAX_VALUE;
    chapterInfo.index = type;
    chapterInfo.title = file;
    chapterInfo.firstIndex = 3;
    chapterInfo.path = "在线阅读";
    MBookSimpleInfo info = new MBookSimpleInfo();
    info.name = name;
    info.bookId = bid;
    info.extId = bid;
    info.onlineType = 3;
    info.chapterCount = chapterCount;
    info.coverUrl = "";
    assertEquals(-10L, LocalBookData.saveBookRecord(-1, chapterInfo, info)[0]);
  }

  private static int indexOf(Bookshelf shelf, String name) {
    for (int i = 0; i < shelf.bookItems.size(); i++) {
      if (name.equals(shelf.bookItems.get(i).get("file_name"))) {
        return i;
      }
    }
    return -1;
  }

  /** The texts shown, with the tiles' vertical titles read as one line. */
  private static String shownOn(Activity activity) {
    return AppTestSupport.shown(activity).toString().replace("\n", "");
  }

  private static void chooseFromMenu(String option) {
    Dialog menu = ShadowDialog.getLatestDialog();
    assertNotNull("no menu shown", menu);
    TextView entry = AppTestSupport.findText(menu.getWindow().getDecorView(), option);
    assertNotNull(option + " not in the menu", entry);
    entry.performClick();
    AppTestSupport.settle();
  }

  @Test
  public void bookAddedFromDetailIsShownOpensInReaderAndStoreTileOpensStore() throws Exception {
    Bookshelf shelf = (Bookshelf) AppTestSupport.openSdk();
    addToShelf(shelf, 10002);

    int pos = indexOf(shelf, "星河旅店");
    assertTrue(String.valueOf(shelf.bookItems), pos > 0);
    assertTrue(shownOn(shelf), shownOn(shelf).contains("星河旅店"));

    // the book tile asks for the reader with the book's file
    shelf.getListView().performItemClick(null, pos, pos);
    AppTestSupport.settle();
    Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertNotNull(reader);
    assertEquals(TextReader.class.getName(), reader.getComponent().getClassName());
    assertEquals(shelf.bookItems.get(pos).get("file_fullname"), reader.getStringExtra("filename"));

    // the store tile (first on the shelf) opens the store
    shelf.getListView().performItemClick(null, 0, 0);
    Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(BookStore.class.getName(), store.getComponent().getClassName());
  }

  private static void longPress(Bookshelf shelf, int pos) {
    shelf.getListView().getOnItemLongClickListener().onItemLongClick(shelf.getListView(), null, pos, pos);
    AppTestSupport.settle();
  }

  @Test
  public void longPressMenuPinsUnpinsAndDeletes() throws Exception {
    Bookshelf shelf = (Bookshelf) AppTestSupport.openSdk();
    addToShelf(shelf, 10001);
    addToShelf(shelf, 10003);
    assertEquals(3, shelf.bookItems.size());
    String second = (String) shelf.bookItems.get(2).get("file_name");

    longPress(shelf, 2);
    chooseFromMenu("置顶");
    // pinned (read back from book.db): it now sits right after the store tile
    assertEquals(1, indexOf(shelf, second));
    assertEquals(1, shelf.bookItems.get(1).get("top"));

    longPress(shelf, 1);
    chooseFromMenu("取消置顶");
    shelf.reloadShelf();
    assertEquals(2, indexOf(shelf, second));
    assertEquals(0, shelf.bookItems.get(2).get("top"));

    // delete the reading record: gone from the shelf and from book.db
    int pos = indexOf(shelf, "青石巷");
    File file = new File((String) shelf.bookItems.get(pos).get("file_fullname"));
    assertTrue(file.exists());
    longPress(shelf, pos);
    chooseFromMenu("删除");
    // "同时删除书籍源文件" ticked: the downloaded chapters go too
    Dialog confirm = ShadowDialog.getLatestDialog();
    AppTestSupport.find(confirm.getWindow().getDecorView(), CheckBox.class).setChecked(true);
    chooseFromMenu("确定");
    assertFalse(file.exists());
    assertEquals(-1, indexOf(shelf, "青石巷"));
    shelf.reloadShelf();
    assertEquals(-1, indexOf(shelf, "青石巷"));
    assertTrue(indexOf(shelf, "山海小记") > 0);

    // detail opens the book's detail page
    longPress(shelf, indexOf(shelf, "山海小记"));
    chooseFromMenu("书籍详情");
    Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Ydx_BsBookDetail_v2.class.getName(), detail.getComponent().getClassName());
    MBookSimpleInfo info = detail.getParcelableExtra("bookinfo");
    assertEquals(10001, info.bookId);
  }

  @Test
  public void checkForNewChaptersMarksTheSerialAndOpeningClearsTheMark() throws Exception {
    Bookshelf shelf = (Bookshelf) AppTestSupport.openSdk();
    // saved when the serial had one chapter; the server now has more
    saveSerial(10002, "星河旅店", 1);
    int pos = indexOf(shelf, "星河旅店");
    Map<String, Object> book = shelf.bookItems.get(pos);

    longPress(shelf, pos);
    chooseFromMenu("检查更新");
    assertEquals(true, book.get("havenew"));
    assertTrue((Integer) book.get("charptercount") > 1);
    View tile = shelf.getListView().getChildAt(pos);
    assertEquals(View.VISIBLE, tile.findViewById(R.id.new_content_mark).getVisibility());
    shelf.reloadShelf();
    pos = indexOf(shelf, "星河旅店");
    assertEquals(true, shelf.bookItems.get(pos).get("havenew"));

    // opening the serial clears the mark, in book.db too
    shelf.getListView().performItemClick(null, pos, pos);
    shelf.reloadShelf();
    assertEquals(false, shelf.bookItems.get(indexOf(shelf, "星河旅店")).get("havenew"));
  }

  @Test
  public void backgroundSyncMarksSerialsWithNewChaptersOnItsNextRound() throws Exception {
    Bookshelf shelf = (Bookshelf) AppTestSupport.openSdk();
    saveSerial(10004, "雨夜侦探", 1);
    assertEquals(false, shelf.bookItems.get(indexOf(shelf, "雨夜侦探")).get("havenew"));

    // the sync started on the first resume checks the serials again after checkBookUpdateInterval
    ShadowLooper.idleMainLooper(RemoteConfig.checkBookUpdateInterval + 1, TimeUnit.MINUTES);
    AppTestSupport.settle();
    assertEquals(true, shelf.bookItems.get(indexOf(shelf, "雨夜侦探")).get("havenew"));
    shelf.reloadShelf();
    assertEquals(true, shelf.bookItems.get(indexOf(shelf, "雨夜侦探")).get("havenew"));
  }

  @Test
  public void welfareTileShowsCoversUntilTheStoreIsVisitedAndBannerShowsNotice() throws Exception {
    Bookshelf shelf = (Bookshelf) AppTestSupport.openSdk();
    assertTrue(shelf.coverUrls != null && shelf.coverUrls.size() > 0);
    View tile = shelf.getListView().getChildAt(0);
    assertEquals(View.VISIBLE, tile.findViewById(R.id.book_item_icon1).getVisibility());
    assertEquals(View.VISIBLE, tile.findViewById(R.id.welfare_new).getVisibility());

    shelf.getListView().performItemClick(null, 0, 0);
    AppTestSupport.settle();
    assertEquals(BookStore.class.getName(),
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    tile = shelf.getListView().getChildAt(0);
    assertEquals(View.GONE, tile.findViewById(R.id.welfare_new).getVisibility());

    // the notice from the server's online parameters is on the pull-down banner
    assertTrue(shelf.subtitleView.getText(), shelf.subtitleView.getText().contains("欢迎使用演示书城"));
    // its "more" link opens what the notice names
    AppTestSupport.findText(shelf.getWindow().getDecorView(), "换换皮肤 换种心情").performClick();
    assertEquals(ExtraReader.class.getName(),
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void bookWhoseFileIsGoneOffersToRemoveItsRecord() throws Exception {
    Bookshelf shelf = (Bookshelf) AppTestSupport.openSdk();
    saveSerial(10002, "星河旅店", 1);
    int pos = indexOf(shelf, "星河旅店");
    File file = new File((String) shelf.bookItems.get(pos).get("file_fullname"));
    FileUtils.deleteDirectory(file.getParent());

    shelf.getListView().performItemClick(null, pos, pos);
    AppTestSupport.settle();
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    chooseFromMenu("确定");
    assertEquals(-1, indexOf(shelf, "星河旅店"));
    shelf.reloadShelf();
    assertEquals(-1, indexOf(shelf, "星河旅店"));
  }

  @Test
  public void atMostFiveBooksArePinned() throws Exception {
    Bookshelf shelf = (Bookshelf) AppTestSupport.openSdk();
    for (int i = 1; i <= 6; i++) {
      saveSerial(20000 + i, "示例书" + i, 1);
    }
    for (int i = 1; i <= 5; i++) {
      longPress(shelf, indexOf(shelf, "示例书" + i));
      chooseFromMenu("置顶");
      assertEquals(1, shelf.bookItems.get(indexOf(shelf, "示例书" + i)).get("top"));
    }
    int sixth = indexOf(shelf, "示例书6");
    assertEquals(6, sixth);
    longPress(shelf, sixth);
    chooseFromMenu("置顶");
    assertEquals("您最多可以置顶5本书", ShadowToast.getTextOfLatestToast());
    shelf.reloadShelf();
    assertEquals(0, shelf.bookItems.get(indexOf(shelf, "示例书6")).get("top"));
  }

  /** Epubs of one name from two publishers (type 3, filed by their whole path) are two books. */
  @Test
  public void epubsOfOneNameFromTwoPublishersAreTwoBooks() throws Exception {
    AppTestSupport.openSdk();
    long[] ids = new long[2];
    for (int i = 0; i < 2; i++) {
      String file = Ydx_BsBookDetail_v2.buildBookFilePath(3, "epub", "江南", i == 0 ? "甲社" : "乙社");
      saveOnlineBook(3, file, 20001 + i, "江南", 1);
      ids[i] = LocalBookData.queryBookId(file, 3, null);
    }
    assertTrue(ids[0] > 0 && ids[1] > 0 && ids[0] != ids[1]);
  }

  @Test
  public void savedSortOrdersBooksByNameAfterThePinnedOnes() throws Exception {
    Bookshelf shelf = (Bookshelf) AppTestSupport.openSdk();
    saveSerial(10004, "雨夜侦探", 1);
    saveSerial(10001, "山海小记", 1);
    saveSerial(10003, "青石巷", 1);
    saveSerial(10002, "星河旅店", 1);
    // the sort kept in imreadconfig.json's system section: by name (2), ascending
    int sortType = AnimConfig.bookSortType;
    boolean ascend = AnimConfig.bookAscend;
    try {
      AnimConfig.bookSortType = 2;
      AnimConfig.bookAscend = true;
      shelf.reloadShelf();
      assertEquals(Arrays.asList(1, 2, 3, 4), Arrays.asList(indexOf(shelf, "青石巷"),
          indexOf(shelf, "山海小记"), indexOf(shelf, "星河旅店"), indexOf(shelf, "雨夜侦探")));

      longPress(shelf, indexOf(shelf, "星河旅店"));
      chooseFromMenu("置顶");
      assertEquals(Arrays.asList(1, 2, 3, 4), Arrays.asList(indexOf(shelf, "星河旅店"), indexOf(shelf, "青石巷"),
          indexOf(shelf, "山海小记"), indexOf(shelf, "雨夜侦探")));

      AnimConfig.bookAscend = false;
      shelf.reloadShelf();
      assertEquals(Arrays.asList(1, 2, 3, 4), Arrays.asList(indexOf(shelf, "星河旅店"), indexOf(shelf, "雨夜侦探"),
          indexOf(shelf, "山海小记"), indexOf(shelf, "青石巷")));
    } finally {
      AnimConfig.bookSortType = sortType;
      AnimConfig.bookAscend = ascend;
    }
  }
}
