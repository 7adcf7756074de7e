/*
 * Static two-slot counter shared by every caller; reset zeroes both slots together.
 */
package com.ixlara.book.bookstore;

public class PairCounter
{
  public static int[] pair = new int[2];
  
  public static void reset()
  {
    pair[0] = 0;
    pair[1] = 0;
  }
}
