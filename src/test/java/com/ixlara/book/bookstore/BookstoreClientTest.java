package com.ixlara.book.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.ixlara.book.AppTestSupport;
import com.ixlara.book.R;
import com.ixlara.book.image.ImageLoader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/** The publish store's client (BookstoreClient) through DownloadClient to the server, and covers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookstoreClientTest {

  @BeforeClass
  public static void startServer() throws Exception {
    AppTestSupport.startServer();
  }

  @AfterClass
  public static void stopServer() {
    AppTestSupport.stopServer();
  }

  @Test
  public void detailAndChapterComeBackParsedAndDecryptedAndTheCoverLoads() throws Exception {
    AppTestSupport.openSdk();
    Results results = new Results();
    BookstoreClient.getInstance().getBookDetail(10001, results);
    Object[] r = results.next();
    assertEquals(100001, r[0]);
    assertEquals(0, r[1]);
    BookMeta.MYdxBookDetailInfo book = (BookMeta.MYdxBookDetailInfo) r[2];
    assertEquals("山海小记", book.name);
    assertEquals("林舟", book.author);
    assertEquals(5, book.chapterCount);
    assertEquals("完本", book.status);
    assertEquals("A41NyBP6QAk=", book.encryptKey);
    // 星河旅店 (same author) and 青石巷 (same category) under the header
    assertEquals("同类书籍推荐", ((BookMeta.MBookSimpleInfo) book.relatedBooks.get(0)).name);
    assertEquals(3, book.relatedBooks.size());

    // the detail page's call for a chapter, with the book's key
    BookstoreClient.getInstance().getChapterContent(book.bookId, 2, "第二章 山路", false, book.encryptKey, results);
    r = results.next();
    assertEquals(100003, r[0]);
    assertEquals(0, r[1]);
    assertEquals("第二章 山路\n山路一圈一圈地绕上去，挑担的老人走得比我还快。\n他说，山上的茶要趁露水采，太阳一出来味道就淡了。",
        ((List<?>) r[2]).get(0).toString());

    // the cover from the detail, as the detail page shows it
    ImageView cover = new ImageView(RuntimeEnvironment.getApplication());
    cover.setTag(R.id.tag_first, book.coverUrl);
    ImageLoader.getInstance().display(cover, false);
    AppTestSupport.waitFor(() -> cover.getDrawable() instanceof BitmapDrawable, 200);
    assertTrue(String.valueOf(cover.getDrawable()), cover.getDrawable() instanceof BitmapDrawable);
    assertTrue(new File(ImageLoader.getInstance().getCachePath(book.coverUrl, null)).isFile());
  }

  @Test
  public void feeChapterAsksForRechargeAndUnknownChapterFails() throws Exception {
    AppTestSupport.openSdk();
    Results results = new Results();
    // 第四章 of 山海小记 is a fee chapter; the stand-in's accounts have no credit
    BookstoreClient.getInstance().getChapterContent(10001, 4, "第四章 海边", false, "A41NyBP6QAk=", results);
    Object[] r = results.next();
    assertEquals(100003, r[0]);
    assertEquals(Integer.MAX_VALUE - 1, r[1]);
    assertNull(r[2]);
    assertEquals(10001L, RechargeInfo.bookId);
    assertEquals(4, RechargeInfo.chapterId);
    assertEquals("第四章 海边", RechargeInfo.chapterTitle);
    assertEquals(0.2, RechargeInfo.price, 1e-9);
    assertEquals("去充值", RechargeInfo.button1Text);
    assertTrue(RechargeInfo.message, RechargeInfo.message.contains("第四章 海边"));
    assertEquals("http://api.bookstore.example:8081/pay/recharge?bid=10001&cid=4", RechargeInfo.rechargeUrl);

    // a chapter the book does not have: an answer the client cannot use
    BookstoreClient.getInstance().getChapterContent(10001, 9, "第九章", false, "A41NyBP6QAk=", results);
    r = results.next();
    assertEquals(100003, r[0]);
    assertEquals(-1, r[1]);
    assertNull(r[2]);
  }
}
