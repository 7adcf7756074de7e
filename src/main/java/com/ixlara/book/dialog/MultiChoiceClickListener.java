/*
 * Click handler for multiple-choice lists that flips the clicked entry in checkedItems and reports
 * the row string and its new state to the callback.
 */
package com.ixlara.book.dialog;

import android.view.View;
import android.widget.AdapterView;

class MultiChoiceClickListener implements AdapterView.OnItemClickListener {
    final DialogController controller;

    MultiChoiceClickListener(DialogController controller) {
        this.controller = controller;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // data is Object[]{row string, Boolean checked}. Example: checkedItems {false, true} and a
        // click on row 1 flip that entry to false, so data is {items[1], false}.
        Object[] result = new Object[2];
        boolean checked;
        if (controller.checkedItems != null && controller.checkedItems.length > position) {
            controller.checkedItems[position] = !controller.checkedItems[position];
            checked = controller.checkedItems[position];
        } else {
            // Rows without an array entry are always reported as unchecked.
            checked = false;
        }
        result[0] = controller.items[position];
        result[1] = checked;
        if (controller.callback != null) {
            controller.callback.onItemClick(controller.handler.getDialog(), controller.handler.getAttachment(), result, position);
        }
    }
}
