/*
 * One static offset that starts at zero and is shared by every caller.
 */
package com.ixlara.book.bookstore;

public class OffsetHolder
{
  public static int offset = 0;
}
