/*
 * Item click handler for the plain list modes. It passes the clicked row's string as the data
 * argument, along with the dialog and the attachment from the controller's handler; nothing
 * happens when there is no callback.
 */
package com.ixlara.book.dialog;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final DialogController controller;

    ItemClickListener(DialogController controller) {
        this.controller = controller;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (controller.callback != null) {
            controller.callback.onItemClick(controller.handler.getDialog(), controller.handler.getAttachment(), controller.items[position], position);
        }
    }
}
