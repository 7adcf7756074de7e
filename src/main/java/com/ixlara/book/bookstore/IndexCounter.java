/*
 * One static index that starts at zero and is shared by every caller.
 */
package com.ixlara.book.bookstore;

public class IndexCounter
{
  public static int index = 0;
}
