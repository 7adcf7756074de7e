/*
 * Static counter shared by every caller; reset sets it back to zero for all of them.
 */
package com.ixlara.book.bookstore;

public class StateCounter
{
  public static int counter = 0;
  
  public static void reset()
  {
    counter = 0;
  }
}
