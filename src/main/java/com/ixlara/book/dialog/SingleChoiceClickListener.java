/*
 * Click handler for single-choice lists that moves the check to the clicked row, or clears it when
 * that row was already checked, then reports the row string and its new state.
 */
package com.ixlara.book.dialog;

import android.view.View;
import android.widget.AdapterView;

class SingleChoiceClickListener implements AdapterView.OnItemClickListener {
    final DialogController controller;

    SingleChoiceClickListener(DialogController controller) {
        this.controller = controller;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Object[] result = new Object[2];
        boolean checked;
        if (controller.checkedItems != null && controller.checkedItems.length > position) {
            // wasChecked is read first because, when the same row is clicked again, clearing the
            // old position clears this same entry.
            boolean wasChecked = controller.checkedItems[position];
            // Example: checkedPosition 1, checkedItems {false, true, false} and a click on row 2:
            // row 1 is cleared, row 2 becomes true, checkedPosition becomes 2 and data is
            // {items[2], true}; clicking row 2 again gives {items[2], false}.
            controller.checkedItems[controller.checkedPosition] = false;
            controller.checkedItems[position] = !wasChecked;
            controller.checkedPosition = position;
            checked = controller.checkedItems[position];
        } else {
            checked = false;
        }
        result[0] = controller.items[position];
        result[1] = checked;
        if (controller.callback != null) {
            controller.callback.onItemClick(controller.handler.getDialog(), controller.handler.getAttachment(), result, position);
        }
    }
}
