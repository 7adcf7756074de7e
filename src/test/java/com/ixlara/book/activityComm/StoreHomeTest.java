package com.ixlara.book.activityComm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlara.book.AppTestSupport;
import com.ixlara.book.R;
import com.ixlara.book.adapter.NaviListAdapter;
import com.ixlara.book.bookstore.BookMeta.MBookSimpleInfo;
import com.ixlara.book.utils.DeviceEnvironment;
import com.ixlara.book.utils.PluginManager;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.views.AlignedTextView;
import com.ixlara.book.views.Navi_10_Fragment;
import com.ixlara.book.views.Navi_1_Fragment;
import com.ixlara.book.views.Navi_2_Fragment;
import com.ixlara.book.views.Navi_3_Fragment;
import com.ixlara.book.views.Navi_4_Fragment;
import com.ixlara.book.views.Navi_5_Fragment;
import com.ixlara.book.views.Navi_6_Fragment;
import com.ixlara.book.views.Navi_7_Fragment;
import com.ixlara.book.views.Navi_8_Fragment;
import com.ixlara.book.views.Navi_9_Fragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The store home (BookStore), its sections from the server and where they lead. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreHomeTest {

  @BeforeClass
  public static void startServer() throws Exception {
    AppTestSupport.startServer();
  }

  @AfterClass
  public static void stopServer() {
    AppTestSupport.stopServer();
  }

  /** The shelf's first tile is the store's. */
  private static Bookshelf openShelf() throws Exception {
    return (Bookshelf) AppTestSupport.openSdk();
  }

  private static Intent next() {
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  private static String target(Intent intent) {
    assertNotNull("nothing was started", intent);
    return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
  }

  @Test
  public void storeHomeShowsServerSectionsAndLeadsOn() throws Exception {
    openShelf().getListView().performItemClick(null, 0, 0);
    BookStore store = (BookStore) AppTestSupport.startNext();
    List<String> shown = AppTestSupport.shown(store);
    for (String text : new String[] {"书友热评", "星际拾荒者", "长河落日", "江湖夜雨", "新书速递", "雾港来信"}) {
      assertTrue(text + " missing from " + shown, shown.contains(text));
    }

    AppTestSupport.tapText(store.getWindow().getDecorView(), "星际拾荒者");
    Intent detail = next();
    assertEquals("Ydx_BsBookDetail_v2", target(detail));
    MBookSimpleInfo book = detail.getParcelableExtra("bookinfo");
    assertEquals(20004L, book.bookId);
    assertEquals("星际拾荒者", book.name);

    // the first section's "more": its whole board as a list
    AppTestSupport.findText(store.getWindow().getDecorView(), "更多").performClick();
    Activity more = AppTestSupport.startNext();
    assertEquals(Cmcc_BsGeneralBooksList.class, more.getClass());
    shown = AppTestSupport.shown(more);
    assertTrue(shown.toString(), shown.contains("专题: 书友热评") && shown.contains("江湖夜雨"));
    assertFalse(shown.toString(), shown.contains("雾港来信"));
    // the list screen brought back for an author (launchOnTop) shows only the author's books, then
    // brought back for the board again, the board's title
    ((Cmcc_BsGeneralBooksList) more).onNewIntent(new Intent(more, Cmcc_BsGeneralBooksList.class)
        .putExtra("bookorgtype", 3).putExtra("booktypename", "顾北"));
    AppTestSupport.settle();
    shown = AppTestSupport.shown(more);
    assertTrue(shown.toString(), shown.contains("\"顾北\"的全部作品") && shown.contains("长河落日"));
    assertFalse(shown.toString(), shown.contains("江湖夜雨"));
    ((Cmcc_BsGeneralBooksList) more).onNewIntent(more.getIntent());
    AppTestSupport.settle();
    shown = AppTestSupport.shown(more);
    assertTrue(shown.toString(), shown.contains("专题: 书友热评") && shown.contains("江湖夜雨"));

    // a section's author: all the author's books
    AppTestSupport.findText(store.getWindow().getDecorView(), "顾北").performClick();
    Activity author = AppTestSupport.startNext();
    assertEquals(Cmcc_BsGeneralBooksList.class, author.getClass());
    shown = AppTestSupport.shown(author);
    assertTrue(shown.toString(), shown.contains("\"顾北\"的全部作品") && shown.contains("长河落日") && shown.contains("雾港来信"));
    assertFalse(shown.toString(), shown.contains("江湖夜雨"));

    store.findViewById(R.id.btn_return).performClick();
    assertEquals("Cmcc_BsGoSearch", target(next()));

    store.findViewById(R.id.reading_list).performClick();
    assertEquals("BookVane", target(next()));
    store.findViewById(R.id.book_corner).performClick();
    assertEquals("Cmcc_BsReadingList", target(next()));
    store.findViewById(R.id.reader_sale).performClick();
    assertEquals("Cmcc_BsDiscount", target(next()));
    // the store tabs first unfold the tab panel, then open
    store.findViewById(R.id.cmcc_store).performClick();
    Intent opened = next();
    if (opened == null) {
      store.findViewById(R.id.cmcc_store).performClick();
      opened = next();
    }
    assertEquals("BottomTabCmccStore", target(opened));
    store.findViewById(R.id.publish_store).performClick();
    assertEquals("BottomTabPublishStore", target(next()));
  }

  @Test
  public void failedLoadOffersRetryThatShowsTheSections() throws Exception {
    Bookshelf shelf = openShelf();
    AppTestSupport.stopServer();
    shelf.getListView().performItemClick(null, 0, 0);
    BookStore store = (BookStore) AppTestSupport.startNext();
    View empty = store.findViewById(R.id.empty);
    assertEquals(View.VISIBLE, empty.getVisibility());
    assertFalse(AppTestSupport.shown(store).contains("书友热评"));

    AppTestSupport.startServer();
    empty.performClick();
    AppTestSupport.settle();
    assertTrue(AppTestSupport.shown(store).toString(), AppTestSupport.shown(store).contains("书友热评"));
    assertEquals(View.GONE, empty.getVisibility());
  }

  private static void texts(View view, List<String> into) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      into.add(((TextView) view).getText().toString());
    }
    if (view instanceof AlignedTextView && ((AlignedTextView) view).getText() != null) {
      into.add(((AlignedTextView) view).getText());
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      texts(((ViewGroup) view).getChildAt(i), into);
    }
  }

  /** The ImageViews in this row that were given a cover address to load. */
  private static void covers(View view, List<ImageView> into) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    Object url = view.getTag(R.id.tag_first);
    if (view instanceof ImageView && url instanceof String && ((String) url).contains("/cmcc/cover/")) {
      into.add((ImageView) view);
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      covers(((ViewGroup) view).getChildAt(i), into);
    }
  }

  /**
   * Every section style of the home page, from the server's style number to its row: the row is
   * the style's own layout, shows its heading and books, is not flat, and after the downloads
   * each cover shows the picture the server sent for that book (the stand-in paints covers one
   * colour per book id).
   */
  @Test
  public void everySectionStyleShowsItsHeadingBooksAndCovers() throws Exception {
    openShelf().getListView().performItemClick(null, 0, 0);
    BookStore store = (BookStore) AppTestSupport.startNext();
    ListView list = (ListView) store.findViewById(R.id.booklist_list);
    NaviListAdapter adapter = (NaviListAdapter) list.getAdapter();
    // style -> row class, heading, a book's name (Navi_8's rows: author) shown; Navi_7 is a strip
    // of pictures, Navi_9 is headed by the section's description, Navi_10 by its groups' tabs
    Object[][] styles = {
        {Navi_1_Fragment.class, "每周精选", "向日葵小镇"},
        {Navi_2_Fragment.class, "人气连载", "江湖夜雨"},
        {Navi_3_Fragment.class, "书友热评", "星际拾荒者"},
        {Navi_4_Fragment.class, "新书速递", "雾港来信"},
        {Navi_5_Fragment.class, "完本佳作", "长河落日"},
        {Navi_6_Fragment.class, "诗词小集", "诗集·春江"},
        {Navi_7_Fragment.class, null, null},
        {Navi_8_Fragment.class, "猜你喜欢", "顾北"},
        {Navi_9_Fragment.class, "小编的私房书单", "小厨房的四季"},
        {Navi_10_Fragment.class, "男生频道", "女生频道"},
    };
    assertEquals(styles.length, adapter.getCount());
    View[] rows = new View[styles.length];
    for (int i = 0; i < adapter.getCount(); i++) {
      View row = adapter.getView(i, null, list);
      int style = adapter.getItemViewType(i);
      assertEquals(styles[style][0], row.getClass());
      row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
      assertTrue(row.getClass().getSimpleName() + " is flat", row.getMeasuredHeight() > 0);
      rows[style] = row;
    }
    AppTestSupport.settle();
    int[] palette = {0x4F7CAC, 0xC0504D, 0x9BBB59, 0x8064A2, 0x4BACC6, 0xF79646};
    for (int style = 0; style < styles.length; style++) {
      String name = styles[style][0].toString();
      List<String> shown = new ArrayList<>();
      texts(rows[style], shown);
      for (int k = 1; k < 3; k++) {
        assertTrue(name + " lacks " + styles[style][k] + ": " + shown, styles[style][k] == null || shown.contains(styles[style][k]));
      }
      List<ImageView> covers = new ArrayList<>();
      covers(rows[style], covers);
      assertFalse(name + " has no covers", covers.isEmpty());
      for (ImageView cover : covers) {
        String url = (String) cover.getTag(R.id.tag_first);
        Drawable drawable = cover.getDrawable();
        assertTrue(name + " did not show " + url, drawable instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        long id = Long.parseLong(url.replaceAll(".*/cmcc/cover/(\\d+)_.*", "$1"));
        // a cover shown again comes from the cache, where it is kept as a JPEG
        ReaderSettingsTest.assertShows(palette[(int) (id % palette.length)], bitmap.getPixel(0, 0));
      }
    }
  }
}
