/*
 * Builds each row of a cover-style index list: a title with an optional subtitle, plus an optional
 * cover or icon image that keeps its aspect ratio and, for entries with media, carries a play icon
 * over it. buildItemView calls createItemLayout, which lays out the text and asks createCover for
 * the image, and createCover in turn asks createIcon for the overlay. A non-empty media string
 * chooses the media set of reader settings over the plain set for width percent, image type and
 * alignment. Rows at level 0 or 1 after the first can be wrapped with a divider above them.
 */
package com.tordevio.dll.bookreader.indexpage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordevio.dll.bookreader.BookEntry;
import com.tordevio.dll.bookreader.BookReader;
import com.tordevio.dll.bookreader.ResourceNames;
import com.tordevio.dll.bookreader.view.PlayerButton;

import java.util.List;

public class CoverListAdapter extends BaseIndexAdapter {
  public CoverListAdapter(Activity activity, BookReader reader, List items, boolean flag) {
    super(activity, reader, items, flag);
  }

  private View createCover(BookEntry entry, int indent) {
    Object coverLayout = null;
    // Width left for the cover is the screen width minus a 5dp margin on each side and the row's
    // indent, and the percent settings below take a share of this.
    int availableWidth = this.reader.screenWidth - this.dp(5) * 2 - indent;
    int width = 0;
    Bitmap bitmap;
    // An empty media string means a plain entry, and any other value uses the media cover
    // settings. A cover type of "cover" or "icon" picks which asset to load, but only when that
    // asset name is non-empty; otherwise there is no bitmap and no cover.
    if(entry.media.equals("")) {
      width = availableWidth * this.reader.coverWidthPercent / 100;
      if(this.reader.coverType.trim().equals("cover") && entry.cover.length() > 0) {
        bitmap = this.reader.loadBitmap("data/" + this.reader.getBookDir() + "/" + ResourceNames.toFileName(entry.cover));
      } else if(this.reader.coverType.trim().equals("icon") && entry.icon.length() > 0) {
        bitmap = this.reader.loadBitmap("data/" + this.reader.getBookDir() + "/" + ResourceNames.toFileName(entry.icon));
      } else {
        bitmap = null;
      }
    } else {
      width = availableWidth * this.reader.mediaCoverWidthPercent / 100;
      if(this.reader.mediaCoverType.trim().equals("cover") && entry.cover.length() > 0) {
        bitmap = this.reader.loadBitmap("data/" + this.reader.getBookDir() + "/" + ResourceNames.toFileName(entry.cover));
      } else if(this.reader.mediaCoverType.trim().equals("icon") && entry.icon.length() > 0) {
        bitmap = this.reader.loadBitmap("data/" + this.reader.getBookDir() + "/" + ResourceNames.toFileName(entry.icon));
      } else {
        bitmap = null;
      }
    }

    // If there is no bitmap, or a 0 percent setting gives a zero width, coverLayout stays null and
    // createItemLayout then shows text only.
    if(bitmap != null && width != 0) {
      ImageView imageView = new ImageView(this.activity);
      // Height keeps the bitmap's aspect ratio at the chosen width, so a 600x800 bitmap at width
      // 300 gets 300x400.
      ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(width, bitmap.getHeight() * width / bitmap.getWidth());
      imageView.setLayoutParams(imageParams);
      imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
      imageView.setImageBitmap(bitmap);
      coverLayout = new FrameLayout(this.activity);
      RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(-2, -2);
      ((FrameLayout)coverLayout).setLayoutParams(frameParams);
      ((FrameLayout)coverLayout).addView(imageView);
      if(!entry.media.equals("")) {
        int iconSize = this.dp(74);
        LinearLayout overlay = new LinearLayout(this.activity);
        // The overlay is the same size as the image and centres its child, so the play icon sits
        // in the middle of the cover.
        ViewGroup.LayoutParams overlayParams = new ViewGroup.LayoutParams(width, bitmap.getHeight() * width / bitmap.getWidth());
        overlay.setLayoutParams(overlayParams);
        overlay.setGravity(17);
        // The default 74dp icon is kept only when it is larger than a third of the width.
        // Otherwise, at density 1, width 50 falls in the 40 to 60 band and gets 20, width 30 gets
        // 15 and width 150 gets 50. A width of exactly 60dp takes the last branch and gets a
        // third, which is also 20dp.
        int third = width / 3;
        if(third <= iconSize) {
          if(width > this.dp(40) && width < this.dp(60)) {
            iconSize = this.dp(20);
          } else if(width <= this.dp(40)) {
            iconSize = width / 2;
          } else {
            iconSize = third;
          }
        }

        View iconView = this.createIcon(entry.media, iconSize);
        if(iconView != null) {
          overlay.addView(iconView);
          ((FrameLayout)coverLayout).addView(overlay);
        }
      }
    }

    return (View)coverLayout;
  }

