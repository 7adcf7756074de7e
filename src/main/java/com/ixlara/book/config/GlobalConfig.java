package com.ixlara.book.config;

import java.util.List;

/**
 * 全局配置管理类
 * 负责管理应用的所有全局配置项
 */
public class GlobalConfig {

    /** Stored as rd_version. */
    public static int configVersion;

    /** Stored as srdpref_layoutpanelastindex. */
    public static int layoutPanelLastIndex;

    /** Stored as rd_nightmode. */
    public static boolean nightMode;

    /** Stored as rd_fontunderline. */
    public static int fontUnderline;

    /** Stored as rd_fontitalic. */
    public static boolean fontItalic;

    /** Stored as rd_fontbold. */
    public static boolean fontBold;

    /** Stored as rd_fontantialias. */
    public static boolean fontAntiAlias;

    /** Stored as rd_fontshadow. */
    public static boolean fontShadow;

    /** Stored as rd_fontshadowcolor. */
    public static int fontShadowColor;

    /** Stored as rd_fontshadowxoffset. */
    public static int fontShadowXOffset;

    /** Stored as rd_fontshadowyoffset. */
    public static int fontShadowYOffset;

    /** Stored as rd_fontshadowradius. */
    public static int fontShadowRadius;

    /** Stored as rd_fontheight. */
    public static int fontHeight;

    /** Stored as rd_readinfofontheight. */
    public static int readInfoFontHeight;

    /** Stored as rd_fontscalex. */
    public static int fontScaleX;

    /** Stored as rd_horizontalmargin. */
    public static int horizontalMargin;

    /** 段落间距 */
    public static int paragraphSpacing;

    /** Stored as rd_paraspacerate. */
    public static int paraSpaceRate;

    /** Stored as rd_pagetopmargin. */
    public static int pageTopMargin;

    /** Stored as rd_pagebottommargin. */
    public static int pageBottomMargin;

    /** Stored as rd_chardistance. */
    public static int charDistance;

    /** Stored as rd_pageanim. */
    public static int pageAnim;

    /** Stored as rd_textcolor. */
    public static int textColor;

    /** Stored as rd_bgcolor. */
    public static int bgColor;

    /** Stored as rd_nighttextcolor. */
    public static int nightTextColor;

    /** Stored as rd_nightbgcolor. */
    public static int nightBgColor;

    /** Stored as rd_brightness2. */
    public static int brightness;

    /** Stored as rd_nightbrightness2. */
    public static int nightBrightness;

    /** 上次显示的书架索引 (srdpref_lastbookshelfindex), 也是书架界面的主书架 */
    public static int lastShelfIndex;

    /** Stored as rd_autobrightness. */
    public static boolean autoBrightness;

    /** Stored as rd_ttsspeakrate. */
    public static float ttsSpeakRate;

    /** Stored as rd_xunfeittsspeakrate. */
    public static int xunfeiTtsSpeakRate;

    /** Stored as rd_ttsidlequit. */
    public static boolean ttsIdleQuit;

    /** Stored as rd_ttsidlequitalways. */
    public static boolean ttsIdleQuitAlways;

    /** Stored as rd_ttsidleexitmode. */
    public static int ttsIdleExitMode;

    /** Stored as rd_ttsidleexittype. */
    public static int ttsIdleExitType;

    /** Stored as rd_ttsidleexittime. */
    public static String ttsIdleExitTime;

    /** Stored as rd_ttsautostop. */
    public static boolean ttsAutoStop;

    /** Stored as rd_ttsfloatbtnpos. */
    public static String ttsFloatBtnPos;

    /** Stored as rd_ttsautoresume. */
    public static boolean ttsAutoResume;

    /** Stored as rd_ttsfloatbtnhide. */
    public static boolean ttsFloatBtnHide;

    /** Stored as rd_defaultremarkcolor. */
    public static int defaultRemarkColor;

    /** Stored as rd_ttsfilterenable. */
    public static boolean ttsFilterEnable;

    /** Stored as rd_ttsfilterchars. */
    public static String ttsFilterChars;

    /** 页面切换动画 */
    public static int pageAnimation;

    /** Stored as srdpref_resttime. */
    public static int restTime;

    /** Stored as srdpref_autoreadtype. */
    public static int autoReadType;

    /** 默认边距数组 */
    public static int[] defaultPaddings = { 30, 10, 10 };

    /** Stored as srdpref_readmode2. */
    public static int readMode;

    /** Stored as srdpref_gesturetype. */
    public static int gestureType;

    /** Stored as srdpref_pageedgeon. */
    public static boolean pageEdgeOn;

    /** Stored as srdpref_idleexitmode2. */
    public static int idleExitMode;

    /** Stored as srdpref_movepageaction. */
    public static int movePageAction;

    /** Stored as srdpref_volumepageaction. */
    public static int volumePageAction;

    /** Stored as srdpref_deftts. */
    public static int defaultTts;

    /** Stored as srdpref_xunfeittsvoicename. */
    public static String xunfeiTtsVoiceName;

    /** Stored as srdpref_booknamestyle. */
    public static int bookNameStyle;

    /** Stored as srdpref_booknamescope. */
    public static boolean bookNameScope;

    /** Stored as srdpref_bookpercentstyle. */
    public static int bookPercentStyle;

    /** Stored as srdpref_bookdefaultcoverstyle. */
    public static int bookDefaultCoverStyle;

    /** Stored as srdpref_pageanimtime. */
    public static int pageAnimTime;

    /** Stored as srdpref_prginded. */
    public static boolean paragraphIndented;

    /** Stored as srdpref_reserveline. */
    public static boolean reserveLine;

    /** Stored as srdpref_charpternewbegin. */
    public static boolean chapterNewBegin;

    /** Stored as srdpref_infobarclickable. */
    public static boolean infoBarClickable;

    /** Stored as srdpref_filterspline. */
    public static boolean filterSpline;

    /** Stored as srdpref_keepscreenon. */
    public static boolean keepScreenOn;

    /** Stored as srdpref_directtoread. */
    public static boolean directToRead;

    /** Stored as srdpref_keyboardlighton. */
    public static boolean keyboardLightOn;

    /** Stored as srdpref_gravity. */
    public static boolean gravity;

    /** Stored as srdpref_layoutorientation. */
    public static int layoutOrientation;

    /** Stored as srdpref_layoutrotation. */
    public static int layoutRotation;

    /** Stored as srdpref_rotationorientation. */
    public static int rotationOrientation;

    /** Stored as rd_useimgbg. */
    public static boolean useImgBg;

    /** Stored as rd_fullscreen. */
    public static boolean fullScreen;

    /** Stored as rd_readbgimg. */
    public static String readBgImg;

    /** Stored as rd_nightuseimgbg. */
    public static boolean nightUseImgBg;

    /** Stored as rd_nightreadbgimg. */
    public static String nightReadBgImg;

    /** Stored as rd_fontname. */
    public static String fontName;

    /** Stored as rd_themestyletype. */
    public static int themeStyleType;

    /** 阅读样式方案 (AccountInfo)，存于 themestyle.json */
    public static List themes;

    /** 当前选中的阅读样式方案 */
    public static AccountInfo account;

    /** Stored as srdpref_topreadinfo. */
    public static boolean topReadInfo;

    /** Stored as srdpref_bottomreadinfo. */
    public static boolean bottomReadInfo;

    /** 边距配置 */
    public static PaddingConfig paddingConfig;

    static {
        // This is the only field given a value in the static block; the others keep Java defaults
        // (0, false or null) until something sets them.
        paddingConfig = PaddingConfig.defaultValues();
    }
}
