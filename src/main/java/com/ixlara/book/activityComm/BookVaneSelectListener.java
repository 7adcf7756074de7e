/*
 * Keeps BookVane's page indicator in step with the strip by passing each selected position to
 * updateIndicator. Clearing the selection leaves the indicator as it is.
 */
package com.ixlara.book.activityComm;

import android.view.View;

import com.ixlara.book.views.AdapterItemSelectedListener;
import com.ixlara.book.views.MyAdapterView;

class BookVaneSelectListener implements AdapterItemSelectedListener
{
	final BookVane owner;
	BookVaneSelectListener(BookVane v2){
		owner=v2;
	}
	@Override
	public void onNothingSelected(MyAdapterView adapterView) 
	{
	}

	@Override
	public void onItemSelected(MyAdapterView adapterView, View view, int offset,long id) 
	{
		owner.updateIndicator(offset);
	}
}
