/*
 * Deletes a font when its gallery item is long-pressed, refusing the system font at position 0 and
 * the font currently in use. After removal it deletes the font file or its stored entry, and
 * switches every theme that used the font by name back to the default font. It then shifts the
 * selected index so it still points at the same font and refreshes the gallery.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.Toast;

import com.ixlara.book.config.AccountInfo;
import com.ixlara.book.config.GlobalConfig;
import com.ixlara.book.config.LocalBookData;
import com.ixlara.book.views.AdapterItemLongClickListener;
import com.ixlara.book.views.MyAdapterView;

import java.io.File;
import java.util.List;
import java.util.Map;

//字体长按选项的监听器
class  FontLongClickListener implements AdapterItemLongClickListener {
	final ReadSettingsPanel host;	

	FontLongClickListener(ReadSettingsPanel dp1,FontListAdapter ec1) {
		host = dp1;
		adapter=ec1;
		
	}
	
	private final FontListAdapter adapter;

	@SuppressWarnings("unchecked")
	@Override
	public boolean onItemLongClick(MyAdapterView parent, View view, int position,
			long id) {
		if (position == 0) {
			Toast.makeText(host.reader, "系统字体不能被删除", Toast.LENGTH_SHORT).show();
			return true;
		}

		if (host.fontIndex == position) {
			Toast.makeText(host.reader, "无法删除当前正在使用的字体",
					Toast.LENGTH_SHORT).show();
			return true;
		}

		Map<String, Object> info = (Map<String, Object>) host.fonts
				.remove(position);
		// Type 1 entries are files on disk and are deleted. Every other type is removed from
		// LocalBookData by the same list position.
		if ((Integer) info.get("type") == 1) {
			File temp = new File((String) info.get("path"));
			temp.delete();
		} else {
			LocalBookData.removeTtfFont(position);
		}

		String name = (String) info.get("name");

		// 更改最近列表中使用该字体的书籍为默认字体
		for (AccountInfo b : (List<AccountInfo>) GlobalConfig.themes) {
			if (b.readFont.equalsIgnoreCase(name)) {
				b.readFont = "默认字体";
				b.fontPath = "";
			}
		}

		// Removing an item before the selected one moves the selection down by one; for example,
		// fontIndex 5 with position 2 becomes 4.
		if (host.fontIndex > position) {
			host.fontIndex--;
			host.fontGallery.setSelection(host.fontIndex);
		}

		// 通知gallery失效
		host.fontGallery.setForceUpdate(true);
		adapter.notifyDataSetChanged();

		// Every path returns true, so the long press is always consumed.
		return true;
	}
}
