/*
 * Turns a check in the style radio group into a new active account: the checked button's
 * AccountInfo tag becomes GlobalConfig.account and its type the stored style type.
 */
package com.ixlara.book.activityComm;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixlara.book.config.AccountInfo;
import com.ixlara.book.config.GlobalConfig;

class ThemeRadioListener implements RadioGroup.OnCheckedChangeListener {
    final ReadSettingsPanel panel;

    ThemeRadioListener(ReadSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        GlobalConfig.account = (AccountInfo) ((RadioButton) group.findViewById(checkedId))
                .getTag();
        GlobalConfig.themeStyleType = GlobalConfig.account.type;
        // Only the full apply is deferred 50 ms; the theme, font and spacing lists refresh at once
        // against the new account.
        panel.styleGroup.postDelayed(new ApplySettingsTask(this), 50);
        panel.refreshThemeSelection();
        panel.refreshFontSelection();
        panel.refreshSpacingList();
    }
}
