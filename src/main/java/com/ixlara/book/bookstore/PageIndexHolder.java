/*
 * Mutable page index held per instance and starting at zero.
 */
package com.ixlara.book.bookstore;

public class PageIndexHolder
{
  public int index = 0;
}
