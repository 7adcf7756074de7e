package com.ixlara.book.activityComm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixlara.book.AppTestSupport;
import com.ixlara.book.model.TaskMessage;
import com.ixlara.book.utils.DeviceEnvironment;
import com.ixlara.book.utils.PluginManager;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.views.MyGallery;
import com.ixlara.stubs.StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The APK download service. A service that stops itself is then destroyed, as the system
 * does; that must leave the app's process running (it once ended it, and with it the test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadServiceTest {

  @BeforeClass
  public static void startServer() throws Exception {
    AppTestSupport.startServer();
  }

  @AfterClass
  public static void stopServer() {
    AppTestSupport.stopServer();
  }

  /** From the shelf's store tile to the store's 风向标 (BookVane), whose APK banner it taps. */
  private static Intent tapApkBanner() throws Exception {
    Activity shelf = AppTestSupport.openSdk();
    ((Bookshelf) shelf).getListView().performItemClick(null, 0, 0);
    Activity store = AppTestSupport.startNext();
    store.findViewById(com.ixlara.book.R.id.reading_list).performClick();
    Activity vane = AppTestSupport.startNext();
    MyGallery gallery = AppTestSupport.find(vane.getWindow().getDecorView(), MyGallery.class);
    assertNotNull(gallery);
    int pos = -1;
    for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
      if (((TaskMessage) gallery.getAdapter().getItem(i)).what == 2) {
        pos = i;
      }
    }
    assertTrue("no APK banner", pos >= 0);
    gallery.getOnItemClickListener().onItemClick(gallery, null, pos, pos);
    Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    assertNotNull(service);
    assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
    return service;
  }

  /** Runs the service on the intent until its download thread has reported back, then destroys it. */
  private static DownloadService run(Intent intent) throws Exception {
    ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    DownloadService service = controller.get();
    AppTestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf(), 800);
    controller.destroy();
    return service;
  }

  private static List<Notification> notifications() {
    NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    return shadowOf(nm).getAllNotifications();
  }

  @Test
  public void apkBannerDownloadsThePackageAndAsksForTheInstaller() throws Exception {
    Intent intent = tapApkBanner();
    File apk = new File(DownloadService.buildApkPath(intent.getStringExtra("path"), intent.getStringExtra("title")));
    apk.delete();

    DownloadService service = run(intent);
    assertTrue(shadowOf(service).isStoppedBySelf());
    assertTrue(apk.exists());
    assertEquals(new File(StubServer.dataDir(), "files/apks/demo-reader.apk").length(), apk.length());
    assertFalse(new File(apk.getPath() + ".tmp").exists());
    // the progress notification is gone and the installer is asked for the file
    assertEquals(0, notifications().size());
    Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertNotNull(install);
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals("application/vnd.android.package-archive", install.getType());
    assertEquals(apk.getPath(), install.getData().getPath());
    // as a content address that the installer may read (a file address is refused)
    assertEquals("content", install.getData().getScheme());
    assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install.getData())) {
      assertTrue(Arrays.equals(Files.readAllBytes(apk.toPath()), in.readAllBytes()));
    }
  }

  @Test
  public void continuedDownloadResumesFromItsTmpPartAndShowsProgress() throws Exception {
    Intent intent = tapApkBanner();
    intent.putExtra("continuedown", true);
    File apk = new File(DownloadService.buildApkPath(intent.getStringExtra("path"), intent.getStringExtra("title")));
    File tmp = new File(apk.getPath() + ".tmp");
    byte[] whole = Files.readAllBytes(new File(StubServer.dataDir(), "files/apks/demo-reader.apk").toPath());
    apk.delete();
    tmp.getParentFile().mkdirs();
    Files.write(tmp.toPath(), Arrays.copyOf(whole, 100));

    DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
    // the worker thread finishes before the main looper hands its result to the service: the
    // progress counts the 100 bytes already on disk
    for (int i = 0; i < 100 && !apk.exists(); i++) {
      Thread.sleep(50);
    }
    assertEquals("正在下载: 100%", String.valueOf(notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
    AppTestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf(), 800);
    // only the rest was asked for (Range from the part's size) and appended to it
    assertTrue(Arrays.equals(whole, Files.readAllBytes(apk.toPath())));
    assertFalse(tmp.exists());
    assertEquals(apk.getPath(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getPath());
  }

  @Test
  public void missingPackageLeavesAFailureNotificationAndNoFile() throws Exception {
    Intent intent = tapApkBanner();
    intent.putExtra("downurl", "http://" + StubServer.STATIC_HOST + "/apks/no-such-app.apk");
    intent.putExtra("title", "no-such-app");
    File apk = new File(DownloadService.buildApkPath(intent.getStringExtra("path"), "no-such-app"));

    DownloadService service = run(intent);
    assertTrue(shadowOf(service).isStoppedBySelf());
    assertFalse(apk.exists());
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    assertEquals(1, notifications().size());
    Notification failed = notifications().get(0);
    assertEquals("no-such-app", String.valueOf(failed.extras.getCharSequence(Notification.EXTRA_TITLE)));
    assertEquals("下载失败", String.valueOf(failed.extras.getCharSequence(Notification.EXTRA_TEXT)));
  }
}
