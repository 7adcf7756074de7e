/*
 * Pairs a BookstoreApi owner, fixed at construction, with an enabled flag and priority that can
 * change.
 */
package com.ixlara.book.bookstore;

class WrappedFlagState
{
  boolean enabled;

  final BookstoreApi owner;

  int priority;

  WrappedFlagState(BookstoreApi paramBookstoreApi, boolean paramBoolean, int paramInt)
  {
    this.owner = paramBookstoreApi;
    this.enabled = paramBoolean;
    this.priority = paramInt;
  }
}
