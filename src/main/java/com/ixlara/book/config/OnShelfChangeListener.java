package com.ixlara.book.config;

/**
 * 书架变化监听接口
 */
public interface OnShelfChangeListener {

}
