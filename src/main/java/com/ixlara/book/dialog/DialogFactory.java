/*
 * Builds preset AppDialogs from numeric style codes. resolveStyle maps a code to a layout and a
 * theme, and each public method first limits the code to the set it accepts. The result is fed to
 * a DialogBuilder, and the attachment is set on the new dialog in the same call.
 */
package com.ixlara.book.dialog;

import android.content.Context;
import android.view.View;
import com.ixlara.book.R;

public class DialogFactory {
    /**
     * baseCode + 100 gives 200, the fallback style for both builders.
     */
    private static int baseCode = 100;

    /**
     * Codes not listed here keep the alert_dialog layout and the easy_dialog_style1 theme; only
     * 500 and 501 change the theme.
     */
    private static DialogStyle resolveStyle(int style) {
        int layout = R.layout.alert_dialog;
        int theme = R.style.easy_dialog_style1;
        switch (style) {
            case 202:
                layout = R.layout.alert_dialog_nobutton;
                break;
            case 300:
            case 301:
                layout = R.layout.edit_dialog;
                break;
            case 400:
            case 401:
            case 402:
                layout = R.layout.list_dialog;
                break;
            case 403:
            case 404:
            case 405:
                layout = R.layout.list_dialog_nobutton;
                break;
            case 500:
            case 501:
                layout = R.layout.progress_dialog;
                theme = R.style.easy_dialog_style_progress;
                break;
            default:
                break;
        }
        DialogStyle item = new DialogStyle();
        item.layoutRes = layout;
        item.themeRes = theme;
        return item;
    }

    public static AppDialog buildViewDialog(Context cx, int style, int iconRes, String title, View view, String[] items, DialogCallback callback, Object tag, boolean nightMode) {
        switch (style) {
            case 200:
            case 201:
            case 202:
                break;
            default:
                // Example: style 999 becomes 200, which resolveStyle maps to the default layout
                // and theme.
                style = baseCode + 100;
                break;
        }
        DialogStyle style2 = resolveStyle(style);
        // The items become button labels, one per string, and the attachment is set right after
        // create, before the dialog can be shown.
        AppDialog dialog = new DialogBuilder(cx).setTheme(style2.themeRes).setLayoutRes(style2.layoutRes).setIcon(iconRes).setTitle(title).setCustomView(view).setItems(items).setCallback(callback).setNightMode(nightMode).create();
        dialog.setAttachment(tag);
        return dialog;
    }

    public static AppDialog buildTextDialog(Context cx, int style, int iconRes, String title, String footer, String[] items, DialogCallback callback, Object tag, boolean nightMode) {
        switch (style) {
            case 200:
            case 201:
                break;
            default:
                // Only 200 and 201 are accepted here, and both resolve to alert_dialog, so text
                // dialogs always use that layout.
                style = baseCode + 100;
                break;
        }
        DialogStyle style2 = resolveStyle(style);
        AppDialog dialog = new DialogBuilder(cx).setTheme(style2.themeRes).setLayoutRes(style2.layoutRes).setIcon(iconRes).setTitle(title).setFooterText(footer).setItems(items).setCallback(callback).create();
        if (dialog != null) {
            dialog.setAttachment(tag);
        }
        return dialog;
    }
}
