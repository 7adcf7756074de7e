/*
 * Template for row holders. inflate loads the subclass's layout without attaching it to root,
 * stores it in itemView and then lets applyStyle adjust it for the view type. bindData fills it
 * afterwards.
 */
package com.ixlara.book.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewHolderBase {
    public View inflate(LayoutInflater inflater, ViewGroup root, int viewType) {
    	itemView = inflater.inflate(getLayoutId(), root,false);
    	applyStyle(viewType);
    	return itemView;
    }
    protected abstract int getLayoutId();
    public abstract void applyStyle(int viewType);
    public abstract void bindData(BaseItemState data, int position);
    protected View itemView;
}
