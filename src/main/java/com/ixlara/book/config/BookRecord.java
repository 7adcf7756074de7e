/*
 * Serializable holder for one book's title, author, file path, reading progress, status and
 * timestamp, read and written directly through its public fields.
 */
package com.ixlara.book.config;

import java.io.Serializable;

public class BookRecord implements Serializable {

    /** 书籍标题 */
    public String title;

    /** 作者 */
    public String author;

    /** 文件路径 */
    public String path;

    /** 阅读进度 */
    public float progress;

    /** 阅读状态 */
    public int status;

    /** 时间戳 */
    public long timestamp;

}
