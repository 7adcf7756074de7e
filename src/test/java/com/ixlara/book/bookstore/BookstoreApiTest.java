package com.ixlara.book.bookstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixlara.book.AppTestSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** The Cmcc store's client (BookstoreApi) as the screens call it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookstoreApiTest {

  @BeforeClass
  public static void startServer() throws Exception {
    AppTestSupport.startServer();
  }

  @AfterClass
  public static void stopServer() {
    AppTestSupport.stopServer();
  }

  private static List<String> names(Object books) {
    List<String> out = new ArrayList<>();
    for (Object book : (List<?>) books) {
      out.add(((BookMeta.MBookSimpleInfo) book).name);
    }
    return out;
  }

  @Test
  public void screensCallsGetTheCatalogueAndAFeeChapterStaysLocked() throws Exception {
    AppTestSupport.openSdk();
    BookstoreApi api = BookstoreApi.getInstance();
    Results results = new Results();

    // the original-books screen's first tab: its sections and the tab list
    api.requestSynthesize(-1, 2, true, 10, false, results);
    Object[] r = results.next(412);
    assertEquals(0, r[1]);
    List<?> sections = (List<?>) r[2];
    assertEquals("主编推荐", ((BookListInfo) sections.get(0)).title);
    assertEquals(List.of("长河落日", "星际拾荒者", "向日葵小镇"), names(((BookListInfo) sections.get(0)).items));
    List<?> tabs = (List<?>) ((Object[]) r[3])[0];
    assertEquals(3, tabs.size());
    assertEquals("男频", ((Map<?, ?>) tabs.get(1)).get("name"));
    assertEquals(302, ((Map<?, ?>) tabs.get(1)).get("id"));

    // the click ranking, most clicked first
    api.requestRankingBooks(701, 5, true, results);
    r = results.next(402);
    assertEquals(0, r[1]);
    assertEquals(List.of("星际拾荒者", "长河落日", "江湖夜雨"), names(r[2]).subList(0, 3));
    assertEquals(Boolean.TRUE, ((Object[]) r[3])[0]);

    // search by author, with the total
    api.requestSearch("林晚", 2, 1, results);
    r = results.next(11);
    assertEquals(0, r[1]);
    assertEquals(List.of("向日葵小镇", "星际拾荒者"), names(r[2]));
    assertEquals(2, ((Object[]) r[3])[0]);

    // the detail page: the book, its catalogue, a free chapter
    api.requestChapterPage(20001, results);
    r = results.next(5);
    assertEquals(0, r[1]);
    BookMeta.MCmccBookDetailInfo book = (BookMeta.MCmccBookDetailInfo) r[2];
    assertEquals("长河落日", book.name);
    assertEquals("顾北", book.author);
    assertEquals(4, book.chapterCount);
    assertEquals("同类书籍推荐", ((BookMeta.MBookSimpleInfo) book.relatedBooks.get(0)).name);
    assertTrue(names(book.relatedBooks).contains("雾港来信"));

    api.requestChapterList(20001, 1, false, true, results);
    r = results.next(7);
    assertEquals(0, r[1]);
    List<?> chapters = ((BookMeta.MOnlineBookDetailInfo) r[2]).chapters;
    assertEquals(4, chapters.size());
    BookChapter first = (BookChapter) chapters.get(0);
    BookChapter third = (BookChapter) chapters.get(2);
    assertEquals("第一章 西风", first.title);
    assertEquals("(免费)", first.preview);
    assertEquals("第三章 密信", third.title);
    assertEquals("", third.preview);
    assertEquals(3, third.chapterId);
    assertEquals(Boolean.FALSE, ((Object[]) r[3])[0]);

    api.requestChapterDetailByIds(20001, first.chapterId, first.title, false, results);
    r = results.next(6);
    assertEquals(0, r[1]);
    assertTrue(String.valueOf(r[2]), ((List<?>) r[2]).get(0).toString().startsWith("第一章 西风\n风从戈壁那头吹来"));
    assertArrayEquals(new Object[] {Boolean.FALSE, Boolean.TRUE}, (Object[]) r[3]);

    // a fee chapter, without an account: no text, the reader is sent to log in (and order)
    api.requestChapterDetailByIds(20001, third.chapterId, third.title, false, results);
    r = results.next(6);
    assertEquals(Integer.MIN_VALUE, r[1]);
    assertNull(r[2]);
    assertEquals(Boolean.FALSE, ((Object[]) r[3])[0]);
  }

  @Test
  public void rankingPagesKeepTheirOwnOffsetsUntilTheEnd() throws Exception {
    AppTestSupport.openSdk();
    BookstoreApi api = BookstoreApi.getInstance();
    Results results = new Results();
    api.requestRankingBooks(701, 7, true, results);
    List<String> clicks = names(results.next(402)[2]);
    assertTrue(clicks.toString(), clicks.size() > 0 && clicks.size() < 24);

    // another ranking in between does not move the first one's place
    api.requestRankingBooks(702, 7, true, results);
    assertEquals("小厨房的四季", names(results.next(402)[2]).get(0));

    api.requestRankingBooks(701, 7, false, results);
    Object[] r = results.next(402);
    assertEquals(0, r[1]);
    List<String> all = new ArrayList<>(clicks);
    all.addAll(names(r[2]));
    assertEquals(all.toString(), 24, new HashSet<>(all).size());
    assertEquals(Boolean.FALSE, ((Object[]) r[3])[0]);

    api.requestRankingBooks(701, 7, false, results);
    r = results.next(402);
    assertEquals(Integer.MIN_VALUE, r[1]);
    assertNull(r[2]);

    // refreshed, it starts from the top again
    api.requestRankingBooks(701, 7, true, results);
    assertEquals(clicks, names(results.next(402)[2]));
  }

  @Test
  public void chapterFailingWithoutServerIsSentAgainByItsCode() throws Exception {
    AppTestSupport.openSdk();
    BookstoreApi api = BookstoreApi.getInstance();
    Results results = new Results();
    AppTestSupport.stopServer();
    Object[] r;
    try {
      api.requestChapterDetailByIds(20002, 2, "第二章 无名信", true, results);
      r = results.next(6);
    } finally {
      AppTestSupport.startServer();
    }
    // the network error, with byOrder so the reader knows whose request failed
    assertEquals(-1000, r[1]);
    assertNull(r[2]);
    assertEquals(Boolean.TRUE, ((Object[]) r[3])[0]);

    // the retry asks again for the request that failed
    api.requestByCode(6, results);
    r = results.next(6);
    assertEquals(0, r[1]);
    assertTrue(String.valueOf(r[2]), ((List<?>) r[2]).get(0).toString().startsWith("第二章 无名信\n"));
    assertEquals(Boolean.TRUE, ((Object[]) r[3])[0]);
  }
}
