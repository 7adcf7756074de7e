/*
 * Base activity for the bookstore screens. It manages a loading dialog, an error dialog with a
 * retry button, status toasts, and the themed title bar with its back and right buttons.
 * Subclasses call initViews after setContentView. Network callbacks arrive in onResult, which
 * closes the loading dialog and sends any non-zero status to showResultMessage. The loading dialog
 * lives in a static field shared by all instances, so each activity also records the one it
 * created and dismisses only that one when it is destroyed. onCancel dismisses the loading dialog
 * and calls logout on BookstoreApi.
 */
package com.ixlara.book.activityComm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.BaseActivity;
import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.callback.ResultCallback;
import com.ixlara.book.dialog.DialogHelper;
import com.ixlara.book.utils.ThemeResources;

public class BookstoreCmccBase extends BaseActivity implements
        View.OnClickListener, ResultCallback {
    protected ImageView backButton;
    protected ImageView rightButton;

    /**
     * Static, so one loading dialog is shared across every instance of this class and its
     * subclasses. showLoadingDialog does nothing while this is non-null.
     */
    protected static Dialog loadingDialog;
    /**
     * The dialog this instance created. onDestroy compares against it so it never closes a loading
     * dialog another activity is showing.
     */
    private Dialog ownLoadingDialog;
    /**
     * start is the status code from showResultMessage and position is handed to the retry
     * listener.
     */
    protected void showErrorDialog(final int position, int start) {
        if (isFinishing()) {
            return;
        }
        // Replace any earlier error dialog. Clearing its dismiss listener first stops
        // BookstoreDismissListener from running for the dialog being discarded.
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
        dialog = new Dialog(this, R.style.network_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dg_conf_pay);
        dialog.setOnDismissListener(new BookstoreDismissListener(this));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        dialog.findViewById(R.id.lyt_btn_ok).setOnClickListener(
                new BookstoreConfirmClickListener(this));
        dialog.findViewById(R.id.lyt_btn_retry).setOnClickListener(
                new BookstoreItemActionListener(this, position));
        TextView tv = (TextView) dialog.findViewById(R.id.tv_pay_result);
        // A positive code gives the retry text and zero or negative gives the network text. For
        // example, a code of 5 shows the retry text and -1 shows the network text.
        if (start > 0) {
            tv.setText("获取数据失败，请重试");
        } else {
            tv.setText("网络连接异常，请检查");
        }
        dialog.show();
    }

    protected void showLoadingDialog(String... message) {
        if (loadingDialog == null && !isFinishing()) {
            // With no arguments a plain progress dialog is shown; otherwise only the first message
            // is used.
            if (message.length <= 0) {
                loadingDialog = DialogHelper.showProgressDialog(this, this);
            } else {
                loadingDialog = DialogHelper.showMessageDialog(this,
                        message[0], this);
            }
            ownLoadingDialog = loadingDialog;
        }
    }

    /**
     * Returns true only if a dialog existed and was dismissed. Clearing the static field lets the
     * next showLoadingDialog create a new one.
     */
    protected boolean dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        handleBackClick(v);
    }

    @Override
    public boolean onResult(int requestId, int statusCode, Object result,
                            Object... params) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        showResultMessage(requestId, statusCode);
        // Returns true for any non-zero status.
        return statusCode != 0;
    }

    protected void showResultMessage(int resultId, int errorCode) {
        // Integer.MIN_VALUE and MIN_VALUE + 1 are special codes that show toasts. Zero shows
        // nothing, and every other value opens the error dialog.
        if (errorCode == Integer.MIN_VALUE) {
            Toast.makeText(this, "~没有更多数据~", Toast.LENGTH_SHORT).show();
        } else if (errorCode == -2147483647) {
            Toast.makeText(this, "~搜索不到相应书籍~", Toast.LENGTH_SHORT).show();
        } else if (errorCode != 0) {
            showErrorDialog(resultId, errorCode);
        }
    }

    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        backButton.setBackgroundDrawable(ThemeResources.getInstance()
                .getDrawable2(33, false));
        backButton.setImageDrawable(ThemeResources.getInstance().getDrawable2(
                35, false));

        rightButton = (ImageView) findViewById(R.id.right_button);
        rightButton.setOnClickListener(this);
        rightButton.setBackgroundDrawable(ThemeResources.getInstance()
                .getDrawable2(34, false));
        // Uses the runtime subclass name, so only Cmcc_BsDiscount hides the right button.
        // INVISIBLE keeps its space in the title bar.
        if (getClass().getSimpleName().equalsIgnoreCase("Cmcc_BsDiscount")) {
            rightButton.setVisibility(View.INVISIBLE);

        } else {
            rightButton.setImageDrawable(ThemeResources.getInstance()
                    .getDrawable2(40, false));
        }
        applyTheme();
    }

    @Override
    public void applyTheme() {
        View tbar = findViewById(R.id.title_bar);
        tbar.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(0));
        TextView title = (TextView) tbar.findViewById(R.id.title_text);
        title.setTextColor(ThemeResources.getInstance().palette[0]);
        getWindow()
                .getDecorView()
                .setBackgroundDrawable(
                        ThemeResources.getInstance().getDrawable2(1));
    }

    /**
     * Returns true only for the back button. Subclasses call this first and handle other views
     * when it returns false.
     */
    public boolean handleBackClick(View v) {
        if (v == backButton) {
            finishActivity();
            return true;
        }
        return false;
    }

    protected void reload(int pos) {
        showLoadingDialog();
    }

    protected void finishActivity() {
        finish();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dismissLoadingDialog();
        BookstoreApi.getInstance().logout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Dismiss only if the shared dialog is the one this instance created.
        if (loadingDialog != null && loadingDialog == ownLoadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        ownLoadingDialog = null;
        super.onDestroy();
    }

    /**
     * The current error dialog, replaced on every showErrorDialog call.
     */
    Dialog dialog;

    void showWirelessSettings() {
        Intent i = new Intent("android.settings.WIRELESS_SETTINGS");
        startActivity(i);

    }

}
