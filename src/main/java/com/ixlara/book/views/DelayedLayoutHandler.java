/*
 * Handler that reposts itself while the view's data is marked changed, then fires the selection
 * notification once the data settles.
 */
package com.ixlara.book.views;

import android.os.Handler;

class DelayedLayoutHandler extends Handler implements Runnable {

    final MyAdapterView view;
    
    DelayedLayoutHandler(MyAdapterView view){
    	super();
    	this.view = view;
    }
    
	@Override
	public void run() {
		if (view.dataChanged) {
			post(this);
		} else {
			view.fireOnSelected();
		}	
	}

}
