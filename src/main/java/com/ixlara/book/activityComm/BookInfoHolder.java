/*
 * Shows one book name per list row in a plain text view coloured with palette entry 3. applyStyle
 * looks the view up and bindData sets the name later, so applyStyle must come first.
 */
package com.ixlara.book.activityComm;

import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.adapter.BaseItemState;
import com.ixlara.book.adapter.ViewHolderBase;
import com.ixlara.book.bookstore.BookMeta;

public class BookInfoHolder extends ViewHolderBase
{
    private TextView nameView;
	@Override
	protected int getLayoutId()
	{
		return R.layout.arr_actbrowser_item;
	}

	@Override
	public void applyStyle(int offset)
	{
		nameView=(TextView)itemView.findViewById(R.id.room_name);
		nameView.setTextColor(com.ixlara.book.utils.ThemeResources.getInstance().palette[3]);
		
	}

	@Override
	public void bindData(BaseItemState data, int index)
	{
		// The item must be a BookMeta.MBookSimpleInfo, or the cast throws ClassCastException.
		BookMeta.MBookSimpleInfo msi=(BookMeta.MBookSimpleInfo)data;
		nameView.setText(msi.name);
	}

}
