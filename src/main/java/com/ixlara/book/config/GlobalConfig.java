package com.ixlara.book.config;

import java.util.List;

/**
 * 全局配置管理类
 * 负责管理应用的所有全局配置项
 */
public class GlobalConfig {

    // ========== UI和基础配置 ==========

    /** 最后访问的标签索引 */
    public static int lastTab;

    /** 字体大小 */
    public static int fontSize;

    /** 调试模式开关 */
    public static boolean debugMode;

    /** 屏幕方向 */
    public static int screenOrientation;

    /** 保持屏幕常亮 */
    public static boolean keepScreenOn;

    /** WiFi下载模式 */
    public static boolean wifiOnly;

    /** 页面滚动动画效果 */
    public static boolean smoothScroll;

    /** 显示页码 */
    public static boolean showPageNumber;

    /** 页面宽度 */
    public static int pageWidth;

    /** 页面高度 */
    public static int pageHeight;

    // ========== 交互和手势配置 ==========

    /** 音量键操作映射 */
    public static int volumeAction;

    /** 单击操作映射 */
    public static int tapAction;

    /** 滑动操作映射 */
    public static int swipeAction;

    /** 长按操作映射 */
    public static int longPressAction;

    // ========== 视觉和排版配置 ==========

    /** 字体粗细 */
    public static int fontWeight;

    /** 文本对齐方式 */
    public static int textAlign;

    /** 段落间距 */
    public static int paragraphSpacing;

    /** 字符间距 */
    public static int letterSpacing;

    /** 最大行数 */
    public static int maxLines;

    // ========== 边距配置 ==========

    /** 顶部外边距 */
    public static int topMargin;

    /** 底部外边距 */
    public static int bottomMargin;

    /** 左侧内边距 */
    public static int leftPadding;

    /** 右侧内边距 */
    public static int rightPadding;

    // ========== 阅读进度跟踪 ==========

    /** 当前章节索引 */
    public static int chapterIndex;

    /** 当前书籍索引 */
    public static int bookIndex;

    /** 当前页码索引 */
    public static int pageIndex;

    // ========== 书架显示配置 ==========

    /** 书架显示列数 */
    public static int shelfColumns;

    /** 书架显示行数 */
    public static int shelfRows;

    /** 上次显示的书架索引 (srdpref_lastbookshelfindex), 也是书架界面的主书架 */
    public static int lastShelfIndex;

    // ========== 应用状态管理 ==========

    /** 首次运行标志 */
    public static boolean firstRun;

    /** 屏幕密度因子 */
    public static float screenDensity;

    /** 屏幕宽度 */
    public static int screenWidth;

    /** 全屏模式 */
    public static boolean fullScreenMode;

    /** 夜间模式 */
    public static boolean nightModeOn;

    /** 亮度等级 */
    public static int brightnessLevel;

    // ========== 文本渲染配置 ==========

    /** 字体大小等级索引 */
    public static int fontSizeIndex;

    /** 当前字体名称 */
    public static String currentFontName;

    /** 显示工具栏 */
    public static boolean showToolbar;

    /** 默认字符编码 */
    public static String defaultCharset;

    // ========== 声音和振动配置 ==========

    /** 声音开关 */
    public static boolean soundOn;

    /** 振动开关 */
    public static boolean vibrateOn;

    // ========== 阅读器配置集 ==========

    /** 阅读器主题 */
    public static int readerTheme;

    /** 自动滚动模式 */
    public static boolean autoScroll;

    /** 缓存目录路径 */
    public static String cacheDirectory;

    /** 页面切换动画 */
    public static int pageAnimation;

    /** 翻页模式 */
    public static int pageTurnMode;

    /** 排序类型 */
    public static int sortOrderType;

    /** 默认边距数组 */
    public static int[] defaultPaddings = { 30, 10, 10 };

    /** 行间距 */
    public static int lineSpacing;

    /** 段落缩进 */
    public static int paragraphIndent;

    /** 使用音量键翻页 */
    public static boolean useVolumeKeys;

    // ========== 细粒度边距配置 ==========

    /** 左边距 */
    public static int marginLeft;

    /** 右边距 */
    public static int marginRight;

    // ========== 网络和同步配置 ==========

    /** 同步间隔 */
    public static int syncInterval;

    /** 最大缓存 */
    public static int maxCacheSize;

    /** 设备ID */
    public static String deviceId;

    /** 登录类型 */
    public static int loginType;

    /** 记住登录 */
    public static boolean rememberLogin;

    /** 重试次数 */
    public static int retryCount;

    /** 超时时间 */
    public static int timeoutSeconds;

    // ========== 版本和更新配置 ==========

    /** 版本码 */
    public static int versionCode;

    /** 检查更新 */
    public static boolean checkUpdate;

    /** 显示广告 */
    public static boolean showAds;

    /** 是否为VIP用户 */
    public static boolean isVip;

    /** 是否有新消息 */
    public static boolean hasNewMessage;

    /** 启用手势 */
    public static boolean enableGesture;

    /** 启用摇晃操作 */
    public static boolean enableShake;

    // ========== 教程和引导配置 ==========

    /** 显示引导 */
    public static boolean showGuide;

    /** 教程显示标志 */
    public static boolean tutorialShown;

    /** 启用通知 */
    public static boolean notificationOn;

    // ========== 统计和目标配置 ==========

    /** 每日目标 */
    public static int dailyGoal;

    /** 阅读目标时间 */
    public static int readTimeGoal;

    // ========== 书架相关配置 ==========

    /** 书架布局类型 */
    public static int bookshelfLayout;

    /** 显示网格视图 */
    public static boolean gridView;

    /** 显示封面 */
    public static boolean showCovers;

    /** 最后搜索 */
    public static String lastSearchKeyword;

    // ========== 离线和服务器配置 ==========

    /** 离线模式 */
    public static boolean offlineMode;

    /** 服务器URL */
    public static String serverUrl;

    /** API令牌 */
    public static String apiToken;

    /** 下载线程数 */
    public static int downloadThreads;

    /** 最近书籍列表 */
    public static List recentBooks;

    // ========== 账户信息 ==========

    /** 用户账户信息 */
    public static AccountInfo account;

    // ========== 备份和高级配置 ==========

    /** 自动备份开启 */
    public static boolean autoBackup;

    /** 启用同步 */
    public static boolean syncEnabled;

    /** 边距配置 */
    public static PaddingConfig paddingConfig;

    static {
        // This is the only field given a value in the static block; the others keep Java defaults
        // (0, false or null) until something sets them.
        paddingConfig = PaddingConfig.defaultValues();
    }
}