  /**
   * Returns null only for an empty media string. A media string containing "vid" uses the video
   * icon settings and any other uses the audio ones. If the configured image name is empty or the
   * image fails to load, a PlayerButton sized from size is returned instead.
   */
  private View createIcon(String media, int size) {
    View iconView = null;
    if(media.equals("")) {
      iconView = null;
    } else {
      BitmapDrawable drawable;
      if(media.contains("vid")) {
        if(!this.reader.videoIconImage.equals("")) {
          drawable = reader.loadDrawable(this.reader.videoIconImage, 0);
          if(drawable != null) {
            iconView = new LinearLayout(this.activity);
            iconView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            iconView.setBackgroundDrawable(drawable);
            // The alpha setting is a percent scaled to 0 to 255 with integer division, so 50 gives
            // 127 and 100 gives 255.
            iconView.getBackground().setAlpha(this.reader.videoIconAlpha * 255 / 100);
            return iconView;
          }
        }
      } else if(!this.reader.audioIconImage.equals("")) {
        drawable = reader.loadDrawable(this.reader.audioIconImage, 0);
        if(drawable != null) {
          iconView = new LinearLayout(this.activity);
          iconView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
          iconView.setBackgroundDrawable(drawable);
          iconView.getBackground().setAlpha(this.reader.audioIconAlpha * 255 / 100);
          return iconView;
        }
      }

      // For size 74 the three arguments are 37, 6 and 25.
      PlayerButton playerButton = new PlayerButton(this.activity, size / 2, size * 3 / 37, size * 25 / 74);
      return playerButton;
    }

    return iconView;
  }

  /**
   * Level 0 and level 1 entries get no indent, and each deeper level adds 50dp, so level 3 is
   * indented by 100dp. The same indent narrows the width available in createCover.
   */
  private RelativeLayout createItemLayout(BookEntry entry) {
    int margin = this.dp(6);
    int indent;
    if(entry.getLevel() == 0) {
      indent = 0;
    } else {
      indent = this.dp(50) * (entry.getLevel() - 1);
    }

    RelativeLayout layout = new RelativeLayout(this.activity);
    AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(-1, -2);
    layout.setLayoutParams(layoutParams);
    layout.setPadding(indent, 0, 0, 0);
    LinearLayout textLayout = new LinearLayout(this.activity);
    textLayout.setOrientation(1);
    textLayout.setGravity(19);
    // Ids 4444 (text) and 3333 (cover) are the anchors the RelativeLayout rules below refer to,
    // and both are local to this row.
    textLayout.setId(4444);
    TextView titleView = new TextView(this.activity);
    titleView.setTextColor(this.reader.sectionTextColor);
    titleView.setTextSize((float)this.reader.sectionTextSize);
    titleView.setText(entry.title);
    textLayout.addView(titleView);
    if(!entry.subtitle.equals("")) {
      TextView subtitleView = new TextView(this.activity);
      subtitleView.setTextColor(this.reader.subtitleTextColor);
      subtitleView.setTextSize((float)this.reader.subtitleTextSize);
      subtitleView.setText(entry.subtitle);
      textLayout.addView(subtitleView);
    }

    View coverView = this.createCover(entry, indent);
    // Without a cover, the text fills the width with 6dp above and below.
    if(coverView == null) {
      textLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
      textLayout.setPadding(0, margin, 0, margin);
      layout.addView(textLayout);
    } else {
      String align;
      if(entry.media.equals("")) {
        align = this.reader.coverAlign;
      } else {
        align = this.reader.mediaCoverAlign;
      }

      LinearLayout coverLayout = new LinearLayout(this.activity);
      coverLayout.setGravity(17);
      coverLayout.setId(3333);
      RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(-2, -2);
      RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(-1, -2);
      // With left, the cover sits at the parent's left edge and the text to its right; right is
      // the mirror image. With center, the text is at the top and the cover is centred
      // horizontally below it (below id 4444). Media entries read mediaCoverAlign and plain ones
      // read coverAlign.
      if(align.equals("left")) {
        coverParams.addRule(9);
        coverParams.addRule(15);
        coverParams.setMargins(0, margin, margin, margin);
        textParams.addRule(11);
        textParams.addRule(1, 3333);
        textParams.addRule(15);
      } else if(align.equals("right")) {
        coverParams.addRule(11);
        coverParams.setMargins(margin, margin, 0, margin);
        coverParams.addRule(15);
        textParams.addRule(9);
        textParams.addRule(0, 3333);
        textParams.addRule(15);
      } else if(align.equals("center")) {
        textParams.addRule(10);
        textParams.setMargins(0, margin / 2, 0, 0);
        coverParams.addRule(3, 4444);
        coverParams.addRule(14);
        coverLayout.setPadding(0, 0, 0, margin);
      }

      coverLayout.setLayoutParams(coverParams);
      coverLayout.addView(coverView);
      textLayout.setLayoutParams(textParams);
      layout.addView(coverLayout);
      layout.addView(textLayout);
    }

    return layout;
  }

  @Override
  public View buildItemView(int position, View convertView, ViewGroup parent) {
    BookEntry entry = (BookEntry)this.items.get(position);
    RelativeLayout itemLayout = this.createItemLayout(entry);
    itemLayout.setPadding(0, this.dp(6), 0, this.dp(6));
    Object result;
    // No divider is added to the first row, to rows deeper than level 1, or to any row when
    // dividerHeight is 0. Otherwise the row is wrapped in a vertical layout with a full-width
    // divider of that height above it.
    if(position != 0 && entry.getLevel() <= 1 && this.reader.dividerHeight != 0) {
      result = new LinearLayout(this.activity);
      LinearLayout wrapper = (LinearLayout)result;
      AbsListView.LayoutParams wrapperParams = new AbsListView.LayoutParams(-1, -2);
      wrapper.setLayoutParams(wrapperParams);
      wrapper.setOrientation(1);
      LinearLayout divider = new LinearLayout(this.activity);
      divider.setLayoutParams(new ViewGroup.LayoutParams(-1, this.reader.dividerHeight));
      divider.setBackgroundColor(this.reader.dividerColor);
      wrapper.addView(divider);
      wrapper.addView(itemLayout);
    } else {
      result = itemLayout;
    }

    return (View)result;
  }
}
