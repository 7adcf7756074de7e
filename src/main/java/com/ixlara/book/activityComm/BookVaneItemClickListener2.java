/*
 * Handles taps on the BookVane image strip by the what code of the tapped TaskMessage. Code 1
 * opens the book detail screen, 2 starts DownloadService for an APK, 3 either downloads or opens a
 * URL in a viewer depending on flags, and 4 launches the book set screen on top of the activity
 * stack. The type of arg2 depends on the code: a Long book id for 1, a URL string for 2 and 3, and
 * an Integer key for 4. A mismatched type fails its cast.
 */
package com.ixlara.book.activityComm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.adapter.ImageAdapter;
import com.ixlara.book.bookstore.BookMeta;
import com.ixlara.book.model.TaskMessage;
import com.ixlara.book.views.AdapterItemClickListener;
import com.ixlara.book.views.MyAdapterView;

class BookVaneItemClickListener2 implements AdapterItemClickListener 
{
	final BookVane owner;
	
	BookVaneItemClickListener2(BookVane v2){
		owner=v2;
	}
	
	
	@Override
	public void onItemClick(MyAdapterView adapterView, View view, int offset, long id) 
	{
		// The strip's adapter must be an ImageAdapter whose items are TaskMessage objects. Codes
		// other than 1 to 4 fall through and do nothing.
		TaskMessage ti=(TaskMessage)((ImageAdapter)adapterView.getAdapter()).getItem(offset);
		
		if(ti.what==1){		// open book detail
			long uniqueId=(Long)ti.arg2;
			// The info sent under the key bookinfo carries only bookId, timestamp and priority,
			// and from_activityname is set to -1.
			BookMeta.MBookSimpleInfo bmsi=new BookMeta.MBookSimpleInfo();
			bmsi.bookId=uniqueId;
			bmsi.timestamp=ti.timestamp;
            bmsi.priority =ti.priority;
			Bundle bd=new Bundle();
			bd.putParcelable("bookinfo", bmsi);
			bd.putInt("from_activityname", -1);
			Intent in=new Intent(owner, Ydx_BsBookDetail_v2.class);
			in.putExtras(bd);
			owner.startActivity(in);
		}
		else if(ti.what==2){	// download apk
			Intent intent=new Intent(owner,DownloadService.class);
			intent.putExtra("title", ti.text);
			intent.putExtra("downurl", (String)ti.arg2);
			// The download directory is externalStoragePath, then hiddenReadPath, then /apks/,
			// joined without adding any separators.
			intent.putExtra("path", new StringBuilder(String.valueOf(com.ixlara.book.utils.DeviceEnvironment.externalStoragePath)).append(
					com.ixlara.book.utils.PluginManager.getInstance().hiddenReadPath).append("/apks/").toString());
			owner.startService(intent);
		}
		else if(ti.what==3){	// download apk or open url
            // A flags value of 1 downloads the file the same way as code 2; any other flags value
            // opens arg2 as a URL.
            if(ti.flags==1){
            	Intent intent=new Intent(owner,DownloadService.class);
    			intent.putExtra("title", ti.text);
    			intent.putExtra("downurl", (String)ti.arg2);
    			intent.putExtra("path", new StringBuilder(String.valueOf(com.ixlara.book.utils.DeviceEnvironment.externalStoragePath)).append(
    					com.ixlara.book.utils.PluginManager.getInstance().hiddenReadPath).append("/apks/").toString());
    			owner.startService(intent);
            }
            else
            {
				// If the URL is malformed or no activity can view it, the exception is swallowed
				// and the tap does nothing.
				try {
					Uri uri = Uri.parse((String) ti.arg2);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					owner.startActivity(it);
				} catch (Exception e) {
				}
			}
		}
		else if(ti.what==4){	// open book set
			Bundle bd=new Bundle();
			bd.putInt("default_intent_key", (Integer)ti.arg2);
            bd.putString("default_intent_key2", ti.text);
			ActivityStack.getInstance().launchClassOnTop(Activity_BookSet.class, bd);
		}
			
	}
	
}
