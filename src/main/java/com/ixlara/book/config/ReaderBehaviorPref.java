package com.ixlara.book.config;

/**
 * Constant names and order are part of the stored data if the names are used as keys or the
 * ordinals as values, so existing constants should not be renamed or reordered.
 */
public enum ReaderBehaviorPref {
    /** 页面尾部保留行 */
	srdpref_reserveline,
    /** 章节是否新页开始 */
	srdpref_charpternewbegin,
    /** 进度缩进显示 */
	srdpref_prginded,
    /** 去除非正常换行 */
	srdpref_removeerrbreak_v2,
    /** 单个换行符分段 */
	srdpref_onelinebreak,
    /** 阅读信息栏是否允许点击 */
	srdpref_infobarclickable,
    /** 是否开启翻页动画 */
	srdpref_pageanimon,
    /** 过滤多余空行 */
	srdpref_filterspline,
    /** 页面顶部信息栏显示 */
	srdpref_topreadinfo,
    /** 页面底部信息栏显示 */
	srdpref_bottomreadinfo,
    /** 阅读界面保持屏幕常亮 */
	srdpref_keepscreenon,
    /** 直接进入阅读界面 */
	srdpref_directtoread,
    /** 键盘灯常亮 */
	srdpref_keyboardlighton,
    /** 对齐方式 */
	srdpref_gravity,
    /** 布局方向 */
	srdpref_layoutorientation,
    /** 布局旋转 */
	srdpref_layoutrotation,
    /** 旋转方向 */
	srdpref_rotationorientation,
    /** 边缘区域宽度 */
	srdpref_edgeregionwidth_2,
    /** 首次操作响应 */
	srdpref_respfirststep,
    /** 最后书架索引 */
	srdpref_lastbookshelfindex,
    /** 休息时间 */
	srdpref_resttime,
    /** 布局面板最后索引 */
	srdpref_layoutpanelastindex,
    /** 自动阅读延迟时间 */
	srdpref_autoreaddelay,
    /** 自动阅读类型 */
	srdpref_autoreadtype,
    /** 空闲退出模式 */
	srdpref_idleexitmode2,
    /** 阅读模式 */
	srdpref_readmode2,
    /** 手势类型 */
	srdpref_gesturetype,
    /** 页面边缘翻页 */
	srdpref_pageedgeon,
    /** 移动翻页操作 */
	srdpref_movepageaction,
    /** 音量键翻页操作 */
	srdpref_volumepageaction,
    /** 默认TTS名称 */
	srdpref_deftts,
    /** 讯飞TTS发音人名称 */
	srdpref_xunfeittsvoicename,
    /** 书名样式 */
	srdpref_booknamestyle,
    /** 书名处理范围 */
	srdpref_booknamescope,
    /** 书籍阅读进度样式 */
	srdpref_bookpercentstyle,
    /** 默认封面样式 */
	srdpref_bookdefaultcoverstyle,
    /** 翻页动画时间 */
	srdpref_pageanimtime,
    /** 阅读信息配置 */
	srdpref_readinfoconfig;
}
