package com.ixlara.book.config;

/**
 * 阅读主题（排版样式）记录。
 * 每条记录保存一套完整的阅读外观：日间/夜间的文字色和背景（颜色或图片）、字体、字号、间距、
 * 边距、下划线、字形宽度、阴影、粗体和平滑。LocalBookData.loadThemes / saveThemes 以
 * themestyle.json 读写这些记录，type 对应 GlobalConfig.themeStyleType 中保存的当前样式编号；
 * 选中的记录是 GlobalConfig.account，全部记录在 GlobalConfig.themes。
 */
public class AccountInfo {

    /** 样式名称，如“默认”“紧凑” */
    public String name;
    /** 样式编号（0..3），阅读设置面板的样式单选按钮按它区分 */
    public int type;

    /** 日间主题名，与主题列表中条目的 name 对应 */
    public String readBg;
    public int textColor;
    /** 日间是否用背景图片（否则用 bgColor） */
    public boolean useImgBg;
    /** 日间背景图片：drawable 名或文件路径 */
    public String imgBgPath;
    public int bgColor;

    /** 夜间主题名 */
    public String nightReadBg;
    public int nightTextColor;
    public boolean nightUseImgBg;
    public String nightImgBgPath;
    public int nightBgColor;

    /** 字体名，默认“默认字体” */
    public String readFont;
    /** 字体文件路径，空串为系统字体 */
    public String fontPath;

    /** 正文字号 */
    public int textSize;
    /** 页眉页脚信息字号 */
    public int readInfoTextSize;
    /** 字间距 */
    public int wordSpace;
    /** 行间距 */
    public int lineSpace;
    /** 段间距，以行间距的十分之一为单位（18 即 1.8 倍行距） */
    public int paraSpaceRate;
    public int topPadding;
    public int bottomPadding;
    public int leftPadding;
    public int rightPadding;

    /** 下划线样式 0..5 */
    public int underline;
    /** 字形宽度百分比（100 为原宽） */
    public int fontScaleX;

    /** 日间文字阴影：开关、颜色、x/y 偏移、半径 */
    public boolean fontShadow;
    public int fontShadowColor;
    public int fontShadowX;
    public int fontShadowY;
    public int fontShadowR;

    /** 夜间文字阴影 */
    public boolean nightFontShadow;
    public int nightFontShadowColor;
    public int nightFontShadowX;
    public int nightFontShadowY;
    public int nightFontShadowR;

    public boolean fontBold;
    public boolean fontSmooth;
}
