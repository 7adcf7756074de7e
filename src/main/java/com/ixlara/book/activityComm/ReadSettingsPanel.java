/*
 * Builds the reading-settings panel at the bottom of the reader's container and keeps its style
 * radio group and its theme, font and spacing galleries in step with GlobalConfig.account. The
 * constructor wires the buttons to PanelClickListener, tags each style radio button with its
 * AccountInfo, then fills the galleries from LocalBookData and the fonts folder on external
 * storage. Listeners in this package read and write the shared fields themeIndex, fontIndex,
 * themes and fonts, and call applySettings and the refresh methods after the account or theme
 * changes. applySettings copies the account into GlobalConfig and pushes the values into
 * reader.pageView, then returns to the saved reading offset.
 */
package com.ixlara.book.activityComm;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.config.AccountInfo;
import com.ixlara.book.config.GlobalConfig;
import com.ixlara.book.config.LocalBookData;
import com.ixlara.book.utils.DeviceEnvironment;
import com.ixlara.book.utils.FilePath;
import com.ixlara.book.views.MyGallery;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ReadSettingsPanel {
    /**
     * Owning reader; it also serves as the Context for intents and toasts and provides pageView
     * and the handler used for delayed tasks.
     */
    final TextReader reader;
    /**
     * Radio group whose buttons carry the AccountInfo for style types 0, 1 and 2 as their tags.
     */
    RadioGroup styleGroup;
    TextView leftButton;
    TextView rightButton;
    TextView closeButton;
    MyGallery themeGallery;
    MyGallery fontGallery;
    private MyGallery spacingGallery;
    private View.OnClickListener clickListener;
    /**
     * Stays null on the constructor's early return; only passed on to the list adapters.
     */
    private Context context;
    private View panelView;
    private RelativeLayout container;
    /**
     * Position in themes of the theme in use; read by the select and delete listeners and the
     * gallery restore runnables.
     */
    int themeIndex;
    /**
     * Position in fonts of the font whose name matches account.readFont, or 0 when
     * setupFontGallery finds none.
     */
    int fontIndex;
    /**
     * Theme maps with keys name, usebgcolor, bgimage, bgcolor, textcolor and optionally sys and
     * invalid, trimmed to the current day or night mode.
     */
    List themes;

    /**
     * Font maps with name and path; entries added from the fonts folder also carry type 1.
     */
    List fonts;
    /**
     * Name/value rows shown by the spacing gallery; filled by setupSpacingGallery and refilled in
     * place by refreshSpacingList.
     */
    private List settingItems;
    /**
     * When GlobalConfig.themes is null or empty the constructor returns right after creating
     * the click listener, so context, container, the view and all galleries stay null and only the
     * listener is set.
     */
    public ReadSettingsPanel(TextReader reader, Context context,
                             RelativeLayout container) {
        this.reader = reader;
        // Created before the early return, so clickListener is set on every constructed panel.
        clickListener = new PanelClickListener(this);
        if (GlobalConfig.themes == null
                || GlobalConfig.themes.size() <= 0) {
            return;
        }
        this.context = context;
        this.container = container;

        // Inflated without a parent, then added with explicit params: full width, content height,
        // pinned to the container's bottom.
        panelView = reader.getLayoutInflater().inflate(
                R.layout.read_settings_pannel, null);
        RelativeLayout.LayoutParams wrlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        wrlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.container.addView(panelView, wrlp);
        styleGroup = panelView.findViewById(R.id.read_style_group_pannel);

        if (GlobalConfig.nightMode) {
            panelView
                    .setBackgroundResource(R.drawable.default_reading_background);
        } else {
            panelView.setBackgroundResource(R.drawable.reading_background);

        }
        leftButton = panelView.findViewById(R.id.left_button_panel);
        leftButton.setOnClickListener(clickListener);
        rightButton = panelView.findViewById(R.id.right_button_panel);
        rightButton.setOnClickListener(clickListener);
        closeButton = panelView.findViewById(R.id.close_pannel);
        closeButton.setOnClickListener(clickListener);

        themeGallery = panelView.findViewById(R.id.theme_list_panel);

        fontGallery = panelView.findViewById(R.id.font_list_panel);


        spacingGallery = panelView.findViewById(R.id.spacing_list_panel);
        int resId;
        // Each entry of GlobalConfig.themes is an AccountInfo; the one tagged on the checked
        // button later becomes GlobalConfig.account through ThemeRadioListener.
        for (AccountInfo ai : (List<AccountInfo>) GlobalConfig.themes) {
            // Reset each pass; an AccountInfo whose type is not 0, 1 or 2 keeps -1 and is tied to
            // no button, and when two share a type the later one's tag replaces the earlier.
            resId = -1;
            switch (ai.type) {
                case 0:
                    resId = R.id.reading_0_wifi_pannel;
                    break;
                case 1:
                    resId = R.id.reading_1_wifi_pannel;
                    break;
                case 2:
                    resId = R.id.reading_2_wifi_pannel;
                    break;
            }
            if (resId != -1) {
                styleGroup.findViewById(resId).setTag(ai);
                // The button whose mode equals GlobalConfig.themeStyleType starts checked. This
                // runs before the change listener is attached, so the initial check does not
                // trigger applySettings.
                if (ai.type == GlobalConfig.themeStyleType)
                    styleGroup.check(resId);
            }
        }
        styleGroup.setOnCheckedChangeListener(new ThemeRadioListener(this));
        // Galleries are filled in the order theme, font, spacing; each setup returns at once if
        // its gallery is not in the inflated layout.
        setupThemeGallery();
        setupFontGallery();
        setupSpacingGallery();
    }

    /**
     * Copies the active account into GlobalConfig, pushes every value into the page view and
     * redraws at the same place; reached 50 ms after a style change via ApplySettingsTask.
     */
    final void applySettings() {
        // The first visible line's width field is kept in lastPosition and handed to seekToOffset
        // after all layout values change.
        reader.lastPosition = reader.pageView.getFirstLine().width;
        // Colour, image and shadow values come from the night or day set of the account; the
        // shadow globals are shared, so the last mode applied decides them.
        if (GlobalConfig.nightMode) {
            GlobalConfig.nightTextColor = GlobalConfig.account.nightTextColor;
            GlobalConfig.nightUseImgBg = GlobalConfig.account.nightUseImgBg;
            GlobalConfig.nightReadBgImg = GlobalConfig.account.nightImgBgPath;
            GlobalConfig.nightBgColor = GlobalConfig.account.nightBgColor;
            GlobalConfig.fontShadow = GlobalConfig.account.nightFontShadow;
            GlobalConfig.fontShadowColor = GlobalConfig.account.nightFontShadowColor;
            GlobalConfig.fontShadowXOffset = GlobalConfig.account.nightFontShadowX;
            GlobalConfig.fontShadowYOffset = GlobalConfig.account.nightFontShadowY;
            GlobalConfig.fontShadowRadius = GlobalConfig.account.nightFontShadowR;
        } else {
            GlobalConfig.textColor = GlobalConfig.account.textColor;
            GlobalConfig.useImgBg = GlobalConfig.account.useImgBg;
            GlobalConfig.readBgImg = GlobalConfig.account.imgBgPath;
            GlobalConfig.bgColor = GlobalConfig.account.bgColor;
            GlobalConfig.fontShadow = GlobalConfig.account.fontShadow;
            GlobalConfig.fontShadowColor = GlobalConfig.account.fontShadowColor;
            GlobalConfig.fontShadowXOffset = GlobalConfig.account.fontShadowX;
            GlobalConfig.fontShadowYOffset = GlobalConfig.account.fontShadowY;
            GlobalConfig.fontShadowRadius = GlobalConfig.account.fontShadowR;
        }
        // From here on the fields apply to both modes.
        GlobalConfig.fontName = GlobalConfig.account.fontPath;
        GlobalConfig.fontHeight = GlobalConfig.account.textSize;
        GlobalConfig.readInfoFontHeight = GlobalConfig.account.readInfoTextSize;
        GlobalConfig.horizontalMargin = GlobalConfig.account.leftPadding;
        GlobalConfig.paragraphSpacing = GlobalConfig.account.lineSpace;

        GlobalConfig.paraSpaceRate = GlobalConfig.account.paraSpaceRate;

        GlobalConfig.pageTopMargin = GlobalConfig.account.topPadding;
        GlobalConfig.pageBottomMargin = GlobalConfig.account.bottomPadding;
        GlobalConfig.charDistance = GlobalConfig.account.wordSpace;
        GlobalConfig.fontUnderline = GlobalConfig.account.underline;
        GlobalConfig.fontScaleX = GlobalConfig.account.fontScaleX;
        GlobalConfig.fontBold = GlobalConfig.account.fontBold;
        GlobalConfig.fontAntiAlias = GlobalConfig.account.fontSmooth;

        // Glyph width is stored as a percentage, so 100 becomes 1.0f and 50 becomes 0.5f.
        reader.pageView.setTextScaleX(GlobalConfig.fontScaleX / 100f,
                false);

        // The background is the mode's image when its image flag is set, otherwise a plain page
        // colour; the text colour is set in both cases.
        if (!GlobalConfig.nightMode) {
            if (GlobalConfig.useImgBg) {
                reader.applyBackgroundImage(false);
            } else {
                reader.pageView.setPageColor(GlobalConfig.bgColor);
            }
            reader.pageView.setTextColor(GlobalConfig.textColor);
        } else {
            if (GlobalConfig.nightUseImgBg) {
                reader.applyBackgroundImage(true);
            } else {
                reader.pageView.setPageColor(GlobalConfig.nightBgColor);
            }
            reader.pageView.setTextColor(GlobalConfig.nightTextColor);
        }

        // A non-empty font path is loaded from file; a null or empty one makes the page view get a
        // null typeface path.
        if (GlobalConfig.fontName != null && GlobalConfig.fontName.length() > 0) {
            if (!reader.pageView.setTypefaceFile(GlobalConfig.fontName, true)) {
                // On a failed load the font gallery returns to index 0 and the account's font path
                // and font name are reset to fixed values, so the next apply takes the null-path
                // branch.
                fontIndex = 0;
                fontGallery.setForceUpdate(true);
                fontGallery.setSelection(fontIndex);
                GlobalConfig.fontName = "";
                GlobalConfig.account.fontPath = "";
                GlobalConfig.account.readFont = "默认字体";
            }
        } else {
            reader.pageView.setTypefaceFile((String) null, true);
        }

        reader.pageView.setLineGap(
                GlobalConfig.paragraphSpacing);

        // paraSpaceRate is kept in tenths: a stored 15 gives a paragraph gap scale of 1.5f.
        reader.pageView.setParagraphGapScale(GlobalConfig.paraSpaceRate / 10f,
                false);

        reader.pageView.setPaddingTop(GlobalConfig.pageTopMargin, false);
        reader.pageView.setPaddingBottom(GlobalConfig.pageBottomMargin, false);
        reader.pageView.setUnderlineStyle(GlobalConfig.fontUnderline);
        reader.pageView.setTextShadow(
                GlobalConfig.fontShadow,
                GlobalConfig.fontShadowColor);
        reader.pageView.setBold(GlobalConfig.fontBold);
        reader.pageView.setAntiAlias(GlobalConfig.fontAntiAlias);
        reader.pageView.setStatusTextSize(GlobalConfig.readInfoFontHeight, false);
        // Text size is set after every other layout value, then the saved offset is restored and
        // the lines per page and drawing are refreshed with all values in place.
        reader.pageView.setTextSize(GlobalConfig.fontHeight);
        reader.pageView.seekToOffset(reader.lastPosition);
        reader.pageView.updateLinesPerPage();
        reader.pageView.redraw();
    }

    /**
     * Loads the theme list for the current mode, looks up the theme that matches the account, and
     * binds the gallery with select and delete listeners before selecting themeIndex.
     */
    private void setupThemeGallery() {
        if (themeGallery == null) {
            return;
        }
        if (GlobalConfig.nightMode) {
            themeIndex = 0;
            themes = LocalBookData.loadReadThemes();
            // only the last theme is offered in this mode
            while (themes.size() > 1) {
                themes.remove(0);
            }
            Map item;
            Integer tColor;
            Boolean useImage;
            String bgImage, themeName;
            // With at most one theme left in night mode, this loop can only confirm index 0 or
            // leave it at 0.
            for (int i = 0; i < themes.size(); i++) {
                item = (Map) themes.get(i);
                themeName = (String) item.get("name");
                useImage = !(Boolean) item.get("usebgcolor");
                // A theme matches when its image flag and name (ignoring case) equal the
                // account's, then its image path or background colour, whichever the flag selects,
                // and finally its text colour; the first full match wins, otherwise themeIndex
                // stays 0.
                if ((useImage == GlobalConfig.account.nightUseImgBg)
                        && (GlobalConfig.account.nightReadBg
                        .equalsIgnoreCase(themeName))) {
                    if (GlobalConfig.account.nightUseImgBg) {
                        bgImage = (String) item
                                .get("bgimage");
                        if (!GlobalConfig.account.nightImgBgPath
                                .equalsIgnoreCase(bgImage)) {
                            continue;
                        }
                    } else if ((Integer) item.get("bgcolor") != GlobalConfig.account.nightBgColor) {
                        continue;
                    }
                    tColor = (Integer) item
                            .get("textcolor");
                    if (tColor == GlobalConfig.account.nightTextColor) {
                        themeIndex = i;
                        break;
                    }
                }
            }
        } else {
            Map item;
            Integer tColor;
            Boolean useImage;
            String bgImage, themeName;
            themeIndex = 0;
            themes = LocalBookData.loadReadThemes();
            // the last theme is left out in this mode
            themes.remove(themes.size() - 1);
            // Same matching as the night branch, against the account's day fields.
            for (int i = 0; i < themes.size(); i++) {
                item = (Map) themes.get(i);
                themeName = (String) item.get("name");
                useImage = !(Boolean) item.get("usebgcolor");

                if ((useImage == GlobalConfig.account.useImgBg)
                        && (GlobalConfig.account.readBg
                        .equalsIgnoreCase(themeName))) {
                    if (GlobalConfig.account.useImgBg) {
                        bgImage = (String) item
                                .get("bgimage");
                        if (!GlobalConfig.account.imgBgPath
                                .equalsIgnoreCase(bgImage)) {
                            continue;
                        }
                    } else if ((Integer) item.get("bgcolor") != GlobalConfig.account.bgColor) {
                        continue;
                    }
                    tColor = (Integer) item
                            .get("textcolor");
                    if (tColor == GlobalConfig.account.textColor) {
                        themeIndex = i;
                        break;
                    }
                }
            }
        }
        ThemeListAdapter thAdapter = new ThemeListAdapter(this,
                context, themes,
                R.layout.list_item_read_theme_pannel);
        themeGallery.setAdapter(thAdapter);
        themeGallery.setOnItemClickListener(new ThemeItemSelectListener(this));
        themeGallery.setOnItemLongClickListener(new ThemeDeleteListener(this,
                thAdapter));
        themeGallery.setSelection(themeIndex);
    }

    /**
     * Re-finds themeIndex after a style change using the account's day fields, without the
     * text-colour check done by setupThemeGallery; if no theme matches, the previous themeIndex is
     * kept rather than reset to 0, and themes is not reloaded.
     */
    final void refreshThemeSelection() {
        Map item;
        Boolean useImage;
        String themeName, bgImage;
        for (int i = 0; i < themes.size(); i++) {
            item = (Map) themes.get(i);
            themeName = (String) item.get("name");
            useImage = !(Boolean) item.get("usebgcolor");

            if ((useImage == GlobalConfig.account.useImgBg)
                    && (GlobalConfig.account.readBg
                    .equalsIgnoreCase(themeName))) {
                if (GlobalConfig.account.useImgBg) {
                    bgImage = (String) item
                            .get("bgimage");
                    if (!GlobalConfig.account.imgBgPath
                            .equalsIgnoreCase(bgImage)) {
                        continue;
                    }
                } else if ((Integer) item.get("bgcolor") != GlobalConfig.account.bgColor) {
                    continue;
                }
                themeIndex = i;
                break;
            }
        }
        themeGallery.setForceUpdate(true);
        themeGallery.setSelection(themeIndex);
    }

    /**
     * Builds the font list: stored fonts whose file is gone are dropped, .ttf files from the fonts
     * folder are appended, then fontIndex is set from account.readFont before binding the gallery.
     */
    private void setupFontGallery() {
        if (fontGallery == null) {
            return;
        }
        fonts = LocalBookData.loadTtfFonts();
        String fPath;
        // Runs backwards so remove(i) does not shift indices still to visit, keeping list
        // positions and stored positions in step; paths of length 0 or 1 are never checked on
        // disk.
        for (int i = fonts.size() - 1; i >= 0; i--) {
            fPath = (String) ((Map) fonts.get(i)).get("path");
            if (fPath.length() > 1) {
                if (!(new File(fPath)).exists()) {
                    fonts.remove(i);
                    LocalBookData.removeTtfFont(i);
                }
            }
        }
        // fPath is reused here as the fonts folder under external storage.
        fPath = DeviceEnvironment.externalStoragePath
                + "/iBook/fonts/";
        File pFile = new File(fPath);
        if (pFile.exists()) {
            String[] fNames = pFile
                    .list(new TtfFileFilter(this));
            // File.list returns null when the path is not a readable directory; then no files are
            // added.
            if (fNames != null) {
                String name;
                Map<String, Object> item;
                boolean exactKey;

                for (int i = 0; i < fNames.length; i++) {
                    name = FilePath.getNameWithoutExtension(fNames[i]);
                    // This duplicate check compares names case-sensitively, while the readFont
                    // lookup below ignores case.
                    exactKey = false;

                    for (Map font : (List<Map>) fonts) {
                        // A file whose bare name equals a listed "name" value is not added again.
                        if (name.equals(font.get("name"))) {
                            exactKey = true;
                            break;
                        }
                    }
                    // New entries use the bare file name and the folder path plus file name, e.g.
                    // Kai.ttf becomes name Kai with path ending in /iBook/fonts/Kai.ttf.
                    if (!exactKey) {
                        item = new HashMap();
                        item.put("name", name);
                        item.put("path", fPath + fNames[i]);
                        item.put("type", 1);
                        fonts.add(item);
                    }
                }
            }
        }
        fontIndex = 0;
        String fontName;
        // The first name matching account.readFont, ignoring case, sets fontIndex; with no match
        // it stays 0.
        for (int i = 0; i < fonts.size(); i++) {
            fontName = (String) ((Map) fonts.get(i)).get("name");
            if (GlobalConfig.account.readFont
                    .equalsIgnoreCase(fontName)) {
                fontIndex = i;
                break;
            }
        }

        FontListAdapter adapter = new FontListAdapter(this,
                context, fonts,
                R.layout.list_item_ttf_font_pannel);
        fontGallery.setAdapter(adapter);
        fontGallery.setOnItemClickListener(new FontSelectListener(this));
        fontGallery.setOnItemLongClickListener(new FontLongClickListener(this,
                adapter));
        fontGallery.setSelection(fontIndex);
    }

    /**
     * Looks up account.readFont in the existing fonts list; fontIndex is not reset first, so with
     * no match the previous index stays selected.
     */
    final void refreshFontSelection() {
        String fontName;
        for (int i = 0; i < fonts.size(); i++) {
            fontName = (String) ((Map) fonts.get(i)).get("name");
            if (GlobalConfig.account.readFont
                    .equalsIgnoreCase(fontName)) {
                fontIndex = i;
                break;
            }
        }
        fontGallery.setForceUpdate(true);
        fontGallery.setSelection(fontIndex);
    }

    /**
     * Builds seven rows from the account in a fixed order: text size, word space, line space,
     * paragraph spacing, top, bottom and side padding.
     */
    private void setupSpacingGallery() {
        if (spacingGallery == null) {
            return;
        }
        settingItems = new ArrayList();
        Map<String, Object> spacing = new HashMap();
        spacing.put("name", "字号");
        spacing.put("value", GlobalConfig.account.textSize);
        settingItems.add(spacing);
        spacing = new HashMap();
        spacing.put("name", "字间距");
        spacing.put("value", GlobalConfig.account.wordSpace);
        settingItems.add(spacing);
        spacing = new HashMap();
        spacing.put("name", "行间距");
        spacing.put("value", GlobalConfig.account.lineSpace);
        settingItems.add(spacing);
        spacing = new HashMap();
        spacing.put("name", "段间距");

        // Paragraph spacing is shown in the unit of line space: rate in tenths times lineSpace,
        // truncated, so rate 15 with lineSpace 7 gives 1.5 × 7 = 10.5, shown as 10.
        spacing.put(
                "value",
                (int) (GlobalConfig.account.paraSpaceRate / 10f * GlobalConfig.account.lineSpace));

        settingItems.add(spacing);
        spacing = new HashMap();
        spacing.put("name", "上边距");
        spacing.put("value", GlobalConfig.account.topPadding);
        settingItems.add(spacing);
        spacing = new HashMap();
        spacing.put("name", "下边距");
        spacing.put("value", GlobalConfig.account.bottomPadding);
        settingItems.add(spacing);
        spacing = new HashMap();
        spacing.put("name", "左右边距");
        spacing.put("value", GlobalConfig.account.leftPadding);
        settingItems.add(spacing);
        InfoListAdapter adapter = new InfoListAdapter(this,
                context, settingItems, R.layout.list_item_font_info_pannel);
        spacingGallery.setAdapter(adapter);
    }

    /**
     * Rebuilds the same seven rows from the new account; requires setupSpacingGallery to have run,
     * since it creates settingItems and the adapter.
     */
    final void refreshSpacingList() {
        // Cleared and refilled rather than replaced, so the list object passed to the adapter at
        // setup is the one that changes.
        settingItems.clear();
        Map<String, Object> spacing = new HashMap();
        spacing.put("name", "字号");
        spacing.put("value", GlobalConfig.account.textSize);
        settingItems.add(spacing);
        spacing = new HashMap();
        spacing.put("name", "字间距");
        spacing.put("value", GlobalConfig.account.wordSpace);
        settingItems.add(spacing);
        spacing = new HashMap();
        spacing.put("name", "行间距");
        spacing.put("value", GlobalConfig.account.lineSpace);
        settingItems.add(spacing);
        spacing = new HashMap();
        spacing.put("name", "段间距");

        spacing.put(
                "value",
                (int) (GlobalConfig.account.paraSpaceRate / 10f * GlobalConfig.account.lineSpace));

        settingItems.add(spacing);
        spacing = new HashMap();
        spacing.put("name", "上边距");
        spacing.put("value", GlobalConfig.account.topPadding);
        settingItems.add(spacing);
        spacing = new HashMap();
        spacing.put("name", "下边距");
        spacing.put("value", GlobalConfig.account.bottomPadding);
        settingItems.add(spacing);
        spacing = new HashMap();
        spacing.put("name", "左右边距");
        spacing.put("value", GlobalConfig.account.leftPadding);
        settingItems.add(spacing);
        InfoListAdapter adapter = (InfoListAdapter) spacingGallery
                .getAdapter();

        spacingGallery.setForceUpdate(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Requires a panel built past the constructor's early return and not yet removed, since
     * container is null in both of those cases.
     */
    public void removePanel() {
        container.removeView(panelView);

        this.panelView = null;
        this.container = null;
    }
}
