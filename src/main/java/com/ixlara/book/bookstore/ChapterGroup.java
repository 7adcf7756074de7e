/*
 * Plain holder for a titled group of items tied to one book id.
 */
package com.ixlara.book.bookstore;

import java.util.List;

public class ChapterGroup
{
  public int bookId;
  public List items = null;
  public String title = null;
  public int status = 0;
}
