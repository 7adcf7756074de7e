/*
 * Dialog whose content is built by a DialogController made with this dialog's own window. Calls
 * for result, attachment, auto-dismiss and title are passed on to that controller, and the views
 * are built only when onCreate runs.
 */
package com.ixlara.book.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.ixlara.book.R;

public class AppDialog extends Dialog {
    DialogController controller;

    public AppDialog(Context cx, int themeResId) {
        super(cx, themeResId);
        controller = new DialogController(cx, this, getWindow());
    }

    /**
     * Returns the same style for any arguments; DialogBuilder's one-argument constructor uses it
     * as its default theme.
     */
    static int resolveTheme(Context context, int resId) {
        return R.style.easy_dialog_style1;
    }

    public Object getResult() {
        return controller.getResult();
    }

    public void setAttachment(Object data) {
        controller.setAttachment(data);
    }

    public void setAutoDismiss(boolean autoDismiss) {
        controller.setAutoDismiss(autoDismiss);
    }

    public void setResult(Object result) {
        controller.setResult(result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs once, during the first show, so the controller sets up the window and
        // builds the views before the dialog first appears.
        controller.show();
    }

    @Override
    public void setTitle(CharSequence title) {
        controller.setTitle(title);
    }
}
