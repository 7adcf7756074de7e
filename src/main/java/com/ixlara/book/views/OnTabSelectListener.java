package com.ixlara.book.views;

/**
 * 标签选择监听 
 */
public interface OnTabSelectListener {

	/**
	 * 参数为选中项在List中的位置
	 */
	void onTabSelected(int selected, int prev);
}
