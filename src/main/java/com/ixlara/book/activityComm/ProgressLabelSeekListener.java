/*
 * Maps a menu seek bar's position to a setting value according to its type, which is the second
 * element of the bar's Object[] tag. While the bar is dragged, the value label beside it is
 * updated. On release, the converted value is sent to panel.applyValue.
 */
package com.ixlara.book.activityComm;

import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.ixlara.book.R;

class ProgressLabelSeekListener implements SeekBar.OnSeekBarChangeListener {

	ProgressLabelSeekListener(ReaderMenuPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		Object[] tagArr = (Object[]) seekBar.getTag();
		// The label is looked up in the seek bar's grandparent, so the bar must sit one level
		// inside the row that holds menu_panel_step_value.
		ViewGroup p1 = (ViewGroup) seekBar.getParent().getParent();
		
		TextView label = (TextView) p1.findViewById(R.id.menu_panel_step_value);
		int type = (Integer) tagArr[1];
		
		// 根据类型显示具体值
		if (type == 0)
		{
			label.setText(String.valueOf(progress + 8));
			return;
		} else if (type == 107) {
			label.setText(String.valueOf(progress + 8));
			return;
		} else if (type == 1)
		{
			label.setText(String.valueOf(progress + 4));
			return;
		} else if (type == 101) {
			// Type 101 shows a line-spacing multiple: progress 5 gives (5 + 10) / 10 = 1.5, shown
			// as 1.5×行距.
			float num=(progress + 10)/10.0f;
			label.setText(String.valueOf(num) + "×行距");
			return;
		} else if (type == 5) {
			label.setText(String.valueOf(progress + 50) + "%");
			return;
		} else if (type == 2)
		{
			label.setText(String.valueOf(progress + 0));
			return;
		}
		else if (type == 102)
		{
			label.setText(String.valueOf(progress + 0));
			return;
		}
		else if (type == 103)
		{
			label.setText(String.valueOf(progress + 0));
			return;
		}
		else if (type == 3) {
			label.setText(String.valueOf(progress - 6));
			return;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int materialValue = seekBar.getProgress();
		int value;
		Object[] tagArr = (Object[]) seekBar.getTag();
		int typeTag = (Integer) tagArr[1];

		if (typeTag == 0) // 根据类型转换具体值
		{
			value = materialValue + 8;
		} else if (typeTag == 107) {
			value = materialValue + 8;
		} else if (typeTag == 1) {
			value = materialValue + 4;
		} else if (typeTag == 101) {
			// Type 101 sends ten times the shown multiple, so progress 5 sends 15. Types 102, 103
			// and any unlisted type send the raw progress.
			value = materialValue + 10;
		} else if (typeTag == 5) {
			value = materialValue + 50;
		} else if (typeTag == 2) {
			value = materialValue + 0;
		}
		else if (typeTag == 3) {
			value = materialValue - 6;
		} else {
			value = materialValue;
		}

		panel.applyValue(typeTag, value, null);
	}

	final ReaderMenuPanel panel;

}
