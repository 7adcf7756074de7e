/*
 * Mutable cursor plus a fixed four-slot int array, all zero at start.
 */
package com.ixlara.book.bookstore;

public class IntArrayHolder
{
  public int cursor = 0;

  public int[] slots = new int[4];
}
