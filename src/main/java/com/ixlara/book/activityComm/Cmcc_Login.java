/*
 * Runs a phone-carrier login screen where a phone number and password are sent through
 * BookstoreApi.requestLogin, with this activity as the callback that receives results in onResult.
 * A one-key path opens a carrier-picker dialog; sendVerificationSms sends a config-driven SMS and
 * registers a receiver for the sent status. Method 27 results drive pollLoginStatus, which reposts
 * pollRunnable every second until a retry budget runs out. When the activity is started with a
 * "default_intent_key" extra, a successful login returns RESULT_OK to the caller. Otherwise the
 * result is forwarded to ChapterDownloader. When the activity finishes, onPause unregisters the
 * receiver and cancels any pending poll.
 */
package com.ixlara.book.activityComm;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.BaseActivity;
import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.bookstore.JsonConfigHolder;
import com.ixlara.book.callback.ResultCallback;
import com.ixlara.book.config.LocalBookData;
import com.ixlara.book.config.RemoteConfig;
import com.ixlara.book.dialog.AppDialog;
import com.ixlara.book.dialog.DialogFactory;
import com.ixlara.book.dialog.DialogHelper;
import com.ixlara.book.layout.ChapterDownloader;
import com.ixlara.book.download.Base64Codec;
import com.ixlara.book.utils.DebugLog;
import com.ixlara.book.utils.DeviceId;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;
import com.ixlara.book.views.AlignedTextView;

import java.net.URLEncoder;
import java.util.List;

/**
 * 中国移动登陆页.
 */
