package com.ixlara.book.activityComm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixlara.book.AppTestSupport;
import com.ixlara.book.R;
import com.ixlara.book.adapter.SortableListAdapter;
import com.ixlara.book.config.GlobalConfig;
import com.ixlara.book.utils.PluginManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The reader's setting panels, night mode and brightness; settings saved and restored. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderSettingsTest {

  @BeforeClass
  public static void startServer() throws Exception {
    AppTestSupport.startServer();
  }

  @AfterClass
  public static void stopServer() {
    AppTestSupport.stopServer();
  }

  /** Adds the book from its detail page ("加入书架"), as the store does, and opens it from the shelf. */
  static TextReader openReader(long bid, String name) throws Exception {
    return openReader(bid, name, 3);
  }

  /** onlinetype 3 is the publishers' store (books.json), 1 the CMCC store (cmcc_store.json). */
  static TextReader openReader(long bid, String name, int onlinetype) throws Exception {
    Bookshelf shelf = (Bookshelf) AppTestSupport.openSdk();
    shelf.openBookDetail(bid, String.valueOf(bid), "", onlinetype);
    Activity detail = AppTestSupport.startNext();
    detail.findViewById(R.id.btn_shelf).performClick();
    AppTestSupport.settle();
    detail.finish();
    AppTestSupport.settle();
    int pos = -1;
    for (int i = 0; i < shelf.bookItems.size(); i++) {
      if (name.equals(shelf.bookItems.get(i).get("file_name"))) {
        pos = i;
      }
    }
    assertTrue(name + " not on the shelf", pos > 0);
    shelf.getListView().performItemClick(null, pos, pos);
    // DelayLaunchHandler retries every 20 ms until a reader left from before has gone
    org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    AppTestSupport.settle();
    TextReader reader = (TextReader) AppTestSupport.startNext();
    // the system reports the page's surface once the window shows (Robolectric makes no surface)
    reader.pageView.surfaceChanged(reader.pageView.getHolder(), android.graphics.PixelFormat.RGB_565,
        reader.pageView.getWidth(), reader.pageView.getHeight());
    return reader;
  }

  /** Shows the reader's menu with the menu key and taps the item named so in the lower grid. */
  static void tapMenuItem(TextReader reader, String item) {
    reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
    SortableListAdapter items = (SortableListAdapter) reader.bottomMenu.getAdapter();
    for (int i = 0; i < items.getCount(); i++) {
      if (item.equals(items.getItemAt(i).content)) {
        reader.bottomMenu.performItemClick(null, i, i);
        AppTestSupport.settle();
        return;
      }
    }
    throw new AssertionError(item + " not in the menu");
  }

  private static View root(Activity activity) {
    return activity.getWindow().getDecorView();
  }

  private static void tap(Activity activity, String text) {
    TextView view = AppTestSupport.findText(root(activity), text);
    assertNotNull(text + " not shown", view);
    ((View) view.getParent()).performClick();
    AppTestSupport.settle();
  }

  private static CheckBox box(Activity activity, String text) {
    TextView view = AppTestSupport.findText(root(activity), text);
    assertNotNull(text + " not shown", view);
    return (CheckBox) view;
  }

  @Test
  public void fontSizeStepIsShownAppliedSavedAndRestored() throws Exception {
    TextReader reader = openReader(10001, "山海小记");
    tapMenuItem(reader, "风格");
    TextView title = AppTestSupport.findText(root(reader), "正文字体");
    assertNotNull("style panel not shown", title);
    View row = (View) title.getParent();
    int before = GlobalConfig.fontHeight;
    row.findViewById(R.id.menu_panel_step_plus).performClick();
    int after = before + 1;
    assertEquals(after, GlobalConfig.fontHeight);
    assertEquals(String.valueOf(after), ((TextView) row.findViewById(R.id.menu_panel_step_value)).getText().toString());
    assertEquals(after - 8, ((SeekBar) row.findViewById(R.id.menu_panel_step_seek)).getProgress());

    // back closes the panel and saves; the next session of the SDK starts with the saved size
    reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertEquals(null, AppTestSupport.findText(root(reader), "正文字体"));
    reader.finish();
    PluginManager.destroy();
    GlobalConfig.fontHeight = 0;
    AppTestSupport.openSdk();
    assertEquals(after, GlobalConfig.fontHeight);
  }

  /** 段首缩进 is checkUpdate (srdpref_prginded), 章节分页 is isVip (srdpref_charpternewbegin). */
  @Test
  public void typesettingBoxesEachChangeTheirOwnSetting() throws Exception {
    TextReader reader = openReader(10001, "山海小记");
    tapMenuItem(reader, "偏好");
    tap(reader, "智能排版");
    CheckBox indent = box(reader, "段首缩进");
    CheckBox newPage = box(reader, "章节分页");
    assertEquals(GlobalConfig.paragraphIndented, indent.isChecked());
    assertEquals(GlobalConfig.chapterNewBegin, newPage.isChecked());

    boolean indentBefore = GlobalConfig.paragraphIndented;
    boolean newPageBefore = GlobalConfig.chapterNewBegin;
    indent.performClick();
    assertEquals(!indentBefore, GlobalConfig.paragraphIndented);
    assertEquals(newPageBefore, GlobalConfig.chapterNewBegin);
    newPage.performClick();
    assertEquals(!newPageBefore, GlobalConfig.chapterNewBegin);
    assertEquals(!indentBefore, GlobalConfig.paragraphIndented);
  }

  @Test
  public void readModeDecidesWhichFlipEffectsAreAllowed() throws Exception {
    TextReader reader = openReader(10001, "山海小记");
    assertEquals(0, GlobalConfig.readMode);
    tapMenuItem(reader, "偏好");
    // gesture paging offers only the first three effects
    tap(reader, "翻页效果");
    int effect = GlobalConfig.gestureType;
    tap(reader, "消隐");
    assertEquals(effect, GlobalConfig.gestureType);
    tap(reader, "平移");
    assertEquals(2, GlobalConfig.gestureType);

    // in scroll mode the choice is the page animation
    tap(reader, "阅读模式");
    tap(reader, "垂直滚动");
    assertEquals(1, GlobalConfig.readMode);
    tap(reader, "翻页效果");
    tap(reader, "消隐");
    assertEquals(3, GlobalConfig.pageAnim);
    assertEquals(2, GlobalConfig.gestureType);
  }

  @Test
  public void rotationTurnsTheWayChosenInPreferences() throws Exception {
    TextReader reader = openReader(10001, "山海小记");
    assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.getRequestedOrientation());
    tapMenuItem(reader, "偏好");
    tap(reader, "更多设置");
    tap(reader, "逆时针");
    assertEquals(2, GlobalConfig.rotationOrientation);
    reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    // counter-clockwise from portrait
    tapMenuItem(reader, "视角");
    assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, reader.getRequestedOrientation());
  }

  @Test
  public void nightModeSwitchesColoursAndBrightness() throws Exception {
    TextReader reader = openReader(10001, "山海小记");
    assertFalse(GlobalConfig.nightMode);
    GlobalConfig.autoBrightness = false; // brightness set by hand, not following the system
    tapMenuItem(reader, "夜间");
    assertTrue(GlobalConfig.nightMode);
    // the default style's night page is a plain colour, and the night brightness is its own level
    assertFalse(GlobalConfig.nightUseImgBg);
    assertShows(GlobalConfig.nightBgColor, pageColour(reader));
    assertEquals(GlobalConfig.nightBrightness / 100.0f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
  }

  /** The page is drawn in RGB 565, which keeps 5 or 6 bits of each channel. */
  static void assertShows(int colour, int shown) {
    assertEquals(android.graphics.Color.red(colour), android.graphics.Color.red(shown), 8);
    assertEquals(android.graphics.Color.green(colour), android.graphics.Color.green(shown), 8);
    assertEquals(android.graphics.Color.blue(colour), android.graphics.Color.blue(shown), 8);
  }

  /** The colour at the left edge of the page the reader shows (the page it drew for its surface). */
  static int pageColour(TextReader reader) throws Exception {
    java.lang.reflect.Field pages = com.ixlara.book.views.BookPageView.class.getDeclaredField("mBitmaps");
    pages.setAccessible(true);
    java.lang.reflect.Field front = com.ixlara.book.views.BookPageView.class.getDeclaredField("mFrontPage");
    front.setAccessible(true);
    android.graphics.Bitmap page = ((android.graphics.Bitmap[]) pages.get(reader.pageView))[front.getInt(reader.pageView)];
    return page.getPixel(1, page.getHeight() / 2);
  }

  @Test
  public void themeWithBackgroundImageShowsTheImageFromTheResourcePackage() throws Exception {
    TextReader reader = openReader(10001, "山海小记");
    GlobalConfig.nightMode = false;
    reader.findViewById(R.id.toolbar_right_btn).performClick();
    AppTestSupport.settle();
    com.ixlara.book.views.MyGallery themes = reader.findViewById(R.id.theme_list_panel);
    assertNotNull("theme panel not shown", themes);
    int green = -1;
    for (int i = 0; i < themes.getAdapter().getCount(); i++) {
      if ("护眼绿".equals(((java.util.Map) themes.getAdapter().getItem(i)).get("name"))) {
        green = i;
      }
    }
    themes.performItemClick(null, green, green);
    AppTestSupport.settle();
    assertEquals("read_bg2", GlobalConfig.account.imgBgPath);
    // read_bg2 in the resource package is a solid #cce8cf (the page is drawn in RGB 565)
    assertShows(0xffcce8cf, pageColour(reader));
  }

  private static void chooseStyle(TextReader reader, int id) {
    reader.findViewById(id).performClick();
    // the style is applied 50 ms after the choice
    org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
  }

  @Test
  public void eachStyleKeepsItsOwnLayout() throws Exception {
    TextReader reader = openReader(10001, "山海小记");
    tapMenuItem(reader, "风格");
    ((View) AppTestSupport.findText(root(reader), "正文字体").getParent()).findViewById(R.id.menu_panel_step_plus).performClick();
    int bigger = GlobalConfig.fontHeight;
    reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

    reader.findViewById(R.id.toolbar_right_btn).performClick();
    AppTestSupport.settle();
    com.ixlara.book.config.AccountInfo second = (com.ixlara.book.config.AccountInfo) reader.findViewById(R.id.reading_1_wifi_pannel).getTag();
    chooseStyle(reader, R.id.reading_1_wifi_pannel);
    assertEquals(second, GlobalConfig.account);
    assertEquals(second.textSize, GlobalConfig.fontHeight);
    assertTrue(second.textSize != bigger);
    assertNotNull(AppTestSupport.findText(root(reader), "字号: " + second.textSize));
    chooseStyle(reader, R.id.reading_0_wifi_pannel);
    assertEquals(bigger, GlobalConfig.fontHeight);
  }

  @Test
  public void tapOnPageTopOpensHeaderFooterSettings() throws Exception {
    TextReader reader = openReader(10001, "山海小记");
    long t = android.os.SystemClock.uptimeMillis();
    android.view.MotionEvent down = android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0);
    android.view.MotionEvent up = android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 100, 10, 0);
    reader.pageView.dispatchTouchEvent(down);
    reader.pageView.dispatchTouchEvent(up);
    AppTestSupport.settle();
    Activity info = AppTestSupport.startNext();
    assertEquals(ReadInfoSetting.class, info.getClass());

    // the footer offers only battery, time, progress and none: its third entry is progress (4)
    TextView center = info.findViewById(R.id.reading_footer_info_center);
    center.performClick();
    android.widget.GridView choices = AppTestSupport.find(root(info), android.widget.GridView.class);
    assertEquals(4, choices.getAdapter().getCount());
    choices.performItemClick(null, 2, 2);
    assertEquals("中：进度", center.getText().toString());
    assertEquals(4, GlobalConfig.paddingConfig.padRight);

    boolean footer = GlobalConfig.bottomReadInfo;
    info.findViewById(R.id.container_sync).performClick();
    assertEquals(!footer, GlobalConfig.bottomReadInfo);
  }

  /** Taps the middle of the page, as the reader does to pause auto-read and show its speed panel. */
  private static void tapPage(TextReader reader) {
    long t = android.os.SystemClock.uptimeMillis();
    int x = reader.pageView.getWidth() / 2;
    int y = reader.pageView.getHeight() / 2;
    reader.pageView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
    reader.pageView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    AppTestSupport.settle();
  }

  private static void waitSeconds(int seconds) {
    org.robolectric.shadows.ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS);
  }

  /** Countdown auto-read (mode 2): 自动 turns pages by itself; the speed panel changes the delay; 退出 stops it. */
  @Test
  public void autoReadTurnsPagesUntilStopped() throws Exception {
    TextReader reader = openReader(20003, "向日葵小镇", 1);
    reader.setSortOrderType(2);
    String first = reader.pageView.getPageText();
    tapMenuItem(reader, "自动");
    assertTrue(reader.pageView.isAutoReading());
    waitSeconds(GlobalConfig.defaultPaddings[2] + 2);
    String second = reader.pageView.getPageText();
    assertFalse("auto-read did not turn the page", first.equals(second));

    // a tap pauses and shows the speed panel; 减速 shortens the countdown by a second
    tapPage(reader);
    assertTrue(reader.pageView.isAutoReadPaused());
    int delay = GlobalConfig.defaultPaddings[2];
    reader.findViewById(R.id.autoread_dec_btn).performClick();
    assertEquals(delay - 1, GlobalConfig.defaultPaddings[2]);
    assertEquals(String.valueOf(delay - 1), reader.speedView.getText().toString());
    waitSeconds(delay + 2);
    assertEquals(second, reader.pageView.getPageText());

    reader.findViewById(R.id.autoread_exit_btn).performClick();
    assertFalse(reader.pageView.isAutoReading());
    waitSeconds(delay + 2);
    assertEquals(second, reader.pageView.getPageText());
  }

  /** Unplugging the headset pauses auto-read; the headset's play key resumes it. */
  @Test
  public void headsetUnplugPausesAutoReadAndPlayKeyResumes() throws Exception {
    TextReader reader = openReader(20003, "向日葵小镇", 1);
    reader.setSortOrderType(2);
    tapMenuItem(reader, "自动");
    String first = reader.pageView.getPageText();
    assertFalse(reader.pageView.isAutoReadPaused());
    reader.sendBroadcast(new android.content.Intent(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    AppTestSupport.settle();
    assertTrue(reader.pageView.isAutoReadPaused());
    waitSeconds(GlobalConfig.defaultPaddings[2] + 2);
    assertEquals(first, reader.pageView.getPageText());

    reader.handleKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, false);
    assertFalse(reader.pageView.isAutoReadPaused());
    waitSeconds(GlobalConfig.defaultPaddings[2] + 2);
    assertFalse("auto-read did not go on", first.equals(reader.pageView.getPageText()));
  }
}
