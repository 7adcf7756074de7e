/*
 * Plain holder for a start index, an end index and a total.
 */
package com.ixlara.book.layout;

public class ChapterRange {

    public int start;
    public int end;
    public int total;
}
