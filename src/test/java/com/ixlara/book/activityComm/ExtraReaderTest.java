package com.ixlara.book.activityComm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlara.book.AppTestSupport;
import com.ixlara.book.R;
import com.ixlara.book.config.GlobalConfig;
import com.ixlara.book.config.LocalBookData;
import com.ixlara.book.resstore.ResourceListLoader;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/** The fonts and themes store (ExtraReader), from the bookshelf's banner. */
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

  @Before
  public void freshPaging() {
    // Robolectric keeps statics between tests: reset the list paging as a closed ExtraReader does
    ResourceListLoader.reset();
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
    AppTestSupport.waitFor(() -> "已安装".equals(button(store, "演示方块体")), 100);
    assertEquals("已安装", button(store, "演示方块体"));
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

  private static ExtraReader openFromReaderSettings(int key) throws Exception {
    Activity shelf = AppTestSupport.openSdk();
    // the intent the reader's settings panel (PanelClickListener) builds
    Intent intent = new Intent(shelf, ExtraReader.class);
    intent.putExtra("default_intent_key", key);
    ExtraReader store = Robolectric.buildActivity(ExtraReader.class, intent).setup().get();
    AppTestSupport.settle();
    return store;
  }

  private static String button(Activity activity, String title) {
    return ((Button) row(activity, title).findViewById(R.id.download)).getText().toString();
  }

  @Test
  public void readerSettingsOpenTheThemesAndAThemeIsInstalled() throws Exception {
    ExtraReader store = openFromReaderSettings(3);
    List<String> shown = AppTestSupport.shown(store);
    assertTrue(shown.toString(), shown.contains("浅绿护眼") && shown.contains("夜空"));
    row(store, "羊皮纸").findViewById(R.id.download).performClick();
    AppTestSupport.waitFor(() -> "已安装".equals(button(store, "羊皮纸")), 100);
    assertEquals("已安装", button(store, "羊皮纸"));
    // added in front of the built-in themes (one of which has the same name)
    Map theme = (Map) LocalBookData.loadReadThemes().get(0);
    assertEquals("羊皮纸", theme.get("name"));
    String image = (String) theme.get("bgimage");
    assertTrue(image, image.endsWith("/Resource/Theme/羊皮纸.jpg") && new File(image).length() > 0);
    assertEquals("下载", button(store, "夜空"));

    // picked in the reader's theme panel, its picture and its text colour are in use
    TextReader reader = ReaderSettingsTest.openReader(10001, "山海小记");
    reader.findViewById(R.id.toolbar_right_btn).performClick();
    AppTestSupport.settle();
    com.ixlara.book.views.MyGallery themes = reader.findViewById(R.id.theme_list_panel);
    int picked = -1;
    for (int i = 0; i < themes.getAdapter().getCount(); i++) {
      if (image.equals(((Map) themes.getAdapter().getItem(i)).get("bgimage"))) {
        picked = i;
      }
    }
    themes.performItemClick(null, picked, picked);
    AppTestSupport.settle();
    assertEquals(image, GlobalConfig.account.imgBgPath);
    android.graphics.Bitmap picture = android.graphics.BitmapFactory.decodeFile(image);
    ReaderSettingsTest.assertShows(picture.getPixel(0, picture.getHeight() / 2), ReaderSettingsTest.pageColour(reader));
    java.lang.reflect.Field textColour = com.ixlara.book.views.BookPageView.class.getDeclaredField("mTextColor");
    textColour.setAccessible(true);
    assertEquals(0xff4a3520, textColour.getInt(reader.pageView));
  }

  @Test
  public void aFontFileAlreadyThereIsInstalledWithoutDownloading() throws Exception {
    ExtraReader store = openFromShelf();
    File font = new File(fontDir(), "演示框线体.ttf");
    try (FileOutputStream out = new FileOutputStream(font)) {
      out.write(new byte[] {0, 1, 0, 0});
    }
    row(store, "演示框线体").findViewById(R.id.download).performClick();
    View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    assertNotNull(AppTestSupport.findText(dialog, "资源文件已存在，是否重新下载？"));
    AppTestSupport.findText(dialog, "立即安装").performClick();
    AppTestSupport.settle();
    assertEquals("已添加到阅读字体库", ShadowToast.getTextOfLatestToast());
    assertEquals("已安装", button(store, "演示框线体"));
    assertEquals(4, font.length());
  }

  @Test
  public void aFailedListOffersRetryAndTheListEndsAfterItsLastPage() throws Exception {
    AppTestSupport.stopServer();
    ExtraReader store;
    try {
      store = openFromShelf();
      assertTrue(AppTestSupport.shown(store).toString(), AppTestSupport.shown(store).contains("点击屏幕  重新加载"));
    } finally {
      AppTestSupport.startServer();
    }
    store.emptyView.performClick();
    AppTestSupport.settle();
    assertNotNull(AppTestSupport.findText(store.getWindow().getDecorView(), "演示方块体"));
    int rows = ((ListView) store.listViews.get(0)).getAdapter().getCount();
    // the list asks for its next page when scrolled to the end: there is none
    store.onIndexChanged(0);
    AppTestSupport.settle();
    assertEquals("~没有更多数据~", ShadowToast.getTextOfLatestToast());
    assertEquals(rows, ((ListView) store.listViews.get(0)).getAdapter().getCount());
  }

  /** The fonts in the font gallery of the reader's theme panel (top bar "主题"). */
  private static List<String> panelFonts(TextReader reader) {
    reader.findViewById(R.id.toolbar_right_btn).performClick();
    AppTestSupport.settle();
    com.ixlara.book.views.MyGallery gallery = reader.findViewById(R.id.font_list_panel);
    assertNotNull("theme panel not shown", gallery);
    List<String> names = new java.util.ArrayList<>();
    for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
      names.add((String) ((Map) gallery.getAdapter().getItem(i)).get("name"));
    }
    return names;
  }

  @Test
  public void aFontInstalledFromTheReadersPanelShowsInThePanel() throws Exception {
    TextReader reader = ReaderSettingsTest.openReader(10001, "山海小记");
    assertTrue(!panelFonts(reader).contains("演示框线体"));
    // the panel's font button opens the store on its fonts
    reader.findViewById(R.id.right_button_panel).performClick();
    ExtraReader store = (ExtraReader) AppTestSupport.startNext();
    AppTestSupport.settle();
    row(store, "演示框线体").findViewById(R.id.download).performClick();
    AppTestSupport.waitFor(() -> "已安装".equals(button(store, "演示框线体")), 100);
    assertEquals("已安装", button(store, "演示框线体"));
    store.finish();
    AppTestSupport.settle();
    List<String> fonts = panelFonts(reader);
    assertTrue(fonts.toString(), fonts.contains("演示框线体"));
  }

  private static String fontDir() {
    return com.ixlara.book.utils.DeviceEnvironment.externalStoragePath
        + com.ixlara.book.utils.PluginManager.getInstance().hiddenReadPath + "/Resource/Ttf/";
  }
}