public class Cmcc_Login extends BaseActivity implements
		View.OnClickListener, ResultCallback {

	private ImageView backButton;
	/** 短信发送按钮. */
	private Button sendSmsButton;
	private Button oneKeyLoginButton;
	private Button registerButton;
	private Button loginButton;
	private CheckBox rememberPwdCheckBox;
	private EditText phoneEdit;
	private EditText passwordEdit;
	private AlignedTextView noticeText;
	private TextView tipText;
	Dialog progressDialog;
	/**
	 * Taken from the starting intent; when non-null it changes which requestLogin overload is
	 * used, what pollLoginStatus encodes, and how a successful login ends.
	 */
	private String sourceUrl;
	/** 轮询次数. */
	int pollCount = 0;
	/** 轮询最大值. */
	int maxPollCount = 20;
	/** 运营商类型. */
	private int carrierType = 0;
	/**
	 * Set in sendVerificationSms from the cmccRm or noCmccRm config key, depending on the carrier
	 * code.
	 */
	String smsRemark;
	/** 编码后的地址. */
	String encodedUrl;
	/**
	 * Registered in sendVerificationSms and unregistered in onPause only when the activity is
	 * finishing.
	 */
	BroadcastReceiver smsSentReceiver;
	/** 轮询任务. */
	private Runnable pollRunnable = new SmsPollTask(
			this);

	/**
	 * 显示通知对话框.
	 *
	 * @param params
	 *            中文信息 e.g "注册失败" "正在注册" "注册成功"
	 */
	private void showProgressDialog(String... params) {
		// With no arguments a generic progress dialog is shown; otherwise only the first argument
		// is used as the message and any further arguments are ignored.
		if (params.length <= 0) {
			progressDialog = DialogHelper.showProgressDialog(
					this, this);
		} else {
			progressDialog = DialogHelper.showMessageDialog(
					this, params[0], this);
		}
	}

	/**
	 * 发送注册短信.
	 */
	void sendVerificationSms(int carrierCode) {
		final String content;
		try {

			// Code 1 reads the cmcc* config keys; every other code, including 2 and 3, reads the
			// noCmcc* keys.
			if (carrierCode == 1) {
				smsRemark = JsonConfigHolder.bookConfig
						.getString("cmccRm");
				content = JsonConfigHolder.bookConfig
						.getString("cmccContent");
			} else {
				smsRemark = JsonConfigHolder.bookConfig
						.getString("noCmccRm");
				content = JsonConfigHolder.bookConfig
						.getString("noCmccContent");
			}

			SmsManager smsManager = SmsManager.getDefault();
			// divideMessage splits the content into parts that each fit a single SMS, and the
			// receiver is given that same list of parts.
			List<String> texts = smsManager.divideMessage(content);
			smsSentReceiver = new SmsSentReceiver(this, texts);

			// smsTo is the default number; only codes 2 and 3 replace it, so code 1 and any
			// unknown code send to smsTo.
			String smsNumber = JsonConfigHolder.bookConfig
					.getString("smsTo");
			if (carrierCode == 2) {
				smsNumber = JsonConfigHolder.bookConfig
						.getString("ltSmsto");
			} else if (carrierCode == 3) {
				smsNumber = JsonConfigHolder.bookConfig
						.getString("dxSmsto");
			}

			// The same action string ties the PendingIntent to the IntentFilter below, and
			// setPackage limits the broadcast to this app.
			String action = "SENT_SMS_ACTION";
			// API 31+ 要求 PendingIntent 指明可变性；API 34+ 动态注册的接收器要指明是否导出
			PendingIntent sentIntent = PendingIntent
					.getBroadcast(this, 0, new Intent(
							action).setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);
			// The receiver is registered before any part is sent, so no sent-status broadcast can
			// arrive before it is listening.
			this.registerReceiver(smsSentReceiver,
					new IntentFilter(action), RECEIVER_NOT_EXPORTED);
			// Every part shares one sentIntent, so one broadcast is expected per part. For
			// example, three parts produce three broadcasts.
			for (String text : texts) {
				smsManager
						.sendTextMessage(smsNumber, null,
								text, sentIntent, null);
			}
			this.showProgressDialog("短信发送中...");
			// The dialog is made non-cancelable so the user cannot dismiss it while the send is in
			// flight.
			progressDialog.setCancelable(false);
		} catch (Exception e) {
			// Any exception thrown along the way lands here and shows a toast, and no dialog is
			// shown.
			Toast.makeText(this, "短信注册服务异常", Toast.LENGTH_SHORT)
					.show();
			return;
		}
	}

	/**
	 * 登录.
	 */
	private void doLogin(boolean fromRegister) {
		// EditText.length() is the length of the text, so an empty field in either box stops the
		// login before anything is saved.
		if (phoneEdit.length() <= 0
				|| passwordEdit.length() <= 0) {
			Toast.makeText(this, "手机号和密码不能为空",
					Toast.LENGTH_SHORT).show();
			return;
		}
		String number = phoneEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		// The number is always saved. The password is stored Base64-encoded only when the box is
		// checked, and onCreate reads it back only while cmcc_rememberpwd is true.
		LocalBookData.putPrefString("cmcc_number",
				number);

		boolean rPwd = rememberPwdCheckBox.isChecked();
		LocalBookData.putPrefBoolean(
				"cmcc_rememberpwd", rPwd);
		if (rPwd) {
			LocalBookData.putPrefString(
					"cmcc_pwd",
					Base64Codec.encode(password));
		}

		// With sourceUrl set, it is passed along so the request runs in that context.
		if (sourceUrl != null) {
			BookstoreApi.getInstance().requestLogin(
					number, password, this, sourceUrl);
		} else {
			BookstoreApi.getInstance().requestLogin(
					number, password, this);
		}

		// The dialog appears after the request has been issued; onResult with method 302 dismisses
		// it.
		if (fromRegister) {
			showProgressDialog("注册成功，正在登录");
		} else {
			showProgressDialog("正在登录...");
		}
	}

	/**
	 * 关闭对话框并提示登录错误.
	 */
	void showLoginError(int errResource) {
		// Resetting the counter gives the next one-key attempt its full poll budget.
		pollCount = 0;
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		// Code 1 comes from pollLoginStatus on timeout and code 3 from a failed method 27 result;
		// any other code only dismisses the dialog, with no toast.
		switch (errResource) {
		case 1:
			Toast.makeText(this, "登录超时，请重试或使用其他方式",
					Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(this, "短信发送失败，请检查后重试",
					Toast.LENGTH_SHORT).show();
			break;
		case 3:
			Toast.makeText(this, "登录失败，请重试或者使用其他方式",
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	private boolean isOneKeyLoginAvailable() {
		boolean enabled = true;
		// A value of 0 means the carrier has not been looked up yet, so the lookup runs once and
		// is cached in carrierType.
		if (carrierType == 0) {
			carrierType = DeviceId.getCarrierCode();
		}

		// Codes 2 and 3 also need RemoteConfig.noCmccSmsRegEnable. For example, code 2 with a
		// non-empty ltSmsto but the flag false gives false. Code -1 keeps the default of true.
		if (carrierType == 1) {
			// 中国移动
			enabled = JsonConfigHolder.bookConfig
					.optString("smsTo").length() > 0;
		} else if (carrierType == 2) {
			// 联通
			enabled = JsonConfigHolder.bookConfig
					.optString("ltSmsto").length() > 0
					&& RemoteConfig.noCmccSmsRegEnable;
		} else if (carrierType == 3) {
			// 电信
			enabled = JsonConfigHolder.bookConfig
					.optString("dxSmsto").length() > 0
					&& RemoteConfig.noCmccSmsRegEnable;
		} else if (carrierType == -1) {
			// 保持可用
		} else {
			// 未知
			enabled = false;
		}
		return enabled;
	}

	private void showNotice() {
		StringBuilder sb = new StringBuilder();
		sb.append("编辑6-16位数字或英文字母(区分大小写)作为密码发送，您将收到由中国移动手机阅读下发");
		sb.append("的密码设置成功的回复短信，用户名即为您的手机号码。(本条短信不收取信息费)");
		noticeText.setText(sb.toString());
	}

	private void showCarrierDialog() {
		View contentView = LayoutInflater.from(this)
				.inflate(R.layout.cmcc_carrier_list,
						null);
		// The three list buttons below each get a listener that holds this dialog; setAutoDismiss
		// and setCanceledOnTouchOutside let it close on a choice or on an outside tap.
		final AppDialog carrierDialog = DialogFactory
				.buildViewDialog(this,
						202, 0, "免注册短信一键登录",
						contentView, null, null, null,
						false);
		carrierDialog.setAutoDismiss(true);
		carrierDialog.setCanceledOnTouchOutside(true);
		carrierDialog.show();
		AlignedTextView tvWrap = (AlignedTextView) contentView
				.findViewById(R.id.cmcc_carrier_tips);
		tvWrap.setTextColor(0xff4c4c4c);

		Button button = (Button) contentView
				.findViewById(R.id.btn_negative);
		button.setTextColor(Color.BLACK);
		button.setBackgroundResource(R.drawable.stat_dialog_list_button_bg_selector);
		button.setText("移动手机用户");
		button.setOnClickListener(new LoginDialogFirstListener(
				this, carrierDialog));

		button = (Button) contentView
				.findViewById(R.id.btn_neutral);
		button.setTextColor(Color.BLACK);
		button.setBackgroundResource(R.drawable.stat_dialog_list_button_bg_selector);
		button.setText("联通手机用户");
		button.setOnClickListener(new LoginDialogSecondListener(
				this, carrierDialog));

		button = (Button) contentView
				.findViewById(R.id.btn_positive);
		button.setTextColor(Color.BLACK);
		button.setBackgroundResource(R.drawable.stat_dialog_list_button_bg_selector);
		button.setText("电信手机用户");
		button.setOnClickListener(new LoginDialogThirdListener(
				this, carrierDialog));
	}

	/**
	 * 轮询登陆状态.
	 */
	final void pollLoginStatus() {
		// With maxPollCount 20, calls made while pollCount is 0 through 20 schedule a poll, so the
		// 22nd call, made with pollCount at 21, reports a timeout.
		if (pollCount > maxPollCount) {
			showLoginError(1);
		} else {
			// The encoded address is computed once and then reused by later polls; the
			// one-argument URLEncoder.encode uses the platform default charset.
			if (encodedUrl == null) {

				if (sourceUrl != null) {
					encodedUrl = (URLEncoder.encode(sourceUrl));
				} else {
					encodedUrl = (URLEncoder.encode(JsonConfigHolder.cdnUrl));
				}
			}
			// The poll is posted through the one-key button's handler, which is the same handler
			// onPause removes pollRunnable from.
			oneKeyLoginButton.getHandler().postDelayed(
					pollRunnable, 1000);
			pollCount++;
		}
	}

	/**
	 * 退出.
	 */
	private void exitPage() {
		finish();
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

		loginButton.setTextColor(Color.WHITE);
		sendSmsButton.setTextColor(Color.WHITE);
		oneKeyLoginButton.setTextColor(Color.WHITE);
		registerButton.setTextColor(Color.WHITE);
		noticeText.setTextColor(ThemeResources
				.getInstance().palette[3]);
		tipText.setTextColor(ThemeResources.getInstance().palette[4]);

		((TextView) findViewById(R.id.cmcc_one_key_tip))
				.setTextColor(ThemeResources
						.getInstance().palette[4]);
		((TextView) findViewById(R.id.cmcc_send_sms_tip))
				.setTextColor(ThemeResources
						.getInstance().palette[4]);

		((TextView) findViewById(R.id.cmcc_label_phone))
				.setTextColor(ThemeResources
						.getInstance().palette[2]);
		((TextView) findViewById(R.id.cmcc_label_pwd))
				.setTextColor(ThemeResources
						.getInstance().palette[2]);

		((CheckBox) findViewById(R.id.cmcc_remember_my_pwd))
				.setTextColor(ThemeResources
						.getInstance().palette[2]);
	}

	@Override
	public boolean onResult(int method, int ret,
			Object object, Object... params) {
		// Method 302 is the login result; whatever the outcome, the progress dialog is closed
		// first.
		if (method == 302) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			// In the sourceUrl case only Integer.MIN_VALUE counts as failure, with the message in
			// object; any other ret returns RESULT_OK and finishes.
			if (sourceUrl != null) {
				if (ret == Integer.MIN_VALUE) {
					Toast.makeText(
							this,
							(String) object,
							Toast.LENGTH_SHORT)
							.show();
				} else {
					setResult(RESULT_OK);
					finish();
				}
				return true;
			}

			// The codes are mapped before forwarding as ChapterDownloader event 6: ret 0 becomes
			// MAX_VALUE, MAX_VALUE becomes 0, and 2147483646 passes through unchanged. 2147483645
			// only shows a toast and finishes, and any other code keeps the page open.
			if (ret == Integer.MIN_VALUE) {
				Toast.makeText(this, (String) object,
						Toast.LENGTH_SHORT).show();
			} else if (ret == 0) {
				DebugLog.debug("login success and do order");
				ChapterDownloader.getInstance().onResult(6,
						Integer.MAX_VALUE, object, params);
				finish();
			} else if (ret == Integer.MAX_VALUE) {
				DebugLog.debug("login success and get charpter content ok");
				ChapterDownloader.getInstance().onResult(6, 0,
						object, params);
				finish();
			} else if (ret == 2147483646) {
				// 余额不足
				DebugLog.debug("login success and 需要充值");
				ChapterDownloader.getInstance().onResult(6,
						2147483646,
						object, params);
				finish();
			} else if (ret == 2147483645) {
				DebugLog.debug("login success，需重新提交请求");
				Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT)
						.show();
				finish();
			} else {
				DebugLog.debug("****aErrCode = "
						+ ret);
				Toast.makeText(this, "登录服务异常，请重试",
						Toast.LENGTH_SHORT).show();
			}
		} else if (method == 27
				&& 0 == ret) {
			pollLoginStatus();
		} else if (method == 27) {
			showLoginError(3);
		}
		return true;
	}

	/**
	 * Returns whether a dialog was actually open and dismissed.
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
	public void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 is the register screen started from onClick. Its returned credentials fill
		// the fields and log in with the "registered" message.
		if (requestCode == 100
				&& resultCode == RESULT_OK) {
			phoneEdit.setText(data
					.getStringExtra("default_intent_key"));
			passwordEdit.setText(data
					.getStringExtra("default_intent_key2"));
			doLogin(true);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the progress dialog also calls logout on BookstoreApi.
		dismissDialog();
		BookstoreApi.getInstance().logout();
	}

	@Override
	public void onClick(View view) {
		if (view == backButton) {
			exitPage();
		} else if (view == oneKeyLoginButton) {
			if (isOneKeyLoginAvailable()) {
				showCarrierDialog();
			} else {
				Toast.makeText(this, "一键登录暂时不可用，请使用其他注册方式",
						Toast.LENGTH_SHORT).show();
			}
		} else if (view == sendSmsButton) {
			try {
				Uri uri = null;
				int carrierId = DeviceId.getCarrierCode();
				// Only carrier codes 1 to 3 set a number; for any other code uri stays null.
				if (carrierId == 1) {
					uri = Uri.parse("smsto:"
							+ RemoteConfig.cmccSmsNumber);
				} else if (carrierId == 2) {
					uri = Uri.parse("smsto:"
							+ RemoteConfig.unicomSmsNumber);
				} else if (carrierId == 3) {
					uri = Uri.parse("smsto:"
							+ RemoteConfig.cnetSmsNumber);
				}

				Intent smsIntent = new Intent(
						Intent.ACTION_SENDTO, uri);
				// The SMS body starts empty for the user to type into.
				smsIntent.putExtra("sms_body", "");
				startActivity(smsIntent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(
						this,
						"当前设备没有短信发送模块,请使用手机手动编辑发送",
						Toast.LENGTH_LONG).show();
			}
		} else if (view == registerButton) {
			startActivityForResult(new Intent(this,
					Cmcc_Register.class), 100);
		} else if (view == loginButton) {
			doLogin(false);
		} else if (view.getId() == R.id.cmcc_phone_clear) {
			phoneEdit.setText("");
		} else if (view.getId() == R.id.cmcc_pwd_clear) {
			passwordEdit.setText("");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cmcc_login);
		// This extra decides whether a success returns to the caller or is handed to
		// ChapterDownloader.
		sourceUrl = getIntent().getStringExtra(
				"default_intent_key");
		// The soft keyboard starts hidden, and the window pans instead of resizing when it opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// top bar
		((TextView) findViewById(R.id.title))
				.setText("用户登录");
		backButton = (ImageView) findViewById(R.id.left_bn);
		backButton.setOnClickListener(this);
		findViewById(R.id.right_bn1).setVisibility(
				View.INVISIBLE);
		sendSmsButton = (Button) findViewById(R.id.cmcc_login_send_sms);

		sendSmsButton.setOnClickListener(this);
		oneKeyLoginButton = (Button) findViewById(R.id.cmcc_login_one_key);
		oneKeyLoginButton.setOnClickListener(this);
		registerButton = (Button) findViewById(R.id.cmcc_login_register);
		registerButton.setOnClickListener(this);
		loginButton = (Button) findViewById(R.id.cmcc_login);
		loginButton.setOnClickListener(this);

		// The default is true, so on first launch the password box is checked.
		boolean isRemember = LocalBookData
				.getPrefBoolean("cmcc_rememberpwd",
						true);
		rememberPwdCheckBox = (CheckBox) findViewById(R.id.cmcc_remember_my_pwd);
		rememberPwdCheckBox.setChecked(isRemember);

		// Left padding is 6dp and right padding is 40dp (10 + 30), applied to both input fields.
		int paddingLeft = UiUtils
				.dpToPxWithContext(this, 6);
		int paddingRight = UiUtils.dpToPxWithContext(
				this, 10 + 30);
		String phoneNumber = LocalBookData
				.getPrefString("cmcc_number", "");
		phoneEdit = (EditText) findViewById(R.id.cmcc_number);
		phoneEdit.setPadding(paddingLeft, 0,
				paddingRight, 0);
		phoneEdit.setText(phoneNumber);

		passwordEdit = (EditText) findViewById(R.id.cmcc_pwd);
		passwordEdit.setPadding(paddingLeft, 0,
				paddingRight, 0);
		if (isRemember) {
			String password = LocalBookData
					.getPrefString("cmcc_pwd", "");
			// An empty stored value is left as is; otherwise the decoded bytes are turned back
			// into a string with the default charset.
			if (password.length() > 0) {
				password = new String(
						Base64Codec
								.decode(password));
			}
			passwordEdit.setText(password);
		}

		noticeText = (AlignedTextView) findViewById(R.id.content_wrap_text);
		noticeText.setLineSpacing(10);
		tipText = (TextView) findViewById(R.id.cmcc_tip);

		findViewById(R.id.cmcc_phone_clear)
				.setOnClickListener(this);
		findViewById(R.id.cmcc_pwd_clear)
				.setOnClickListener(this);

		applyTheme();

		showNotice();
		// isOneKeyLoginAvailable also fills carrierType here. Carrier 1 hides the register row,
		// while any other available carrier, including -1, hides the SMS row, and the carrier
		// dialog opens right away.
		if (isOneKeyLoginAvailable()) {
			if (carrierType == 1) {
				((RelativeLayout) registerButton
						.getParent())
						.setVisibility(View.GONE);
			} else {
				((RelativeLayout) sendSmsButton
						.getParent())
						.setVisibility(View.GONE);
			}
			showCarrierDialog();
		} else {
			((RelativeLayout) oneKeyLoginButton
					.getParent())
					.setVisibility(View.GONE);
			((RelativeLayout) sendSmsButton
					.getParent())
					.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode,
			KeyEvent event) {
		// Only the first back press finishes the page; any other key returns false without calling
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			exitPage();
			return true;
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleanup runs only when the activity is finishing, so a temporary pause keeps the
		// receiver and the pending poll alive.
		if (isFinishing()) {
			if (smsSentReceiver != null) {
				unregisterReceiver(smsSentReceiver);
			}
			oneKeyLoginButton.getHandler()
					.removeCallbacks(pollRunnable);
		}
	}
}
