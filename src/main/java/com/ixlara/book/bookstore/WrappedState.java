package com.ixlara.book.bookstore;

/**
 * Pairs a client with a connection flag and priority; the client reference cannot change.
 */
class WrappedState
{
  final BookstoreClient client;
  boolean connected;

  int priority;

  WrappedState(BookstoreClient paramBookstoreClient, boolean paramBoolean, int paramInt)
  {
    this.client = paramBookstoreClient;
    this.connected = paramBoolean;
    this.priority = paramInt;
  }
}
