/*
 * Tap handler on the theme gallery that switches the reading theme for day or night, as
 * GlobalConfig.nightMode says. The tapped map's name, usebgcolor, bgimage or bgcolor, and
 * textcolor are written to both the account and the live GlobalConfig copies, then only the page
 * background and text colour are repainted. Taps on the current theme, on a theme with the
 * rejected fixed name, or on one flagged invalid change no settings; the last two post a gallery
 * restore 50 ms later, and the invalid case also shows a toast.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.Toast;

import com.ixlara.book.config.GlobalConfig;
import com.ixlara.book.views.AdapterItemClickListener;
import com.ixlara.book.views.MyAdapterView;

import java.util.Map;

class ThemeItemSelectListener implements AdapterItemClickListener {
    final ReadSettingsPanel panel;

    ThemeItemSelectListener(ReadSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onItemClick(MyAdapterView parent, View view,

                            int position, long id) {
        // Retapping the theme in use does nothing; themeIndex is only updated after a successful
        // switch.
        if (panel.themeIndex == position) {
            return;
        }

        Map item = (Map) panel.themes.get(position);
        String string = (String) item.get("name");
        if (string.equalsIgnoreCase("不存在")) {
            panel.reader.handler.postDelayed(new GalleryRestoreFirst(this), 50);
            return;
        }
        Boolean temp = (Boolean) item.get("invalid");
        if (temp != null && temp) {
            panel.reader.handler.postDelayed(new GalleryRestoreSecond(this), 50);
            Toast.makeText(panel.reader, "无法使用无效主题",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (GlobalConfig.nightMode) {
            GlobalConfig.account.nightReadBg = string;
            // The map stores usebgcolor, so its negation is the image flag: usebgcolor false means
            // the background is the image at bgimage.
            GlobalConfig.account.nightUseImgBg = !(Boolean) item.get("usebgcolor");
            GlobalConfig.nightUseImgBg = GlobalConfig.account.nightUseImgBg;
            if (GlobalConfig.nightUseImgBg) {
                // Only the image path or the colour is replaced, whichever the flag selects; the
                // other keeps its earlier value.
                GlobalConfig.account.nightImgBgPath = item.get("bgimage").toString();
                GlobalConfig.nightReadBgImg = GlobalConfig.account.nightImgBgPath;
            } else {
                GlobalConfig.account.nightBgColor = (Integer) item.get("bgcolor");
                GlobalConfig.nightBgColor = GlobalConfig.account.nightBgColor;

            }
            GlobalConfig.account.nightTextColor = (Integer) item.get("textcolor");
            GlobalConfig.nightTextColor = GlobalConfig.account.nightTextColor;
            if (GlobalConfig.nightUseImgBg) {
                panel.reader.applyBackgroundImage(true);
            } else {
                panel.reader.pageView.setPageColor(GlobalConfig.nightBgColor);
            }
            panel.reader.pageView.setTextColor(GlobalConfig.nightTextColor);
        } else {
            GlobalConfig.account.readBg = string;
            GlobalConfig.account.useImgBg = !(Boolean) item.get("usebgcolor");
            GlobalConfig.useImgBg = GlobalConfig.account.useImgBg;
            if (GlobalConfig.useImgBg) {
                GlobalConfig.account.imgBgPath = item.get("bgimage").toString();
                GlobalConfig.readBgImg = GlobalConfig.account.imgBgPath;
            } else {
                GlobalConfig.account.bgColor = (Integer) item.get("bgcolor");
                GlobalConfig.bgColor = GlobalConfig.account.bgColor;
            }

            GlobalConfig.account.textColor = (Integer) item.get("textcolor");
            GlobalConfig.textColor = GlobalConfig.account.textColor;
            if (GlobalConfig.useImgBg) {
                panel.reader.applyBackgroundImage(false);
            } else {
                panel.reader.pageView.setPageColor(GlobalConfig.bgColor);
            }
            panel.reader.pageView.setTextColor(GlobalConfig.textColor);
        }
        // Only colours and background change, so unlike applySettings there is no seek or
        // lines-per-page update before the redraw.
        panel.reader.pageView.redraw();
        // Recorded last, so the current-theme check, the restore runnables and the delete guard
        // all see the new theme from now on.
        panel.themeIndex = position;
    }
}
