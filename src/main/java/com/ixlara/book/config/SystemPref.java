package com.ixlara.book.config;

/**
 * The systemSec constant names the section, and the remaining constants are the keys within it.
 */
public enum SystemPref{
    /** 系统配置节点名称 */
	systemSec,
    /** 书籍排序类型 */
	syspref_booksorttype,
    /** 书架显示样式类型 */
	syspref_bookshelfviewtype,
    /** 初始搜索路径 */
	syspref_beginsearchpath,
    /** 应用是否全屏 */
	syspref_appfullscreen,
    /** 是否显示工具栏 */
	syspref_toolbarvisible,
    /** 书籍列表是否升序 */
	syspref_bookascend,
    /** WIFI同步路径 */
	syspref_wifisyncpath,
    /** 界面动画样式 */
	syspref_activityanimstyle,
    /** 云端文件夹排序类型 */
	syspref_yunfilefolderordertype,
    /** 云端文件排序类型 */
	syspref_yunsorttype,
    /** 云端文件排序是否升序 */
	syspref_yunsortascend;
}
