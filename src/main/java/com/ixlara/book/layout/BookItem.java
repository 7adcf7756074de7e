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
    	// A null info means no chapters; the anchor list of info is never null.
    	return this.info != null && this.info.getTags().size() > 0;
    }
    
    public boolean hasUrls()
    {
    	// True when info exists and at least one of the two URLs is non-null; empty strings still
    	// count.
    	return this.info != null && (info.getLink() != null || info.label != null);
    }
    
    public String getCoverUrl()
    {
    	return this.info != null ? info.getLink() : null;
    }
    
    public String getImageUrl()
    {
    	return this.info != null ? info.label : null;
    }

    /* 作为排版行使用时：state 为段落级别，1 表示本章内容在此行结束，其后开始新的一章 */
    public boolean isChapterStart()
    {
        return state == 1;
    }
    
    /* 段落级别非 0 的行之后留出节间距 */
    public boolean isSectionStart()
    {
        return state >= 1;
    }
    
    /* 带锚点（id）的行，jumpToAnchor 在这些行里查找跳转目标 */
    public boolean isChapterBoundary()
    {
        return info != null && info.getTags().size() > 0;
    }
    
    public boolean isLink()
    {
        return info != null && info.getLink() != null;
    }
    
    /* 带协议的链接（http:、mailto: 等）交给外部程序打开 */
    public String getLinkUrl()
    {
        String link = isLink() ? info.getLink() : null;
        return link != null && link.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*") ? link : null;
    }
    
    /* 书内的注释链接：返回 "#" 起的锚点，供 jumpToAnchor 匹配 */
    public String getNoteTarget()
    {
        if (!isLink() || getLinkUrl() != null) {
            return null;
        }
        int index = info.getLink().indexOf('#');
        return index >= 0 ? info.getLink().substring(index) : null;
    }
}
