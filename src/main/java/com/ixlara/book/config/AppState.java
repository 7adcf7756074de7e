/*
 * Holds app-wide runtime settings as public static fields that any code can read or write
 * directly. The static block sets the starting values: no user or book selected, autosave and
 * hints on, and caching, WiFi sync and ads off. View, layout and theme modes start at 2.
 */
package com.ixlara.book.config;

/**
 * 全局应用状态
 * 存储应用运行时的全局状态信息
 */
public class AppState {
    /** 当前用户 */
    public static String currentUser;

    /** 当前书籍 */
    public static String currentBook;

    /** 阅读模式 */
    public static int readMode;

    /** 排序方式 */
    public static int sortMode;

    /** 自动保存 */
    public static boolean autoSave;

    /** 是否显示提示 */
    public static boolean showHints;

    /** 分页计数 */
    public static int pageCount;

    /** 是否使用缓存 */
    public static boolean useCache;

    /** 是否使用WiFi同步 */
    public static boolean wifiSync;

    /** 是否显示广告 */
    public static boolean adsEnabled;

    /** 视图模式 */
    public static int viewMode;

    /** 布局模式 */
    public static int layoutMode;

    /** 主题 */
    public static int theme;

    /** 默认文字大小 */
    public static int defaultTextSize;

    static {
        currentUser = null;
        currentBook = null;
        readMode = 0;
        sortMode = 0;
        autoSave = true;
        showHints = true;
        pageCount = 0;
        useCache = false;
        wifiSync = false;
        adsEnabled = false;
        viewMode = 2;
        layoutMode = 2;
        theme = 2;
        // 0x56 is 86 in decimal.
        defaultTextSize = 0x56;
    }
}
