package app.reader.html.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlara.book.AppTestSupport;
import com.ixlara.book.R;
import com.ixlara.book.activityComm.TextReader;
import com.ixlara.book.config.NoticeConfig;
import com.ixlara.book.config.RemoteConfig;
import com.ixlara.book.views.BookPageView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** Through the reader: a store chapter sent as HTML is shown as its paragraphs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HtmlChapterInReaderTest {

  @BeforeClass
  public static void startServer() throws Exception {
    AppTestSupport.startServer();
  }

  @AfterClass
  public static void stopServer() {
    AppTestSupport.stopServer();
  }

  /** The catalogue row showing this chapter title. */
  private static View chapterRow(View view, String title) {
    if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(title)) {
      while (view != null && !(view.getParent() instanceof ListView)) {
        view = (View) view.getParent();
      }
      return view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = chapterRow(((ViewGroup) view).getChildAt(i), title);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  @Test
  public void htmlChapterOpensAsItsParagraphs() throws Exception {
    Activity shelf = AppTestSupport.openSdk();
    // the shelf's notice as the server's json_primemsg sets it: 小厨房的四季 of the Cmcc store
    RemoteConfig.noticeConfig = new NoticeConfig();
    RemoteConfig.noticeConfig.msgType = 3;
    RemoteConfig.noticeConfig.msgUrl = "20006";
    RemoteConfig.noticeConfig.bookstoreTab = 1;
    ((ViewGroup) shelf.findViewById(R.id.layout_mixed_scroll)).getChildAt(0).performClick();
    Activity detail = AppTestSupport.startNext();

    // its third chapter (秋 · 蟹, sent as HTML) tapped in the detail page's catalogue
    View row = chapterRow(detail.getWindow().getDecorView(), "秋 · 蟹");
    assertNotNull(AppTestSupport.shown(detail).toString(), row);
    ListView catalogue = (ListView) row.getParent();
    catalogue.performItemClick(row, catalogue.getPositionForView(row), 0);
    AppTestSupport.settle();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertNotNull("reader not started", next);
    ActivityController<TextReader> controller = Robolectric.buildActivity(TextReader.class, next).setup();
    TextReader reader = controller.get();
    AppTestSupport.settle();
    BookPageView page = AppTestSupport.find(reader.getWindow().getDecorView(), BookPageView.class);
    shadowOf((SurfaceView) page).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGB_565, page.getWidth(), page.getHeight());
    AppTestSupport.settle();

    // title line, its separator, the heading on a line of its own, the paragraphs without tags and
    // with entities decoded, and the line break starting a new line
    assertEquals("秋 · 蟹\n\n蒸蟹\n秋风起，蟹脚痒。\n父亲说“九雌十雄”\n母亲笑了。\n", page.getPageText());
    // the system destroys the reader when the process ends
    controller.pause().stop().destroy();
  }
}
