package com.ixlara.book.activityComm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixlara.book.AppTestSupport;
import com.ixlara.book.R;
import com.ixlara.book.utils.DeviceEnvironment;
import com.ixlara.book.utils.PluginManager;
import com.ixlara.book.utils.ThemeResources;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Job 9: the publish store's tabs and RecommendForMe. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishStoreTest {

  @BeforeClass
  public static void startServer() throws Exception {
    AppTestSupport.startServer();
  }

  @AfterClass
  public static void stopServer() {
    AppTestSupport.stopServer();
  }

  @Before
  public void freshProcess() {
    if (ThemeResources.getInstance() != null) {
      PluginManager.getInstance().attach(RuntimeEnvironment.getApplication(), true);
      DeviceEnvironment.getInstance().registerMediaReceiver();
      PluginManager.destroy();
    }
  }

  private static BottomTabPublishStore openPublishStore() throws Exception {
    Bookshelf shelf = (Bookshelf) AppTestSupport.openSdk();
    shelf.getListView().performItemClick(null, 0, 0);
    Activity store = AppTestSupport.startNext();
    store.findViewById(R.id.publish_store).performClick();
    if (org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) {
      store.findViewById(R.id.publish_store).performClick();
    }
    return (BottomTabPublishStore) AppTestSupport.startNext();
  }

  @Test
  public void explore() throws Exception {
    BottomTabPublishStore tabs = openPublishStore();
    AppTestSupport.settle();
    System.out.println("TAB0 " + AppTestSupport.shown(tabs));
    for (int i = 1; i < 4; i++) {
      tabs.tabHost.getTabWidget().getChildAt(i).performClick();
      AppTestSupport.settle();
      System.out.println("TAB" + i + " " + AppTestSupport.shown(tabs));
    }
  }
}
