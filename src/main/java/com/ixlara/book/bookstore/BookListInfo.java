/*
 * Plain mutable holder for a ranked, titled list of items with its sort type and count.
 */
package com.ixlara.book.bookstore;

import java.util.List;

public class BookListInfo
{
  public int rank;
  public List items = null;
  public int sortType = 0;
  public String title = null;
  public String author = null;
  public String cover = null;
  public int count = 0;
}
