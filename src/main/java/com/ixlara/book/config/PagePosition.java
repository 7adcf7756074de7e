/*
 * Serializable position in a book: a page number, an offset within that page, and the text found
 * there. The empty constructor leaves content null.
 */
package com.ixlara.book.config;

import java.io.Serializable;

/**
 * 页面位置信息类
 */
public class PagePosition implements Serializable {
    public int page;
    public int offset;
    public String content;

    public PagePosition() {
    }

    public PagePosition(int page, int offset, String content) {
        this.page = page;
        this.offset = offset;
        this.content = content;
    }
}
