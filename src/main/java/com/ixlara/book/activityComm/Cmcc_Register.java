/*
 * Runs the account registration screen, using captcha data that arrives through BookstoreApi's
 * callback. The screen shows the captcha image, then submits the account, the password and the
 * typed code together with the token that came with that captcha. Every network answer comes back
 * through onResult, which first clears the progress UI and then routes by request type. Types 303
 * and 305 refresh the captcha. Type 304 returns the credentials as the activity result and
 * finishes. DownloadClient cookies are backed up in onCreate and restored in onPause once the
 * activity is finishing.
 */
package com.ixlara.book.activityComm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.BaseActivity;
import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.callback.ResultCallback;
import com.ixlara.book.dialog.DialogHelper;
import com.ixlara.book.download.DownloadClient;
import com.ixlara.book.image.ImageLoader;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;

import java.util.List;

public class Cmcc_Register extends BaseActivity implements View.OnClickListener, ResultCallback {
    /**
     * Token from the latest 303/305 result. It stays null until the first one arrives, and both
     * the refresh click and the register click do nothing while it is null.
     */
    private String token;
    private String captchaUrl;
    private ImageView backButton;
    private ProgressBar progressBar;
    private ImageView captchaImage;
    private Dialog progressDialog;
    /**
     * Cleared after the first captcha is handled, so later captcha results can show their message
     * as a toast.
     */
    private boolean isFirstLoad = true;
    private Button verifyCodeButton, registerButton;
    private EditText accountEdit, passwordEdit, confirmPasswordEdit, codeEdit;
    private String account, password;

    /**
     * Expects the list in the order url, token, optional message. Elements 0 and 1 are cast to
     * String. The url is stored as the image view's tag before ImageLoader.display is called with
     * that view. The code field is cleared because an old code belongs to the previous image.
     */
    private void onCaptchaLoaded(List paramList) {
        this.captchaUrl = ((String) paramList.get(0));
        this.token = ((String) paramList.get(1));
        captchaImage.setTag(R.id.tag_first, captchaUrl);
        ImageLoader.getInstance().display(captchaImage, false);
        codeEdit.setText("");
        if (paramList.size() >= 3) {
            if (!isFirstLoad) {
                Toast.makeText(this, (CharSequence) paramList.get(2), Toast.LENGTH_LONG).show();
            }
        }
        // the first captcha may come without a message: only its own message is kept silent
        isFirstLoad = false;
    }

    /**
     * With no arguments it shows a plain progress dialog; otherwise it shows a message dialog with
     * the first argument and ignores the rest. Either way the dialog is kept in progressDialog so
     * that onResult or dismissProgress can close it.
     */
    private void showProgress(String... paramVarArgs) {
        if (paramVarArgs.length <= 0) {
            progressDialog = DialogHelper.showProgressDialog(this, this);
        } else {
            progressDialog = DialogHelper.showMessageDialog(this, paramVarArgs[0], this);
        }
    }

    private void closeActivity() {
        finish();
    }

