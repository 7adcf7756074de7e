/*
 * Handles item taps, reading the tapped entry from the top menu's adapter. Outside edit mode a tap
 * hides the menus and seeks to the entry's offset. In edit mode it adds the entry to the bottom
 * adapter, up to three rows. It then posts a BottomMenuAnimRunnable 50 ms later, which animates
 * the icon and removes the entry from its source list.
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

class BottomMenuItemClickListener implements AdapterView.OnItemClickListener {
	final TextReader reader;

	BottomMenuItemClickListener(TextReader reader) {
		this.reader = reader;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With menuEnabled false, the tap navigates instead of editing.
		if (reader.menuEnabled == false) {
			reader.hideMenus();
			PagePosition point = ((SortableListAdapter) reader.topMenu
					.getAdapter()).getItemAt(position);
			reader.seekToOffset(point.offset);
		} else if (reader.menuAnimating == false) {
			SortableListAdapter adapter = (SortableListAdapter) reader.bottomMenu
					.getAdapter();
			// 允许编辑，将选中项目移动到底部
			if (adapter.getCount() >= reader.bottomMenu.getNumColumns() * 3) {
				// The limit is three rows. With 4 columns, a tap with 12 items already present
				// only shows this toast.
				UiUtils.showToast(reader, "底部菜单栏已满", 0, 0, Gravity.TOP);
			} else {
				ImageView icon = reader.findMenuIcon(view);
				if (icon != null) {
					// 计算出菜单显示位置
					View node = view.findViewById(R.id.menu_icon);
					int[] source = new int[2];
					node.getLocationInWindow(source);
					// 来源列表
					SortableListAdapter items = (SortableListAdapter) reader.topMenu
							.getAdapter();
					PagePosition point = items.getItemAt(position);
					// The same PagePosition object is tagged page 1 and joins the bottom list
					// while it is still in the source list; the runnable removes it from the
					// source later. The top-menu listener tags its entries 0.
					point.page = 1;
					adapter.setLastVisible(false);
					adapter.addItem(point);
					// 延迟开始动画
					Handler handler = new Handler();
					// The delay lets the grid lay out the added cell before the runnable reads its
					// position.
					handler.postDelayed(new BottomMenuAnimRunnable(this, icon,
							source, items, position), 50);
				}
			}
		}
	}
}
