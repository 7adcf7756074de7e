package com.ixlara.book.activityComm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ListView;

import com.ixlara.book.AppTestSupport;
import com.ixlara.book.R;
import com.ixlara.book.adapter.SortableListAdapter;
import com.ixlara.book.utils.PluginManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The reader's contents (chapter pages, jump, batch download) and bookmarks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BookContentsTest.EmbeddedActivityShadow.class)
public class BookContentsTest {

  /**
   * Robolectric's ShadowActivity answers getParent() from a field of its own that only setParent
   * fills, so an activity embedded by LocalActivityManager (as the contents and bookmark tabs are)
   * would see no parent; the framework answers the parent it was attached with.
   */
  @Implements(android.app.Activity.class)
  public static class EmbeddedActivityShadow extends ShadowActivity {
    @RealObject
    private Activity real;

    @Implementation
    @Override
    protected Activity getParent() {
      Activity parent = super.getParent();
      return parent != null ? parent : (Activity) ReflectionHelpers.getField(real, "mParent");
    }
  }

  @BeforeClass
  public static void startServer() throws Exception {
    AppTestSupport.startServer();
  }

  @AfterClass
  public static void stopServer() {
    AppTestSupport.stopServer();
  }

  /** Shows the reader's menu with the menu key and taps the item named so in either grid. */
  private static void tapMenuItem(TextReader reader, String item) {
    reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
    for (android.widget.GridView grid : new android.widget.GridView[] { reader.topMenu, reader.bottomMenu }) {
      SortableListAdapter items = (SortableListAdapter) grid.getAdapter();
      for (int i = 0; i < items.getCount(); i++) {
        if (item.equals(items.getItemAt(i).content)) {
          grid.performItemClick(null, i, i);
          AppTestSupport.settle();
          return;
        }
      }
    }
    throw new AssertionError(item + " not in the menu");
  }

  /** Opens 目录书签 and shows the tab (0 contents, 1 bookmarks) as a swipe would. */
  private static GroupBookContent openContents(TextReader reader, int tab) {
    tapMenuItem(reader, "目录书签");
    GroupBookContent group = (GroupBookContent) AppTestSupport.startNext();
    android.support.v4.view.ViewPager pager = group.findViewById(R.id.view_pager);
    pager.setCurrentItem(tab);
    AppTestSupport.settle();
    return group;
  }

  private static int chapter(TextReader reader) {
    return reader.getCurrentRecord(false).pageCount;
  }

  /** Taps the button with this text in the dialog shown last. */
  private static void answer(String button) {
    android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    assertNotNull("no dialog shown", dialog);
    android.widget.TextView view = AppTestSupport.findText(dialog.getWindow().getDecorView(), button);
    assertNotNull(button + " not in the dialog", view);
    view.performClick();
    AppTestSupport.settle();
  }

  @Test
  public void contentsListTheChaptersAndJumpToTheOneTapped() throws Exception {
    TextReader reader = ReaderSettingsTest.openReader(10003, "青石巷");
    GroupBookContent group = openContents(reader, 0);
    Online_BookContentsManager contents = (Online_BookContentsManager) group.localActivityManager.getActivity("A");
    ListView list = contents.findViewById(R.id.contents_listView);
    assertEquals(3, list.getChildCount());
    assertEquals("秋冬", ((com.ixlara.book.views.AlignedTextView) list.getChildAt(2).findViewById(R.id.chapter_title)).getText());

    list.performItemClick(list.getChildAt(2), 2, 2);
    AppTestSupport.settle();
    assertEquals(2, chapter(reader));
    assertTrue(group.isFinishing());
    assertTrue(reader.pageView.getPageText(), reader.pageView.getPageText().contains("秋"));
  }

  @Test
  public void bookmarkIsListedJumpedToDeletedAndCleared() throws Exception {
    TextReader reader = ReaderSettingsTest.openReader(10003, "青石巷");
    tapMenuItem(reader, "添加书签");
    GroupBookContent group = openContents(reader, 0);
    ListView chapters = ((Activity) group.localActivityManager.getActivity("A")).findViewById(R.id.contents_listView);
    chapters.performItemClick(chapters.getChildAt(1), 1, 1);
    AppTestSupport.settle();
    assertEquals(1, chapter(reader));
    tapMenuItem(reader, "添加书签");

    // the list holds both; the one made in the first chapter takes the reader back there
    group = openContents(reader, 1);
    BookmarkManager marks = (BookmarkManager) group.localActivityManager.getActivity("B");
    assertEquals(2, marks.listView.getCount());
    int first = ((com.ixlara.book.layout.DownloadRecord) marks.listView.getItemAtPosition(0)).pageCount == 0 ? 0 : 1;
    marks.listView.performItemClick(marks.listView.getChildAt(first), first, first);
    AppTestSupport.settle();
    assertEquals(0, chapter(reader));

    // the row's button deletes one, the title bar's clears the rest (after asking)
    group = openContents(reader, 1);
    marks = (BookmarkManager) group.localActivityManager.getActivity("B");
    marks.listView.getChildAt(0).findViewById(R.id.downloaded_item_logo).performClick();
    assertEquals(1, marks.listView.getCount());
    assertEquals(1, com.ixlara.book.config.LocalBookData.loadBookmarks(marks.uniqueId).size());
    group.findViewById(R.id.right_button).performClick();
    answer(RuntimeEnvironment.getApplication().getString(R.string.bm_del_2));
    assertEquals(0, marks.listView.getCount());
    assertEquals(null, com.ixlara.book.config.LocalBookData.loadBookmarks(marks.uniqueId));
  }

  @Test
  public void batchDownloadCachesFreeChaptersButNotPaidOnes() throws Exception {
    // 百日谈: chapters 1-11 free, 12 and 13 paid; the reader has fetched the first three
    TextReader reader = ReaderSettingsTest.openReader(10005, "百日谈");
    String dir = com.ixlara.book.layout.ChapterDownloader.getInstance().getCachePath();
    GroupBookContent group = openContents(reader, 0);
    group.findViewById(R.id.right_button).performClick();
    answer(RuntimeEnvironment.getApplication().getString(R.string.ok));
    for (int i = 0; i <= 10; i++) {
      assertTrue(i + ".ibe not downloaded", new File(dir, i + ".ibe").exists());
    }
    // billing answers unpaid: paid chapters are not fetched
    assertFalse(new File(dir, "11.ibe").exists());
    assertFalse(new File(dir, "12.ibe").exists());
    assertTrue(com.ixlara.book.download.ChapterDownloader.isIdle());
  }
}
