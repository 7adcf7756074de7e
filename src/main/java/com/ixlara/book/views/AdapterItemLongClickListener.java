package com.ixlara.book.views;

import android.view.View;

/**列表的长按事件监听接口*/
public interface AdapterItemLongClickListener {

    /**
     * 长按事件
     */
    boolean onItemLongClick(MyAdapterView parent, View view, int position, long id);

}
