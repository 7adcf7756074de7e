/*
 * Applies a font picked in the reading settings gallery to the page view, stores it in the global
 * account settings and keeps the reading position. An empty or null path selects the default font.
 * If the font file fails to load, the previous font and gallery selection stay in place.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.Toast;

import com.ixlara.book.config.GlobalConfig;
import com.ixlara.book.views.AdapterItemClickListener;
import com.ixlara.book.views.MyAdapterView;

import java.util.Map;

//字体选项被选择的监听器外部类
class FontSelectListener implements AdapterItemClickListener {
	final ReadSettingsPanel host;

	FontSelectListener(ReadSettingsPanel dp1) {
		host = dp1;
	}

	@Override
	public void onItemClick(MyAdapterView parent, View view, int position,
			long id) {

		if (host.fontIndex == position) return;// 字体和之前一样

		// The first line's width value is kept in savedPosition and passed to gotoOffset once the
		// new font is applied.
		host.reader.savedPosition = host.reader.pageView.getFirstLine().width;
		// 存放正在被选择的字体信息
		Map<String, Object> info = (Map<String, Object>) host.fonts.get(position);

		String path = (String) info.get("path");
		if (path == null || path.length() <= 0) {// 默认字体
			GlobalConfig.account.fontPath = GlobalConfig.fontName = "";
			GlobalConfig.account.readFont = "默认字体";

			host.reader.pageView.setTypefaceFile(null, true);// 删除之前的字体
			host.reader.pageView.gotoOffset(host.reader.savedPosition);// 重新渲染
			host.reader.pageView.setTextSize(GlobalConfig.fontHeight);// 通知读取字体变化
			host.fontIndex = position;
			return;
		}

		// GlobalConfig, the account fields and fontIndex change only when setTypefaceFile reports
		// success.
		if (host.reader.pageView.setTypefaceFile(path, true)) {
			GlobalConfig.account.fontPath = GlobalConfig.fontName = path;
			GlobalConfig.account.readFont = (String) info.get("name");
			host.reader.pageView.gotoOffset(host.reader.savedPosition);// 重新渲染
			host.reader.pageView.setTextSize(GlobalConfig.fontHeight);// 通知读取字体变化
			host.fontIndex = position;

		} else {
			Toast.makeText(host.reader, "字体文件损坏或不完整，请删除后重新下载",
					Toast.LENGTH_LONG).show();

			// The gallery is forced to redraw and reselect the previous index, so it shows the
			// font that is still in use.
			host.fontGallery.setForceUpdate(true);
			host.fontGallery.setSelection(host.fontIndex);// 保持之前的选中

		}

	}

}
