/*
 * Shows an ItemInfo's text in an underline view whose first character is bold. The row at the
 * shared static selectedPosition is drawn as selected, with an underline, palette colour 4 and a
 * highlight background.
 */
package com.ixlara.book.adapter;

import android.content.Context;
import android.view.View;

import com.ixlara.book.R;
import com.ixlara.book.config.ItemInfo;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.views.UnderlineTextView;

import java.util.List;

public class UnderlineTextHolder extends ItemHolderBase {
    public UnderlineTextHolder() {
        super(null, null);
    }
    
    public UnderlineTextHolder(Context context, List items) {
        super(context, items);
    }
    
    @Override
    public ItemHolderBase createHolder(View view, int position) {
        UnderlineTextHolder holder = new UnderlineTextHolder();
        holder.underlineView = (UnderlineTextView)view.findViewById(R.id.list_item);
        // Bold first character is set once, when the holder is created, not on each bind.
        holder.underlineView.setBoldFirstChar(true);
        return holder;
    }

    @Override
    public void bind(int position, Object data) {
        ItemInfo item = (ItemInfo)data;
        // Both branches set the underline, colour and background, so a recycled view never keeps
        // an earlier selection's look.
        if (position == selectedPosition) {
            underlineView.setUnderlineEnabled(true);
            underlineView.setTextColor(ThemeResources.getInstance().palette[4]);
            underlineView.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(55));
        } else {
            underlineView.setUnderlineEnabled(false);
            underlineView.setTextColor(ThemeResources.getInstance().palette[2]);
            underlineView.setBackgroundDrawable(null);
        }
        
        underlineView.setText(item.text);
    }

    private UnderlineTextView underlineView;
}
