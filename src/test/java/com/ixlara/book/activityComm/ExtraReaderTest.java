package com.ixlara.book.activityComm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixlara.book.AppTestSupport;
import com.ixlara.book.R;
import com.ixlara.book.config.LocalBookData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

/** Job 13: the fonts and themes store (ExtraReader), from the bookshelf's banner. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExtraReaderTest {

  @BeforeClass
  public static void startServer() throws Exception {
    AppTestSupport.startServer();
  }

  @AfterClass
  public static void stopServer() {
    AppTestSupport.stopServer();
  }

  /** The shelf banner's "换换皮肤 换种心情" link opens the store on its fonts tab. */
  private static ExtraReader openFromShelf() throws Exception {
    Activity shelf = AppTestSupport.openSdk();
    View more = shelf.findViewById(R.id.bannermore);
    assertEquals("换换皮肤 换种心情", ((TextView) more).getText().toString());
    more.performClick();
    return (ExtraReader) AppTestSupport.startNext();
  }

  /** Row of the visible list whose title is the name. */
  private static View row(Activity activity, String title) {
    TextView text = AppTestSupport.findText(activity.getWindow().getDecorView(), title);
    assertNotNull(title + " not shown in " + AppTestSupport.shown(activity), text);
    View row = text;
    while (row.findViewById(R.id.download) == null) {
      row = (View) row.getParent();
    }
    return row;
  }

  @Test
  public void listDownloadInstallAndPreviewAFont() throws Exception {
    ExtraReader store = openFromShelf();
    List<String> shown = AppTestSupport.shown(store);
    assertTrue(shown.toString(), shown.contains("个性阅读"));
    assertTrue(shown.toString(), shown.contains("演示框线体"));

    View row = row(store, "演示方块体");
    Button download = (Button) row.findViewById(R.id.download);
    assertEquals("下载", download.getText().toString());
    download.performClick();
    for (int i = 0; i < 5 && !"已安装".equals(((Button) row(store, "演示方块体").findViewById(R.id.download)).getText().toString()); i++) {
      AppTestSupport.settle();
    }
    assertEquals("已安装", ((Button) row(store, "演示方块体").findViewById(R.id.download)).getText().toString());
    String path = null;
    for (Object o : LocalBookData.loadTtfFonts()) {
      if ("演示方块体".equals(((Map) o).get("name"))) {
        path = (String) ((Map) o).get("path");
      }
    }
    assertNotNull("font not added to the library", path);
    assertTrue(path, new File(path).length() > 0);
    assertTrue(path.endsWith("/Resource/Ttf/演示方块体.ttf"));

    // the cover opens the big preview
    row(store, "演示框线体").findViewById(R.id.cover).performClick();
    Intent preview = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    assertEquals(WebPictureBrowser.class.getName(), preview.getComponent().getClassName());
    Activity browser = AppTestSupport.startNext();
    assertTrue(browser.getIntent().getStringExtra("path").endsWith("/thumbs/font_202_big.png"));
  }
}
