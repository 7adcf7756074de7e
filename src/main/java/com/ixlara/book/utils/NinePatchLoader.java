/*
 * Loads an image file into a Drawable, preferring a ".9.png" nine-patch. For a nine-patch,
 * createNinePatchChunk reads the black markers on the 1-pixel border into the chunk bytes that
 * NinePatchDrawable needs. writePatchInfo adds padding taken from the bottom and right border, and
 * readPadding reads that padding back into a Rect before the border is cropped off. Otherwise the
 * loader falls back to ".png" and then ".jpg" with density scaling and wraps the result in a plain
 * BitmapDrawable. Every int in the chunk is little-endian, written by writeInt and putInt and read
 * by readInt.
 */
package com.ixlara.book.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class NinePatchLoader {
	/**
	 * Little-endian: the bytes 0x10,0x00,0x00,0x00 at pos give 16.
	 */
	private static int readInt(final byte[] buffer,final int pos) {
		return ((buffer[pos + 0] & 0xFF) | ((buffer[pos + 1] & 0xFF) << 8)
				| ((buffer[pos + 2] & 0xFF) << 16) | ((buffer[pos + 3] & 0xFF) << 24));
	}
	
	/**
	 * Returns null when none of the three files decodes, or when building the chunk throws an
	 * IOException.
	 */
	public static Drawable loadNinePatch(Resources res, String filename,int textSize,boolean highDpi) {
		Drawable d = null;
		Bitmap bitmap = UiUtils.decodeSampledFile(filename+".9.png",-1,-1);
		boolean isNinePatch = (bitmap != null);
		if (bitmap == null) {
			BitmapFactory.Options option = new BitmapFactory.Options();
			// inDensity tells BitmapFactory the density the source was drawn for, and it scales to
			// inTargetDensity: on a 480 dpi screen an image marked 240 is scaled 2x, while one
			// marked 320 is scaled 1.5x.
			if(textSize == 1){
				if(highDpi)
					option.inDensity = 320;
				else
					option.inDensity = 240;
			}else{
				option.inDensity = 240;
			}
			option.inTargetDensity = res.getDisplayMetrics().densityDpi;
			bitmap = UiUtils.decodeFileWithRetry(filename+".png", option);
			if (bitmap==null){
				bitmap = UiUtils.decodeFileWithRetry(filename+".jpg", option);
			}
			if(bitmap==null){
				return d;
			}
		}
		if (isNinePatch) {
			try {
				byte[] chunk = createNinePatchChunk(bitmap);
				// The 1-pixel border is cropped from every side, so a 50x30 file gives a 48x28
				// bitmap. The original is recycled only after the chunk is built, because
				// createNinePatchChunk and writePatchInfo still read its border pixels.
				Bitmap bmp = Bitmap.createBitmap(bitmap, 1, 1, bitmap.getWidth() - 2 , bitmap.getHeight() - 2);
				bitmap.recycle();
				Rect paddings = new Rect();
				readPadding(chunk, paddings);
				d = new NinePatchDrawable(res, bmp, chunk, paddings, null);
			} catch (IOException ex) {
			    ex.printStackTrace();
			}
		}else{
			d = new BitmapDrawable(res, bitmap);
		}
		return d;
	}
	/**
	 * Padding comes from the bottom row and right column, skipping the corners, and is stored at
	 * byte offsets 12, 16, 20 and 24 as left, right, top and bottom. With 10 inner pixels that are
	 * black at 2..7, left is 2 and right is 10-7-1=2. If a line has no black pixel, its fields
	 * keep the 0 from the header.
	 */
	private static void writePatchInfo(Bitmap bitmap, byte[] chunk){
	    int[] rowPixels = new int[bitmap.getWidth() - 2];
	    // Reads the bottom row (y = height-1) starting at x=1, over the inner width only.
	    bitmap.getPixels(rowPixels, 0, rowPixels.length, 1, bitmap.getHeight() - 1, rowPixels.length, 1);
	    for (int i=0; i<rowPixels.length; i++){
	    	if (Color.BLACK == rowPixels[i]) {
	    		putInt(chunk, 12, i);
	    		break;
	    	}
	    }
	    for (int i=rowPixels.length-1; i>=0; i--) {
	    	if (Color.BLACK == rowPixels[i]) {
	    		putInt(chunk, 16, rowPixels.length - i - 1);
	    		break;
	    	}
	    }
	    int[] colPixels = new int[bitmap.getHeight() - 2];
	    // A stride of 1 with a width of 1 reads a single column: the right edge (x = width-1),
	    // from y=1 down over the inner height.
	    bitmap.getPixels(colPixels, 0, 1, bitmap.getWidth() - 1, 1, 1, colPixels.length);
	    for (int i=0; i<colPixels.length; i++){
	    	if (Color.BLACK == colPixels[i]) {
	    		putInt(chunk, 20, i);
	    		break;
	    	}
	    }
	    for (int i=colPixels.length-1; i>=0; i--) {
	    	if (Color.BLACK == colPixels[i]) {
	    		putInt(chunk, 24, colPixels.length - i - 1);
	    		break;
	    	}
	    }
	}
	
	
	/**
	 * Uses the same byte order as putInt and readInt, so values written to the stream read back
	 * unchanged.
	 */
	private static void writeInt(OutputStream stream, int value) throws IOException {
		// little endian format
		stream.write(value >> 0 & 0xff);
		stream.write(value >> 8 & 0xff);
		stream.write(value >> 16 & 0xff);
		stream.write(value >> 24 & 0xff);
	}
	
	private static void putInt(byte[] buffer,int pos,int val){
		buffer[pos + 0] = (byte) (val >> 0);
		buffer[pos + 1] = (byte) (val >> 8);
		buffer[pos + 2] = (byte) (val >> 16);
		buffer[pos + 3] = (byte) (val >> 24);
	}
	
	
	public static void readPadding(byte[] chunk, Rect padding) {
		padding.left = readInt(chunk, 12);
		padding.right = readInt(chunk, 16);
		padding.top = readInt(chunk, 20);
		padding.bottom = readInt(chunk, 24);
	}
	
	
	// Builds a nine-patch chunk from the black markers on the bitmap's top and left border
	public static byte[] createNinePatchChunk(Bitmap bitmap) throws IOException {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
	
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// A zeroed 32-byte header goes first. Byte 0 and the three counts in bytes 1-3 are set
		// after the dividers are known, and the padding at 12-27 is written last.
		for (int i = 0; i< 32; i++)
			stream.write(0); // 32 empty bytes
	
		int[] pixels = new int[w - 2];
		
		// Reads the top row from x=1 over the inner width; the stride of w is allowed because only
		// one row is copied.
		bitmap.getPixels(pixels, 0, w, 1, 0, w - 2, 1);
		int x1 = pixels[0] == Color.BLACK ? 1 : 0;
		int x2 = pixels[pixels.length - 1] == Color.BLACK ? 1 : 0;
		int prev = 0;
		int ndivx = 0;
		// Each change of colour from the previous pixel records a divider index; prev starts at 0,
		// so the first black pixel opens a run. With 10 inner pixels that are black at 3..5, the
		// indices 3 and 6 are written, ndivx=2 and nsecx=3.
		for (int i=0; i<pixels.length; i++) {
			if (prev != pixels[i]) {
				ndivx++;
				writeInt(stream, i);
				prev = pixels[i];
			}
		}
		// A black run that reaches the last pixel has no later colour change to close it, so the
		// inner length is written as its end.
		if (x2 == 1) {
			ndivx++;
			writeInt(stream, pixels.length);
		}
		// number of horizontal sections
		int nsecx = ndivx + 1;
		// A black run touching an edge starts or ends at that edge and adds no section there. For
		// example, all 10 pixels black writes 0 and 10, so ndivx=2 and nsecx=3-1-1=1.
		if (x1 == 1) nsecx--;
		if (x2 == 1) nsecx--;
	
		pixels = new int[h - 2];
		// Reads the left column (x=0) from y=1 over the inner height, using the same divider rules
		// as the top row.
		bitmap.getPixels(pixels, 0, 1, 0, 1,1, h - 2);
		int y1 = pixels[0] == Color.BLACK ? 1 : 0;
		int y2 = pixels[pixels.length - 1] == Color.BLACK ? 1 : 0;
		prev = 0;
		int ndivy = 0;
		for (int i=0; i<pixels.length; i++) {
			if (prev != pixels[i]) {
				ndivy++;
				writeInt(stream, i);
				prev = pixels[i];
			}
		}
		if (y2 == 1) {
			ndivy++;
			writeInt(stream, pixels.length);
		}
	
		// number of vertical sections
		int nsecy = ndivy + 1;
		if (y1 == 1) nsecy--;
		if (y2 == 1) nsecy--;
	
		// Writes one colour entry per section, each holding the value 1.
		for (int i=0; i<nsecx*nsecy; i++)
			writeInt(stream, 1); // no color
	
		byte[] data = stream.toByteArray();
		data[0] = 0x1;
		// Each count is cast to one byte, so only its low 8 bits are kept.
		data[1] = (byte) ndivx;
		data[2] = (byte) ndivy;
		data[3] = (byte) (nsecy * nsecx);
		
		// The padding is written into the finished array because putInt edits bytes in place,
		// after toByteArray has copied out the stream.
		writePatchInfo(bitmap, data);
	
		return data;
	}
}
