/*
 * Supplies the rows of the reading settings' font list. Each item is a map holding a display name
 * and an optional font file path, and each row previews its name in that font or in the default
 * typeface.
 */
package com.ixlara.book.activityComm;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.adapter.FlaggedAdapter;

import java.util.List;
import java.util.Map;

//字体列表的适配器外部类
class FontListAdapter extends FlaggedAdapter {
	final ReadSettingsPanel host;

	/**
	 * Each entry is a Map<String,Object> with a String name and a String path.
	 */
	private List items;
	private Context context;
	private int layoutId;

	public FontListAdapter(ReadSettingsPanel dp1, Context context,
			List items, int layoutId) {
		host = dp1;

		this.context = context;
		this.items = items;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {

		TextView itemName;

		// A recycled row reuses its inflated layout; anti-aliasing is set once, when the row is
		// first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					layoutId, null);
			itemName = (TextView) convertView
					.findViewById(R.id.lv_fontitem_name);
			itemName.getPaint().setAntiAlias(true);
		} else {
			itemName = (TextView) convertView
					.findViewById(R.id.lv_fontitem_name);
		}

		Map<String, Object> map = (Map<String, Object>) items
				.get(position);

		itemName.setText((String) map.get("name"));

		String filePath = (String) map.get("path");
		// A path of length 0 or 1 counts as no font and gets the default typeface.
		if (filePath != null && filePath.length() > 1) {
			try {
				Typeface font = Typeface.createFromFile(filePath);
				itemName.setTypeface(font);
			} catch (Exception e) {
				itemName.setText("无效字体");
				itemName.setTypeface(Typeface.DEFAULT);
			}
		} else {
			// The typeface is reset explicitly because a recycled row may still carry the font of
			// the row it showed before.
			itemName.setTypeface(Typeface.DEFAULT);
		}

		return convertView;
	}
}
