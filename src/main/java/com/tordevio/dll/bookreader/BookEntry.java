package com.tordevio.dll.bookreader;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the book's index: a chapter or section, with its own sub-entries.
 */
public class BookEntry {
  public String title = "";
  public String subtitle = "";
  /** Resource names (see ResourceNames); "" when the entry has none. */
  public String cover = "";
  public String icon = "";
  /** "" for a text entry; a name containing "vid" marks video, any other value audio. */
  public String media = "";
  /** The chapter file under data/<bookDir>/, read by BookReader.openChapter. */
  public String text = "";
  /** Position of the entry in the book's reading order (all entries, depth first), from 0. */
  public int chapter;
  /**
   * Holds BookEntry objects only; addTo casts each one.
   */
  public List children = new ArrayList();
  int level;

  /** 0 for a top-level entry, 1 for its children and so on. */
  public int getLevel() {
    return this.level;
  }

  /** Adds this entry and then all of its descendants, depth first, to list. */
  public void addTo(List list) {
    // This is the same order BookReader.readEntries numbers chapters in, so the top-level entries
    // added in turn to an empty list give each entry at its chapter index.
    list.add(this);
    for(int index = 0; index < this.children.size(); ++index) {
      ((BookEntry)this.children.get(index)).addTo(list);
    }
  }
}
