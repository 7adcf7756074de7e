package com.ixlara.book.layout;

import android.graphics.Bitmap;

public class BookItem
{
    /* 书项名称 */
    public String      name;
    
    /* 书项原始缩略图宽度 */
    public int         width;
    
    /* 书项原始缩略图高度 */
    public int         height;
    
    /* 书项的选定状态 */
    public boolean           selected;
    
    /* 书项缩略图的坐标变换矩阵 */
    public float[]           matrix;
    
    /* 书项缩略图的缩放与偏移 */
    public float             scaleX;             
    public float             scaleY;             
    public float             offsetX;            
    public float             offsetY;
    
    /* 书项类型 */
    public byte        type;
    
    /* 书的最后修改时间戳 */
    public long        timestamp;
    
    /* 状态。1 - 已下载；1 或 2 表示可用 */
    public byte state;
    
    /* 更详细的书籍信息 */
    public Annotation        info;
    
    /* 起始和结束索引 */
    public int startIndex;
    public int endIndex;
    
    /* 标记 */
    public boolean flagged;

    
    /**
     * 创建书项对象。
     * @param name 书项名称路径。
     * @param width 缩略图原始宽度。
     * @param height 缩略图原始高度。
     * @param selected 书项选定状态。
     * @param type 书项类型。
     * @param bookInfo 书籍信息。
     * @param timestamp 书项的最后修改时间戳。
     */
    public BookItem(String name, int width, int height, boolean selected,
            byte type, Annotation bookInfo, long timestamp)
    {
        // The constructor never sets state, so a new item stays at 0 and is neither available nor
        // downloaded until state is assigned.
        this.name = name;
        this.width = width;
        this.height = height;
        this.selected = selected;
        // Matrix starts null and the scales start at 0, so callers must fill them before drawing
        // the thumbnail.
        this.matrix = null;
        this.type = type;
        this.timestamp = timestamp;
        this.offsetX = 0;
        this.offsetY = 0;
        this.scaleX = 0;
        this.scaleY = 0;
        this.info = bookInfo;
        this.startIndex = 0;
        this.endIndex = 0;
        this.flagged = false;
    }
    
    public boolean isAvailable()
    {
        // Only states 1 and 2 count as available; every other value, including the default 0 left
        // by the constructor, is unavailable.
        return state == 1 || state == 2;
    }
    
    public boolean isDownloaded()
    {
        return state == 1;
    }
    
    public Bitmap getBitmap()
    {
        return null;
    }
    
    public boolean hasChapters()
    {
    	// A null info means no chapters; getChapters() is still assumed to return a non-null list.
    	return this.info != null && this.info.getChapters().size() > 0;
    }
    
    public boolean hasUrls()
    {
    	// True when info exists and at least one of the two URLs is non-null; empty strings still
    	// count.
    	return this.info != null && (info.getCoverUrl() != null || info.getImageUrl() != null);
    }
    
    public String getCoverUrl()
    {
    	return this.info != null ? info.getCoverUrl() : null;
    }
    
    public String getImageUrl()
    {
    	return this.info != null ? info.getImageUrl() : null;
    }
}
