package com.ixlara.book.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.ixlara.book.AppTestSupport;
import com.ixlara.book.R;
import com.ixlara.book.views.ShelvesView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The SDK's entry (initSDK, startSDK) and the host's theme setters. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PluginUtilTest {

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
    // an SDK session still open is closed as its last activity leaving would close it; one left by
    // an earlier test registered its storage receiver with that test's application, so it is
    // registered with this one first
    if (ThemeResources.getInstance() != null) {
      PluginManager.getInstance().attach(RuntimeEnvironment.getApplication(), true);
      DeviceEnvironment.getInstance().registerMediaReceiver();
      PluginManager.destroy();
    }
  }

  private static Drawable tile(int color) {
    Bitmap bitmap = Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
  }

  private static android.view.View withBackground(android.view.View view, Drawable background) {
    if (view.getBackground() == background) {
      return view;
    }
    if (view instanceof android.view.ViewGroup) {
      for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
        android.view.View found = withBackground(((android.view.ViewGroup) view).getChildAt(i), background);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  @Test
  public void themeSetBeforeStartIsOnTheBookshelfAndLaterCallsAreIgnored() throws Exception {
    // the host, as its Application would, before the user opens the SDK
    PluginUtil.initSDK(RuntimeEnvironment.getApplication());
    Drawable client = new ColorDrawable(Color.BLUE);
    PluginUtil.setClientBg(client);
    PluginUtil.setBookshelfBg(tile(Color.GREEN));
    PluginUtil.setBookshelfLeftEdge(tile(Color.RED));
    PluginUtil.setBookshelfRightEdge(tile(Color.YELLOW));
    Drawable title = new ColorDrawable(Color.MAGENTA);
    PluginUtil.setTitleBg(title);

    Activity shelf = AppTestSupport.openSdk();
    assertSame(client, shelf.findViewById(R.id.root_bookshelf).getBackground());
    ShelvesView shelves = AppTestSupport.find(shelf.getWindow().getDecorView(), ShelvesView.class);
    assertNotNull(shelves);
    Bitmap drawn = Bitmap.createBitmap(shelves.getWidth(), shelves.getHeight(), Bitmap.Config.ARGB_8888);
    shelves.draw(new Canvas(drawn));
    int bottom = drawn.getHeight() - 2;
    assertEquals(Color.RED, drawn.getPixel(1, bottom));
    assertEquals(Color.GREEN, drawn.getPixel(drawn.getWidth() / 2, bottom));
    assertEquals(Color.YELLOW, drawn.getPixel(drawn.getWidth() - 2, bottom));

    // the store tile opens the store, whose title bar wears the host's title background
    shelves.performItemClick(shelves.getChildAt(0), 0, 0);
    Activity store = AppTestSupport.startNext();
    assertNotNull(withBackground(store.getWindow().getDecorView(), title));

    // the theme now exists: a later call changes nothing on the next start
    PluginUtil.setClientBg(new ColorDrawable(Color.BLACK));
    shelf = AppTestSupport.openSdkFrom(AppTestSupport.launchAgain(null));
    assertSame(client, shelf.findViewById(R.id.root_bookshelf).getBackground());
  }
}
