/*
 * Adapter for single-choice lists that applies the controller's checkedItems while rows are drawn.
 * It keeps at most one row checked and records that row in checkedPosition, which
 * SingleChoiceClickListener also updates.
 */
package com.ixlara.book.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

class SingleChoiceAdapter extends ArrayAdapter {
    final DialogController controller;

    SingleChoiceAdapter(DialogController controller, Context context, int resource, int textViewResourceId, CharSequence[] objects) {
        super(context, resource, textViewResourceId, objects);
        this.controller = controller;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Example: checkedItems {true, false, true} with checkedPosition 0; drawing row 2 unchecks
        // row 0 in both the list and the array and makes 2 the checked position, so the last
        // checked row drawn wins.
        if (controller.checkedItems != null && controller.checkedItems.length > position && controller.checkedItems[position]) {
            // only one item may stay checked
            if (controller.checkedPosition != position) {
                controller.listView.setItemChecked(controller.checkedPosition, false);
                controller.checkedItems[controller.checkedPosition] = false;
            }
            controller.listView.setItemChecked(position, true);
            controller.checkedPosition = position;
        }
        return view;
    }
}
