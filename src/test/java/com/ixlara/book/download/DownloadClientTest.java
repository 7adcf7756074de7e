package com.ixlara.book.download;

import static org.junit.Assert.assertEquals;

import com.ixlara.book.AppTestSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The shared HTTP client (DownloadClient) with requests to several hosts running at once. */
@RunWith(RobolectricTestRunner.class)
public class DownloadClientTest {

  @BeforeClass
  public static void startServer() throws Exception {
    AppTestSupport.startServer();
  }

  @AfterClass
  public static void stopServer() {
    AppTestSupport.stopServer();
  }

  /**
   * Resource downloads and list requests on the client's threads at the same time, as the fonts
   * store sends a download and its statistic together: each reaches its own host.
   */
  @Test
  public void requestsRunningAtOnceEachReachTheirOwnHost() throws Exception {
    AppTestSupport.openSdk();
    List<String> got = new ArrayList<>();
    RequestCallback callback = new RequestCallback() {
      @Override
      public void onProgress(int requestId, int curSize, int totalSize) {
      }

      @Override
      public void onComplete(int requestId, int statusCode, Object obj, Object extra) {
        // Callbacks finish in any order, so only the set of "id status" lines is compared, after
        // sorting.
        got.add(requestId + " " + statusCode);
      }
    };
    List<String> expected = new ArrayList<>();
    // The two hosts' requests are interleaved, 200 in all, so requests to both are in flight at
    // once.
    for (int i = 0; i < 100; i++) {
      DownloadClient.getInstance().submitTask(new HttpRequest(i,
          "http://static.resserver.example/res-web/fonts/stub_frame.ttf", HttpMethod.METHOD_GET, callback));
      DownloadClient.getInstance().submitTask(new HttpRequest(1000 + i,
          "http://api.bookserver.example:8081/appres/queryResList.json?typeid=2&page=0", HttpMethod.METHOD_GET, callback));
      expected.add(i + " 200");
      expected.add(1000 + i + " 200");
    }
    // When not all answers arrive in time, the comparison below shows which ids are absent or
    // which failed.
    AppTestSupport.waitFor(() -> got.size() == expected.size(), 200);
    got.sort(null);
    expected.sort(null);
    assertEquals(expected, got);
  }
}
