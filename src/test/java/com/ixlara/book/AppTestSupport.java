package com.ixlara.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.ixlara.book.activityComm.TextReader;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.config.NoticeConfig;
import com.ixlara.book.layout.ChapterDownloader;
import com.ixlara.book.config.RemoteConfig;
import com.ixlara.book.utils.DeviceEnvironment;
import com.ixlara.book.utils.PluginManager;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.stubs.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the app as a user would: from the launcher, through the host's index page into the SDK. */
public final class AppTestSupport {
  private AppTestSupport() {
  }

  public static void startServer() throws Exception {
    StubServer.start();
  }

  public static void stopServer() {
    StubServer.stop();
  }

  /** The manifest's launcher activity, started as the launcher starts it. */
  public static Activity launch(String uiMode) throws Exception {
    // Static session state is reset first. launchAgain skips this reset.
    freshProcess();
    return launchAgain(uiMode);
  }

  /** The launcher activity once more, in the same process (an SDK session stays as it is). */
  public static Activity launchAgain(String uiMode) throws Exception {
    // Robolectric's ActivityThread has no system context for the SDK-sandbox check that starting
    // an embedded activity (TabHost, LocalActivityManager) runs; devices without the sandbox skip it.
    FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
    flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
    ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
    // Exactly one launcher activity must be declared, or which one to start would be ambiguous.
    assertEquals(1, found.size());
    Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
    // With a null mode, no "ui" extra is sent at all.
    if (uiMode != null) {
      main.putExtra("ui", uiMode);
    }
    // setup runs create, start, resume and visible, so the returned activity is fully shown.
    return Robolectric.buildActivity(launcher, main).setup().get();
  }

  /**
   * Each test starts as a new process would: an SDK session that an earlier test left open (its
   * state lives in static fields) is closed as its last activity leaving would close it.
   */
  static void freshProcess() {
    // a reader left open is closed as the reader's own exit closes it, or the next one waits for it
    try {
      Activity old;
      // This loop ends only once closeActivity takes the reader out of the stack.
      while ((old = ActivityStack.getInstance().findActivity(TextReader.class)) != null) {
        ActivityStack.getInstance().closeActivity(old);
      }
    } catch (RuntimeException e) {
      // no activity was ever pushed
    }
    ChapterDownloader.release();
    if (ThemeResources.getInstance() != null) {
      PluginManager.getInstance().attach(RuntimeEnvironment.getApplication(), true);
      DeviceEnvironment.getInstance().registerMediaReceiver();
      PluginManager.destroy();
    }
    // A notice set by an earlier test, for example by openByNotice, would otherwise change what
    // the next shelf tap opens.
    RemoteConfig.noticeConfig = new NoticeConfig();
  }

  /** Taps the host index page's header row, which opens the SDK, and starts the activity it asks for. */
  public static Activity openSdk() throws Exception {
    return openSdkFrom(launch(null));
  }

  /** Taps the header row of this host index page and starts the activity it asks for. */
  public static Activity openSdkFrom(Activity host) throws Exception {
    // a device with its storage mounted, where the SDK keeps its books and downloads
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    ListView list = find(host.getWindow().getDecorView(), ListView.class);
    // Row 0 is the header row. The id passed is 0 because only the position is looked at.
    list.performItemClick(list.getChildAt(0), 0, 0);
    return startNext();
  }

  /** Starts the activity that the app last asked for, as the system would. */
  public static Activity startNext() {
    // getNextStartedActivity consumes the intent, so a second call with no new start fails this
    // assertion.
    Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertNotNull("no activity was started", next);
    try {
      // Needs an explicit intent, since the class is read from the component.
      Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
      Activity activity = Robolectric.buildActivity(type, next).setup().get();
      settle();
      return activity;
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
  }

  /** Taps the shelf's notice naming an activity (msgType 5), the app's way to open a screen by class name. */
  public static Activity openByNotice(Activity shelf, String className) throws Exception {
    // Each notice field is set here, so values left by an earlier tap cannot change where it
    // leads.
    RemoteConfig.noticeConfig.altMode = false;
    RemoteConfig.noticeConfig.msgType = 5;
    RemoteConfig.noticeConfig.msgUrl = className;
    ((ViewGroup) shelf.findViewById(R.id.layout_mixed_scroll)).getChildAt(0).performClick();
    return startNext();
  }

  /** Lets background requests to the stand-in server finish and their results reach the UI. */
  public static void settle() {
    // The condition is never true, so all 20 rounds run, about one second of real time, before the
    // final idle.
    waitFor(() -> false, 20);
  }

  /** Runs the main looper until done, for at most rounds of 50 ms. */
  public static void waitFor(BooleanSupplier done, int rounds) {
    // done is checked before each round. With 0 rounds, only the final idle below runs.
    for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
      ShadowLooper.idleMainLooper();
      try {
        // A real sleep lets background threads finish their requests; the next idle then delivers
        // what they posted.
        Thread.sleep(50);
      } catch (InterruptedException e) {
        // Restores the interrupt flag and keeps looping, so callers can still see the interrupt.
        Thread.currentThread().interrupt();
      }
    }
    // Delivers anything posted during the last sleep, or after done turned true.
    ShadowLooper.idleMainLooper();
  }

  public static List<String> shown(Activity activity) {
    List<String> into = new ArrayList<>();
    texts(activity.getWindow().getDecorView(), into);
    return into;
  }

  static void texts(View view, List<String> into) {
    // A hidden view is skipped together with all its children.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    // Empty TextViews are left out, so the list holds only visible texts.
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      into.add(((TextView) view).getText().toString());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        texts(((ViewGroup) view).getChildAt(i), into);
      }
    }
  }

  /** The first visible view of the type, depth first. */
  public static <T extends View> T find(View view, Class<T> type) {
    // An invisible match is skipped, but its children are still searched, unlike in texts and
    // findText.
    if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
      return type.cast(view);
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        T found = find(((ViewGroup) view).getChildAt(i), type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** The visible TextView showing exactly this text. */
  public static TextView findText(View view, String text) {
    // Unlike find, a hidden subtree is pruned as a whole.
    if (view.getVisibility() != View.VISIBLE) {
      return null;
    }
    // Needs an exact match, with no trimming.
    if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
      return (TextView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        TextView found = findText(((ViewGroup) view).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** Taps the text shown under root the way a finger does: on the nearest view taking clicks. */
  public static void tapText(View root, String text) {
    View view = findText(root, text);
    assertNotNull(text + " not shown", view);
    // Climbs to the nearest view with a click listener. If none exists, the topmost View is
    // clicked.
    while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
      view = (View) view.getParent();
    }
    view.performClick();
  }

  /** Writes a PNG of the screen and the texts shown into target/. */
  public static void writeScreen(Activity activity, String name) throws Exception {
    View root = activity.getWindow().getDecorView();
    // Bitmap.createBitmap rejects a zero size, so an unlaid-out view still gets a 1x1 picture.
    Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    // The path is relative to the working directory the tests run in.
    new File("target").mkdirs();
    try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
      // PNG is lossless and ignores the quality value.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    try (FileOutputStream out = new FileOutputStream("target/" + name + ".txt")) {
      out.write(String.join("\n", shown(activity)).getBytes(StandardCharsets.UTF_8));
    }
  }
}
