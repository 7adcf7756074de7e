/*
 * Chapter entry with a title, path, progress, index range and display flags; a new one has index
 * -1 and firstIndex 0.
 */
package com.ixlara.book.model;

public class ChapterInfo {

    public int firstIndex;
    public int index;
    public int lastIndex;
    public String path;
    public double progress;
    public String title;

    public ChapterInfo() {
        this.index = -1;
        this.firstIndex = 0;
    }
	public boolean selected;
    public boolean cached;
    public boolean downloaded;
    public int status;
    
}
