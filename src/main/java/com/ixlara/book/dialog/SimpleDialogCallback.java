/*
 * DialogCallback with empty bodies for both methods, so a subclass overrides only the click it
 * needs.
 */
package com.ixlara.book.dialog;

public abstract class SimpleDialogCallback implements DialogCallback {
    @Override
    public void onButtonClick(AppDialog dialog, Object tag, Object data, int position) {
    }

    @Override
    public void onItemClick(AppDialog dialog, Object tag, Object data, int position) {
    }
}
