package com.ixlara.book.activityComm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixlara.book.AppTestSupport;
import com.ixlara.book.R;
import com.ixlara.book.bookstore.BookMeta.MBookSimpleInfo;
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

import java.util.List;

/** Job 7: the store home (BookStore), its sections from the server and where they lead. */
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

  @Before
  public void freshProcess() throws Exception {
    if (ThemeResources.getInstance() != null) {
      PluginManager.getInstance().attach(RuntimeEnvironment.getApplication(), true);
      DeviceEnvironment.getInstance().registerMediaReceiver();
      PluginManager.destroy();
    }
    AppTestSupport.startServer();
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

  private static void tap(Activity activity, String text) {
    View view = AppTestSupport.findText(activity.getWindow().getDecorView(), text);
    assertNotNull(text + " not shown", view);
    while (!view.hasOnClickListeners()) {
      view = (View) view.getParent();
    }
    view.performClick();
  }

  @Test
  public void storeHomeShowsServerSectionsAndLeadsOn() throws Exception {
    openShelf().getListView().performItemClick(null, 0, 0);
    BookStore store = (BookStore) AppTestSupport.startNext();
    List<String> shown = AppTestSupport.shown(store);
    for (String text : new String[] {"书友热评", "星际拾荒者", "长河落日", "江湖夜雨", "新书速递", "雾港来信"}) {
      assertTrue(text + " missing from " + shown, shown.contains(text));
    }

    tap(store, "星际拾荒者");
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
}
