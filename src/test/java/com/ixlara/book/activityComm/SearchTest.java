package com.ixlara.book.activityComm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixlara.book.AppTestSupport;
import com.ixlara.book.R;
import com.ixlara.book.bookstore.BookMeta.MBookSimpleInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Search (Cmcc_BsGoSearch and its result window Cmcc_BsSearchResult). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

  @BeforeClass
  public static void startServer() throws Exception {
    AppTestSupport.startServer();
  }

  @AfterClass
  public static void stopServer() {
    AppTestSupport.stopServer();
  }

  /** Shelf -> store tile -> BookStore. */
  private static Activity openStore() throws Exception {
    Bookshelf shelf = (Bookshelf) AppTestSupport.openSdk();
    shelf.getListView().performItemClick(null, 0, 0);
    return AppTestSupport.startNext();
  }

  /** The search icon of the store's title bar. */
  private static Cmcc_BsGoSearch openSearch(Activity store) {
    store.findViewById(R.id.titlebar).findViewById(R.id.btn_return).performClick();
    return (Cmcc_BsGoSearch) AppTestSupport.startNext();
  }

  private static String shownOn(Activity activity) {
    return AppTestSupport.shown(activity).toString();
  }

  private static TextView label(Activity activity, String text) {
    TextView view = AppTestSupport.findText(activity.getWindow().getDecorView(), text);
    assertNotNull(text + " not shown in " + shownOn(activity), view);
    return view;
  }

  /** Types the key, picks the search type and taps the search button; starts the result window. */
  private static Cmcc_BsSearchResult search(Cmcc_BsGoSearch search, String type, String key) {
    ((RadioButton) label(search, type)).setChecked(true);
    search.searchInput.setText(key);
    search.findViewById(R.id.search_button).performClick();
    return (Cmcc_BsSearchResult) AppTestSupport.startNext();
  }

  @Test
  public void cloudsOfHotBooksTagsAndAuthorsAndSearchOfBothStores() throws Exception {
    Activity store = openStore();
    Cmcc_BsGoSearch search = openSearch(store);
    // 热门书籍 first (28), then tags (405) and authors (406) as their tabs are chosen
    assertTrue(shownOn(search), shownOn(search).contains("星际拾荒者"));
    // left and opened again from the store: the hot books start from the top again
    search.findViewById(R.id.back_button).performClick();
    assertTrue(search.isFinishing());
    search = openSearch(store);
    assertTrue(shownOn(search), shownOn(search).contains("星际拾荒者"));
    ((View) label(search, "热门标签").getParent()).performClick();
    AppTestSupport.settle();
    assertTrue(shownOn(search), shownOn(search).contains("科幻") && shownOn(search).contains("精品"));
    ((View) label(search, "热门作者").getParent()).performClick();
    AppTestSupport.settle();
    assertTrue(shownOn(search), shownOn(search).contains("顾北"));

    // by keyword: the publish store's books (100106) come first, then the Cmcc store's (11)
    Cmcc_BsSearchResult result = search(search, "全部", "林");
    assertEquals("共搜索到【4】本相关书籍", label(result, "共搜索到【4】本相关书籍").getText().toString());
    String shown = shownOn(result);
    assertTrue(shown, shown.indexOf("星河旅店") < shown.indexOf("向日葵小镇") && shown.indexOf("山海小记") >= 0
        && shown.indexOf("星际拾荒者") > 0);
    // a row opens its book's detail page
    View row = label(result, "向日葵小镇");
    while (!(row instanceof com.ixlara.book.views.MBaseListBookItemAbstract)) {
      row = (View) row.getParent();
    }
    row.performClick();
    Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Ydx_BsBookDetail_v2.class.getName(), detail.getComponent().getClassName());
    detail.setExtrasClassLoader(MBookSimpleInfo.class.getClassLoader());
    assertEquals("向日葵小镇", ((MBookSimpleInfo) detail.getParcelableExtra("bookinfo")).name);
  }

  @Test
  public void authorLabelSearchesByAuthorAndBookLabelOpensDetail() throws Exception {
    Cmcc_BsGoSearch search = openSearch(openStore());
    label(search, "长河落日").performClick();
    Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Ydx_BsBookDetail_v2.class.getName(), detail.getComponent().getClassName());
    detail.setExtrasClassLoader(MBookSimpleInfo.class.getClassLoader());
    assertEquals("长河落日", ((MBookSimpleInfo) detail.getParcelableExtra("bookinfo")).name);

    ((View) label(search, "热门作者").getParent()).performClick();
    AppTestSupport.settle();
    label(search, "苏问").performClick();
    Cmcc_BsSearchResult result = (Cmcc_BsSearchResult) AppTestSupport.startNext();
    assertEquals(2, result.searchType);
    String shown = shownOn(result);
    assertTrue(shown, shown.contains("共搜索到【2】本相关书籍") && shown.contains("江湖夜雨") && shown.contains("小厨房的四季"));
  }

  @Test
  public void cloudFailingOffersRetryInADialog() throws Exception {
    Activity store = openStore();
    Cmcc_BsGoSearch search;
    AppTestSupport.stopServer();
    try {
      search = openSearch(store);
    } finally {
      AppTestSupport.startServer();
    }
    android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals("网络连接异常，请检查", ((TextView) dialog.findViewById(R.id.tv_pay_result)).getText().toString());
    dialog.findViewById(R.id.lyt_btn_retry).performClick();
    AppTestSupport.settle();
    assertTrue(shownOn(search), shownOn(search).contains("星际拾荒者"));
  }

  @Test
  public void searchWithoutServerOffersRetryWhichAsksBothStores() throws Exception {
    Cmcc_BsGoSearch search = openSearch(openStore());
    Cmcc_BsSearchResult result;
    AppTestSupport.stopServer();
    try {
      result = search(search, "全部", "林");
      assertTrue(shownOn(result), shownOn(result).contains("点击屏幕  重新加载"));
    } finally {
      AppTestSupport.startServer();
    }
    result.findViewById(R.id.empty_view).performClick();
    AppTestSupport.settle();
    assertEquals(4, result.listView.getCount());
    assertEquals("共搜索到【4】本相关书籍", result.countView.getText().toString());
  }

  @Test
  public void nothingFoundClosesTheWindowAndPagingEndsWithToast() throws Exception {
    Cmcc_BsGoSearch search = openSearch(openStore());
    // "林" is in no book's name
    Cmcc_BsSearchResult none = search(search, "书名", "林");
    assertEquals("找不到相关书籍", ShadowToast.getTextOfLatestToast());
    assertTrue(none.isFinishing());

    // an author of more books than a page holds: the next page is added, then the end is told
    Cmcc_BsSearchResult result = search(search, "作者", "周末");
    int rows = result.listView.getCount();
    String title = result.countView.getText().toString();
    int total = Integer.parseInt(title.replaceAll("\\D", ""));
    assertTrue(title, rows > 0 && rows < total && total <= 2 * rows);
    result.onIndexChanged(rows); // the list's call when its last row is reached
    AppTestSupport.settle();
    assertEquals(2, result.page);
    assertEquals(total, result.listView.getCount());
    result.onIndexChanged(total);
    AppTestSupport.settle();
    assertEquals("没有更多书籍", ShadowToast.getTextOfLatestToast());
    assertEquals(2, result.page);
    assertEquals(total, result.listView.getCount());
    assertEquals(title, result.countView.getText().toString());
  }
}
