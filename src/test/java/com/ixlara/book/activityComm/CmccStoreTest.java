package com.ixlara.book.activityComm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlara.book.AppTestSupport;
import com.ixlara.book.R;
import com.ixlara.book.bookstore.BookMeta.MBookSimpleInfo;
import com.ixlara.book.utils.DeviceEnvironment;
import com.ixlara.book.utils.PluginManager;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.views.AlignedTextView;
import com.ixlara.book.views.IndexChangeListener;
import com.ixlara.book.views.PullToRefreshListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The Cmcc store screens, reached from the store home as the app reaches them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CmccStoreTest {

  @BeforeClass
  public static void startServer() throws Exception {
    AppTestSupport.startServer();
  }

  @AfterClass
  public static void stopServer() {
    AppTestSupport.stopServer();
  }

  private static BookStore openStore() throws Exception {
    Bookshelf shelf = (Bookshelf) AppTestSupport.openSdk();
    shelf.getListView().performItemClick(null, 0, 0);
    return (BookStore) AppTestSupport.startNext();
  }

  private static Activity openTab(BookStore store, int id) {
    store.findViewById(id).performClick();
    if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) {
      // the two store tabs first unfold the tab panel
      store.findViewById(id).performClick();
    }
    return AppTestSupport.startNext();
  }

  private static Intent next() {
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  /** The detail page the app asked for, and the book it was asked for. */
  private static long detailBook() {
    Intent intent = next();
    assertNotNull("no detail page started", intent);
    assertEquals(Ydx_BsBookDetail_v2.class.getName(), intent.getComponent().getClassName());
    return ((MBookSimpleInfo) intent.getParcelableExtra("bookinfo")).bookId;
  }

  /** Names of the books a list holds (grid rows hold one book or a row of covers). */
  private static List<String> books(ListView list) {
    ListAdapter adapter = list instanceof PullToRefreshListView
        ? ((PullToRefreshListView) list).getWrappedAdapter() : list.getAdapter();
    List<String> names = new ArrayList<>();
    for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
      Object item = adapter.getItem(i);
      for (Object book : item instanceof List ? (List<?>) item : Collections.singletonList(item)) {
        names.add(book instanceof MBookSimpleInfo ? ((MBookSimpleInfo) book).name : String.valueOf(book));
      }
    }
    return names;
  }

  /** Scrolling to the list's end asks the screen for the page after the rows shown. */
  private static void loadMore(Activity screen, ListView list) {
    ((IndexChangeListener) screen).onIndexChanged(list.getCount());
    AppTestSupport.settle();
  }

  @Test
  public void cmccStoreTabsShowTheirListsAndOpenBooks() throws Exception {
    BottomTabCmccStore tabs = (BottomTabCmccStore) openTab(openStore(), R.id.cmcc_store);
    List<String> shown = AppTestSupport.shown(tabs);
    assertTrue(shown.toString(), shown.contains("主编推荐") && shown.contains("男频") && shown.contains("长河落日"));

    tabs.tabHost.getTabWidget().getChildAt(1).performClick();
    AppTestSupport.settle();
    shown = AppTestSupport.shown(tabs);
    assertTrue(shown.toString(), shown.contains("男生小说") && shown.contains("星际拾荒者") && shown.contains("江湖夜雨"));
    // the carousel shows the publish store's book banners, each opening its book with its catalogue
    ViewGroup carousel = tabs.getLocalActivityManager().getCurrentActivity()
        .findViewById(R.id.fragment_book_store_scroll_recommend_ad);
    assertEquals(2, carousel.getChildCount());
    assertTrue(((ImageView) carousel.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
    carousel.getChildAt(0).performClick();
    String opened = AppTestSupport.shown(AppTestSupport.startNext()).toString();
    carousel.getChildAt(1).performClick();
    opened += AppTestSupport.shown(AppTestSupport.startNext());
    // 星河旅店 (10002) and 雨夜侦探 (10004)
    assertTrue(opened, opened.contains("第一章 开张") && opened.contains("第一章 来信"));
    AppTestSupport.find(tabs.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView(),
        PullToRefreshListView.class).performItemClick(null, 1, 1);
    assertEquals(20005L, detailBook());

    tabs.tabHost.getTabWidget().getChildAt(2).performClick();
    AppTestSupport.settle();
    shown = AppTestSupport.shown(tabs);
    assertTrue(shown.toString(), shown.contains("点击榜") && shown.contains("小厨房的四季"));

    tabs.tabHost.getTabWidget().getChildAt(3).performClick();
    AppTestSupport.settle();
    AppTestSupport.tapText(tabs.getWindow().getDecorView(), "科幻");
    Activity category = AppTestSupport.startNext();
    shown = AppTestSupport.shown(category);
    assertTrue(shown.toString(), shown.contains("分类: 科幻"));
    assertEquals(List.of("星际拾荒者"), books(category.findViewById(R.id.listView)));
    AppTestSupport.tapText(category.getWindow().getDecorView(), "星际拾荒者");
    assertEquals(20004L, detailBook());
  }

  @Test
  public void categoryListPagesUntilTheServerRunsOut() throws Exception {
    BottomTabCmccStore tabs = (BottomTabCmccStore) openTab(openStore(), R.id.cmcc_store);
    tabs.tabHost.getTabWidget().getChildAt(3).performClick();
    AppTestSupport.settle();
    AppTestSupport.tapText(tabs.getWindow().getDecorView(), "诗歌");
    Activity category = AppTestSupport.startNext();
    ListView list = category.findViewById(R.id.listView);
    List<String> first = books(list);
    assertTrue(first.toString(), first.size() > 0 && first.size() < 18);

    // a page that fails leaves the list as it was, and the next try still gets the next page
    AppTestSupport.stopServer();
    loadMore(category, list);
    assertEquals("获取数据失败，请重试", ShadowToast.getTextOfLatestToast());
    assertEquals(first, books(list));
    AppTestSupport.startServer();
    loadMore(category, list);
    List<String> all = books(list);
    assertEquals(all.toString(), 18, all.size());
    assertEquals(first, all.subList(0, first.size()));
    assertTrue(all.toString(), all.contains("诗集·除夕") && new HashSet<>(all).size() == 18);

    loadMore(category, list);
    assertEquals("~没有更多数据~", ShadowToast.getTextOfLatestToast());
    assertEquals(all, books(list));
  }

  @Test
  public void readingListOpensItsBookSetWhoseBooksOpen() throws Exception {
    Activity lists = openTab(openStore(), R.id.book_corner);
    List<String> shown = AppTestSupport.shown(lists);
    assertTrue(shown.toString(), shown.contains("雨天读的书") && shown.contains("脑洞大开"));
    assertFalse(shown.toString(), shown.contains("会员专享"));

    PullToRefreshListView list = lists.findViewById(R.id.mylinearlayout);
    // each list shows its cover picture from the server
    assertTrue(((ImageView) list.getChildAt(0).findViewById(R.id.rb_cover)).getDrawable()
        instanceof BitmapDrawable);
    list.performItemClick(list.getChildAt(0), 0, 0);
    Activity set = AppTestSupport.startNext();
    assertEquals(Activity_BookSet.class, set.getClass());
    shown = AppTestSupport.shown(set);
    assertTrue(shown.toString(), shown.contains("向日葵小镇"));
    assertEquals(List.of("向日葵小镇", "小厨房的四季", "雾港来信"), books(set.findViewById(R.id.list)));
    // a row of a book on sale takes taps on a device (performClick below ignores isClickable)
    assertTrue(set.findViewById(R.id.search_result_detail).isClickable());

    AppTestSupport.tapText(set.getWindow().getDecorView(), "向日葵小镇");
    assertEquals(20003L, detailBook());

    loadMore(set, set.findViewById(R.id.list));
    assertEquals("~没有更多数据~", ShadowToast.getTextOfLatestToast());
    assertEquals(3, books(set.findViewById(R.id.list)).size());
  }

  @Test
  public void discountGroupsSwitchAndPageToTheEnd() throws Exception {
    Cmcc_BsDiscount discount = (Cmcc_BsDiscount) openTab(openStore(), R.id.reader_sale);
    ListView list = discount.findViewById(R.id.detail_lv);
    assertEquals(List.of("向日葵小镇", "小厨房的四季"), books(list));

    discount.innerListView.performItemClick(null, 1, 1);
    AppTestSupport.settle();
    assertEquals(List.of("长河落日", "江湖夜雨"), books(list));
    loadMore(discount, list);
    assertEquals("~没有更多数据~", ShadowToast.getTextOfLatestToast());
    assertEquals(List.of("长河落日", "江湖夜雨"), books(list));
    AppTestSupport.tapText(discount.getWindow().getDecorView(), "江湖夜雨");
    assertEquals(20005L, detailBook());

    discount.innerListView.performItemClick(null, 0, 0);
    assertEquals(List.of("向日葵小镇", "小厨房的四季"), books(list));
  }

  /** The promotion page, opened by class name as the shelf's notice (msgType 5) opens a named screen. */
  @Test
  public void promotionPageOpenedByNameShowsTheCurrentGroup() throws Exception {
    Activity discount = AppTestSupport.openByNotice(AppTestSupport.openSdk(), Activity_Discount.class.getName());
    assertEquals(Activity_Discount.class, discount.getClass());
    ListView list = discount.findViewById(R.id.detail_lv);
    assertEquals(" 促销详情 每日零点更新的免费书", ((AlignedTextView) list.getChildAt(0)).getText());
    assertEquals(List.of("向日葵小镇", "小厨房的四季"), books(list));
    loadMore(discount, list);
    assertEquals("~没有更多数据~", ShadowToast.getTextOfLatestToast());
    assertEquals(List.of("向日葵小镇", "小厨房的四季"), books(list));
    AppTestSupport.tapText(discount.getWindow().getDecorView(), "小厨房的四季");
    assertEquals(20006L, detailBook());
  }

  @Test
  public void bookVaneLeadsToRankingsOfTheChosenListAndPeriod() throws Exception {
    Activity vane = openTab(openStore(), R.id.reading_list);
    AppTestSupport.tapText(vane.getWindow().getDecorView(), "分类");
    AppTestSupport.settle();
    List<String> shown = AppTestSupport.shown(vane);
    assertTrue(shown.toString(), shown.contains("历史") && shown.contains("科幻") && shown.contains("长河落日"));
    ((ListView) AppTestSupport.findText(vane.getWindow().getDecorView(), "科幻").getParent().getParent())
        .performItemClick(null, 1, 1);
    AppTestSupport.settle();
    shown = AppTestSupport.shown(vane);
    assertTrue(shown.toString(), shown.contains("星际拾荒者") && !shown.contains("长河落日"));
    AppTestSupport.tapText(vane.getWindow().getDecorView(), "星际拾荒者");
    assertEquals(20004L, detailBook());

    vane.findViewById(R.id.launch_banner_image_list_container).performClick();
    Cmcc_BsRankingBooks ranking = (Cmcc_BsRankingBooks) AppTestSupport.startNext();
    shown = AppTestSupport.shown(ranking);
    assertTrue(shown.toString(), shown.contains("点击榜") && shown.contains("畅销榜"));
    ListView list = ranking.findViewById(R.id.mylistview);
    assertEquals(List.of("星际拾荒者", "长河落日", "江湖夜雨"), books(list).subList(0, 3));

    // another list from the tree: 口碑榜, best rated first
    ranking.expandableList.performItemClick(null, 2, 0);
    AppTestSupport.settle();
    assertEquals("口碑榜", ((TextView) ranking.findViewById(R.id.booktitle)).getText().toString());
    assertEquals(List.of("小厨房的四季", "向日葵小镇", "长河落日"), books(list).subList(0, 3));

    // another period from the picker: the picked name heads the list, whose pages run to the end
    ranking.findViewById(R.id.banner).performClick();
    Dialog picker = ShadowDialog.getLatestDialog();
    AppTestSupport.tapText(picker.getWindow().getDecorView(), "人气榜");
    AppTestSupport.settle();
    assertEquals("人气榜", ((TextView) ranking.findViewById(R.id.banner)).getText().toString());
    List<String> first = books(list);
    assertTrue(first.toString(), first.size() > 0 && first.size() < 24);
    loadMore(ranking, list);
    List<String> all = books(list);
    assertEquals(all.toString(), 24, new HashSet<>(all).size());
    assertEquals(first, all.subList(0, first.size()));
    loadMore(ranking, list);
    assertEquals("~没有更多数据~", ShadowToast.getTextOfLatestToast());
    assertEquals(all, books(list));
  }
}
