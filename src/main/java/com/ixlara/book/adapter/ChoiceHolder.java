/*
 * Builds and fills one cell of a grouped choice layout in one of two orientations. In horizontal
 * mode it shows a plain label over a translucent coloured path. In vertical mode it shows an
 * underline label over a line path and highlights the selected cell. createHolder returns a new
 * holder with only that orientation's views found.
 */
package com.ixlara.book.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.config.ItemInfo;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.views.CustomPathDrawableView;
import com.ixlara.book.views.UnderlineTextView;

import java.util.List;

public class ChoiceHolder extends GroupedDataSource {
    public ChoiceHolder() {
        super(null, null, null);
    }
    
    public ChoiceHolder(Context context, List groupData, List childData) {
        super(context, groupData, childData);
    }
    
    @Override
    public GroupedDataSource createHolder(View view, boolean horizontalOrientated) {
        ChoiceHolder holder = new ChoiceHolder();
        if (horizontalOrientated) {
            holder.colorPathView = (CustomPathDrawableView)view.findViewById(R.id.pathcolor);
            // Keeps the palette colour's RGB and replaces its alpha with 0x5f, so 0xff336699
            // becomes 0x5f336699.
            int color = 0x5f000000 | (ThemeResources.getInstance().palette[2] & 0x00ffffff);
            holder.colorPathView.setColor2(color);
            holder.labelView = (TextView)view.findViewById(R.id.label);
            holder.labelView.setTextColor(ThemeResources.getInstance().palette[2]);
        } else {
            holder.linePathView = (CustomPathDrawableView)view.findViewById(R.id.pathline);
            holder.linePathView.setShape(0, 1);
            int color = ThemeResources.getInstance().palette[3];
            holder.linePathView.setColor2(color);
            holder.underlineView = (UnderlineTextView)view.findViewById(R.id.label);
            holder.underlineView.setUnderlineEnabled(false);
        }
        
        return holder;
    }

    @Override
    public void bind(Object data, boolean horizontalOrientated, int row, int column, int i, int j) {
        ItemInfo item = (ItemInfo)data;
        // The orientation must match the one given to createHolder, because only that branch's
        // views were looked up.
        if (horizontalOrientated) {
            labelView.setText(item.text);
        } else {
            underlineView.setText(item.text);
            View rowContainer = (View)underlineView.getParent();
            // The cell is highlighted only when both coordinate pairs match. The else branch
            // resets the colour and background so a recycled cell loses an old highlight.
            if (i == row && j == column) {
                underlineView.setTextColor(ThemeResources.getInstance().palette[4]);
                rowContainer.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(55));
            } else {
                underlineView.setTextColor(ThemeResources.getInstance().palette[3]);
                rowContainer.setBackgroundDrawable(null);
            }
        }
    }

    private CustomPathDrawableView colorPathView;
    private CustomPathDrawableView linePathView;
    private TextView labelView;
    private UnderlineTextView underlineView;
}
