/*
 * Supplies the rows of a name and value list in the reading settings. Each row shows the name, a
 * colon and a space, then the value's toString.
 */
package com.ixlara.book.activityComm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.adapter.FlaggedAdapter;

import java.util.List;
import java.util.Map;

class InfoListAdapter extends FlaggedAdapter {
	final ReadSettingsPanel host;

	/**
	 * Each entry is a Map<String,Object> with a String under name and any object under value.
	 */
	private List items;
	private Context context;
	private int layoutId;

	public InfoListAdapter(ReadSettingsPanel dp1, Context context,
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

		// Anti-aliasing is set only when a row is first inflated; recycled rows keep it.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					layoutId, null);
			itemName = (TextView) convertView
					.findViewById(R.id.lv_infoitem_name);
			itemName.getPaint().setAntiAlias(true);
		} else {
			itemName = (TextView) convertView
					.findViewById(R.id.lv_infoitem_name);
		}

		Map<String, Object> map = (Map<String, Object>) items
				.get(position);

		String info_Name = (String) map.get("name");
		Object info_Value = map.get("value");

		// A missing value throws NullPointerException at toString, while a missing name prints as
		// null; for example, name null and value 5 give "null: 5".
		itemName.setText(info_Name + ": " + info_Value.toString());

		return convertView;
	}

}
