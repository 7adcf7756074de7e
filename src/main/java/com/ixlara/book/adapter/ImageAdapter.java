/*
 * Shows a list of TaskMessage items as full-width images. Each view first gets a placeholder
 * image. arg1 then decides the final image: a String is loaded through ImageLoader as a URL, and
 * an Integer is used as a drawable resource. Any other value leaves the placeholder.
 */
package com.ixlara.book.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixlara.book.R;
import com.ixlara.book.image.ImageLoader;
import com.ixlara.book.model.TaskMessage;
import com.ixlara.book.utils.UiUtils;
import com.ixlara.book.views.AutoNightImageView;

import java.util.List;

public class ImageAdapter extends BaseAdapter {
	public ImageAdapter(Context context, List items){
		this.context = context;
		this.items = items;
		imageWidth = UiUtils.dpToPxWithContext(this.context, 320.f);
		selectedIndex = -1;
	}
	
	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A new image view is created only when there is no recycled view to reuse.
		if( convertView==null ){
			view = (View)new AutoNightImageView(context);
			if(nightMode) view.setBackgroundResource(R.drawable.title_bar_bg);
		}
		final TaskMessage message = (TaskMessage) items.get(position);
		((ImageView)view).setScaleType(ImageView.ScaleType.FIT_XY);
		// The placeholder is set on every call so a recycled view never shows the previous item's
		// image while a new one loads.
		if(nightMode) ((ImageView)view).setImageResource(R.drawable.loading_bg);
		else ((ImageView)view).setImageResource(TaskMessage.sequence);
		if(message.arg1 != null){
		    if(message.arg1 instanceof String) {
	            // ImageLoader gets only the view, so the URL is passed through this tag.
	            view.setTag(R.id.tag_first, message.arg1);
	            ImageLoader.getInstance().display((ImageView)view, false);
		    }
		    else if(message.arg1 instanceof Integer)
		        ((ImageView)view).setImageResource((Integer)message.arg1);
		}
		return view;
	}
	
	private boolean nightMode=false;
	private Context context;
	private int imageWidth;
	public List items;
	private int selectedIndex;	
}
