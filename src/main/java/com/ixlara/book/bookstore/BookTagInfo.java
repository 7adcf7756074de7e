/*
 * Plain holder for one tag; tagValue starts empty, while tagName starts null.
 */
package com.ixlara.book.bookstore;

public class BookTagInfo
{
  public int sourceId;
  public int tagType = 0;
  public String tagName = null;
  public String tagValue = "";
}
