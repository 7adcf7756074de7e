package com.ixlara.book.background;

/**
 * 后台事件监听 (由 StaticInfo 在主线程分发)
 * 
 * evt 1: 网络书架内容有变化, 需要重新载入
 * evt 2: 公告有更新, params[0] 为公告类型 (Integer)
 * evt 3: 章节数检查结果, params[0] 为 List<MBookSimpleInfo>
 */
public interface EventListener {
	/**
	 * When StaticInfo dispatches the event, params is never null; it is an empty array when the
	 * event carries nothing.
	 */
	void onEvent(int evt, Object... params);
}
