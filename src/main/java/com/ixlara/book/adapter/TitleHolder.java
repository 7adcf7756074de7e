/*
 * Shows a String as a title row. createHolder can be called on any instance and returns a fresh
 * holder tied to the txtTitle view, and bind writes the title into that view.
 */
package com.ixlara.book.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixlara.book.R;

import java.util.List;

public class TitleHolder extends ItemHolderBase {
    public TitleHolder() {
        super(null, null);
    }
	public TitleHolder(Context context, List items) {
		super(context, items);
	}
    
	@Override
	public ItemHolderBase createHolder(View view, int position) {
        TitleHolder holder = new TitleHolder();
        holder.titleView = (TextView)view.findViewById(R.id.txtTitle);
        return holder;
	}

	@Override
	public void bind(int position, Object data) {
        // The data must be a String, or the cast fails.
        String title = (String)data;
        titleView.setText(title);
	}
            
    private TextView titleView;
}
