/*
 * Plain mutable holder for one book's details, a paged list of books, and the page number, size
 * and totals.
 */
package com.ixlara.book.bookstore;

import java.util.List;

public class BookDetailInfo
{
  public List books = null;
  public int pageNo;
  public int pageSize;
  public int totalCount;
  public int totalPages;
  public int type = 0;
  public String name = null;
  public String author = null;
  public String cover = null;
  public String summary = null;
}
