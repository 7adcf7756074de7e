package com.ixlara.book.activityComm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixlara.book.AppTestSupport;
import com.ixlara.book.R;
import com.ixlara.book.bookstore.BookMeta.MBookSimpleInfo;
import com.ixlara.book.config.RemoteConfig;
import com.ixlara.book.views.MyGallery;
import com.ixlara.book.views.PullToRefreshListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The publish store's four tabs (BottomTabPublishStore) and RecommendForMe. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishStoreTest {

  @BeforeClass
  public static void startServer() throws Exception {
    AppTestSupport.startServer();
  }

  @AfterClass
  public static void stopServer() {
    AppTestSupport.stopServer();
  }

  /** Shelf -> store tile -> BookStore -> its "publish_store" tab. */
  private static BottomTabPublishStore openPublishStore() throws Exception {
    Bookshelf shelf = (Bookshelf) AppTestSupport.openSdk();
    shelf.getListView().performItemClick(null, 0, 0);
    return openPublishStore(AppTestSupport.startNext());
  }

  /** The store's "publish_store" tab (the first tap may only unfold the tabs). */
  private static BottomTabPublishStore openPublishStore(Activity store) {
    store.findViewById(R.id.publish_store).performClick();
    if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) {
      store.findViewById(R.id.publish_store).performClick();
    }
    return (BottomTabPublishStore) AppTestSupport.startNext();
  }

  private static Activity tab(BottomTabPublishStore tabs, int index) {
    tabs.tabHost.getTabWidget().getChildAt(index).performClick();
    AppTestSupport.settle();
    return tabs.getLocalActivityManager().getActivity(String.valueOf(index));
  }

  /** Taps a TextIndicator tab the way a finger does: on the cell holding the label. */
  private static void tapTab(Activity activity, String label) {
    ((View) AppTestSupport.findText(activity.getWindow().getDecorView(), label).getParent()).performClick();
    AppTestSupport.settle();
  }

  /** RecommendForMe for one book (extras bid, bookstore, bookname, author), started directly: no screen of the app passes a book. */
  private static RecommendForMe recommendFor(long bid, int store, String name, String author) throws Exception {
    AppTestSupport.openSdk();
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendForMe.class)
        .putExtra("bid", bid).putExtra("bookstore", store).putExtra("bookname", name).putExtra("author", author);
    RecommendForMe rec = Robolectric.buildActivity(RecommendForMe.class, intent).setup().get();
    AppTestSupport.settle();
    return rec;
  }

  private static String shownOn(Activity activity) {
    return AppTestSupport.shown(activity).toString().replace("\n", "");
  }

  @Test
  public void publishStoreTabsShowTheirListsAndCarouselCoverOpensDetail() throws Exception {
    BottomTabPublishStore tabs = openPublishStore();
    // 推荐: the editor's section of the publish channel
    assertTrue(shownOn(tabs), shownOn(tabs).contains("出版精选"));

    // 热门: board 21509 in its first page, the type-5 banners as overlapping covers
    Publish_BsHotbooks hot = (Publish_BsHotbooks) tab(tabs, 1);
    String shown = shownOn(hot);
    assertTrue(shown, shown.contains("出版精品") && shown.contains("长河落日") && shown.contains("小厨房的四季"));
    ViewGroup covers = (ViewGroup) hot.findViewById(R.id.book_containor);
    assertEquals(2, covers.getChildCount());
    for (int i = 0; i < covers.getChildCount(); i++) {
      // the loader reads the cover's address from tag_first and shows the downloaded picture
      assertTrue(((ImageView) covers.getChildAt(i)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    }
    // the other pages load when chosen
    tapTab(hot, "出版新书");
    assertTrue(shownOn(hot), shownOn(hot).contains("向日葵小镇"));

    // 专区 and 分类
    assertTrue(shownOn(tabs), shownOn(tab(tabs, 2)).contains("出版畅销"));
    Activity category = tab(tabs, 3);
    String categories = shownOn(category);
    assertTrue(categories, categories.contains("历史") && categories.contains("生活"));
    // a category capsule opens the general list of that category (bookorgtype 4)
    AppTestSupport.findText(category.getWindow().getDecorView(), "历史").performClick();
    Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Cmcc_BsGeneralBooksList.class.getName(), list.getComponent().getClassName());
    assertEquals(4, list.getIntExtra("bookorgtype", 0));
    assertEquals("历史", list.getStringExtra("booktypename"));

    // a carousel cover opens its book's detail page
    tab(tabs, 1);
    View first = covers.getChildAt(covers.getChildCount() - 1);
    first.performClick();
    Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertNotNull(detail);
    assertEquals(Ydx_BsBookDetail_v2.class.getName(), detail.getComponent().getClassName());
    detail.setExtrasClassLoader(MBookSimpleInfo.class.getClassLoader());
    MBookSimpleInfo info = detail.getParcelableExtra("bookinfo");
    assertTrue(info.bookId == 10001 || info.bookId == 10002);
    assertEquals(3, info.onlineType);
  }

  @Test
  public void recommendTabWithoutServerOffersRetryThatLoads() throws Exception {
    Bookshelf shelf = (Bookshelf) AppTestSupport.openSdk();
    shelf.getListView().performItemClick(null, 0, 0);
    Activity store = AppTestSupport.startNext();
    BottomTabPublishStore tabs;
    AppTestSupport.stopServer();
    try {
      tabs = openPublishStore(store);
      assertTrue(shownOn(tabs), shownOn(tabs).contains("点击屏幕  重新加载"));
    } finally {
      AppTestSupport.startServer();
    }
    Activity rec = tabs.getLocalActivityManager().getActivity("0");
    rec.findViewById(R.id.nrsv).performClick();
    AppTestSupport.settle();
    assertTrue(shownOn(tabs), shownOn(tabs).contains("出版精选"));
  }

  @Test
  public void hotBooksPagingEndsWithToastAndKeepsTheList() throws Exception {
    Publish_BsHotbooks hot = (Publish_BsHotbooks) tab(openPublishStore(), 1);
    PullToRefreshListView page = (PullToRefreshListView) hot.pages.get(0);
    int before = page.getCount();
    // the list's call when the last row is reached, which shows its loading footer first
    ReflectionHelpers.setField(page, "loadingMore", true);
    hot.onIndexChanged(before);
    AppTestSupport.settle();
    assertEquals("~没有更多数据~", ShadowToast.getTextOfLatestToast());
    assertEquals(before, page.getCount());
    // the footer is closed again, so a later scroll can ask once more
    assertFalse(ReflectionHelpers.<Boolean>getField(page, "loadingMore"));
  }

  /** The shelf's notice naming an activity (msgType 5), as the server's recommend list names RecommendForMe. */
  @Test
  public void recommendForMeOpenedByClassNameShowsBannersAndGuesses() throws Exception {
    RecommendForMe rec = (RecommendForMe) AppTestSupport.openByNotice(AppTestSupport.openSdk(),
        (String) ((java.util.Map) RemoteConfig.recommendList.get(0)).get("url"));
    AppTestSupport.settle();

    // banners of type 6
    MyGallery gallery = AppTestSupport.find(rec.getWindow().getDecorView(), MyGallery.class);
    assertEquals(3, gallery.getAdapter().getCount());
    ImageView picture = (ImageView) gallery.findViewById(R.id.bmpadsImg);
    assertTrue(picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    // without a book only 猜你喜欢 is left, filled with the server's guesses
    String shown = shownOn(rec);
    assertTrue(shown, shown.contains("猜你喜欢") && shown.contains("雨夜侦探"));
    assertFalse(shown, shown.contains("同作者书籍"));
    assertEquals(1, rec.pageViews.size());

    // a guess opens its detail page
    PullToRefreshListView guesses = (PullToRefreshListView) rec.pageViews.get(0);
    guesses.performItemClick(null, 0, 0);
    Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Ydx_BsBookDetail_v2.class.getName(), detail.getComponent().getClassName());
    Object first = ((com.ixlara.book.adapter.MultiTypeAdapter) guesses.getWrappedAdapter()).source.items.get(0);
    assertEquals(((MBookSimpleInfo) first).bookId, ((MBookSimpleInfo) detail.getParcelableExtra("bookinfo")).bookId);

    // the second banner is a book list (type 4): it opens in the book set
    gallery.performItemClick(null, 1, 1);
    Activity set = AppTestSupport.startNext();
    assertEquals(Activity_BookSet.class, set.getClass());
    assertTrue(shownOn(set), shownOn(set).contains("向日葵小镇") && shownOn(set).contains("小厨房的四季"));
  }

  /** RecommendForMe for one book (extras bid, bookstore, bookname, author): its three tabs. */
  @Test
  public void recommendForMeOfABookFillsItsThreeTabs() throws Exception {
    RecommendForMe rec = recommendFor(10002L, 3, "星河旅店", "林舟");
    // 猜你喜欢: the other book of the same author
    List guesses = ((com.ixlara.book.adapter.MultiTypeAdapter) ((PullToRefreshListView) rec.pageViews.get(0)).getWrappedAdapter()).source.items;
    assertEquals(1, guesses.size());
    assertEquals("山海小记", ((MBookSimpleInfo) guesses.get(0)).name);

    tapTab(rec, "同作者书籍");
    String shown = shownOn(rec);
    assertTrue(shown, shown.contains("山海小记") && shown.contains("星河旅店"));
    rec.onIndexChanged(2);
    AppTestSupport.settle();
    assertEquals("~没有更多数据~", ShadowToast.getTextOfLatestToast());

    tapTab(rec, "相关书单");
    assertTrue(shownOn(rec), shownOn(rec).contains("林舟作品集"));
  }

  /** A Cmcc book's 相关书单 are that store's lists: the tapped list opens in the book set, whose rows open books. */
  @Test
  public void relatedListOfACmccBookOpensInTheBookSet() throws Exception {
    RecommendForMe rec = recommendFor(20002L, 1, "雾港来信", "顾北");
    tapTab(rec, "相关书单");
    assertTrue(shownOn(rec), shownOn(rec).contains("雨天读的书") && shownOn(rec).contains("脑洞大开"));
    ((PullToRefreshListView) rec.pageViews.get(2)).performItemClick(null, 0, 0);
    Activity set = AppTestSupport.startNext();
    assertEquals(Activity_BookSet.class, set.getClass());
    assertTrue(shownOn(set), shownOn(set).contains("向日葵小镇") && shownOn(set).contains("小厨房的四季"));
    AppTestSupport.tapText(set.getWindow().getDecorView(), "向日葵小镇");
    Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(20003L, ((MBookSimpleInfo) detail.getParcelableExtra("bookinfo")).bookId);
  }
}
