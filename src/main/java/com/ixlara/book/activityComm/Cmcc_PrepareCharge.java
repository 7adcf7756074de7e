/*
 * Lets the user pick a recharge amount, asks BookstoreApi for a purchase page address, then posts
 * the amount to that address inside an embedded WebView. At startup, cookies for wap.cmread.com
 * held by DownloadClient's cookie store are copied into the WebView cookie manager, so the web
 * page is sent the same cookies. The screen switches between a selection panel and a web panel.
 * The nav button walks back through web history before returning to the selection panel. Results
 * arrive in onResult, which clears any progress dialog and posts the payment only for method 307
 * with ret 0.
 */
package com.ixlara.book.activityComm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.BaseActivity;
import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.callback.ResultCallback;
import com.ixlara.book.download.DownloadClient;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.views.AlignedTextView;

import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * 手机阅读充值页.
 */
public class Cmcc_PrepareCharge extends BaseActivity implements
		View.OnClickListener, ResultCallback {

	private ImageView backButton;
	private ImageView navBackButton;
	private RadioGroup amountGroup;
	private Button submitButton;
	private AlignedTextView descText;
	private WebView webView;
	private Dialog progressDialog;
	/**
	 * Set by submitCharge and read again in submitPayment when the callback arrives, so it must
	 * keep the chosen value until then.
	 */
	private int chargeAmount;

	/**
	 * 充值.
	 *
	 * @param resultUrl
	 *            充值页面地址
	 */
	private void submitPayment(String resultUrl) {
		// The body is form-encoded, so a choice of 50 is sent as "bt=50".
		String postStr = "bt=" + chargeAmount;
		webView.postUrl(resultUrl, postStr.getBytes());
	}

	/**
	 * Maps the checked radio id to an amount. No selection (-1) or any unknown id falls back to
	 * 20.
	 */
	private void submitCharge() {
		int selectId = amountGroup
				.getCheckedRadioButtonId();
		if (selectId == R.id.charge_1) {
			chargeAmount = 5;
		} else if (selectId == R.id.charge_2) {
			chargeAmount = 10;
		} else if (selectId == R.id.charge_3) {
			chargeAmount = 20;
		} else if (selectId == R.id.charge_4) {
			chargeAmount = 50;
		} else if (selectId == R.id.charge_5) {
			chargeAmount = 100;
		} else if (selectId == R.id.charge_6) {
			chargeAmount = 200;
		} else {
			chargeAmount = 20;
		}
		// The reply comes back through onResult, because this activity is passed as the callback.
		BookstoreApi.getInstance().requestBuyPage(
				chargeAmount, this);

		// The panels switch at once, so the web panel is shown before the page address has
		// arrived.
		findViewById(R.id.charge_prepare)
				.setVisibility(View.GONE);
		findViewById(R.id.charge_web_layout)
				.setVisibility(View.VISIBLE);
	}

	private void closePage() {
		finish();
	}

	/**
	 * Only cookies whose domain string equals exactly "wap.cmread.com" are copied; a cookie stored
	 * as ".wap.cmread.com" would not match.
	 */
	private void syncCookies() {
		// createInstance must run before CookieSyncManager.getInstance is used for sync below.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager
				.getInstance();
		cookieManager.setAcceptCookie(true);
		CookieStore cookieStore = DownloadClient
				.getInstance().getCookieStore();
		List<Cookie> cookies = cookieStore.getCookies();
		if (null != cookies) {
			for (Cookie cookie : cookies) {
				if (cookie.getDomain().equals(
						"wap.cmread.com")) {
					cookieManager
							.setCookie(
									"wap.cmread.com",
									cookie.getName()
											+ "="
											+ cookie.getValue()
											+ "; domain="
											+ cookie.getDomain()
											+ "; path="
											+ cookie.getPath());
				}
			}
			// Sync runs only when the store returned a non-null list.
			CookieSyncManager.getInstance().sync();
		}
	}

	@Override
	public void applyTheme() {
		View topBar = findViewById(R.id.top_bar);
		topBar.setBackgroundDrawable(ThemeResources
				.getInstance().getDrawable2(0));
		TextView textView = (TextView) topBar
				.findViewById(R.id.title);
		textView.setTextColor(ThemeResources
				.getInstance().palette[0]);
		getWindow()
				.getDecorView()
				.setBackgroundDrawable(
						ThemeResources
								.getInstance()
								.getDrawable2(1));
		// top bar
		backButton.setBackgroundDrawable(ThemeResources
				.getInstance()
				.getDrawable2(33, false));
		backButton
				.setImageDrawable(ThemeResources
						.getInstance()
						.getDrawable2(35, false));
		navBackButton
				.setBackgroundDrawable(ThemeResources
						.getInstance()
						.getDrawable2(34, false));
		navBackButton.setImageDrawable(ThemeResources
				.getInstance().getDrawable2(47, false));
		webView.setBackgroundColor(0);

		submitButton.setTextColor(Color.WHITE);
		((AlignedTextView) findViewById(R.id.charge_desc))
				.setTextColor(ThemeResources
						.getInstance().palette[2]);
		((TextView) findViewById(R.id.charge_unit))
				.setTextColor(ThemeResources
						.getInstance().palette[4]);

		// Every child of the group is cast to RadioButton, so any other kind of child view would
		// throw ClassCastException.
		int n = amountGroup.getChildCount();
		for (int i = 0; i < n; ++i) {
			((RadioButton) amountGroup.getChildAt(i))
					.setTextColor(ThemeResources
							.getInstance().palette[2]);
		}
	}

	@Override
	public boolean onResult(int method, int ret,
			Object object, Object... params) {

		// The dialog is dismissed whatever the method or result code, so a failed request still
		// clears it.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		// Other methods and non-zero codes are ignored; the method always returns true.
		if (ret == 0
				&& method == 307) {
			submitPayment((String) object);
		}
		return true;
	}

	/**
	 * Returns true only when a dialog was showing and has now been closed.
	 */
	protected boolean dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
			return true;
		}
		return false;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dismissDialog();
		// Cancelling the dialog also logs out of BookstoreApi, besides closing it.
		BookstoreApi.getInstance().logout();
	}

	@Override
	public void onClick(View view) {
		if (view == backButton) {
			closePage();
		} else if (view == navBackButton) {
			// Web history is used up first; only when there is none left does the button leave the
			// web panel. On the selection panel it does nothing.
			if (webView.canGoBack()) {
				webView.goBack();
			} else if (findViewById(R.id.charge_web_layout)
					.getVisibility() == View.VISIBLE) {
				findViewById(R.id.charge_prepare)
						.setVisibility(View.VISIBLE);
				findViewById(R.id.charge_web_layout)
						.setVisibility(View.GONE);
			}
		} else if (view == submitButton) {
			submitCharge();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cmcc_prepare_charge);

		// Keeps the keyboard hidden at start and pans the window, rather than resizing it, when
		// the keyboard opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		((TextView) findViewById(R.id.title))
				.setText("手机阅读充值");
		backButton = (ImageView) findViewById(R.id.left_bn);
		backButton.setOnClickListener(this);
		navBackButton = (ImageView) findViewById(R.id.right_bn1);
		navBackButton.setVisibility(View.VISIBLE);
		navBackButton.setOnClickListener(this);

		descText = ((AlignedTextView) findViewById(R.id.charge_desc));
		descText.setTextColor(ThemeResources
				.getInstance().palette[2]);
		descText.setHighlightTextColor(Color.WHITE);
		descText.setHighlightBackgroundColor(0x99748538);
		descText.setSpacedChars(9);
		descText.setText(" 充值和使用说明 本频道充值书券仅限购买和阅读“中国移动阅读基地”书籍，移动阅读基地是国内最大的文学作品集散地，拥有超过100万的原创作品和出版图书");
		amountGroup = (RadioGroup) findViewById(R.id.charge_rdg);

		submitButton = (Button) findViewById(R.id.charge_submit);
		submitButton.setText("提交充值");
		submitButton.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.charge_webview);
		webView.getSettings().setJavaScriptEnabled(
				true);
		webView.getSettings().setSupportZoom(true);
		webView.setWebViewClient(new ChargeWebViewClient(
				this));
		// Cookies are copied here, before submitCharge can trigger any page load.
		syncCookies();

		applyTheme();
	}

	@Override
	public boolean onKeyDown(int keyCode,
			KeyEvent event) {
		// The back key closes the whole page even while the web panel is shown. The repeat check
		// makes a held key act once. Other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			closePage();
			return true;
		}
		return false;
	}

}
