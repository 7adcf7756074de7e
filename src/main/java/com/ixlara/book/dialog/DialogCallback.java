/*
 * Callback for dialog button clicks and list item clicks; each call receives the dialog, its
 * attachment, a data value and an index.
 */
package com.ixlara.book.dialog;

public interface DialogCallback {
    void onButtonClick(AppDialog dialog, Object tag, Object data, int position);

    void onItemClick(AppDialog dialog, Object tag, Object data, int position);
}
