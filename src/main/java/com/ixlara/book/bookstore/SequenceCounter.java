/*
 * Static count shared by every caller; reset sets it back to zero for all of them.
 */
package com.ixlara.book.bookstore;

public class SequenceCounter
{
  public static int count = 0;
  
  public static void reset()
  {
    count = 0;
  }
}
