/*
 * Shows up to four tappable text cells from a map, and reports taps through an
 * OptionClickListener. The map keys item1 to item4 give the texts, op1 to op4 give Integer option
 * codes, and the presence of highlight colours the first cell. createHolder is called on a
 * prototype instance and registers that prototype as every cell's click listener. A tap therefore
 * reaches the prototype's onClick, which reads the ClickTag stored on the cell and forwards its
 * option and text.
 */
package com.ixlara.book.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixlara.book.R;

import java.util.List;
import java.util.Map;

public class FourItemHolder extends ItemHolderBase implements View.OnClickListener {
    public FourItemHolder() {
        super(null, null);
    }
    
    public FourItemHolder(Context context, List items) {
        super(context, items);
    }
    
    @Override
    public ItemHolderBase createHolder(View view, int position) {
        FourItemHolder holder = new FourItemHolder();
        holder.firstView = (TextView)view.findViewById(R.id.item1);
        // The listener is this prototype, not the new holder, so setOptionListener must be called
        // on the prototype to receive taps.
        holder.firstView.setOnClickListener(this);
        holder.secondView = (TextView)view.findViewById(R.id.item2);
        holder.secondView.setOnClickListener(this);
        holder.secondView.setTextColor(0xff4c4c4c);
        holder.thirdView = (TextView)view.findViewById(R.id.item3);
        holder.thirdView.setOnClickListener(this);
        holder.thirdView.setTextColor(0xff4c4c4c);
        holder.fourthView = (TextView)view.findViewById(R.id.item4);
        holder.fourthView.setOnClickListener(this);
        holder.fourthView.setTextColor(0xff4c4c4c);
        
        holder.secondDivider = view.findViewById(R.id.column2);
        holder.thirdDivider = view.findViewById(R.id.column3);
        holder.fourthDivider = view.findViewById(R.id.column4);
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void bind(int position, Object data) {
        Map<String, Object> tabInfo = (Map<String, Object>)data;
        // item1 is always shown, so op1 must be present. A missing op1 fails when it is unboxed.
        String text = (String)tabInfo.get("item1");
        firstView.setText(text);
        firstView.setTag(new ClickTag(this, ((Integer)tabInfo.get("op1")).intValue(), text));
        // Only the key's presence matters; its value is ignored.
        if (tabInfo.containsKey("highlight")) {
            firstView.setTextColor(0xffd66921);
        } else {
            firstView.setTextColor(0xff4c4c4c);
        }
        
        text = (String)tabInfo.get("item2");
        // A missing item2 hides the cell and its divider. The else branch shows them again because
        // row views are recycled. op2 is read only when item2 exists.
        if (text == null) {
            secondView.setVisibility(View.GONE);
            secondDivider.setVisibility(View.GONE);
        } else {
            secondView.setVisibility(View.VISIBLE);
            secondDivider.setVisibility(View.VISIBLE);
            secondView.setText(text);
            secondView.setTag(new ClickTag(this, ((Integer)tabInfo.get("op2")).intValue(), text));
        }
        text = (String)tabInfo.get("item3");
        if (text == null) {
            thirdView.setVisibility(View.GONE);
            thirdDivider.setVisibility(View.GONE);
        } else {
            thirdView.setVisibility(View.VISIBLE);
            thirdDivider.setVisibility(View.VISIBLE);
            thirdView.setText(text);
            thirdView.setTag(new ClickTag(this, ((Integer)tabInfo.get("op3")).intValue(), text));
        }
        text = (String)tabInfo.get("item4");
        if (text == null) {
            fourthView.setVisibility(View.GONE);
            fourthDivider.setVisibility(View.GONE);
        } else {
            fourthView.setVisibility(View.VISIBLE);
            fourthDivider.setVisibility(View.VISIBLE);
            fourthView.setText(text);
            fourthView.setTag(new ClickTag(this, ((Integer)tabInfo.get("op4")).intValue(), text));
        }
    }
    
    public void setOptionListener(OptionClickListener listener) {
        optionListener = listener;
    }
    
    @Override
    public void onClick(View view) {
        ClickTag tag = (ClickTag)view.getTag();
        // With no listener set, taps are ignored.
        if (optionListener != null) {
            optionListener.onOptionClick(tag.option, tag.text);
        }
    }
    
    private OptionClickListener optionListener;
    private TextView firstView;
    private TextView secondView;
    private TextView thirdView;
    private TextView fourthView;

    private View secondDivider;
    private View thirdDivider;
    private View fourthDivider;
}
