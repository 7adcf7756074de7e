/*
 * Supplies the rows of the reading theme list. Each item is a map describing a theme, and each row
 * shows the theme name over a preview of its background. Colour themes use their background
 * colour. Image themes load either a file, when the path contains a slash, or a drawable from the
 * plugin package by name, sampled to about 58 by 40 dp. getView also writes an invalid flag back
 * into each item map, recording whether its background could be shown.
 */
package com.ixlara.book.activityComm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.adapter.FlaggedAdapter;
import com.ixlara.book.utils.PluginManager;
import com.ixlara.book.utils.UiUtils;

import java.util.List;
import java.util.Map;

//主题列表的适配器外部类
class ThemeListAdapter extends FlaggedAdapter {
	final ReadSettingsPanel host;

	/**
	 * Each entry is a Map<String,Object> with name, usebgcolor, textcolor, and either bgcolor or
	 * bgimage; getView adds the invalid key.
	 */
	private List items;
	private Context context;
	private int layoutId;

	public ThemeListAdapter(ReadSettingsPanel dp1, Context context,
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

	@SuppressWarnings({ "unchecked", "unused" })
	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		TextView itemName;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					layoutId, null);
			itemName = (TextView) convertView
					.findViewById(R.id.lv_themeitem_name);
			itemName.getPaint().setAntiAlias(true);
		} else {
			itemName = (TextView) convertView
					.findViewById(R.id.lv_themeitem_name);
		}

		Map<String, Object> value = (Map<String, Object>) items
				.get(position);
		String themeName = (String) value.get("name");
		// usebgcolor and textcolor must both be present, since unboxing a missing one throws
		// NullPointerException.
		boolean bUseBackColor = (Boolean) value.get("usebgcolor");
		int textColor = (Integer) value.get("textcolor");

		itemName.setText(themeName);

		if (bUseBackColor) {
			itemName.setTextColor(textColor);
			itemName.setBackgroundColor((Integer) value.get("bgcolor"));
		} else {
			// A value containing '/' is treated as a file path; a bare name is looked up as a
			// drawable resource name.
			String imgPath = (String) value.get("bgimage").toString();
			if (imgPath.indexOf('/') != -1) {
				// Decoding is sampled toward the 58 by 40 dp preview size, so large images are not
				// loaded at full resolution.
				Bitmap bitmap = UiUtils.decodeSampledFile(imgPath,
						UiUtils.dpToPxWithContext(context, 58),
						UiUtils.dpToPxWithContext(context, 40));
				if (bitmap != null) {
					BitmapDrawable bd = new BitmapDrawable(bitmap);
					itemName.setTextColor(textColor);
					itemName.setBackgroundDrawable(bd);
					// The invalid flag is rewritten on every bind, so it reflects the most recent
					// attempt to show this theme.
					value.put("invalid", false);
				} else {
					itemName.setTextColor(textColor);
					itemName.setBackgroundColor(0xffffffff);
					itemName.setText("无效主题");
					value.put("invalid", true);
				}

			} else {

				// getIdentifier returns 0 when the plugin package has no drawable with that name,
				// and the last branch below treats that case as invalid.
				int resId = host.reader.getResources().getIdentifier(imgPath,
						"drawable", PluginManager.getInstance().sdkPackage);
				Bitmap bitmap = UiUtils.decodeSampledResource(
						host.reader.getResources(), resId,
						UiUtils.dpToPxWithContext(context, 58),
						UiUtils.dpToPxWithContext(context, 40));

				if (bitmap != null) {
					BitmapDrawable bd = new BitmapDrawable(bitmap);
					itemName.setTextColor(textColor);
					itemName.setBackgroundDrawable(bd);
					value.put("invalid", false);
				} else if (resId != 0) {
					// The drawable exists but is not a bitmap (for example a plain colour shape),
					// so it is shown as it is.
					itemName.setTextColor(textColor);
					itemName.setBackgroundDrawable(host.reader.getResources().getDrawable(resId));
					value.put("invalid", false);
				} else {
					// A background that cannot be shown becomes white, and the row shows an
					// invalid-theme label instead of the theme name.
					itemName.setTextColor(textColor);
					itemName.setBackgroundColor(0xffffffff);
					itemName.setText("无效主题");
					value.put("invalid", true);
				}

			}
		}

		return convertView;
	}

}
