/*
 * Handles item taps, reading the tapped entry from the bottom menu's adapter. Outside edit mode a
 * tap hides the menus and seeks to that entry's offset. In edit mode it adds the entry to the top
 * adapter, which holds one row. It then posts a TopMenuAnimRunnable 50 ms later to animate the
 * icon and remove the entry from its source list.
 */
package com.ixlara.book.activityComm;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ixlara.book.R;
import com.ixlara.book.adapter.SortableListAdapter;
import com.ixlara.book.config.PagePosition;
import com.ixlara.book.utils.UiUtils;

class TopMenuItemClickListener implements AdapterView.OnItemClickListener {
	final TextReader reader;

	TopMenuItemClickListener(TextReader reader) {
		this.reader = reader;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// While menuEnabled is false, the tap navigates rather than edits.
		if (reader.menuEnabled == false) {
			// 点击跳转到目标位置
			reader.hideMenus();
			PagePosition point = ((SortableListAdapter) reader.bottomMenu.getAdapter())
					.getItemAt(position);
			reader.seekToOffset(point.offset);
		} else if (reader.menuAnimating == false) {
			SortableListAdapter adapter = (SortableListAdapter) reader.topMenu
					.getAdapter();
			// 允许编辑，将选中项目移动到顶部
			if (adapter.getCount() >= reader.topMenu.getNumColumns()) {
				// The top grid holds a single row; with 5 columns, a tap with 5 items already
				// present only shows this toast.
				UiUtils.showToast(reader, "顶部菜单栏已满", 0, 0, Gravity.TOP);
			} else {
				ImageView icon = reader.findMenuIcon(view);
				if (icon != null) {
					// 计算出菜单显示位置
					View node = view.findViewById(R.id.menu_icon);
					int[] source = new int[2];
					node.getLocationInWindow(source);
					// 来源列表
					SortableListAdapter items = (SortableListAdapter) reader.bottomMenu
							.getAdapter();
					// 目标对象
					PagePosition point = items.getItemAt(position);
					// Page 0 tags the entry for the top list; the bottom-menu listener uses 1. The
					// same object stays in the source list until the runnable removes it.
					point.page = 0;
					adapter.setLastVisible(false);
					// 目标列表中增加项目
					adapter.addItem(point);
					// 延迟开始动画
					Handler handler = new Handler();
					// The 50 ms delay lets the grid lay out the added cell before its position is
					// read.
					handler.postDelayed(new TopMenuAnimRunnable(this, icon,
							source, items, position), 50);
				}
			}
		}
	}
}
