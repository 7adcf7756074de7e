package com.tordevio.dll.bookreader.indexpage;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tordevio.dll.bookreader.BookReader;

import java.util.List;

/**
 * Adapter over a list of BookEntry rows; subclasses build each row in buildItemView. With
 * itemBackground set, every row gets the reader's item background, and its pressed one while
 * touched.
 */
public abstract class BaseIndexAdapter extends BaseAdapter {
  Activity activity;
  BookReader reader;
  List items;
  boolean itemBackground;

  public BaseIndexAdapter(Activity activity, BookReader reader, List items, boolean itemBackground) {
    this.activity = activity;
    this.reader = reader;
    this.items = items;
    this.itemBackground = itemBackground;
  }

  public abstract View buildItemView(int position, View convertView, ViewGroup parent);

  public int dp(int value) {
    float density = this.activity.getResources().getDisplayMetrics().density;
    return (int)((float)value * density);
  }

  public int getCount() {
    return this.items.size();
  }

  public Object getItem(int position) {
    return this.items.get(position);
  }

  public long getItemId(int position) {
    return (long)position;
  }

  /** An image name wins over a colour; -1 and "" mean not set, and then null is returned. */
  private Drawable createBackground(String image, int color) {
    // image must not be null; "" means none, and an image that fails to load falls back to the
    // colour.
    if(!image.equals("")) {
      BitmapDrawable drawable = this.reader.loadDrawable(image, 0);
      if(drawable != null) {
        return drawable;
      }
    }

    // Because -1 marks an unset colour, opaque white (also -1) can never be used as a background
    // colour.
    if(color != -1) {
      return new ColorDrawable(color);
    }

    return null;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    View view = this.buildItemView(position, convertView, parent);
    // Backgrounds are built anew on every call, recycled rows included.
    if(this.itemBackground) {
      Drawable normal = this.createBackground(this.reader.itemBgImage, this.reader.itemBgColor);
      Drawable pressed = this.createBackground(this.reader.itemPressedBgImage, this.reader.itemPressedBgColor);
      if(normal != null || pressed != null) {
        StateListDrawable background = new StateListDrawable();
        if(pressed != null) {
          // 16842919 is android.R.attr.state_pressed. A state list uses the first entry that
          // matches, so pressed must come before the empty set, which matches every state.
          background.addState(new int[]{16842919}, pressed);
        }

        if(normal != null) {
          background.addState(new int[0], normal);
        }

        // With only a pressed drawable, rows have no background except while touched.
        view.setBackgroundDrawable(background);
      }
    }

    return view;
  }
}
