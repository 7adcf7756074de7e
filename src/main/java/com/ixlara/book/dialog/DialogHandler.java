/*
 * Handler that turns dialog messages into actions: code -1 dismisses the dialog, and any other
 * code is a button index whose message object is the DialogCallback to call. The dialog and the
 * attachment are held through weak references, so this handler by itself does not keep them alive.
 */
package com.ixlara.book.dialog;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class DialogHandler extends Handler {
    private WeakReference attachmentRef;
    private WeakReference dialogRef;

    public DialogHandler(AppDialog dialog) {
        dialogRef = new WeakReference<>(dialog);
    }

    public Object getAttachment() {
        // Expects setAttachment to have been called first; the DialogFactory methods always call
        // it.
        return attachmentRef.get();
    }

    public void setAttachment(Object attachment) {
        attachmentRef = new WeakReference<>(attachment);
    }

    public AppDialog getDialog() {
        return (AppDialog) dialogRef.get();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case -1:
                // -1 requests dismissal; other codes are button indices
                ((AppDialog) dialogRef.get()).dismiss();
                break;
            default:
                ((DialogCallback) message.obj).onButtonClick((AppDialog) dialogRef.get(), attachmentRef == null ? null : attachmentRef.get(), ((AppDialog) dialogRef.get()).getResult(), message.what);
                break;
        }
    }
}
