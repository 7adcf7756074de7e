/*
 * Single callback that delivers an integer event id with an optional untyped extra.
 */
package com.ixlara.book.views;

/**
 * 一些事件的监听, 使用这个统一方法来接收消息和进行回调  
 */
public interface DataEventListener {

	void onDataEvent(int eventId, Object extra);
}
