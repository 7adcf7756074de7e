/*
 * Mutable record of one chapter download: its URL, progress, timing, byte count, retries and
 * error. Both constructors start it unfinished, with status and error code 0.
 */
package com.ixlara.book.layout;

public class DownloadRecord {

    public String chapterUrl;
    public boolean finished;
    public int status;

    public double progress;
    public double zipProgress;

    public String name;
    /* 作为书签记录使用时：章节序号与章节标题 */
    public int pageCount;
    public String title;

    public String filePath;
    public long startTime;
    public long endTime;
    public long byteCount;
    public int retryCount;
    public int errorCode;
    
    public DownloadRecord() { 
        this(null, 0, 0, 0);
    }

    /**
     * progress arrives as an int and is stored widened to double; start and end times both begin
     * at -1 and the byte count at 0.
     */
    public DownloadRecord(String chapterUrl, int progress, int retryCount, double zipProgress2) {
        this.chapterUrl = chapterUrl;
        this.progress=progress;
        this.retryCount = retryCount;
        this.zipProgress = zipProgress2;
        this.status = 0;
        this.errorCode = 0;
        this.finished = false;


        this.startTime = -1;
        this.endTime = -1;
        this.byteCount=0;
    }
   
}
