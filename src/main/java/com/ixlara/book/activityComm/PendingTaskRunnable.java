/*
 * Appends the detail screen's queued chapters, then clears the queue so the same chapters are not
 * appended twice.
 */
package com.ixlara.book.activityComm;

class PendingTaskRunnable implements Runnable
{
	 final  Ydx_BsBookDetail_v2 owner;
	 
	 PendingTaskRunnable(Ydx_BsBookDetail_v2 v2)
	 {
		 owner=v2;
	 }
	 
	@Override
	public void run()
	{
		owner.appendChapters(owner.pendingChapters);
		owner.pendingChapters=null;
	}
}
