/*
 * Runnable that makes its Navi_1_Fragment lay out its grid cells when run.
 */
package com.ixlara.book.views;

class FragmentRefreshTask implements Runnable {

	final Navi_1_Fragment fragment;
	
	FragmentRefreshTask(Navi_1_Fragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		fragment.layoutGridCells();
	}
}
