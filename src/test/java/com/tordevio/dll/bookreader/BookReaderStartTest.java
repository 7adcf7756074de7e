package com.tordevio.dll.bookreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlara.book.activityComm.Bookshelf;
import com.ixlara.stubs.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The app's start: the manifest's launcher activity shows the bundled book's index. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookReaderStartTest {

  @BeforeClass
  public static void startServer() throws Exception {
    StubServer.start();
  }

  @AfterClass
  public static void stopServer() {
    StubServer.stop();
  }

  /** Starts the launcher activity as the manifest names it. */
  static Activity launch(String uiMode) throws Exception {
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
    assertEquals(1, found.size());
    Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
    if(uiMode != null) {
      main.putExtra(BookReader.EXTRA_UI_MODE, uiMode);
    }
    return Robolectric.buildActivity(launcher, main).setup().get();
  }

  static void texts(View view, List<String> into) {
    if(view.getVisibility() != View.VISIBLE) {
      return;
    }
    if(view instanceof TextView && ((TextView)view).getText().length() > 0) {
      into.add(((TextView)view).getText().toString());
    }
    if(view instanceof ViewGroup) {
      for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
        texts(((ViewGroup)view).getChildAt(i), into);
      }
    }
  }

  public static List<String> shown(Activity activity) {
    List<String> into = new ArrayList<>();
    texts(activity.getWindow().getDecorView(), into);
    return into;
  }

  public static <T extends View> T find(View view, Class<T> type) {
    if(type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
      return type.cast(view);
    }
    if(view instanceof ViewGroup) {
      for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
        T found = find(((ViewGroup)view).getChildAt(i), type);
        if(found != null) {
          return found;
        }
      }
    }
    return null;
  }

  public static void writeScreen(Activity activity, String name) throws Exception {
    View root = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    new File("target").mkdirs();
    try(FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    try(FileOutputStream out = new FileOutputStream("target/" + name + ".txt")) {
      out.write(String.join("\n", shown(activity)).getBytes(StandardCharsets.UTF_8));
    }
  }

  @Test
  public void startShowsIndexOpensChapterAndTheHeaderOpensTheSdk() throws Exception {
    Activity activity = launch(null);
    writeScreen(activity, "start");
    List<String> index = shown(activity);
    assertTrue(index.toString(), index.contains("伊索寓言选"));
    assertTrue(index.toString(), index.contains("狐狸和葡萄"));

    ListView list = find(activity.getWindow().getDecorView(), ListView.class);
    assertNotNull(list);
    // row 0 is the header; entry 2 of the book is "狐狸和葡萄", so it is row 3
    list.performItemClick(list.getChildAt(3), 3, 3);
    List<String> chapter = shown(activity);
    assertTrue(chapter.toString(), chapter.contains("狐狸和葡萄"));
    assertTrue(chapter.toString(), chapter.stream().anyMatch(t -> t.contains("葡萄") && t.length() > 30));

    activity.onBackPressed();
    list = find(activity.getWindow().getDecorView(), ListView.class);
    list.performItemClick(list.getChildAt(0), 0, 0);
    Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertNotNull(next);
    assertEquals(Bookshelf.class.getName(), next.getComponent().getClassName());
  }

  @Test
  public void tileWithChildrenOpensItsSubIndexPageAndBackClosesIt() throws Exception {
    Activity activity = launch("tiles");
    List<String> before = shown(activity);
    assertTrue(before.toString(), before.contains("动物篇"));
    assertTrue(before.toString(), !before.contains("龟兔赛跑"));

    TextView tile = null;
    List<TextView> all = new ArrayList<>();
    collect(activity.getWindow().getDecorView(), all);
    for(TextView view : all) {
      if(view.getText().toString().equals("动物篇")) {
        tile = view;
      }
    }
    assertNotNull(tile);
    long now = SystemClock.uptimeMillis();
    tile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
    tile.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    ShadowLooper.idleMainLooper();
    List<String> sub = shown(activity);
    assertTrue(sub.toString(), sub.contains("龟兔赛跑"));

    activity.onBackPressed();
    assertTrue(!shown(activity).contains("龟兔赛跑"));
  }

  static void collect(View view, List<TextView> into) {
    if(view instanceof TextView) {
      into.add((TextView)view);
    }
    if(view instanceof ViewGroup) {
      for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
        collect(((ViewGroup)view).getChildAt(i), into);
      }
    }
  }
}
