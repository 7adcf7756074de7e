package com.tordevio.dll.bookreader;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Bitmaps decoded from the assets, kept by asset path; a path that cannot be read is remembered as
 * null and not tried again.
 */
public class ImageCache {
  final AssetManager assets;
  final HashMap bitmaps = new HashMap();

  public ImageCache(AssetManager assets) {
    this.assets = assets;
  }

  /**
   * Every lookup result is cached, including null, so a path that fails to open or decode is tried
   * only once until clear().
   */
  public Bitmap getBitmap(String assetPath) {
    if(this.bitmaps.containsKey(assetPath)) {
      return (Bitmap)this.bitmaps.get(assetPath);
    }

    Bitmap bitmap = null;
    InputStream input = null;
    try {
      input = this.assets.open(assetPath);
      bitmap = BitmapFactory.decodeStream(input);
    } catch(IOException e) {
      bitmap = null;
    } finally {
      if(input != null) {
        try {
          input.close();
        } catch(IOException e) {
        }
      }
    }

    // Stored even when null, so containsKey above answers later calls for a path that failed.
    this.bitmaps.put(assetPath, bitmap);
    return bitmap;
  }

  public void clear() {
    this.bitmaps.clear();
  }
}
