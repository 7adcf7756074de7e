/*
 * Adapter for multiple-choice lists that marks rows as checked while they are drawn, using the
 * controller's checkedItems array, which MultiChoiceClickListener also changes.
 */
package com.ixlara.book.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

class MultiChoiceAdapter extends ArrayAdapter {
    final DialogController controller;

    MultiChoiceAdapter(DialogController controller, Context context, int resource, int textViewResourceId, CharSequence[] objects) {
        super(context, resource, textViewResourceId, objects);
        this.controller = controller;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Rows beyond the array, or all rows when there is no array, keep the list's own state;
        // this code only checks rows and never unchecks them.
        if (controller.checkedItems != null && controller.checkedItems.length > position && controller.checkedItems[position]) {
            controller.listView.setItemChecked(position, true);
        }
        return view;
    }
}
