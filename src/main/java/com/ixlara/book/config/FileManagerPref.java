package com.ixlara.book.config;

/**
 * 文件管理器配置键枚举
 * 定义文件管理器相关的所有配置项键
 */
public enum FileManagerPref {
    /** 文件管理配置节点名称 */
    filemanSec,
    /** 最后浏览的目录 */
    fm_lastdir,
    /** 用户定义的初始目录 */
    fm_userinitdir,
    /** 显示方式 */
    fm_viewtype,
    /** 返回操作方式 */
    fm_backaction3,
    /** 系统备份类型 */
    fm_sysbackuptype,
    /** 摇动功能类型 */
    fm_shakefunctype,
    /** 摇动功能灵敏度 */
    fm_shakefuncsens,
    /** 文件夹排序类型 */
    fm_filefolderordertype,
    /** 文件排序类型 */
    fm_sorttype,
    /** 文件排序是否升序 */
    fm_sortascend,
    /** 文件列表是否显示工具栏 */
    fm_toolbarvisible,
    /** 是否显示隐藏文件 */
    fm_hidefilesvisible,
    /** 文件管理器启动时是否上锁 */
    fm_lockstart,
    /** 最后一次焦点位置 */
    fm_lastfocusIndex;
}
