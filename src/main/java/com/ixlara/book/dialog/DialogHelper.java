/*
 * Static helpers that show plain Dialogs: a wait dialog with a message, a bottom list menu, and a
 * wait dialog without text, each one set up, shown and returned at once. updateDialogText changes
 * the text of a wait dialog that is already shown; both wait dialogs use the same layout, so it
 * works with either.
 */
package com.ixlara.book.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.ixlara.book.R;
import com.ixlara.book.adapter.FourItemHolder;
import com.ixlara.book.adapter.MultiTypeAdapter;
import com.ixlara.book.adapter.OptionClickListener;
import com.ixlara.book.utils.UiUtils;
import com.ixlara.book.views.PathTextRelativeLayout;

import java.util.List;

public class DialogHelper {
    /**
     * params is optional; only a first element that is a DialogInterface.OnCancelListener is used,
     * and any other value is ignored.
     */
    public static Dialog showMessageDialog(Context cx, String message, Object... params) {
        final PathTextRelativeLayout pathTextRelativeLayout;
        Dialog dialog = new Dialog(cx, R.style.customdlg_style);
        // Touching outside does not close the dialog, so cancelling comes from other paths such as
        // the back key, which runs the cancel listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dlg_wait_nores);
        if (!(params == null || params.length <= 0 || params[0] == null)) {
            if (params[0] instanceof DialogInterface.OnCancelListener) {
                dialog.setOnCancelListener((DialogInterface.OnCancelListener) params[0]);
            }
        }
        pathTextRelativeLayout = (PathTextRelativeLayout) dialog.findViewById(R.id.path_view);
        pathTextRelativeLayout.setText(message);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.wait_dlg_bg);
        pathTextRelativeLayout.setTextColor(-8762623);
        // The size comes from dimension resources read through the given context.
        window.setLayout(cx.getResources().getDimensionPixelSize(R.dimen.waitdlg_width), cx.getResources().getDimensionPixelSize(R.dimen.waitdlg_height));
        // 17 is Gravity.CENTER.
        window.setGravity(17);
        dialog.show();
        return dialog;
    }

    /**
     * Shows the items through a FourItemHolder inside a MultiTypeAdapter and sends option clicks
     * to l; the menu sits at the bottom, raised 93dp, and is 160dp wide when smallWidth is true,
     * otherwise 300dp.
     */
    public static Dialog showListDialog(Context cx, List items, boolean smallWidth, OptionClickListener l) {
        Dialog dialog = new Dialog(cx, R.style.popmenu_style);
        Window window = dialog.getWindow();
        window.getDecorView().setBackgroundResource(R.drawable.indicator_bg_day);
        // Tapping outside closes the menu.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.single_textlist);
        ListView lv = (ListView) dialog.findViewById(R.id.list_view);
        FourItemHolder holder = new FourItemHolder(cx, items);
        holder.setOptionListener(l);
        MultiTypeAdapter adapter = new MultiTypeAdapter(holder, R.layout.fileman_popup_item);
        lv.setAdapter(adapter);
        WindowManager.LayoutParams lp = window.getAttributes();
        if (smallWidth) {
            lp.width = UiUtils.dpToPxWithContext(cx, 160.0f);
        } else {
            lp.width = UiUtils.dpToPxWithContext(cx, 300.0f);
        }
        lp.gravity = 80;
        lp.y = UiUtils.dpToPxWithContext(cx, 93.0f);
        // The changed attributes take effect on the window only once they are set back here.
        window.setAttributes(lp);
        dialog.show();
        return dialog;
    }

    /**
     * Works like showMessageDialog but leaves the wait view's text unset; updateDialogText can
     * fill it in later.
     */
    public static Dialog showProgressDialog(Context cx, Object... params) {
        final PathTextRelativeLayout pathTextRelativeLayout;
        Dialog dialog = new Dialog(cx, R.style.customdlg_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dlg_wait_nores);
        if (!(params == null || params.length <= 0 || params[0] == null)) {
            if (params[0] instanceof DialogInterface.OnCancelListener) {
                dialog.setOnCancelListener((DialogInterface.OnCancelListener) params[0]);
            }
        }
        pathTextRelativeLayout = (PathTextRelativeLayout) dialog.findViewById(R.id.path_view);

        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.wait_dlg_bg);
        pathTextRelativeLayout.setTextColor(-8762623);
        window.setLayout(cx.getResources().getDimensionPixelSize(R.dimen.waitdlg_width), cx.getResources().getDimensionPixelSize(R.dimen.waitdlg_height));
        window.setGravity(17);
        dialog.show();
        return dialog;
    }

    /**
     * Does nothing when the dialog has no R.id.path_view view, for example a dialog these helpers
     * did not build.
     */
    public static void updateDialogText(Dialog dialog, String message, String message2) {
        PathTextRelativeLayout pathTextRelativeLayout = (PathTextRelativeLayout) dialog.findViewById(R.id.path_view);
        if (pathTextRelativeLayout != null) {
            pathTextRelativeLayout.setTexts(message, message2);
        }
    }
}
