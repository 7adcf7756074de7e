package com.tordevio.dll.bookreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlara.book.activityComm.Bookshelf;
import com.ixlara.book.AppTestSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The app's start: the manifest's launcher activity shows the bundled book's index. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookReaderStartTest {

  @BeforeClass
  public static void startServer() throws Exception {
    AppTestSupport.startServer();
  }

  @AfterClass
  public static void stopServer() {
    AppTestSupport.stopServer();
  }

  @Test
  public void startShowsIndexOpensChapterAndTheHeaderOpensTheSdk() throws Exception {
    // With null, the launcher activity starts as the manifest gives it; the second test passes
    // "tiles" instead.
    Activity activity = AppTestSupport.launch(null);
    AppTestSupport.writeScreen(activity, "start");
    List<String> index = AppTestSupport.shown(activity);
    assertTrue(index.toString(), index.contains("伊索寓言选"));
    assertTrue(index.toString(), index.contains("狐狸和葡萄"));

    ListView list = AppTestSupport.find(activity.getWindow().getDecorView(), ListView.class);
    assertNotNull(list);
    // row 0 is the header; entry 2 of the book is "狐狸和葡萄", so it is row 3
    list.performItemClick(list.getChildAt(3), 3, 3);
    List<String> chapter = AppTestSupport.shown(activity);
    assertTrue(chapter.toString(), chapter.contains("狐狸和葡萄"));
    // A text over 30 characters that contains 葡萄 is taken to be the chapter's body rather than its
    // title.
    assertTrue(chapter.toString(), chapter.stream().anyMatch(t -> t.contains("葡萄") && t.length() > 30));

    // Back returns to the index in the same activity, so the list is looked up again.
    activity.onBackPressed();
    list = AppTestSupport.find(activity.getWindow().getDecorView(), ListView.class);
    list.performItemClick(list.getChildAt(0), 0, 0);
    // Only the Intent is checked; Robolectric records it but does not start Bookshelf.
    Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertNotNull(next);
    assertEquals(Bookshelf.class.getName(), next.getComponent().getClassName());
  }

  @Test
  public void tileWithChildrenOpensItsSubIndexPageAndBackClosesIt() throws Exception {
    Activity activity = AppTestSupport.launch("tiles");
    List<String> before = AppTestSupport.shown(activity);
    assertTrue(before.toString(), before.contains("动物篇"));
    assertTrue(before.toString(), !before.contains("龟兔赛跑"));

    TextView tile = AppTestSupport.findText(activity.getWindow().getDecorView(), "动物篇");
    assertNotNull(tile);
    long now = SystemClock.uptimeMillis();
    // A real down and up touch is sent, so that the tile's own touch handling runs.
    tile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
    tile.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    // Lets the posted work run before the screen is read.
    ShadowLooper.idleMainLooper();
    List<String> sub = AppTestSupport.shown(activity);
    assertTrue(sub.toString(), sub.contains("龟兔赛跑"));

    activity.onBackPressed();
    // Back closes the sub-page inside the same activity.
    assertTrue(!AppTestSupport.shown(activity).contains("龟兔赛跑"));
  }
}
