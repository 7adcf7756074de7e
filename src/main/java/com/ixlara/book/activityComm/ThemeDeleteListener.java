/*
 * Long-press handler on the theme gallery that deletes a theme from the panel's list and from
 * stored themes. The theme in use is refused, and a theme flagged sys is refused unless also
 * flagged invalid. After removal, each account in GlobalConfig.themes that used the deleted name
 * is moved to the theme now at index 0, and themeIndex is shifted so it keeps pointing at the same
 * theme. Each long press is reported as handled.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.Toast;

import com.ixlara.book.config.AccountInfo;
import com.ixlara.book.config.GlobalConfig;
import com.ixlara.book.config.LocalBookData;
import com.ixlara.book.views.AdapterItemLongClickListener;
import com.ixlara.book.views.MyAdapterView;

import java.util.List;
import java.util.Map;

class ThemeDeleteListener implements AdapterItemLongClickListener {
    final ReadSettingsPanel panel;
    private final ThemeListAdapter themeAdapter;

    ThemeDeleteListener(ReadSettingsPanel panel, ThemeListAdapter themeAdapter) {
        this.panel = panel;
        this.themeAdapter = themeAdapter;
    }

    @Override
    public boolean onItemLongClick(MyAdapterView parent, View view,

                                   int position, long id) {
        if (panel.themeIndex == position) {
            Toast.makeText(panel.reader, "无法删除当前正在使用的主题",

                    Toast.LENGTH_SHORT).show();
            return true;
        }

        Map item = (Map) panel.themes.get(position);
        Boolean cItem = (Boolean) item.get("sys");
        Boolean temp = (Boolean) item.get("invalid");
        // A missing sys flag counts as deletable; sys true with invalid true is deleted, sys true
        // without invalid is refused.
        if ((cItem == null) || (!cItem)

                || ((temp != null) && (temp))) {
            panel.themes.remove(position);

            LocalBookData.removeReadTheme(position);
            String oldThemeName = (String) item.get("name");

            for (AccountInfo ai : (List<AccountInfo>) GlobalConfig.themes) {
                if (ai.readBg.equalsIgnoreCase(oldThemeName)) {
                    // The fallback is whichever theme sits at index 0 after removal; only the
                    // background field chosen by the new image flag is overwritten, the other
                    // keeps its old value.
                    Map changeItem = (Map) panel.themes.get(0);
                    ai.readBg = (String) changeItem.get("name");
                    ai.textColor = (Integer) changeItem.get("textcolor");
                    ai.useImgBg = !(Boolean) changeItem.get("usebgcolor");
                    if (ai.useImgBg) {
                        ai.imgBgPath = (String) changeItem.get("bgimage");
                    } else {
                        ai.bgColor = (Integer) changeItem.get("bgcolor");
                    }
                }
            }

            // Later positions move down by one: with themeIndex 4 and position 2 it becomes 3, so
            // the same theme stays selected; a smaller themeIndex is unchanged.
            if (panel.themeIndex > position) {
                panel.themeIndex -= 1;
                panel.themeGallery.setSelection(panel.themeIndex);
            }
            panel.themeGallery.setForceUpdate(true);
            themeAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(panel.reader, "系统主题不能被删除",

                    Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
