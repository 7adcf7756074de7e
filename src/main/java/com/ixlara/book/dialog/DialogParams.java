/*
 * Holds builder settings until DialogBuilder.create, where applyTo copies them into the new
 * dialog's controller. Most values are copied only when set, so the controller keeps its own
 * defaults for the rest; night mode, auto-dismiss, input items and buttons are always copied.
 */
package com.ixlara.book.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListAdapter;

import java.util.List;

public class DialogParams {
    public int iconRes;
    public int layoutRes;
    public int choiceMode;
    public Drawable iconDrawable;
    public CharSequence title;
    public CharSequence footerText;
    public String[] items;
    public String[] listItems;
    public boolean[] checkedItems;
    public List inputItems;
    public DialogCallback callback;
    public View customView;
    public ListAdapter listAdapter;
    public boolean autoDismiss;
    public boolean nightMode;
    public Context context;

    public DialogParams(Context context) {
        this.context = context;
    }

    public void applyTo(DialogController controller) {
        if (controller != null) {
            // The drawable is applied before the resource id, and setupHeader later prefers a
            // positive id over a drawable.
            if (iconDrawable != null) {
                controller.setIcon(iconDrawable);
            }
            // The default of 0 passes this check, but the controller's setIcon ignores 0, so its
            // icon stays unset.
            if (iconRes >= 0) {
                controller.setIcon(iconRes);
            }
            if (title != null) {
                controller.setTitle(title);
            }
            if (footerText != null) {
                controller.setFooterText(footerText);
            }
            // A value of 0 keeps the controller's default alert_dialog layout.
            if (layoutRes > 0) {
                controller.setLayoutRes(layoutRes);
            }
            if (listItems != null && listItems.length > 0) {
                controller.setListItems(listItems, checkedItems, choiceMode);
            }
            if (customView != null) {
                controller.setCustomView(customView);
            }
            // With a custom adapter, the choice mode sets the list's check behaviour, but the
            // adapter itself is shown unchanged.
            if (listAdapter != null) {
                controller.setListAdapter(listAdapter);
                controller.setChoiceMode(choiceMode);
            }
            controller.setNightMode(nightMode);
            controller.setAutoDismiss(autoDismiss);
            controller.setInputItems(inputItems);
            // Called last; a null items array leaves the controller with no buttons.
            controller.setButtons(items, callback);
        }
    }
}
