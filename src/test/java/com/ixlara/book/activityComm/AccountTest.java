package com.ixlara.book.activityComm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ixlara.book.AppTestSupport;
import com.ixlara.book.R;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.adapter.SortableListAdapter;
import com.ixlara.book.config.NoticeConfig;
import com.ixlara.book.config.RemoteConfig;
import com.ixlara.book.download.DownloadClient;
import com.ixlara.book.layout.ChapterDownloader;
import com.ixlara.stubs.CmccStore;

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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.net.URL;

/** Login, register, chapter order and charge, as a reader meets them on a fee chapter. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

  @BeforeClass
  public static void startServer() throws Exception {
    AppTestSupport.startServer();
  }

  @AfterClass
  public static void stopServer() {
    AppTestSupport.stopServer();
  }

  @Before
  public void freshSession() {
    // the next test starts signed out
    DownloadClient.getInstance().clearCookies();
  }

  private static void click(View root, String text) {
    TextView view = AppTestSupport.findText(root, text);
    assertNotNull("no \"" + text + "\" shown", view);
    view.performClick();
    AppTestSupport.settle();
  }

  private static void type(Activity activity, int id, String text) {
    ((EditText) activity.findViewById(id)).setText(text);
  }

  /** Reads the captcha's digits off its picture (3x5 dots per digit, 6 pixels a dot). */
  private static String readCaptcha(String url) throws Exception {
    Bitmap image;
    try (InputStream in = new URL(url).openStream()) {
      image = BitmapFactory.decodeStream(in);
    }
    String[] glyphs = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
        "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111",
        "111101111001111"};
    StringBuilder code = new StringBuilder();
    for (int d = 0; d < (image.getWidth() / 6 - 1) / 4; d++) {
      StringBuilder dots = new StringBuilder();
      for (int gy = 0; gy < 5; gy++) {
        for (int gx = 0; gx < 3; gx++) {
          int pixel = image.getPixel((d * 4 + 1 + gx) * 6 + 3, (gy + 1) * 6 + 3);
          dots.append((pixel & 0xFF) < 0x80 ? '1' : '0');
        }
      }
      code.append(java.util.Arrays.asList(glyphs).indexOf(dots.toString()));
    }
    return code.toString();
  }

  /** From the shelf to the reader of a store book (chapters 1-2 free, 3 for a fee). */
  private static Activity openStoreBook(String bookId) throws Exception {
    Activity shelf = AppTestSupport.openSdk();
    // the shelf's notice as the server's json_primemsg sets it: a book of the Cmcc store
    NoticeConfig served = RemoteConfig.noticeConfig;
    RemoteConfig.noticeConfig = new NoticeConfig();
    RemoteConfig.noticeConfig.msgType = 3;
    RemoteConfig.noticeConfig.msgUrl = bookId;
    RemoteConfig.noticeConfig.bookstoreTab = 1;
    try {
      ((ViewGroup) shelf.findViewById(R.id.layout_mixed_scroll)).getChildAt(0).performClick();
    } finally {
      RemoteConfig.noticeConfig = served;
    }
    Activity detail = AppTestSupport.startNext();
    detail.findViewById(R.id.btn_read).performClick();
    AppTestSupport.settle();
    return AppTestSupport.startNext();
  }

  /** In the reader of the book: menu 跳转, then "next chapter" twice. */
  private static Activity readToChapterThree(String bookId) throws Exception {
    Activity reader = openStoreBook(bookId);
    assertEquals(TextReader.class, reader.getClass());
    GridView menu = (GridView) reader.findViewById(R.id.bottom_gv);
    for (int i = 0; i < menu.getAdapter().getCount(); i++) {
      if ("跳转".equals(((SortableListAdapter) menu.getAdapter()).getItemAt(i).content)) {
        menu.performItemClick(null, i, i);
      }
    }
    View jump = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    jump.findViewById(R.id.nextchap_btn).performClick();
    AppTestSupport.settle();
    jump.findViewById(R.id.nextchap_btn).performClick();
    AppTestSupport.settle();
    return reader;
  }

  /** Registers through the login page's register button; the login page gets the result. */
  private static void register(Activity login, String phone, String pwd) throws Exception {
    login.findViewById(R.id.cmcc_login_register).performClick();
    Intent registerIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    Activity register = AppTestSupport.startNext();
    assertEquals(Cmcc_Register.class, register.getClass());
    String captchaUrl = (String) register.findViewById(R.id.captcha_image).getTag(R.id.tag_first);
    assertNotNull(captchaUrl);
    type(register, R.id.edit1, phone);
    type(register, R.id.edit2, pwd);
    type(register, R.id.edit3, pwd);
    type(register, R.id.edit4, readCaptcha(captchaUrl));
    register.findViewById(R.id.submit_btn).performClick();
    AppTestSupport.settle();
    assertTrue(register.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
    shadowOf(login).receiveResult(registerIntent, Activity.RESULT_OK, shadowOf(register).getResultIntent());
    AppTestSupport.settle();
  }

  @Test
  public void feeChapterAsksForLoginRegisterOrderAndCharge() throws Exception {
    // 雾港来信
    Activity reader = readToChapterThree("20002");
    // chapter 3 needs a login: the reader opens the login page
    Activity login = AppTestSupport.startNext();
    assertEquals(Cmcc_Login.class, login.getClass());
    type(login, R.id.cmcc_number, "13800000001");
    type(login, R.id.cmcc_pwd, "secret88");
    login.findViewById(R.id.cmcc_login).performClick();
    AppTestSupport.settle();
    assertEquals("账号不存在", ShadowToast.getTextOfLatestToast());
    assertTrue(!login.isFinishing());

    // register an account; back on the login page it logs in, and chapter 3 asks for an order
    register(login, "13800000001", "secret88");
    assertTrue(login.isFinishing());
    Dialog order = ShadowDialog.getLatestDialog();
    assertTrue(AppTestSupport.findText(order.getWindow().getDecorView(), "本章为收费章节，是否订购后继续阅读？") != null);
    click(order.getWindow().getDecorView(), "订购");

    // no account has credit: the order asks for a recharge
    Dialog charge = ShadowDialog.getLatestDialog();
    assertTrue(AppTestSupport.findText(charge.getWindow().getDecorView(), "账户余额不足，请充值后继续阅读。") != null);
    click(charge.getWindow().getDecorView(), "充值");
    Activity page = AppTestSupport.startNext();
    assertEquals(Cmcc_PrepareCharge.class, page.getClass());
    // its notes are drawn at a real text size, led by " 充值和使用说明 " as the highlighted prefix
    View notes = page.findViewById(R.id.charge_desc);
    assertTrue((Float) ReflectionHelpers.getField(notes, "textSize") > 0);
    assertEquals(" 充值和使用说明 ".length(), (int) (Integer) ReflectionHelpers.getField(notes, "spacedCharCount"));
    page.findViewById(R.id.charge_submit).performClick();
    AppTestSupport.settle();
    // the charge page opens in the web view (Robolectric's WebView loads nothing)
    assertEquals(View.GONE, page.findViewById(R.id.charge_prepare).getVisibility());
    assertEquals(View.VISIBLE, page.findViewById(R.id.charge_web_layout).getVisibility());
  }

  /** The login page as the reader's message 20005 opens it. */
  private static Activity openLogin() throws Exception {
    Activity shelf = AppTestSupport.openSdk();
    Activity login = Robolectric.buildActivity(Cmcc_Login.class, new Intent(shelf, Cmcc_Login.class)).setup().get();
    AppTestSupport.settle();
    return login;
  }

  @Test
  public void registerRefusesMismatchedPasswordsAndAWrongCode() throws Exception {
    Activity login = openLogin();
    login.findViewById(R.id.cmcc_login_register).performClick();
    Activity register = AppTestSupport.startNext();
    String firstCaptcha = (String) register.findViewById(R.id.captcha_image).getTag(R.id.tag_first);
    type(register, R.id.edit1, "13800000002");
    type(register, R.id.edit2, "secret88");
    type(register, R.id.edit3, "secret89");
    type(register, R.id.edit4, readCaptcha(firstCaptcha));
    register.findViewById(R.id.submit_btn).performClick();
    AppTestSupport.settle();
    assertEquals("两次密码输入不匹配", ShadowToast.getTextOfLatestToast());

    // a code that is not the picture's is refused by the server
    type(register, R.id.edit3, "secret88");
    String right = readCaptcha(firstCaptcha);
    type(register, R.id.edit4, right.equals("0000") ? "1111" : "0000");
    register.findViewById(R.id.submit_btn).performClick();
    AppTestSupport.settle();
    assertTrue(!register.isFinishing());

    // a new picture clears the code; its code registers the account
    register.findViewById(R.id.verify).performClick();
    AppTestSupport.settle();
    String secondCaptcha = (String) register.findViewById(R.id.captcha_image).getTag(R.id.tag_first);
    assertTrue(!secondCaptcha.equals(firstCaptcha));
    assertEquals("验证码已更新", ShadowToast.getTextOfLatestToast());
    assertEquals("", ((EditText) register.findViewById(R.id.edit4)).getText().toString());
    type(register, R.id.edit4, readCaptcha(secondCaptcha));
    register.findViewById(R.id.submit_btn).performClick();
    AppTestSupport.settle();
    assertTrue(register.isFinishing());
    assertEquals("13800000002", shadowOf(register).getResultIntent().getStringExtra("default_intent_key"));
  }

  @Test
  public void aRegisteredAccountRefusesAWrongPassword() throws Exception {
    Activity login = openLogin();
    register(login, "13800000005", "secret88");
    Activity again = Robolectric.buildActivity(Cmcc_Login.class, new Intent(login, Cmcc_Login.class)).setup().get();
    type(again, R.id.cmcc_number, "13800000005");
    type(again, R.id.cmcc_pwd, "secret89");
    again.findViewById(R.id.cmcc_login).performClick();
    AppTestSupport.settle();
    assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    assertTrue(!again.isFinishing());

    type(again, R.id.cmcc_pwd, "secret88");
    again.findViewById(R.id.cmcc_login).performClick();
    AppTestSupport.settle();
    assertTrue(again.isFinishing());
  }

  @Test
  public void aRememberedPasswordIsFilledInNextTimeAndAForgottenOneIsNot() throws Exception {
    Activity login = openLogin();
    type(login, R.id.cmcc_number, "13800000003");
    type(login, R.id.cmcc_pwd, "pässwort9");
    login.findViewById(R.id.cmcc_login).performClick();
    AppTestSupport.settle();
    Activity again = Robolectric.buildActivity(Cmcc_Login.class, new Intent(login, Cmcc_Login.class)).setup().get();
    assertEquals("13800000003", ((EditText) again.findViewById(R.id.cmcc_number)).getText().toString());
    assertEquals("pässwort9", ((EditText) again.findViewById(R.id.cmcc_pwd)).getText().toString());

    ((CheckBox) again.findViewById(R.id.cmcc_remember_my_pwd)).setChecked(false);
    again.findViewById(R.id.cmcc_login).performClick();
    AppTestSupport.settle();
    Activity third = Robolectric.buildActivity(Cmcc_Login.class, new Intent(login, Cmcc_Login.class)).setup().get();
    assertEquals("", ((EditText) third.findViewById(R.id.cmcc_pwd)).getText().toString());
  }

  @Test
  public void aPaidChapterIsShownRightAfterLogin() throws Exception {
    // 江湖夜雨, another book, so that the paid chapter it keeps is not met by the other tests
    Activity reader = readToChapterThree("20005");
    Activity login = AppTestSupport.startNext();
    CmccStore.markChapterPaid(20005, 3);
    try {
      register(login, "13800000004", "secret88");
    } finally {
      CmccStore.clearPaidChapters();
    }
    assertTrue(login.isFinishing());
    File chapter = new File(new File(reader.getIntent().getStringExtra("filename")).getParentFile(), "2.ibe");
    assertTrue(chapter.getPath(), new String(Files.readAllBytes(chapter.toPath()), "UTF-8").contains("十年前的约定"));
  }
}