    /**
     * The register and verify buttons are set to white whatever the theme; every other color comes
     * from ThemeResources drawables and palette entries.
     */
    @Override
    public void applyTheme() {
        View localView = findViewById(R.id.root_view);
        localView.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(0));
        ((TextView) localView.findViewById(R.id.title_text)).setTextColor(ThemeResources.getInstance().palette[0]);
        getWindow().getDecorView().setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(1));
        this.backButton.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(33, false));
        this.backButton.setImageDrawable(ThemeResources.getInstance().getDrawable2(35, false));
        registerButton.setTextColor(Color.WHITE);
        verifyCodeButton.setTextColor(Color.WHITE);
        ((TextView) findViewById(R.id.tv_1)).setTextColor(ThemeResources.getInstance().palette[2]);
        ((TextView) findViewById(R.id.tv_1_1)).setTextColor(ThemeResources.getInstance().palette[2]);
        ((TextView) findViewById(R.id.tv_2)).setTextColor(ThemeResources.getInstance().palette[2]);
        ((TextView) findViewById(R.id.tv_3)).setTextColor(ThemeResources.getInstance().palette[2]);
    }

    /**
     * Any nonzero msgCode shows a generic error toast and skips routing, so a failed registration
     * leaves the form open for another try. True is returned on every path.
     */
    @Override
    public boolean onResult(int requestType, int msgCode, Object result, Object... arg) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressBar.setVisibility(View.GONE);
        if (msgCode != 0) {
            Toast.makeText(this, "~网络或服务器异常~", Toast.LENGTH_SHORT).show();
            return true;
        }
        switch (requestType) {
            // captcha data arrived: [image url, token, optional message]
            case 303:
            case 305: {
                List list = (List) result;
                onCaptchaLoaded(list);
            }
            break;
            // registration succeeded: hand the credentials back to the caller
            case 304: {
                Intent localIntent = new Intent();
                localIntent.putExtra("default_intent_key", account);
                localIntent.putExtra("default_intent_key2", password);
                // -1 is Activity.RESULT_OK; the account and password go back under two fixed extra
                // keys.
                setResult(-1, localIntent);
                finish();
            }
        }
        return true;
    }

    /**
     * Returns whether a dialog was open, and clears the field so that a second call returns false.
     */
    protected boolean dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
            return true;
        }
        return false;
    }

    /**
     * Cancelling also calls BookstoreApi.logout after the progress dialog is closed.
     */
    @Override
    public void onCancel(DialogInterface paramDialogInterface) {
        dismissProgress();
        BookstoreApi.getInstance().logout();
    }

    @Override
    public void onClick(View view) {
        if (view == this.backButton) {
            closeActivity();
        } else if (view == this.verifyCodeButton) {
            // Asking for a new captcha needs the current token; before the first captcha result
            // the click is ignored with no feedback.
            if (token != null) {
                BookstoreApi.getInstance().requestChapterDetail(token, this);
                progressBar.setVisibility(View.VISIBLE);
            }
        } else if (view == this.registerButton) {
            // All four fields must be non-empty. The two passwords must then match exactly, since
            // compareTo is case-sensitive.
            if (accountEdit.length() > 0 && passwordEdit.length() > 0 && confirmPasswordEdit.length() > 0 && codeEdit.length() > 0) {
                account = accountEdit.getText().toString();
                password = passwordEdit.getText().toString();
                String str1 = confirmPasswordEdit.getText().toString();
                String str2 = codeEdit.getText().toString();
                if (password.compareTo(str1) != 0) {
                    Toast.makeText(this, "两次密码输入不匹配", Toast.LENGTH_SHORT).show();
                } else if (token != null) {
                    BookstoreApi.getInstance().requestOrderSubmit(token, account, password, str2, this);
                    showProgress("正在注册，请稍后...");
                }
            } else {
                Toast.makeText(this, "请先全部填写完成", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Each of the four delete views clears its matching field.
            switch (view.getId()) {
                case R.id.delete1:
                    accountEdit.setText("");
                    break;
                case R.id.delete2:
                    passwordEdit.setText("");
                    break;
                case R.id.delete3:
                    confirmPasswordEdit.setText("");
                    break;
                case R.id.delete4:
                    codeEdit.setText("");
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmcc_register);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ((TextView) findViewById(R.id.title_text)).setText("用户注册");
        backButton = ((ImageView) findViewById(R.id.btn_back));
        backButton.setOnClickListener(this);
        findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
        progressBar = ((ProgressBar) findViewById(R.id.pb));
        captchaImage = ((ImageView) findViewById(R.id.captcha_image));
        verifyCodeButton = ((Button) findViewById(R.id.verify));
        verifyCodeButton.setOnClickListener(this);
        registerButton = ((Button) findViewById(R.id.submit_btn));
        registerButton.setOnClickListener(this);
        // Only the account field gets the 6dp start and 40dp end padding; the other three keep
        // their layout padding.
        int margin = UiUtils.dpToPxWithContext(this, 6);
        int paddingRight = UiUtils.dpToPxWithContext(this, 40);
        accountEdit = ((EditText) findViewById(R.id.edit1));
        accountEdit.setPadding(margin, 0, paddingRight, 0);
        passwordEdit = ((EditText) findViewById(R.id.edit2));
        confirmPasswordEdit = ((EditText) findViewById(R.id.edit3));
        codeEdit = ((EditText) findViewById(R.id.edit4));
        findViewById(R.id.delete1).setOnClickListener(this);
        findViewById(R.id.delete2).setOnClickListener(this);
        findViewById(R.id.delete3).setOnClickListener(this);
        findViewById(R.id.delete4).setOnClickListener(this);
        applyTheme();
        // Cookies are backed up here and restored in onPause only when finishing, so the two calls
        // pair up once per screen.
        DownloadClient.getInstance().backupCookies();
        BookstoreApi.getInstance().setCallback(this);
        // The progress bar stays visible until onResult hides it.
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Only the first back key event closes the screen. Repeats and other keys return false without
     * calling the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            closeActivity();
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            DownloadClient.getInstance().restoreCookies();
        }
    }
}
