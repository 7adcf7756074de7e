/*
 * Keeps a MyAdapterView in step with its adapter by writing the view's count, selection and sync
 * fields directly, then asking it to check focus and lay out again.
 */
package com.ixlara.book.views;

import android.database.DataSetObserver;
import android.os.Parcelable;

class AdapterDataObserver extends DataSetObserver {

	private Parcelable savedState = null;
    final MyAdapterView adapterView;
    
    AdapterDataObserver(MyAdapterView adapterView){
    	super();
    	this.adapterView = adapterView;
    }
    
    @Override
	public void onChanged() {
		adapterView.dataChanged = true;
		adapterView.oldItemCount = adapterView.itemCount;
		adapterView.itemCount = adapterView.getAdapter().getCount();
		
		// State saved at invalidation is restored only for stable-id adapters whose count goes
		// from 0 to above 0, and is then dropped so it is used once; any other change records sync
		// state instead.
		if (adapterView.getAdapter().hasStableIds() && savedState != null 
				&& adapterView.oldItemCount == 0 && adapterView.itemCount > 0) {
			adapterView.onRestoreInstanceState(savedState);
			savedState = null;
		} else {
			adapterView.rememberSyncState();
		}
		adapterView.checkFocus();	
		adapterView.requestLayout();
	}
    
    @Override
	public void onInvalidated() {
		adapterView.dataChanged = true;
		if (adapterView.getAdapter().hasStableIds()) {
			//在数据集无效的时候，记录数据集的状态
			//用于数据重新加载后还原数据集的状态
			savedState = adapterView.onSaveInstanceState();
		}
		
		//为了查找更新数据集的状态，存储记录现在的
		//数据集中的项数为原数据项件数
		adapterView.oldItemCount = adapterView.itemCount;
		// The data set counts as empty, and -1 with Long.MIN_VALUE serve as the empty current and
		// pending selection.
		adapterView.itemCount = 0;
		adapterView.selectedPosition = -1;
		adapterView.selectedRowId = Long.MIN_VALUE;
		adapterView.nextSelectedPosition = -1;
		adapterView.nextSelectedRowId = Long.MIN_VALUE;
		adapterView.needSync = false;
		adapterView.checkSelectionChanged();
		adapterView.checkFocus();
		adapterView.requestLayout();
	}
}
