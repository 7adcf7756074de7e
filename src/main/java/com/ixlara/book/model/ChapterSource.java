/*
 * Empty marker interface declaring no methods.
 */
package com.ixlara.book.model;

public interface ChapterSource {
}
