/*
 * Payload carried in obj of the messages ChapterDownloader sends to its Handler: the book id, the
 * chapter count and the event data.
 */
package com.ixlara.book.layout;

public class DownloadMessage {
    public int chapterCount;
    public Object bookId;
    public Object data;

    public DownloadMessage(Object bookId, int chapterCount, Object data) {
        this.bookId = bookId;
        this.chapterCount = chapterCount;
        this.data = data;
    }
}
