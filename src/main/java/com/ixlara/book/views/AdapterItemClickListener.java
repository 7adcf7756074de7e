package com.ixlara.book.views;

import android.view.View;

/**列表的点击事件监听接口*/
public interface AdapterItemClickListener {

    /**
     * 点击事件
     */
    void onItemClick(MyAdapterView parent, View view, int position, long id);
}
