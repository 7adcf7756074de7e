/*
 * Selection callbacks for MyAdapterView: one reports the chosen item, the other an empty
 * selection.
 */
package com.ixlara.book.views;

import android.view.View;

/**列表的选中事件监听接口*/
public interface AdapterItemSelectedListener {

    /**
     * 列表项目选中事件
     */
    void onItemSelected(MyAdapterView parent, View view, int position, long id);

    void onNothingSelected(MyAdapterView parent);

}
