package com.ixlara.book.config;

/**
 * 阅读状态监听接口
 */
public interface OnReadStateListener {

}
