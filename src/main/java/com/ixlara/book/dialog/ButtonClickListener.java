/*
 * Click handler shared by every generated dialog button: it posts the button's stored message,
 * then, if auto-dismiss is set, a dismiss request.
 */
package com.ixlara.book.dialog;

import android.os.Message;
import android.view.View;

class ButtonClickListener implements View.OnClickListener {
    final DialogController controller;

    ButtonClickListener(DialogController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        Message tag = (Message) view.getTag();
        if (tag != null) {
            // Posting a copy keeps the stored tag message intact for later clicks; a button has no
            // tag when no callback was given.
            Message.obtain(tag).sendToTarget();
        }
        if (controller.autoDismiss) {
            // This is queued on the same handler after the button message, so the callback runs
            // before the dialog is dismissed.
            controller.handler.obtainMessage(-1).sendToTarget();
        }
    }
}
