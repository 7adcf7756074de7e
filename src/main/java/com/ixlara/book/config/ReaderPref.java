package com.ixlara.book.config;

/**
 * 阅读器配置枚举
 * 定义阅读器的所有设置项
 */
public enum ReaderPref {

    /** 阅读器配置节点名称 */
    readerSec,
    /** 阅读器版本号 */
    rd_version,
    /** 夜间模式 */
    rd_nightmode,
    /** 字体下划线 */
    rd_fontunderline,
    /** 字体斜体 */
    rd_fontitalic,
    /** 字体抗锯齿 */
    rd_fontantialias,
    /** 字体阴影 */
    rd_fontshadow,
    /** 字体阴影X偏移 */
    rd_fontshadowxoffset,
    /** 字体阴影Y偏移 */
    rd_fontshadowyoffset,
    /** 字体阴影半径 */
    rd_fontshadowradius,
    /** 字体粗体 */
    rd_fontbold,
    /** 字体高度 */
    rd_fontheight,
    /** 阅读信息字体高度 */
    rd_readinfofontheight,
    /** 行高 */
    rd_lineheight,
    /** 段落间距比例 */
    rd_paraspacerate,
    /** 字符间距 */
    rd_chardistance,
    /** 页面顶部边距 */
    rd_pagetopmargin,
    /** 页面底部边距 */
    rd_pagebottommargin,
    /** 页面动画 */
    rd_pageanim,
    /** 页面手势 */
    rd_pagegesture,
    /** 字体阴影颜色 */
    rd_fontshadowcolor,
    /** 文本颜色 */
    rd_textcolor,
    /** 背景颜色 */
    rd_bgcolor,
    /** 夜间文本颜色 */
    rd_nighttextcolor,
    /** 夜间背景颜色 */
    rd_nightbgcolor,
    /** 亮度 */
    rd_brightness2,
    /** 自动亮度 */
    rd_autobrightness,
    /** TTS空闲退出 */
    rd_ttsidlequit,
    /** TTS空闲总是退出 */
    rd_ttsidlequitalways,
    /** TTS空闲退出模式 */
    rd_ttsidleexitmode,
    /** TTS空闲退出类型 */
    rd_ttsidleexittype,
    /** TTS空闲退出时间 */
    rd_ttsidleexittime,
    /** TTS自动停止 */
    rd_ttsautostop,
    /** TTS自动恢复 */
    rd_ttsautoresume,
    /** TTS浮动按钮隐藏 */
    rd_ttsfloatbtnhide,
    /** 默认标记颜色 */
    rd_defaultremarkcolor,
    /** TTS过滤启用 */
    rd_ttsfilterenable,
    /** TTS过滤字符 */
    rd_ttsfilterchars,
    /** TTS语速 */
    rd_ttsspeakrate,
    /** 讯飞TTS语速 */
    rd_xunfeittsspeakrate,
    /** TTS浮动按钮位置 */
    rd_ttsfloatbtnpos,
    /** 夜间亮度 */
    rd_nightbrightness2,
    /** 字体缩放X */
    rd_fontscalex,
    /** 水平边距 */
    rd_horizontalmargin,
    /** 使用图片背景 */
    rd_useimgbg,
    /** 全屏 */
    rd_fullscreen,
    /** 单行工具栏 */
    rd_singlelinetoolbar,
    /** 阅读背景图片 */
    rd_readbgimg,
    /** 夜间使用图片背景 */
    rd_nightuseimgbg,
    /** 夜间阅读背景图片 */
    rd_nightreadbgimg,
    /** 字体名称 */
    rd_fontname,
    /** 主题样式类型 */
    rd_themestyletype;
}
