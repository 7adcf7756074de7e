/*
 * Feeds the item list held by a DataAdapter to a list or grid view using two kinds of row view.
 * Plain MBookSimpleInfo entries get an inflated name-and-intro row. Any other item, such as a
 * three-book sub-list made by groupIntoRows, gets a cover-only row. Each row fills itself through
 * bind(position, data).
 */
package com.ixlara.book.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixlara.book.R;
import com.ixlara.book.bookstore.BookMeta.MBookSimpleInfo;
import com.ixlara.book.views.ListBookItem_CoverOnly;
import com.ixlara.book.views.ListBookItem_Name_Intro;
import com.ixlara.book.views.MBaseListBookItemAbstract;

import java.util.ArrayList;
import java.util.List;

public class BookGridAdapter extends BaseAdapter{
	public BookGridAdapter( DataAdapter parent ){
		controller = parent;
		// The controller's context must already be set, because the inflater is built from it
		// here.
		inflater = LayoutInflater.from(this.controller.context);
	}
	
	// Replaces items 3-5, 15-17, 27-29, ... with one sub-list each, shown as a cover-only row.
	public static List groupIntoRows(List items) {
		int count = items.size();
        // With fewer than six items, the same list object is returned unchanged.
        if (count < 6) return items;
        List newList = new ArrayList();
        int offset = 0;
        int index = 6;
        // With 10 items, 0-2 are copied, 3-5 become one sub-list, and index jumps to 18, past the
        // end. The tail loop then copies 6-9, giving 0,1,2,[3,4,5],6,7,8,9. Copied items are cast
        // to MBookSimpleInfo.
        while (offset < count && index <= count) {
            while (offset < index-3) newList.add((MBookSimpleInfo)items.get(offset++));
            newList.add(items.subList(index-3, index));
            offset = index;
            index += 12;
        }
        while (offset < count) {
            newList.add((MBookSimpleInfo)items.get(offset++));
        }
        items = newList;
        return items;
    }

	@Override
	public int getCount() {
		// A null list counts as empty.
		return controller.items!=null?controller.items.size():0;
	}

	@Override
	public Object getItem(int position) {
		return controller.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount(){
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MBaseListBookItemAbstract itemViewImpl;
		View itemView = null;
		final Object itemData = getItem(position);
		// Anything that is not an MBookSimpleInfo, such as a sub-list, is shown as a cover-only
		// row.
		final int viewType = itemData instanceof MBookSimpleInfo ? 0:1;
		if(convertView==null){
			switch(viewType){
			case 0:
				itemView = inflater.inflate(R.layout.list_item_book_noad, parent, false);
				break;
			case 1:
				itemView = new ListBookItem_CoverOnly(controller.context);
				break;
			}
		}
		else if(viewType==0 && !(convertView instanceof ListBookItem_Name_Intro)){
			itemView = inflater.inflate(R.layout.list_item_book_noad, parent, false);
		}
		else if(viewType==1 && !(convertView instanceof ListBookItem_CoverOnly)){
			itemView = new ListBookItem_CoverOnly(controller.context);
		}
		else itemView = convertView;
		itemViewImpl = (MBaseListBookItemAbstract)itemView;
		itemViewImpl.bind(position, itemData);
		return itemView;
	}

	public DataAdapter controller=null;
	private LayoutInflater inflater=null;
}
