package com.ixlara.book.bookstore;

/**
 * Pairs a client with an enabled flag and priority; the client reference cannot change.
 */
class WrappedState
{
  final BookstoreClient client;
  boolean enabled;

  int priority;

  WrappedState(BookstoreClient paramBookstoreClient, boolean paramBoolean, int paramInt)
  {
    this.client = paramBookstoreClient;
    this.enabled = paramBoolean;
    this.priority = paramInt;
  }
}
