/*
 * Fluent builder that collects settings in a DialogParams and, on create, makes an AppDialog with
 * the chosen theme and copies the params into its controller. Setters only store values and return
 * the builder, so they can be chained in any order before create.
 */
package com.ixlara.book.dialog;

import android.content.Context;
import android.view.View;

public class DialogBuilder {
    private final DialogParams params;
    private int theme;

    public DialogBuilder(Context context) {
        this(context, AppDialog.resolveTheme(context, 0));
    }

    public DialogBuilder(Context context, int themeResId) {
        this.params = new DialogParams(context);
        this.theme = themeResId;
    }

    public AppDialog create() {
        AppDialog dialog = new AppDialog(this.params.context, this.theme);
        // Params are applied once, right after construction, so builder changes made after create
        // do not reach this dialog.
        this.params.applyTo(dialog.controller);
        return dialog;
    }

    public DialogBuilder setTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public DialogBuilder setCustomView(View view) {
        this.params.customView = view;
        return this;
    }

    public DialogBuilder setCallback(DialogCallback callback) {
        this.params.callback = callback;
        return this;
    }

    public DialogBuilder setTitle(CharSequence title) {
        this.params.title = title;
        return this;
    }

    public DialogBuilder setNightMode(boolean nightMode) {
        this.params.nightMode = nightMode;
        return this;
    }

    /**
     * These strings become button labels: applyTo passes them to setButtons, one button per entry.
     */
    public DialogBuilder setItems(String[] items) {
        this.params.items = items;
        return this;
    }

    public DialogBuilder setLayoutRes(int layoutRes) {
        this.params.layoutRes = layoutRes;
        return this;
    }

    public DialogBuilder setFooterText(CharSequence footerText) {
        this.params.footerText = footerText;
        return this;
    }

    /**
     * A value of 0 leaves the controller's icon unset, because its setIcon ignores 0.
     */
    public DialogBuilder setIcon(int iconResId) {
        this.params.iconRes = iconResId;
        return this;
    }
}
